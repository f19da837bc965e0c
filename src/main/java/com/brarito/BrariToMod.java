/*
 * Lays a road network across the overworld as chunks load, and registers the road block, trade
 * items, a camel entity and chat commands for it. Highways sit on the multiples of 1000 in x and
 * z, pushed sideways off ocean and mountain biomes by shift values cached per seed. A ring joins
 * them at each crossing, and curved connectors run to them from each village found in a loaded
 * chunk. A chunk-load hook puts candidate chunks on a queue; the end-of-tick handler takes at most
 * one chunk per tick, paves or refreshes it, corrects the spawn point and relights it, then marks
 * it done. Camel camps at crossings wait on a second queue until 40 ticks have passed and no road
 * chunk within three chunks is still queued, and all this state lives in static fields shared by
 * the event callbacks.
 */
package com.brarito;

import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import it.unimi.dsi.fastutil.longs.Long2DoubleLinkedOpenHashMap;
import it.unimi.dsi.fastutil.longs.Long2IntLinkedOpenHashMap;

import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerChunkEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.object.builder.v1.entity.FabricDefaultAttributeRegistry;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundLightUpdatePacket;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerChunkCache;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.level.ThreadedLevelLightEngine;
import net.minecraft.tags.BiomeTags;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.StructureTags;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.npc.wanderingtrader.WanderingTrader;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.trading.ItemCost;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.item.trading.MerchantOffers;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LadderBlock;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.VegetationBlock;
import net.minecraft.world.level.block.entity.RandomizableContainerBlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraft.world.level.chunk.PalettedContainer;
import net.minecraft.world.level.chunk.PalettedContainerRO;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.storage.LevelData;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.phys.AABB;

/**
 * All road logic is static; the one instance method is onInitialize, which the mod loader calls.
 */
public final class BrariToMod implements ModInitializer {
    public static final String MOD_ID = "silk_road";

    /**
     * Spacing of the wandering lanes that findNearestRoad samples; lane n centres near n * 448
     * before its offsets, and the wandering offset also uses 448-block segments.
     */
    private static final int ROAD_SPACING = 448;
    /**
     * Highways run along x = k * 1000 and z = k * 1000 before their sideways shifts, and each
     * crossing of two lines is a roundabout site.
     */
    private static final int HIGHWAY_SPACING = 1000;
    /**
     * Columns within 3 + 0.45 of the network are paved, those from 2.5 outward become grass
     * shoulders, and decorateChunk looks at columns up to 3 + 3.5 for side decoration.
     */
    private static final int ROAD_HALF_WIDTH = 3;
    /**
     * Within 16 blocks of the respawn point the road may rise to the terrain but is never cut
     * below it.
     */
    private static final int WORLD_SPAWN_SAFE_RADIUS = 16;
    /**
     * Ring radius measured to the road's centre line; the paved ring spans about 21 to 27 blocks
     * from the crossing, and the island inside is smoothed out to 20 blocks.
     */
    private static final double ROUNDABOUT_RADIUS = 24;
    /**
     * The camp centre sits seven blocks further out from its ring point along the camp's diagonal.
     */
    private static final int CAMEL_CAMP_OFFSET = 7;
    private static final int CAMEL_CAMP_MIN_CHUNK_DISTANCE = 4;

    /**
     * The four diagonal outward directions a camp can face; buildCamelCamp tries them in this
     * order and feeds the index into its tie-break hash.
     */
    private static final CampOrientation[] CAMEL_CAMP_ORIENTATIONS = {
            new CampOrientation(1, 1), new CampOrientation(1, -1),
            new CampOrientation(-1, 1), new CampOrientation(-1, -1)
    };
    /**
     * A lane whose centre lies closer than 128 blocks to a highway or to its neighbouring lane
     * starts bending toward it, and from 40 blocks it joins it fully; see mergeParallelCenter.
     */
    private static final double PARALLEL_JOIN_DISTANCE = 128.0;
    private static final double COMPLETE_JOIN_DISTANCE = 40.0;
    /**
     * Largest sideways move a coastal or mountain search will try, in steps of 8, so at most 24
     * steps on each side.
     */
    private static final int MAX_LATERAL_SHIFT = 192;
    /**
     * Block changes made by the road code are sent to clients, skip the shape update of neighbours
     * and drop no items.
     */
    private static final int ROAD_UPDATE_FLAGS = Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE | Block.UPDATE_SUPPRESS_DROPS;
    /**
     * Chunks waiting for the tick handler. QUEUED_CHUNKS mirrors the queue so a chunk is queued
     * once; PROCESSED_CHUNKS stops chunk loads from queueing a finished chunk again, and repair
     * and connector discovery remove entries from it to force a new pass. Keys hold the seed and
     * chunk coordinates only.
     */
    private static final Queue<PendingChunk> PENDING_CHUNKS = new ConcurrentLinkedQueue<>();
    /**
     * Camel camps waiting to be built, handled head first; QUEUED_CAMEL_CAMPS keeps one entry per
     * chunk until the camp is built or dropped.
     */
    private static final Queue<PendingCamelCamp> PENDING_CAMEL_CAMPS = new ConcurrentLinkedQueue<>();
    private static final Set<ChunkKey> QUEUED_CAMEL_CAMPS = ConcurrentHashMap.newKeySet();
    private static final Set<ChunkKey> QUEUED_CHUNKS = ConcurrentHashMap.newKeySet();
    private static final Set<ChunkKey> PROCESSED_CHUNKS = ConcurrentHashMap.newKeySet();
    /**
     * Lateral shift caches. Each entry is computed once per ShiftKey and kept for the life of the
     * process. Entries that depend on loaded chunks keep whatever was found on first use.
     */
    private static final ConcurrentHashMap<ShiftKey, Double> COASTAL_SHIFTS = new ConcurrentHashMap<>();
    /**
     * Keys carry a segment index: the highway caches and COASTAL_SHIFTS use 96- and 64-block
     * segment indexes directly, while OBSTACLE_SHIFTS rounds its along value to a 96-block index.
     */
    private static final ConcurrentHashMap<ShiftKey, Double> OBSTACLE_SHIFTS = new ConcurrentHashMap<>();
    private static final ConcurrentHashMap<ShiftKey, Double> HIGHWAY_OBSTACLE_SHIFTS = new ConcurrentHashMap<>();
    private static final ConcurrentHashMap<ShiftKey, Double> HIGHWAY_COASTAL_SHIFTS = new ConcurrentHashMap<>();
    /**
     * The grade caches act as least-recently-used maps: a hit moves the entry to the front, and an
     * insert past 65,536 entries drops the last one. They hold one level's samples at a time,
     * tracked by gradeCacheLevel.
     */
    private static final int GRADE_SAMPLE_CACHE_LIMIT = 65_536;
    private static final Long2IntLinkedOpenHashMap GRADE_HEIGHT_CACHE = new Long2IntLinkedOpenHashMap(GRADE_SAMPLE_CACHE_LIMIT / 2);
    private static final Long2DoubleLinkedOpenHashMap GRADE_HIGHWAY_DISTANCE_CACHE = new Long2DoubleLinkedOpenHashMap(GRADE_SAMPLE_CACHE_LIMIT / 2);
    private static ServerLevel gradeCacheLevel;
    /**
     * The shown code only ever adds to the connector and exclusion lists, which every distance
     * query reads; copy-on-write lists let the chunk-load hook add entries while other code
     * iterates.
     */
    private static final List<VillageConnector> VILLAGE_CONNECTORS = new CopyOnWriteArrayList<>();
    private static final List<VillageExclusion> VILLAGE_EXCLUSIONS = new CopyOnWriteArrayList<>();
    /**
     * One palette per 192-block region, chosen by woodPaletteAt. Its style colours wooden bridge
     * decks, and its fence list is how placed fences and supports are recognised later.
     */
    private static final WoodPalette[] WOOD_PALETTES = {
            new WoodPalette(Blocks.OAK_PLANKS, Blocks.OAK_FENCE, RoadStyle.OAK),
            new WoodPalette(Blocks.SPRUCE_PLANKS, Blocks.SPRUCE_FENCE, RoadStyle.SPRUCE),
            new WoodPalette(Blocks.BIRCH_PLANKS, Blocks.BIRCH_FENCE, RoadStyle.BIRCH),
            new WoodPalette(Blocks.JUNGLE_PLANKS, Blocks.JUNGLE_FENCE, RoadStyle.JUNGLE),
            new WoodPalette(Blocks.ACACIA_PLANKS, Blocks.ACACIA_FENCE, RoadStyle.ACACIA),
            new WoodPalette(Blocks.CHERRY_PLANKS, Blocks.CHERRY_FENCE, RoadStyle.CHERRY),
            new WoodPalette(Blocks.DARK_OAK_PLANKS, Blocks.DARK_OAK_FENCE, RoadStyle.DARK_OAK),
            new WoodPalette(Blocks.PALE_OAK_PLANKS, Blocks.PALE_OAK_FENCE, RoadStyle.PALE_OAK),
            new WoodPalette(Blocks.MANGROVE_PLANKS, Blocks.MANGROVE_FENCE, RoadStyle.MANGROVE),
            new WoodPalette(Blocks.BAMBOO_PLANKS, Blocks.BAMBOO_FENCE, RoadStyle.BAMBOO)
    };

    /**
     * These fields register in textual order when the class loads, so SILK_ROAD_CAMEL is already
     * set when onInitialize registers its attributes.
     */
    public static final StyledRoadBlock ROAD_BLOCK = registerRoadBlock();
    public static final Item SILK_BUNDLE = registerItem("silk_bundle", new Item.Properties().stacksTo(16));
    public static final Item TRAVELLERS_CHARM = registerItem("travellers_charm", new Item.Properties().stacksTo(1));
    public static final Item SPICED_TEA = registerItem("spiced_tea", new Item.Properties().stacksTo(16));
    public static final Item ROAD_TOKEN = registerItem("road_token", new Item.Properties().stacksTo(64));
    public static final EntityType<BrariToCamel> SILK_ROAD_CAMEL = registerCamel();

    /**
     * The biome is looked up from data at paving time; if no such biome is registered,
     * decorateChunk leaves column biomes unchanged.
     */
    private static final ResourceKey<Biome> SILK_ROAD_BIOME = ResourceKey.create(
            Registries.BIOME, Identifier.fromNamespaceAndPath(MOD_ID, "silk_road"));
    private static final ResourceKey<LootTable> CAMEL_CHEST_LOOT = ResourceKey.create(
            Registries.LOOT_TABLE, Identifier.fromNamespaceAndPath(MOD_ID, "chests/camel_companion"));

    /**
     * Hooks the road pipeline into chunk loading and the server tick and registers the two command
     * trees; no road work happens here directly.
     */
    @Override
    public void onInitialize() {
        FabricDefaultAttributeRegistry.register(SILK_ROAD_CAMEL, BrariToCamel.createAttributes());

        // Runs for every loaded chunk and ignores other dimensions. Connector discovery comes
        // first so the distance checks below already see a village found in this chunk.
        ServerChunkEvents.CHUNK_LOAD.register((level, chunk, newlyGenerated) -> {
            if (level.dimension() != Level.OVERWORLD) {
                return;
            }
            discoverVillageConnectors(level, chunk);
            int chunkX = chunk.getPos().x();
            int chunkZ = chunk.getPos().z();
            // A chunk holding a crossing centre is queued whatever its sampled distance and keeps
            // the newly-generated flag, so a known chunk is refreshed and a new one decorated; the
            // other branches do the same for chunks a road may cross.
            if (chunkContainsRoundaboutCenter(level, chunkX, chunkZ)) {
                enqueueChunk(level, chunkX, chunkZ, newlyGenerated);
            } else if (newlyGenerated && chunkMayContainRoad(level, chunkX, chunkZ)) {
                enqueueChunk(level, chunkX, chunkZ, true);
            } else if (!newlyGenerated && chunkMayContainRoad(level, chunkX, chunkZ)) {
                enqueueChunk(level, chunkX, chunkZ, false);
            }
        });
        // Drains the queues once per server tick, after the tick's own work.
        ServerTickEvents.END_SERVER_TICK.register(BrariToMod::processPendingChunks);

        // '/brarito locate' and 'status' are open to all; 'repair' needs gamemaster permission and
        // a radius from 1 to 2048 blocks.
        CommandRegistrationCallback.EVENT.register((dispatcher, context, selection) -> dispatcher.register(
                Commands.literal("brarito")
                        .then(Commands.literal("locate").executes(command -> locateNearestRoad(command.getSource())))
                        .then(Commands.literal("status").executes(command -> roadStatus(command.getSource())))
                        .then(Commands.literal("repair")
                                .requires(Commands.hasPermission(Commands.LEVEL_GAMEMASTERS))
                                .then(Commands.argument("radius", IntegerArgumentType.integer(1, 2048))
                                        .executes(command -> repairRoadsInRadius(
                                                command.getSource(),
                                                IntegerArgumentType.getInteger(command, "radius"))))
                        )
        ));

        CommandRegistrationCallback.EVENT.register((dispatcher, context, selection) -> dispatcher.register(
                Commands.literal("camels")
                        .executes(command -> listOwnedCamels(command.getSource()))
        ));
    }

    /**
     * Counts this mod's camels whose owner reference matches the caller across every loaded level,
     * printing each position and dimension; camels in unloaded chunks are not seen. A non-player
     * source makes getPlayerOrException throw, ending the command. The 5 is fixed text in the
     * message and is not checked here.
     */
    private static int listOwnedCamels(CommandSourceStack source) throws CommandSyntaxException {
        Player player = source.getPlayerOrException();
        int count = 0;
        for (ServerLevel level : source.getServer().getAllLevels()) {
            for (Entity entity : level.getAllEntities()) {
                if (entity instanceof BrariToCamel camel
                        && camel.getOwnerReference() != null
                        && camel.getOwnerReference().matches(player)) {
                    count++;
                    BlockPos pos = camel.blockPosition();
                    String dimension = level.dimension().identifier().toString();
                    source.sendSuccess(() -> Component.literal(
                                    "Camel at " + pos.getX() + ", " + pos.getY() + ", " + pos.getZ()
                                            + " in " + dimension), false);
                }
            }
        }
        // Copied to an effectively final local so the message lambdas can capture it.
        int total = count;
        if (total == 0) {
            source.sendSuccess(() -> Component.literal("You have no tamed Silk Road camels."), false);
        } else {
            source.sendSuccess(() -> Component.literal("Tamed camels: " + total + "/5"), false);
        }
        return total;
    }

    /**
     * Same count as the command, without messages; when the player is not in a ServerLevel the
     * count is 0.
     */
    public static int countOwnedCamels(Player player) {
        if (player.level() instanceof ServerLevel playerLevel) {
            int count = 0;
            for (ServerLevel level : playerLevel.getServer().getAllLevels()) {
                for (Entity entity : level.getAllEntities()) {
                    if (entity instanceof BrariToCamel camel
                            && camel.getOwnerReference() != null
                            && camel.getOwnerReference().matches(player)) {
                        count++;
                    }
                }
            }
            return count;
        }
        return 0;
    }

    /**
     * Re-queues, as refreshes, road chunks whose nearest block lies within the radius. Worked
     * example: origin x 100 with radius 20 spans chunks 5..7. For chunk 5 (80..95), the nearest x
     * is 95. Roads are laid in the overworld alone, so in another dimension none is queued.
     */
    private static int repairRoadsInRadius(CommandSourceStack source, int radius) throws CommandSyntaxException {
        Player player = source.getPlayerOrException();
        ServerLevel level = source.getLevel();
        BlockPos origin = player.blockPosition();
        int minChunkX = Math.floorDiv(origin.getX() - radius, 16);
        int maxChunkX = Math.floorDiv(origin.getX() + radius, 16);
        int minChunkZ = Math.floorDiv(origin.getZ() - radius, 16);
        int maxChunkZ = Math.floorDiv(origin.getZ() + radius, 16);
        long radiusSquared = (long) radius * radius;
        int queued = 0;
        for (int chunkX = minChunkX; chunkX <= maxChunkX; chunkX++) {
            for (int chunkZ = minChunkZ; chunkZ <= maxChunkZ; chunkZ++) {
                // Clamping the origin into the chunk's 16-block span gives the chunk point nearest
                // the player, so a chunk counts if any part of it lies inside the circle.
                int closestX = Math.max(chunkX << 4, Math.min(origin.getX(), (chunkX << 4) + 15));
                int closestZ = Math.max(chunkZ << 4, Math.min(origin.getZ(), (chunkZ << 4) + 15));
                // The dimension test sits inside the loop, so outside the overworld every chunk is
                // skipped and 0 is reported.
                if (squaredDistance(origin.getX(), origin.getZ(), closestX, closestZ) > radiusSquared
                        || level.dimension() != Level.OVERWORLD || !chunkMayContainRoad(level, chunkX, chunkZ)) {
                    continue;
                }
                ChunkKey key = new ChunkKey(level.getSeed(), chunkX, chunkZ);
                // Dropping the processed mark also lets a later load of this chunk queue it again.
                PROCESSED_CHUNKS.remove(key);
                // A chunk already in the queue keeps its entry and is not counted; new entries go
                // in as refreshes, so no trader spawns and a camp chest is not restocked.
                if (QUEUED_CHUNKS.add(key)) {
                    PENDING_CHUNKS.add(new PendingChunk(level.dimension(), level.getSeed(), chunkX, chunkZ, false));
                    queued++;
                }
            }
        }
        int total = queued;
        source.sendSuccess(() -> Component.literal(
                "Queued " + total + " road chunks for repair within " + radius
                        + " blocks. Repairs process one chunk per tick."), true);
        return total;
    }

    /**
     * Reports the point from findNearestRoad, with Y taken from the surface heightmap there, and
     * returns the horizontal distance rounded to whole blocks as the command result.
     */
    private static int locateNearestRoad(CommandSourceStack source) {
        BlockPos origin = BlockPos.containing(source.getPosition());
        BlockPos nearest = findNearestRoad(source.getLevel(), origin.getX(), origin.getZ());
        int y = source.getLevel().getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                nearest.getX(), nearest.getZ());
        long dx = nearest.getX() - origin.getX();
        long dz = nearest.getZ() - origin.getZ();
        int distance = (int) Math.round(Math.sqrt((double) dx * dx + (double) dz * dz));
        source.sendSuccess(() -> Component.literal("Nearest Silk Road: "
                + nearest.getX() + ", " + y + ", " + nearest.getZ()
                + " (" + distance + " blocks away)"), false);
        return distance;
    }

    /**
     * On the road means within the half width plus the 0.45 tolerance, 3.45. Off the road, the
     * reported figure is the distance minus the half width of 3, at least 1.
     */
    private static int roadStatus(CommandSourceStack source) {
        BlockPos position = BlockPos.containing(source.getPosition());
        // This distance includes village connectors, so standing on a connector also reports being
        // on the road.
        double distance = distanceToNetwork(source.getLevel(), position.getX(), position.getZ(), source.getLevel().getSeed());
        String state = distance <= ROAD_HALF_WIDTH + 0.45
                ? "You are on the Silk Road."
                : "You are " + Math.max(1, (int) Math.round(distance - ROAD_HALF_WIDTH)) + " blocks from its center.";
        source.sendSuccess(() -> Component.literal(state + " Pending road chunks: " + PENDING_CHUNKS.size()), false);
        // The command result is the raw distance rounded, not the adjusted figure shown in the
        // message.
        return (int) Math.round(distance);
    }

    /**
     * Returns a road point nearest the origin, with Y always 0. It checks the unshifted highway
     * lines through the nearest multiple of 1000, then samples five lanes on each axis every 4
     * blocks over +-704, keeping only candidates on the highway network (an unshifted line counts
     * where the highway was not moved, a lane where it has merged onto a highway), then refines
     * within a 13x13 square.
     */
    private static BlockPos findNearestRoad(ServerLevel level, int originX, int originZ) {
        long seed = level.getSeed();
        int bestX = originX;
        int bestZ = originZ;
        double bestDistanceSquared = Double.MAX_VALUE;
        // Lane sampling covers 704 blocks each way, 353 sample rows per axis at a 4-block step.
        int radius = 704;
        // Nearest multiples of 1000, rounding half up: origin x 1499 gives 1000 and 1500 gives
        // 2000.
        int highwayX = (int) Math.round(originX / (double) HIGHWAY_SPACING) * HIGHWAY_SPACING;
        int highwayZ = (int) Math.round(originZ / (double) HIGHWAY_SPACING) * HIGHWAY_SPACING;
        double verticalHighwayDistance = squaredDistance(originX, originZ, highwayX, originZ);
        // The straight line only counts if the shifted network passes within 3 blocks of that
        // point, so a highway that has been pushed aside is not reported at its unshifted spot.
        if (verticalHighwayDistance < bestDistanceSquared && distanceToLandNetwork(level, highwayX, originZ, seed) <= ROAD_HALF_WIDTH) {
            bestDistanceSquared = verticalHighwayDistance;
            bestX = highwayX;
            bestZ = originZ;
        }
        double horizontalHighwayDistance = squaredDistance(originX, originZ, originX, highwayZ);
        if (horizontalHighwayDistance < bestDistanceSquared && distanceToLandNetwork(level, originX, highwayZ, seed) <= ROAD_HALF_WIDTH) {
            bestDistanceSquared = horizontalHighwayDistance;
            bestX = originX;
            bestZ = highwayZ;
        }
        for (int offset = -radius; offset <= radius; offset += 4) {
            int z = originZ + offset;
            // Lanes are numbered from origin / 448 rounded, and the five lanes around it are
            // sampled. Each lane centre includes its wander, coastal and obstacle shifts and any
            // merge toward a highway.
            int laneX = (int) Math.round(originX / (double) ROAD_SPACING);
            for (int lane = laneX - 2; lane <= laneX + 2; lane++) {
                int x = (int) Math.round(landFollowingCenter(level, z, lane, seed, true));
                double d2 = squaredDistance(originX, originZ, x, z);
                // A lane point is kept only when it lies on the highway network itself, which
                // happens where the lane has merged into a highway.
                if (d2 < bestDistanceSquared && distanceToLandNetwork(level, x, z, seed) <= ROAD_HALF_WIDTH) {
                    bestDistanceSquared = d2;
                    bestX = x;
                    bestZ = z;
                }
            }
            int x = originX + offset;
            int laneZ = (int) Math.round(originZ / (double) ROAD_SPACING);
            // Horizontal lanes take a seed altered by a fixed constant, so they do not share
            // offsets with the vertical lanes.
            long horizontalSeed = seed ^ 0x9e3779b97f4a7c15L;
            for (int lane = laneZ - 2; lane <= laneZ + 2; lane++) {
                int z2 = (int) Math.round(landFollowingCenter(level, x, lane, horizontalSeed, false));
                double d2 = squaredDistance(originX, originZ, x, z2);
                if (d2 < bestDistanceSquared && distanceToLandNetwork(level, x, z2, seed) <= ROAD_HALF_WIDTH) {
                    bestDistanceSquared = d2;
                    bestX = x;
                    bestZ = z2;
                }
            }
        }

        // Refinement checks every column within 6 blocks of the best candidate. If no candidate
        // passed, the square centres on the origin, and the origin itself comes back when nothing
        // in it is on the road.
        int sampleX = bestX;
        int sampleZ = bestZ;
        for (int x = sampleX - 6; x <= sampleX + 6; x++) {
            for (int z = sampleZ - 6; z <= sampleZ + 6; z++) {
                if (distanceToLandNetwork(level, x, z, seed) > ROAD_HALF_WIDTH) {
                    continue;
                }
                double d2 = squaredDistance(originX, originZ, x, z);
                if (d2 < bestDistanceSquared) {
                    bestDistanceSquared = d2;
                    bestX = x;
                    bestZ = z;
                }
            }
        }
        return new BlockPos(bestX, 0, bestZ);
    }

    /**
     * Differences are taken in long, so coordinates near the int limits cannot overflow before
     * squaring.
     */
    private static double squaredDistance(int ax, int az, int bx, int bz) {
        long dx = (long) bx - ax;
        long dz = (long) bz - az;
        return dx * dx + dz * dz;
    }

    /**
     * The loop bound lets one chunk be handled per tick. getChunk loads the chunk if needed. Its
     * queued mark is cleared before work starts, so a chunk queued again during the pass gets a
     * later turn. Camel camps run after the road pass in the same tick.
     */
    private static void processPendingChunks(MinecraftServer server) {
        for (int processed = 0; processed < 1; processed++) {
            PendingChunk pending = PENDING_CHUNKS.poll();
            if (pending == null) {
                break;
            }
            // A dimension that no longer exists drops its entry without marking it processed.
            ServerLevel level = server.getLevel(pending.dimension());
            ChunkKey key = new ChunkKey(pending.seed(), pending.x(), pending.z());
            if (level == null) {
                QUEUED_CHUNKS.remove(key);
                continue;
            }
            LevelChunk chunk = level.getChunk(pending.x(), pending.z());
            QUEUED_CHUNKS.remove(key);
            if (pending.newlyGenerated()) {
                decorateChunk(level, chunk, true);
            } else {
                refreshExistingChunk(level, chunk);
            }
            repairWorldSpawnPosition(level, chunk);
            // Lighting is refreshed after all block changes and the spawn fix, so it sees the
            // final road.
            synchronizeChunkLighting(level, chunk);
            PROCESSED_CHUNKS.add(key);
        }
        processPendingCamelCamps(server);
    }

    /**
     * Finds the road surface in the top four blocks of each column and asks the light engine to
     * recheck that block and the one above. Sending is held until the chunk's light is ready.
     * After pending light work finishes, a light update packet goes, on the server thread, to
     * every player tracking the chunk, provided it is still loaded.
     */
    private static void synchronizeChunkLighting(ServerLevel level, LevelChunk chunk) {
        ServerChunkCache chunkSource = level.getChunkSource();
        ChunkPos chunkPos = chunk.getPos();
        ThreadedLevelLightEngine lightEngine = chunkSource.getLightEngine();
        int minY = level.getMinY();

        for (int localX = 0; localX < 16; localX++) {
            for (int localZ = 0; localZ < 16; localZ++) {
                int worldX = chunkPos.getBlockX(localX);
                int worldZ = chunkPos.getBlockZ(localZ);
                // WORLD_SURFACE height is one above the top block, hence the minus one; the scan
                // stops at the first road block it finds.
                int topY = chunk.getHeight(Heightmap.Types.WORLD_SURFACE, localX, localZ) - 1;
                for (int y = topY; y >= Math.max(minY, topY - 3); y--) {
                    BlockPos surface = new BlockPos(worldX, y, worldZ);
                    if (!isGeneratedRoadSurface(chunk.getBlockState(surface))) {
                        continue;
                    }
                    lightEngine.checkBlock(surface);
                    lightEngine.checkBlock(surface.above());
                    break;
                }
            }
        }

        chunkSource.chunkMap.waitForLightBeforeSending(chunkPos, 0);
        lightEngine.waitForPendingTasks(chunkPos.x(), chunkPos.z()).thenRunAsync(() -> {
            if (chunkSource.getChunkNow(chunkPos.x(), chunkPos.z()) == null) {
                return;
            }
            ClientboundLightUpdatePacket packet = new ClientboundLightUpdatePacket(chunkPos, lightEngine, null, null);
            for (ServerPlayer player : chunkSource.chunkMap.getPlayers(chunkPos, false)) {
                player.connection.send(packet);
            }
        }, level.getServer());
    }

    /**
     * Only the queue head is inspected, so a camp that is not ready holds back those behind it. A
     * camp waits for its ready tick and until no road chunk within three chunks is still queued,
     * so the roads around the ring are laid before the camp is built beside them.
     */
    private static void processPendingCamelCamps(MinecraftServer server) {
        PendingCamelCamp pending = PENDING_CAMEL_CAMPS.peek();
        if (pending == null) {
            return;
        }

        ServerLevel level = server.getLevel(pending.dimension());
        // A dimension that is gone drops the camp and frees its key.
        if (level == null) {
            PENDING_CAMEL_CAMPS.poll();
            QUEUED_CAMEL_CAMPS.remove(new ChunkKey(pending.seed(), pending.chunkX(), pending.chunkZ()));
            return;
        }
        if (level.getGameTime() < pending.readyAt() || hasQueuedRoadNear(pending)) {
            return;
        }

        PENDING_CAMEL_CAMPS.poll();
        // The chunk is fetched, and loaded if needed, before the camp is built.
        ensureBabyCamelAtIntersection(level, level.getChunk(pending.chunkX(), pending.chunkZ()), pending.roundabout(),
                pending.stockChest());
        QUEUED_CAMEL_CAMPS.remove(new ChunkKey(pending.seed(), pending.chunkX(), pending.chunkZ()));
    }

    /**
     * Checks the 7 by 7 square of chunk keys centred on the camp's chunk.
     */
    private static boolean hasQueuedRoadNear(PendingCamelCamp camp) {
        for (int x = camp.chunkX() - 3; x <= camp.chunkX() + 3; x++) {
            for (int z = camp.chunkZ() - 3; z <= camp.chunkZ() + 3; z++) {
                if (QUEUED_CHUNKS.contains(new ChunkKey(camp.seed(), x, z))) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Each chunk gets at most one waiting camp; a second schedule while one is queued is ignored,
     * including its chest flag. The camp becomes ready 40 game ticks later.
     */
    private static void scheduleCamelCamp(ServerLevel level, LevelChunk chunk, Roundabout roundabout,
                                          boolean stockChest) {
        ChunkKey key = new ChunkKey(level.getSeed(), chunk.getPos().x(), chunk.getPos().z());
        if (!QUEUED_CAMEL_CAMPS.add(key)) {
            return;
        }
        PENDING_CAMEL_CAMPS.add(new PendingCamelCamp(level.dimension(), level.getSeed(), chunk.getPos().x(),
                chunk.getPos().z(), level.getGameTime() + 40, roundabout, stockChest));
    }

    /**
     * A processed chunk is never queued from here, and a chunk already queued keeps its first
     * entry and flag.
     */
    private static void enqueueChunk(ServerLevel level, int chunkX, int chunkZ, boolean newlyGenerated) {
        ChunkKey key = new ChunkKey(level.getSeed(), chunkX, chunkZ);
        if (PROCESSED_CHUNKS.contains(key)) {
            return;
        }
        if (QUEUED_CHUNKS.add(key)) {
            PENDING_CHUNKS.add(new PendingChunk(level.dimension(), level.getSeed(), chunkX, chunkZ, newlyGenerated));
        }
    }

    /**
     * Samples a 5 by 5 grid at offsets 0, 4, 8, 12 and 15. Samples are at most 4 apart, so every
     * column lies within about 2.83 of one. A paved column, at most 3.45 from the centre line,
     * therefore makes its nearest sample read at most about 6.3, under the limit of 9.
     * Crossing-centre chunks always pass.
     */
    private static boolean chunkMayContainRoad(ServerLevel level, int chunkX, int chunkZ) {
        int startX = chunkX << 4;
        int startZ = chunkZ << 4;
        int[] samples = {0, 4, 8, 12, 15};
        for (int dx : samples) {
            for (int dz : samples) {
                if (distanceToNetwork(level, startX + dx, startZ + dz, level.getSeed()) <= ROAD_HALF_WIDTH + 6) {
                    return true;
                }
            }
        }
        return chunkContainsRoundaboutCenter(level, chunkX, chunkZ);
    }

    /**
     * Uses the chunk centre to find a crossing within 64 blocks, then checks that the crossing
     * centre's floored block coordinates fall in this chunk; a centre at x 1003.2 floors to 1003,
     * and 1003 >> 4 is chunk 62.
     */
    private static boolean chunkContainsRoundaboutCenter(ServerLevel level, int chunkX, int chunkZ) {
        Roundabout roundabout = nearestRoundabout(level, (chunkX << 4) + 7.5, (chunkZ << 4) + 7.5);
        return roundabout != null
                && (int) Math.floor(roundabout.x()) >> 4 == chunkX
                && (int) Math.floor(roundabout.z()) >> 4 == chunkZ;
    }

    /**
     * The registry key is set on the properties before the item is built, and the item goes into
     * the item registry under the mod's namespace.
     */
    private static Item registerItem(String name, Item.Properties properties) {
        ResourceKey<Item> key = ResourceKey.create(Registries.ITEM, Identifier.fromNamespaceAndPath(MOD_ID, name));
        Item item = new Item(properties.setId(key));
        return Registry.register(BuiltInRegistries.ITEM, key, item);
    }

    /**
     * The road block copies every property of oak planks, so hardness and sound are those of
     * planks whatever the style.
     */
    private static StyledRoadBlock registerRoadBlock() {
        ResourceKey<Block> key = ResourceKey.create(Registries.BLOCK, Identifier.fromNamespaceAndPath(MOD_ID, "road"));
        StyledRoadBlock block = new StyledRoadBlock(BlockBehaviour.Properties.ofFullCopy(Blocks.OAK_PLANKS).setId(key));
        return Registry.register(BuiltInRegistries.BLOCK, key, block);
    }

    /**
     * Paves one chunk column by column in three stages. First it measures each column and records
     * its terrain. Then it works out road heights: raised near water, capped in spread, clamped to
     * 63..114, smoothed against the wider area and held up near spawn. Finally it cuts, fills and
     * places blocks. New chunks pass allowTrader true; refreshes pass false, which also leaves a
     * camp chest unstocked.
     */
    private static void decorateChunk(ServerLevel level, LevelChunk chunk, boolean allowTrader) {
        discoverVillageConnectors(level, chunk);
        int startX = chunk.getPos().getMinBlockX();
        int startZ = chunk.getPos().getMinBlockZ();
        boolean containsRoad = false;
        // Skipped columns keep distance 0 and a null surface; the null surface is what makes the
        // placement stage pass over them.
        double[][] distances = new double[16][16];
        int[][] terrainY = new int[16][16];
        int[][] columnTopY = new int[16][16];
        int[][] roadY = new int[16][16];
        boolean[][] anchoredRoad = new boolean[16][16];
        boolean[][] highways = new boolean[16][16];
        boolean[][] shoreline = new boolean[16][16];
        BlockState[][] surfaces = new BlockState[16][16];
        final int MIN_ROAD_Y = 63;
        final int MAX_ROAD_Y = 114;
        // Integer.MIN_VALUE in roadY means no road in that column.
        for (int[] grades : roadY) {
            Arrays.fill(grades, Integer.MIN_VALUE);
        }
        Optional<Holder.Reference<Biome>> roadBiome = level.registryAccess()
                .lookupOrThrow(Registries.BIOME)
                .get(SILK_ROAD_BIOME);

        for (int dx = 0; dx < 16; dx++) {
            for (int dz = 0; dz < 16; dz++) {
                int x = startX + dx;
                int z = startZ + dz;
                // Highway distance comes from the shared grade cache, which the smoothing stage
                // also reads for the surrounding area.
                double highwayDistance = cachedHighwayDistance(level, x, z);
                boolean highway = highwayDistance <= ROAD_HALF_WIDTH + 0.45;
                highways[dx][dz] = highway;
                // Inside a village only highway columns go on; connector-only columns there are
                // left untouched.
                if (!highway && insideVillage(level.getSeed(), x, z)) {
                    continue;
                }
                double distance = highwayDistance;
                for (VillageConnector connector : VILLAGE_CONNECTORS) {
                    if (connector.seed() == level.getSeed()) {
                        distance = Math.min(distance, connector.distance(x, z));
                    }
                }
                distances[dx][dz] = distance;
                // Columns beyond 6.5 blocks are dropped; those between 3.45 and 6.5 get a terrain
                // record but no road height, for the firefly pocket pass later.
                if (distance > ROAD_HALF_WIDTH + 3.5) {
                    continue;
                }
                // Terrain must lie above the world bottom and at least two below the top, leaving
                // room for the road and what sits on it.
                int y = findTerrainY(level, chunk, dx, dz, level.getMinY());
                if (y <= level.getMinY() || y >= level.getMaxY() - 2) {
                    continue;
                }
                BlockPos surface = new BlockPos(x, y, z);
                // A column whose terrain height already holds a generated road surface is
                // anchored: smoothing will not move it, so a road laid earlier keeps its level.
                anchoredRoad[dx][dz] = isGeneratedRoadSurface(chunk.getBlockState(surface));
                // A structure stops a non-highway column from being recorded, so nothing is placed
                // there; highways pass through structures.
                if (highway || !hasAnyStructureAt(level, surface)) {
                    BlockState old = chunk.getBlockState(surface);
                    terrainY[dx][dz] = y;
                    int roadHeight = y;
                    // Road height starts at the terrain and is capped at 114 on high ground.
                    if (y > MAX_ROAD_Y) roadHeight = MAX_ROAD_Y;
                    columnTopY[dx][dz] = chunk.getHeight(Heightmap.Types.WORLD_SURFACE, dx, dz) - 1;
                    surfaces[dx][dz] = old;

                    if (distance <= ROAD_HALF_WIDTH + 0.45) {
                        roadY[dx][dz] = roadHeight;
                    }
                }
            }
        }
        // The copy fixes which columns are paved before the water pass starts changing roadY.
        int[][] naturalRoadY = new int[16][16];
        for (int dx = 0; dx < 16; dx++) System.arraycopy(roadY[dx], 0, naturalRoadY[dx], 0, 16);

        for (int dx = 0; dx < 16; dx++) {
            for (int dz = 0; dz < 16; dz++) {
                if (naturalRoadY[dx][dz] == Integer.MIN_VALUE) {
                    continue;
                }
                // Looks for fluid surfaces in recorded columns up to 5 away inside this chunk; the
                // road is raised to one above the highest and the column is flagged as shoreline.
                // A road at 64 near water whose top block is 66 goes to 67.
                int waterTop = Integer.MIN_VALUE;
                for (int sx = Math.max(0, dx - 5); sx <= Math.min(15, dx + 5); sx++) {
                    for (int sz = Math.max(0, dz - 5); sz <= Math.min(15, dz + 5); sz++) {
                        if (surfaces[sx][sz] != null && !surfaces[sx][sz].getFluidState().isEmpty()) {
                            waterTop = Math.max(waterTop, terrainY[sx][sz]);
                        }
                    }
                }
                if (waterTop != Integer.MIN_VALUE) {
                    shoreline[dx][dz] = true;
                    roadY[dx][dz] = Math.max(roadY[dx][dz], waterTop + 1);
                }
            }
        }

        // Finds the lowest and highest road heights in the chunk.
        int chunkMinY = Integer.MAX_VALUE;
        int chunkMaxY = Integer.MIN_VALUE;
        for (int dx = 0; dx < 16; dx++) {
            for (int dz = 0; dz < 16; dz++) {
                if (roadY[dx][dz] != Integer.MIN_VALUE) {
                    chunkMinY = Math.min(chunkMinY, roadY[dx][dz]);
                    chunkMaxY = Math.max(chunkMaxY, roadY[dx][dz]);
                }
            }
        }

        if (chunkMinY != Integer.MAX_VALUE && chunkMaxY != Integer.MIN_VALUE) {
            int spread = chunkMaxY - chunkMinY;
            final int MAX_GRADE_SPREAD = 20;
            // When heights span more than 20 blocks, everything above the lowest plus 20 is pulled
            // down to that cap: lowest 70 and highest 98 give a cap of 90.
            if (spread > MAX_GRADE_SPREAD) {
                int targetMaxY = chunkMinY + MAX_GRADE_SPREAD;
                for (int dx = 0; dx < 16; dx++) {
                    for (int dz = 0; dz < 16; dz++) {
                        if (roadY[dx][dz] != Integer.MIN_VALUE && roadY[dx][dz] > targetMaxY) {
                            roadY[dx][dz] = targetMaxY;
                        }
                    }
                }
            }
        }

        for (int dx = 0; dx < 16; dx++) {
            for (int dz = 0; dz < 16; dz++) {
                if (roadY[dx][dz] != Integer.MIN_VALUE) {
                    // Final clamp to 63..114 before smoothing, which clamps to the same range
                    // again.
                    if (roadY[dx][dz] < MIN_ROAD_Y) {
                        roadY[dx][dz] = MIN_ROAD_Y;
                    } else if (roadY[dx][dz] > MAX_ROAD_Y) {
                        roadY[dx][dz] = MAX_ROAD_Y;
                    }
                }
            }
        }
        // Smoothing replaces the heights of non-anchored columns, so the water raise survives only
        // through its shoreline rule.
        applyMovingAverageGrade(level, roadY, terrainY, anchoredRoad, shoreline, startX, startZ, MIN_ROAD_Y, MAX_ROAD_Y);
        // Runs after smoothing, so nothing afterwards can lower the road below terrain near spawn.
        preserveWorldSpawnSurface(level, roadY, terrainY, startX, startZ);

        for (int dx = 0; dx < 16; dx++) {
            for (int dz = 0; dz < 16; dz++) {
                if (surfaces[dx][dz] == null) {
                    continue;
                }
                int x = startX + dx;
                int z = startZ + dz;
                boolean highway = highways[dx][dz];
                int originalY = terrainY[dx][dz];
                double distance = distances[dx][dz];
                // Columns past the paved band only get a possible firefly pocket at their terrain
                // height.
                if (distance > ROAD_HALF_WIDTH + 0.45) {
                    placeFireflyPocket(level, chunk, new BlockPos(x, originalY, z), x, z, level.getSeed());
                    continue;
                }

                int y = roadY[dx][dz];
                if (y == Integer.MIN_VALUE) {
                    continue;
                }

                BlockPos surface = new BlockPos(x, y, z);
                // A randomisable container, such as a loot chest, or a camp block at road height
                // is left alone, and the column is not paved.
                if (isProtectedRoadDecoration(level, surface)) {
                    continue;
                }
                BlockState old = surfaces[dx][dz];
                WoodPalette wood = woodPaletteAt(x, z, level.getSeed());
                BlockState road = chooseRoadBlock(level, x, z, old, wood, level.getSeed(), shoreline[dx][dz]);
                // Clears road blocks left by an earlier, higher pass in this column before the new
                // height is built.
                removeObsoleteElevatedRoad(level, chunk, x, z, y, columnTopY[dx][dz]);
                // Raised shoreline columns stand on sparse posts over the water; other raised
                // columns are filled solid.
                if (shoreline[dx][dz] && y > originalY) {
                    Holder<Biome> biomeHolder = level.getUncachedNoiseBiome(x >> 2, 16, z >> 2);
                    placeBridgeSupport(level, x, z, originalY, y, biomeHolder,
                            level.getSeed());
                } else if (y > originalY) {
                    placeRoadEmbankment(level, x, z, originalY, y);
                }

                // A road 7 or more below the original terrain counts as a tunnel. Clearance runs
                // from one above the road to at least 100 above it, capped at the world top: road
                // 70 under terrain 80 is a tunnel and is cleared up to 170.
                boolean tunnel = originalY - y >= 7;
                int clearanceTop = Math.min(level.getMaxY() - 1,
                        Math.max(tunnel ? y + 4 : Math.max(originalY, y) + 12, y + 100));
                for (int clearY = y + 1; clearY <= clearanceTop; clearY++) {
                    BlockPos clearPos = new BlockPos(x, clearY, z);
                    BlockState obstruction = chunk.getBlockState(clearPos);
                    if (obstruction.isAir() || isProtectedRoadDecoration(level, clearPos)) {
                        continue;
                    }
                    // Logs go with their whole tree. If that fails, because no log is near or the
                    // tree touches a structure, a single log is cleared only on highways. Leaves
                    // are cleared either way.
                    if (isTreeLog(obstruction)) {
                        if (!removeWholeTree(level, clearPos) && highway) {
                            level.setBlock(clearPos, Blocks.AIR.defaultBlockState(), ROAD_UPDATE_FLAGS);
                        }
                    } else if (isTreeLeaves(obstruction)) {
                        if (!removeWholeTree(level, clearPos)) {
                            level.setBlock(clearPos, Blocks.AIR.defaultBlockState(), ROAD_UPDATE_FLAGS);
                        }
                    } else if (clearY <= y + 4 || clearY <= y + 20 && isRoadCutMaterial(obstruction)
                            || clearY <= originalY && clearY <= clearanceTop || isVegetationOrTree(obstruction)
                            || obstruction.canBeReplaced() || obstruction.is(Blocks.SAND)
                            || obstruction.is(Blocks.GRAVEL) || obstruction.is(Blocks.RED_SAND)) {
                        level.setBlock(clearPos, Blocks.AIR.defaultBlockState(), ROAD_UPDATE_FLAGS);
                    }
                }
                // Vines, hanging roots, lichen and moss carpet are stripped from the four
                // neighbouring columns that are loaded, from road height up to the clearance top.
                // They are read through the level, as a side column may lie in the next chunk.
                for (Direction dir : Direction.Plane.HORIZONTAL) {
                    for (int sideY = y; sideY <= clearanceTop; sideY++) {
                        BlockPos sidePos = new BlockPos(x, sideY, z).relative(dir);
                        if (!isLoaded(level, sidePos)) {
                            break;
                        }
                        BlockState sideState = level.getBlockState(sidePos);
                        if (sideState.is(Blocks.VINE) || sideState.is(Blocks.HANGING_ROOTS)
                                || sideState.is(Blocks.GLOW_LICHEN) || sideState.is(Blocks.MOSS_CARPET)) {
                            level.setBlock(sidePos, Blocks.AIR.defaultBlockState(),
                                    ROAD_UPDATE_FLAGS);
                        }
                    }
                }
                // Columns 2.5 blocks or more from the centre line become grass shoulders; the
                // middle gets the road block.
                boolean grassShoulder = distance >= ROAD_HALF_WIDTH - 0.5;
                if (grassShoulder) {
                    level.setBlock(surface, Blocks.GRASS_BLOCK.defaultBlockState(), ROAD_UPDATE_FLAGS);
                    placeRoadsideCover(level, surface, x, z, level.getSeed());
                } else {
                    // A slab goes where the neighbour along the road is exactly one lower, easing
                    // the step; shoreline decks stay full blocks.
                    if (!shoreline[dx][dz] && needsTransitionSlab(level, roadY, distances, startX, startZ, dx, dz, y)) {
                        road = slabFor(road);
                    }
                    // On a refresh, a column already holding the same road state is cleared first,
                    // so the following placement is a real change rather than a no-op.
                    if (!allowTrader && level.getBlockState(surface).equals(road)) {
                        level.setBlock(surface, Blocks.AIR.defaultBlockState(), ROAD_UPDATE_FLAGS);
                    }
                    level.setBlock(surface, road, ROAD_UPDATE_FLAGS);
                    placeTrailGroundCover(level, surface, x, z, level.getSeed());
                }
                // Outer paved and shoulder columns on dry ground can also become a firefly pocket,
                // at 1 in 38.
                if (distance >= 2.35 && old.getFluidState().isEmpty()) {
                    placeFireflyPocket(level, chunk, surface, x, z, level.getSeed(), 38);
                }
                // The column's 4 by 4 by 4 biome cell at road height is switched to the road
                // biome.
                if (roadBiome.isPresent()) {
                    setSurfaceBiome(chunk, dx, y, dz, roadBiome.get());
                }
                containsRoad = true;
            }
        }
        // Ladders run after every column is placed, so neighbour heights read from the world are
        // the new ones.
        placeCliffLadders(level, chunk, roadY, startX, startZ);

        // The camp is scheduled for the chunk holding the roundabout centre, whether or not any
        // road block was placed in it. Only a new chunk's pass, the one that allows a trader,
        // stocks the camp's chest, so a refresh after a restart cannot refill its loot.
        Roundabout roundabout = roundaboutCenterInChunk(level, chunk);
        // Only a chunk that got at least one road column is marked for saving or may spawn a
        // trader.
        if (containsRoad) {
            chunk.markUnsaved();
            if (allowTrader) {
                trySpawnTraveller(level, chunk, startX, startZ);
            }
        }
        if (roundabout != null) {
            scheduleCamelCamp(level, chunk, roundabout, allowTrader);
        }
    }

    /**
     * Builds a 40 by 40 window, the chunk plus 12 blocks on each side, and marks its paved columns
     * using only connectors and exclusions that overlap it. Their heights come from generated
     * terrain. Each non-anchored road column takes a centre-weighted mean of those heights,
     * clamped to 6 below and 3 above its own terrain and to the given range. Shoreline columns
     * never drop below their raised height.
     */
    private static void applyMovingAverageGrade(ServerLevel level, int[][] roadY, int[][] terrainY,
                                                boolean[][] anchoredRoad, boolean[][] shoreline,
                                                int startX, int startZ, int minimumY, int maximumY) {
        final int radius = 12;
        final int size = radius * 2 + 16;
        final int[][] naturalHeight = new int[size][size];
        final boolean[][] roadMask = new boolean[size][size];
        final int minWorldX = startX - radius;
        final int minWorldZ = startZ - radius;
        final int maxWorldX = minWorldX + size - 1;
        final int maxWorldZ = minWorldZ + size - 1;
        long seed = level.getSeed();
        List<VillageConnector> localConnectors = VILLAGE_CONNECTORS.stream()
                .filter(connector -> connector.seed() == seed
                        && connector.maxX() >= minWorldX && connector.minX() <= maxWorldX
                        && connector.maxZ() >= minWorldZ && connector.minZ() <= maxWorldZ)
                .toList();
        List<VillageExclusion> localExclusions = VILLAGE_EXCLUSIONS.stream()
                .filter(exclusion -> exclusion.seed() == seed
                        && exclusion.maxX() >= minWorldX && exclusion.minX() <= maxWorldX
                        && exclusion.maxZ() >= minWorldZ && exclusion.minZ() <= maxWorldZ)
                .toList();

        for (int gridX = 0; gridX < size; gridX++) {
            int worldX = minWorldX + gridX;
            for (int gridZ = 0; gridZ < size; gridZ++) {
                int worldZ = minWorldZ + gridZ;
                double highwayDistance = cachedHighwayDistance(level, worldX, worldZ);
                boolean highway = highwayDistance <= ROAD_HALF_WIDTH + 0.45;
                if (!highway && isInsideVillage(localExclusions, worldX, worldZ)) {
                    continue;
                }
                double networkDistance = highwayDistance;
                for (VillageConnector connector : localConnectors) {
                    networkDistance = Math.min(networkDistance, connector.distance(worldX, worldZ));
                }
                if (networkDistance > ROAD_HALF_WIDTH + 0.45) {
                    continue;
                }
                roadMask[gridX][gridZ] = true;
                // MIN_VALUE marks a road column whose height still has to be found.
                naturalHeight[gridX][gridZ] = Integer.MIN_VALUE;
            }
        }
        populateNaturalGradeHeights(level, naturalHeight, roadMask, minWorldX, minWorldZ, minimumY, maximumY);

        // Two-dimensional prefix sums of heights and counts over road columns, with a leading zero
        // row and column: entry [i+1][j+1] sums rows 0..i and columns 0..j.
        long[][] heightPrefix = new long[size + 1][size + 1];
        int[][] countPrefix = new int[size + 1][size + 1];
        for (int gridX = 0; gridX < size; gridX++) {
            long rowHeight = 0;
            int rowCount = 0;
            for (int gridZ = 0; gridZ < size; gridZ++) {
                if (roadMask[gridX][gridZ]) {
                    rowHeight += naturalHeight[gridX][gridZ];
                    rowCount++;
                }
                heightPrefix[gridX + 1][gridZ + 1] = heightPrefix[gridX][gridZ + 1] + rowHeight;
                countPrefix[gridX + 1][gridZ + 1] = countPrefix[gridX][gridZ + 1] + rowCount;
            }
        }

        int[][] smoothed = new int[16][16];
        for (int dx = 0; dx < 16; dx++) {
            for (int dz = 0; dz < 16; dz++) {
                smoothed[dx][dz] = roadY[dx][dz];
                if (roadY[dx][dz] == Integer.MIN_VALUE || anchoredRoad[dx][dz]) {
                    continue;
                }
                long weightedHeight = 0;
                int totalWeight = 0;
                int centerX = dx + radius;
                int centerZ = dz + radius;
                // Summing every window from radius 0 to 12 weights a column by 13 minus its
                // Chebyshev distance, so the centre counts 13 times and the ring at 12 once. The
                // padding keeps indexes valid: centre dx + 12 lies in 12..27, so windows run from
                // 0 up to 27 + 13 = 40, the array size.
                for (int windowRadius = 0; windowRadius <= radius; windowRadius++) {
                    int x0 = centerX - windowRadius;
                    int z0 = centerZ - windowRadius;
                    int x1 = centerX + windowRadius + 1;
                    int z1 = centerZ + windowRadius + 1;
                    // Inclusion and exclusion of the four corners give the sum over the square
                    // window.
                    weightedHeight += heightPrefix[x1][z1] - heightPrefix[x0][z1]
                            - heightPrefix[x1][z0] + heightPrefix[x0][z0];
                    totalWeight += countPrefix[x1][z1] - countPrefix[x0][z1]
                            - countPrefix[x1][z0] + countPrefix[x0][z0];
                }
                // With no road column in any window, the height is left as it was.
                if (totalWeight == 0) {
                    continue;
                }
                int target = (int) Math.round(weightedHeight / (double) totalWeight);
                int terrain = terrainY[dx][dz];
                // Terrain 80 and a mean of 70 give bounds 74..83, so the road settles at 74.
                int lowest = Math.max(minimumY, Math.min(maximumY, terrain - 6));
                int highest = Math.max(minimumY, Math.min(maximumY, terrain + 3));
                target = Math.max(lowest, Math.min(highest, target));
                if (shoreline[dx][dz]) {
                    target = Math.max(target, roadY[dx][dz]);
                }
                smoothed[dx][dz] = target;
            }
        }
        for (int dx = 0; dx < 16; dx++) {
            System.arraycopy(smoothed[dx], 0, roadY[dx], 0, 16);
        }
    }

    /**
     * For road columns within 16 blocks of the overworld respawn point, raises the road to at
     * least the terrain, so the ground there is never cut down.
     */
    private static void preserveWorldSpawnSurface(ServerLevel level, int[][] roadY, int[][] terrainY,
                                                  int startX, int startZ) {
        LevelData.RespawnData respawn = level.getRespawnData();
        if (respawn == null || respawn.dimension() != Level.OVERWORLD) {
            return;
        }
        BlockPos spawn = respawn.pos();
        int radiusSquared = WORLD_SPAWN_SAFE_RADIUS * WORLD_SPAWN_SAFE_RADIUS;
        for (int dx = 0; dx < 16; dx++) {
            for (int dz = 0; dz < 16; dz++) {
                int x = startX + dx;
                int z = startZ + dz;
                if (squaredDistance(spawn.getX(), spawn.getZ(), x, z) > radiusSquared) {
                    continue;
                }
                if (roadY[dx][dz] != Integer.MIN_VALUE) {
                    roadY[dx][dz] = Math.max(roadY[dx][dz], terrainY[dx][dz]);
                }
            }
        }
    }

    /**
     * When the chunk holds the overworld respawn point, moves that point to the top of its column
     * if the two blocks there are air over a full solid, non-fluid block. Yaw and pitch are kept,
     * and any other case leaves the point alone.
     */
    private static void repairWorldSpawnPosition(ServerLevel level, LevelChunk chunk) {
        LevelData.RespawnData respawn = level.getRespawnData();
        if (respawn == null || respawn.dimension() != Level.OVERWORLD
                || !chunk.getPos().contains(respawn.pos())) {
            return;
        }
        BlockPos spawn = respawn.pos();
        int safeY = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, spawn.getX(), spawn.getZ());
        // Heights at the world bottom or one below the top leave no room to stand.
        if (safeY <= level.getMinY() || safeY >= level.getMaxY() - 1) {
            return;
        }
        BlockPos safe = new BlockPos(spawn.getX(), safeY, spawn.getZ());
        BlockState ground = level.getBlockState(safe.below());
        if (!level.getBlockState(safe).isAir() || !level.getBlockState(safe.above()).isAir()
                || !ground.getFluidState().isEmpty()
                || !ground.isCollisionShapeFullBlock(level, safe.below())) {
            return;
        }
        if (!safe.equals(spawn)) {
            level.setRespawnData(LevelData.RespawnData.of(level.dimension(), safe, respawn.yaw(), respawn.pitch()));
        }
    }

    /**
     * Same test as insideVillage, over a list already filtered to this area and seed.
     */
    private static boolean isInsideVillage(List<VillageExclusion> exclusions, int x, int z) {
        for (VillageExclusion exclusion : exclusions) {
            if (exclusion.contains(x, z)) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when any structure is recorded at this position; road work uses it to stay out of
     * structures.
     */
    private static boolean hasAnyStructureAt(ServerLevel level, BlockPos pos) {
        return !level.structureManager().getAllStructuresAt(pos).isEmpty();
    }

    /**
     * Distance to the shifted highway network, stored per column in the current level's cache; a
     * hit moves the entry to the front, and an insert beyond the limit evicts the oldest.
     */
    private static double cachedHighwayDistance(ServerLevel level, int x, int z) {
        ensureGradeCacheContext(level);
        long key = horizontalKey(x, z);
        if (GRADE_HIGHWAY_DISTANCE_CACHE.containsKey(key)) {
            return GRADE_HIGHWAY_DISTANCE_CACHE.getAndMoveToFirst(key);
        }
        double distance = distanceToHighway(level, x, z);
        GRADE_HIGHWAY_DISTANCE_CACHE.putAndMoveToFirst(key, distance);
        if (GRADE_HIGHWAY_DISTANCE_CACHE.size() > GRADE_SAMPLE_CACHE_LIMIT) {
            GRADE_HIGHWAY_DISTANCE_CACHE.removeLastDouble();
        }
        return distance;
    }

    /**
     * Fills road columns from the cache first; the rest are sampled from the generator. The cache
     * stores unclamped values, and each read is clamped to the range.
     */
    private static void populateNaturalGradeHeights(ServerLevel level, int[][] naturalHeight,
                                                    boolean[][] roadMask, int minWorldX, int minWorldZ,
                                                    int minimumY, int maximumY) {
        ensureGradeCacheContext(level);
        for (int gridX = 0; gridX < roadMask.length; gridX++) {
            for (int gridZ = 0; gridZ < roadMask[gridX].length; gridZ++) {
                if (!roadMask[gridX][gridZ]) {
                    continue;
                }
                int worldX = minWorldX + gridX;
                int worldZ = minWorldZ + gridZ;
                long key = horizontalKey(worldX, worldZ);
                if (GRADE_HEIGHT_CACHE.containsKey(key)) {
                    int cached = GRADE_HEIGHT_CACHE.getAndMoveToFirst(key);
                    naturalHeight[gridX][gridZ] = clamp(cached, minimumY, maximumY);
                }
            }
        }

        RandomState randomState = level.getChunkSource().randomState();
        ChunkGenerator generator = level.getChunkSource().getGenerator();
        sampleGradeHeightsIndividually(level, generator, randomState, naturalHeight, roadMask,
                minWorldX, minWorldZ, minimumY, maximumY);
    }

    /**
     * For columns still marked MIN_VALUE, asks the generator for the worldgen surface height,
     * minus one so it names the top block. This is the terrain as generated, so player edits and
     * road changes do not feed back into the grade.
     */
    private static void sampleGradeHeightsIndividually(ServerLevel level, ChunkGenerator generator,
                                                       RandomState randomState, int[][] naturalHeight,
                                                       boolean[][] roadMask, int minWorldX, int minWorldZ,
                                                       int minimumY, int maximumY) {
        for (int gridX = 0; gridX < roadMask.length; gridX++) {
            for (int gridZ = 0; gridZ < roadMask[gridX].length; gridZ++) {
                if (!roadMask[gridX][gridZ] || naturalHeight[gridX][gridZ] != Integer.MIN_VALUE) {
                    continue;
                }
                int worldX = minWorldX + gridX;
                int worldZ = minWorldZ + gridZ;
                int height = generator.getBaseHeight(worldX, worldZ, Heightmap.Types.WORLD_SURFACE_WG,
                        level, randomState) - 1;
                rememberGradeHeight(worldX, worldZ, height);
                naturalHeight[gridX][gridZ] = clamp(height, minimumY, maximumY);
            }
        }
    }

    private static void rememberGradeHeight(int x, int z, int height) {
        GRADE_HEIGHT_CACHE.putAndMoveToFirst(horizontalKey(x, z), height);
        if (GRADE_HEIGHT_CACHE.size() > GRADE_SAMPLE_CACHE_LIMIT) {
            GRADE_HEIGHT_CACHE.removeLastInt();
        }
    }

    /**
     * The caches are not keyed by level, so a call with a different level object clears both
     * before use.
     */
    private static void ensureGradeCacheContext(ServerLevel level) {
        if (gradeCacheLevel == level) {
            return;
        }
        GRADE_HEIGHT_CACHE.clear();
        GRADE_HIGHWAY_DISTANCE_CACHE.clear();
        gradeCacheLevel = level;
    }

    /**
     * Packs x into the high 32 bits and z into the low 32; masking z keeps a negative z from
     * filling the high bits. For x 1 and z -1 the key is 0x00000001FFFFFFFF.
     */
    private static long horizontalKey(int x, int z) {
        return ((long) x << 32) ^ (z & 0xffff_ffffL);
    }

    private static int clamp(int value, int minimum, int maximum) {
        return Math.max(minimum, Math.min(maximum, value));
    }

    /**
     * Clears any old marker. Unless the centre is ocean, at the world bottom or in a structure, it
     * then smooths the island and lays a grass disc within 2 blocks of the centre height.
     * Flowering azalea rings the disc, and a post of two walls and a lantern tops the centre.
     */
    private static void decorateRoundaboutIsland(ServerLevel level, Roundabout roundabout) {
        int centerX = (int) Math.round(roundabout.x());
        int centerZ = (int) Math.round(roundabout.z());
        removeExistingRoundaboutMarker(level, centerX, centerZ);
        int naturalCenterY = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, centerX, centerZ) - 1;
        if (naturalCenterY <= level.getMinY()
                || isOceanBiome(level, centerX, naturalCenterY, centerZ)
                || hasAnyStructureAt(level, new BlockPos(centerX, naturalCenterY, centerZ))) {
            return;
        }
        int centerY = smoothRoundaboutInterior(level, centerX, centerZ);
        for (int dx = -3; dx <= 3; dx++) {
            for (int dz = -3; dz <= 3; dz++) {
                // dx² + dz² ≤ 10 keeps 37 cells of the 7 by 7 square.
                if (dx * dx + dz * dz > 10) {
                    continue;
                }
                int x = centerX + dx;
                int z = centerZ + dz;
                int y = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z) - 1;
                BlockPos ground = new BlockPos(x, y, z);
                // Columns more than 2 off the smoothed centre height, or under fluid, keep their
                // ground.
                if (Math.abs(y - centerY) > 2 || !level.getFluidState(ground).isEmpty()) {
                    continue;
                }
                level.setBlock(ground, Blocks.GRASS_BLOCK.defaultBlockState(), ROAD_UPDATE_FLAGS);
                BlockPos above = ground.above();
                // Azalea goes on cells where |dx| or |dz| is 2 and the block above can be
                // replaced.
                if ((Math.abs(dx) == 2 || Math.abs(dz) == 2) && level.getBlockState(above).canBeReplaced()) {
                    level.setBlock(above, Blocks.FLOWERING_AZALEA.defaultBlockState(), ROAD_UPDATE_FLAGS);
                }
            }
        }
        BlockPos post = new BlockPos(centerX, centerY + 1, centerZ);
        level.setBlock(post, Blocks.COBBLESTONE_WALL.defaultBlockState(), ROAD_UPDATE_FLAGS);
        level.setBlock(post.above(), Blocks.COBBLESTONE_WALL.defaultBlockState(), ROAD_UPDATE_FLAGS);
        level.setBlock(post.above(2), Blocks.LANTERN.defaultBlockState(),
                Block.UPDATE_ALL);
    }

    /**
     * Removes lanterns and cobblestone walls from the top nine blocks of the centre column, so a
     * rerun does not stack a second post.
     */
    private static void removeExistingRoundaboutMarker(ServerLevel level, int centerX, int centerZ) {
        int topY = level.getHeight(Heightmap.Types.WORLD_SURFACE, centerX, centerZ) - 1;
        for (int y = topY; y >= Math.max(level.getMinY(), topY - 8); y--) {
            BlockPos pos = new BlockPos(centerX, y, centerZ);
            BlockState state = level.getBlockState(pos);
            if (state.is(Blocks.LANTERN) || state.is(Blocks.COBBLESTONE_WALL)) {
                level.setBlock(pos, Blocks.AIR.defaultBlockState(), ROAD_UPDATE_FLAGS);
            }
        }
    }

    /**
     * Averages the terrain over a disc of radius 20 around the centre. In each of 48 passes, every
     * inner cell (radius under 18) takes the rounded mean of its usable four neighbours, while the
     * outer band keeps its real heights as a fixed edge. Each column is then cut or filled to its
     * new height, topped with grass and cleared above. Returns the smoothed centre height.
     */
    private static int smoothRoundaboutInterior(ServerLevel level, int centerX, int centerZ) {
        int interiorRadius = (int) Math.floor(ROUNDABOUT_RADIUS - 4.0);
        int size = interiorRadius * 2 + 1;
        int[][] heights = new int[size][size];
        boolean[][] usable = new boolean[size][size];
        for (int dx = -interiorRadius; dx <= interiorRadius; dx++) {
            for (int dz = -interiorRadius; dz <= interiorRadius; dz++) {
                if (dx * dx + dz * dz > interiorRadius * interiorRadius) {
                    continue;
                }
                int x = centerX + dx;
                int z = centerZ + dz;
                int y = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z) - 1;
                BlockPos surface = new BlockPos(x, y, z);
                // Ocean and structure columns are not usable: they neither move nor feed the
                // averages.
                if (isOceanBiome(level, x, y, z) || hasAnyStructureAt(level, surface)) {
                    continue;
                }
                heights[dx + interiorRadius][dz + interiorRadius] = y;
                usable[dx + interiorRadius][dz + interiorRadius] = true;
            }
        }

        // Each pass reads from heights and writes to next, then the two swap, so every cell in a
        // pass sees the previous pass's values.
        int[][] next = new int[size][size];
        for (int pass = 0; pass < 48; pass++) {
            for (int ix = 0; ix < size; ix++) {
                System.arraycopy(heights[ix], 0, next[ix], 0, size);
            }
            for (int ix = 1; ix < size - 1; ix++) {
                for (int iz = 1; iz < size - 1; iz++) {
                    if (!usable[ix][iz]) {
                        continue;
                    }
                    int dx = ix - interiorRadius;
                    int dz = iz - interiorRadius;
                    // (20 - 2)² = 324, so cells at squared distance 324 or more are never changed.
                    if (dx * dx + dz * dz >= (interiorRadius - 2) * (interiorRadius - 2)) {
                        continue;
                    }
                    int sum = 0;
                    int count = 0;
                    if (usable[ix + 1][iz]) { sum += heights[ix + 1][iz]; count++; }
                    if (usable[ix - 1][iz]) { sum += heights[ix - 1][iz]; count++; }
                    if (usable[ix][iz + 1]) { sum += heights[ix][iz + 1]; count++; }
                    if (usable[ix][iz - 1]) { sum += heights[ix][iz - 1]; count++; }
                    if (count > 0) {
                        next[ix][iz] = Math.round(sum / (float) count);
                    }
                }
            }
            int[][] swap = heights;
            heights = next;
            next = swap;
        }

        for (int dx = -interiorRadius; dx <= interiorRadius; dx++) {
            for (int dz = -interiorRadius; dz <= interiorRadius; dz++) {
                int ix = dx + interiorRadius;
                int iz = dz + interiorRadius;
                if (!usable[ix][iz]) {
                    continue;
                }
                int x = centerX + dx;
                int z = centerZ + dz;
                int surfaceY = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z) - 1;
                int originalTopY = level.getHeight(Heightmap.Types.WORLD_SURFACE, x, z) - 1;
                int targetY = heights[ix][iz];
                // For a lower target, blocks above it are removed, whole trees at once; for a
                // higher target, dirt is filled up to it.
                if (surfaceY > targetY) {
                    for (int y = surfaceY; y > targetY; y--) {
                        BlockPos pos = new BlockPos(x, y, z);
                        BlockState state = level.getBlockState(pos);
                        if (isTreeLog(state) || isTreeLeaves(state)) {
                            removeWholeTree(level, pos);
                        } else if (!state.isAir()) {
                            level.setBlock(pos, Blocks.AIR.defaultBlockState(), ROAD_UPDATE_FLAGS);
                        }
                    }
                } else if (surfaceY < targetY) {
                    for (int y = surfaceY + 1; y <= targetY; y++) {
                        level.setBlock(new BlockPos(x, y, z), Blocks.DIRT.defaultBlockState(),
                                ROAD_UPDATE_FLAGS);
                    }
                }
                BlockPos top = new BlockPos(x, targetY, z);
                // Grass is first replaced by air, so that placing grass again is a real change.
                if (level.getBlockState(top).is(Blocks.GRASS_BLOCK)) {
                    level.setBlock(top, Blocks.AIR.defaultBlockState(), ROAD_UPDATE_FLAGS);
                }
                level.setBlock(top, Blocks.GRASS_BLOCK.defaultBlockState(), ROAD_UPDATE_FLAGS);
                // Cleans from above the new top up to the higher of the old world-surface top and
                // 8 above, removing trees, plants and replaceable blocks.
                int cleanupTopY = Math.min(level.getMaxY() - 1, Math.max(originalTopY, targetY + 8));
                for (int y = targetY + 1; y <= cleanupTopY; y++) {
                    BlockPos cleanupPos = new BlockPos(x, y, z);
                    BlockState state = level.getBlockState(cleanupPos);
                    if (state.isAir()) {
                        continue;
                    }
                    if (isTreeLog(state) || isTreeLeaves(state)) {
                        if (!removeWholeTree(level, cleanupPos)) {
                            level.setBlock(cleanupPos, Blocks.AIR.defaultBlockState(),
                                    ROAD_UPDATE_FLAGS);
                        }
                    } else if (isVegetationOrTree(state) || state.canBeReplaced()) {
                        level.setBlock(cleanupPos, Blocks.AIR.defaultBlockState(),
                                ROAD_UPDATE_FLAGS);
                    }
                }
            }
        }
        return heights[interiorRadius][interiorRadius];
    }

    /**
     * Scans down from the higher of the old top and 12 above the new road. Each generated road
     * block above the new height is removed with the fence and wall supports directly under it,
     * stopping at the first block that is not a support.
     */
    private static void removeObsoleteElevatedRoad(ServerLevel level, LevelChunk chunk, int x, int z,
                                                   int newRoadY, int oldTopY) {
        int highest = Math.min(level.getMaxY() - 1, Math.max(oldTopY, newRoadY + 12));
        for (int y = highest; y > newRoadY; y--) {
            BlockPos pos = new BlockPos(x, y, z);
            BlockState state = chunk.getBlockState(pos);
            if (!isGeneratedRoadSurface(state)) {
                continue;
            }
            level.setBlock(pos, Blocks.AIR.defaultBlockState(), ROAD_UPDATE_FLAGS);
            for (int supportY = y - 1; supportY > newRoadY; supportY--) {
                BlockPos supportPos = new BlockPos(x, supportY, z);
                BlockState support = chunk.getBlockState(supportPos);
                if (!isGeneratedSupport(support)) {
                    break;
                }
                level.setBlock(supportPos, Blocks.AIR.defaultBlockState(), ROAD_UPDATE_FLAGS);
            }
        }
    }

    /**
     * Cobblestone walls and the palette fences count as supports here.
     */
    private static boolean isGeneratedSupport(BlockState state) {
        if (state.is(Blocks.COBBLESTONE_WALL)) {
            return true;
        }
        for (WoodPalette palette : WOOD_PALETTES) {
            if (state.is(palette.fence())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Matches every block a camel camp is built from, including all ten fence types and both
     * walls, so fences and walls near the road, bridge posts among them, are kept by the clearing
     * loops.
     */
    private static boolean isCamelCampDecoration(BlockState state) {
        return state.is(Blocks.CAMPFIRE)
                || state.is(Blocks.HAY_BLOCK)
                || state.is(Blocks.OAK_FENCE)
                || state.is(Blocks.SPRUCE_FENCE)
                || state.is(Blocks.BIRCH_FENCE)
                || state.is(Blocks.JUNGLE_FENCE)
                || state.is(Blocks.ACACIA_FENCE)
                || state.is(Blocks.CHERRY_FENCE)
                || state.is(Blocks.DARK_OAK_FENCE)
                || state.is(Blocks.PALE_OAK_FENCE)
                || state.is(Blocks.MANGROVE_FENCE)
                || state.is(Blocks.BAMBOO_FENCE)
                || state.is(Blocks.SANDSTONE_WALL)
                || state.is(Blocks.COBBLESTONE_WALL)
                || state.is(Blocks.WOOL.orange())
                || state.is(Blocks.WOOL.white());
    }

    /**
     * Protects randomisable containers, such as loot chests, and camp materials from the clearing
     * and paving loops.
     */
    private static boolean isProtectedRoadDecoration(ServerLevel level, BlockPos pos) {
        return level.getBlockEntity(pos) instanceof RandomizableContainerBlockEntity
                || isCamelCampDecoration(level.getBlockState(pos));
    }

    /**
     * Common ground blocks that a road cut may remove up to 20 blocks above the road.
     */
    private static boolean isRoadCutMaterial(BlockState state) {
        return state.is(Blocks.DIRT)
                || state.is(Blocks.GRASS_BLOCK)
                || state.is(Blocks.STONE)
                || state.is(Blocks.COBBLESTONE);
    }

    /**
     * Terrain height of a road column in a neighbouring chunk, or Integer.MIN_VALUE if it is not
     * road, not loaded, or ocean.
     */
    private static int adjacentRoadGrade(ServerLevel level, int x, int z) {
        if (insideVillage(level.getSeed(), x, z) || distanceToNetwork(level, x, z, level.getSeed()) > ROAD_HALF_WIDTH + 0.45) {
            return Integer.MIN_VALUE;
        }
        LevelChunk neighbor = level.getChunkSource().getChunkNow(x >> 4, z >> 4);
        if (neighbor == null) {
            return Integer.MIN_VALUE;
        }
        int y = findTerrainY(level, neighbor, x & 15, z & 15, level.getMinY());
        return isOceanBiome(level, x, y, z) ? Integer.MIN_VALUE : y;
    }

    /**
     * A column hash picks 1 in 4 columns for a post; a second field of the hash makes 1 in 4 of
     * those cobblestone walls and the rest the biome's fence. The post fills from above the water
     * or ground to under the deck: water top 62 and deck 64 give one post block at 63.
     */
    private static void placeBridgeSupport(ServerLevel level, int x, int z, int groundY, int deckY,
                                           Holder<Biome> biomeHolder,
                                           long seed) {
        long supportHash = mix(seed ^ x * -2960836687051489901L ^ z * -6511265742569568723L);
        if (Math.floorMod(supportHash, 4) != 0) {
            return;
        }
        Block fenceBlock = getBiomeFence(biomeHolder);
        BlockState support = Math.floorMod(supportHash >>> 8, 4) == 0
                ? Blocks.COBBLESTONE_WALL.defaultBlockState()
                : fenceBlock.defaultBlockState();
        for (int supportY = groundY + 1; supportY < deckY; supportY++) {
            level.setBlock(new BlockPos(x, supportY, z), support, ROAD_UPDATE_FLAGS);
        }
    }

    /**
     * Ocean gives sandstone walls and frozen biomes cobblestone walls. Listed biomes get their
     * wood's fence, deserts and badlands sandstone walls, and anything else oak. Throws if the
     * holder has no registry key.
     */
    private static Block getBiomeFence(Holder<Biome> biomeHolder) {
        if (biomeHolder.is(BiomeTags.IS_OCEAN)) {
            return Blocks.SANDSTONE_WALL;
        }
        if (isFrozenBiome(biomeHolder)) {
            return Blocks.COBBLESTONE_WALL;
        }
        ResourceKey<Biome> key = biomeHolder.unwrapKey().orElseThrow();
        if (key == Biomes.FOREST || key == Biomes.FLOWER_FOREST
                || key == Biomes.PLAINS || key == Biomes.SUNFLOWER_PLAINS
                || key == Biomes.MEADOW) {
            return Blocks.OAK_FENCE;
        }
        if (key == Biomes.TAIGA || key == Biomes.OLD_GROWTH_SPRUCE_TAIGA
                || key == Biomes.OLD_GROWTH_PINE_TAIGA || key == Biomes.SNOWY_TAIGA) {
            return Blocks.SPRUCE_FENCE;
        }
        if (key == Biomes.BIRCH_FOREST || key == Biomes.OLD_GROWTH_BIRCH_FOREST) {
            return Blocks.BIRCH_FENCE;
        }
        if (key == Biomes.JUNGLE || key == Biomes.SPARSE_JUNGLE
                || key == Biomes.BAMBOO_JUNGLE) {
            return Blocks.JUNGLE_FENCE;
        }
        if (key == Biomes.SAVANNA || key == Biomes.SAVANNA_PLATEAU) {
            return Blocks.ACACIA_FENCE;
        }
        if (key == Biomes.CHERRY_GROVE) {
            return Blocks.CHERRY_FENCE;
        }
        if (key == Biomes.DARK_FOREST) {
            return Blocks.DARK_OAK_FENCE;
        }
        if (key == Biomes.PALE_GARDEN) {
            return Blocks.PALE_OAK_FENCE;
        }
        if (key == Biomes.MANGROVE_SWAMP || key == Biomes.SWAMP) {
            return Blocks.MANGROVE_FENCE;
        }
        if (key == Biomes.BAMBOO_JUNGLE) {
            return Blocks.BAMBOO_FENCE;
        }
        if (key == Biomes.DESERT || key == Biomes.BADLANDS
                || key == Biomes.ERODED_BADLANDS || key == Biomes.WOODED_BADLANDS) {
            return Blocks.SANDSTONE_WALL;
        }
        return Blocks.OAK_FENCE;
    }

    /**
     * Fills from above the ground to under the road with cobblestone, with mud bricks on the top
     * layer; meeting fluid stops the fill and leaves the rest open.
     */
    private static void placeRoadEmbankment(ServerLevel level, int x, int z, int groundY, int roadY) {
        for (int y = groundY + 1; y < roadY; y++) {
            BlockPos pos = new BlockPos(x, y, z);
            BlockState existing = level.getBlockState(pos);
            if (!existing.getFluidState().isEmpty()) {
                return;
            }
            level.setBlock(pos, y == roadY - 1 ? Blocks.MUD_BRICKS.defaultBlockState() : Blocks.COBBLESTONE.defaultBlockState(),
                    ROAD_UPDATE_FLAGS);
        }
    }

    /**
     * Looks at each road column and each horizontal neighbour, possibly in the next chunk, whose
     * loaded road surface is at least 2 higher, and places a ladder on 1 in 4 of these by hash.
     * The ladder faces away from the higher side, and every step needs open space with a sturdy
     * face behind it. Low road 70 and high 73 give ladders at 71 and 72.
     */
    private static void placeCliffLadders(ServerLevel level, LevelChunk chunk,
                                          int[][] roadY, int startX, int startZ) {
        for (int dx = 0; dx < 16; dx++) {
            for (int dz = 0; dz < 16; dz++) {
                int lowY = roadY[dx][dz];
                if (lowY == Integer.MIN_VALUE) {
                    continue;
                }
                int x = startX + dx;
                int z = startZ + dz;
                for (Direction uphill : Direction.Plane.HORIZONTAL) {
                    int nx = x + uphill.getStepX();
                    int nz = z + uphill.getStepZ();
                    int highY = findLoadedRoadSurfaceY(level, nx, nz);
                    if (highY - lowY < 2) {
                        continue;
                    }
                    long ladderHash = mix(level.getSeed() ^ x * 7146057691288625177L
                            ^ z * -7723592293110705685L ^ uphill.ordinal() * -7046029254386353131L);
                    if (Math.floorMod(ladderHash, 4) != 0) {
                        continue;
                    }
                    BlockState ladder = Blocks.LADDER.defaultBlockState()
                            .setValue(LadderBlock.FACING, uphill.getOpposite());
                    boolean supported = true;
                    for (int y = lowY + 1; y < highY; y++) {
                        BlockPos ladderPos = new BlockPos(x, y, z);
                        BlockState target = level.getBlockState(ladderPos);
                        BlockState backing = level.getBlockState(ladderPos.relative(uphill));
                        if ((!target.isAir() && !target.canBeReplaced())
                                || !backing.isFaceSturdy(level, ladderPos.relative(uphill), uphill.getOpposite())) {
                            supported = false;
                            break;
                        }
                    }
                    if (supported) {
                        for (int y = lowY + 1; y < highY; y++) {
                            level.setBlock(new BlockPos(x, y, z), ladder, ROAD_UPDATE_FLAGS);
                        }
                        chunk.markUnsaved();
                    }
                }
            }
        }
    }

    /**
     * Reads a neighbour column without loading it. Scans from its top block down through up to 24
     * more and returns the first generated road surface. A solid, non-replaceable block below the
     * top ends the search, so a road under cover is not seen; the top block itself may be
     * anything.
     */
    private static int findLoadedRoadSurfaceY(ServerLevel level, int x, int z) {
        LevelChunk neighbor = level.getChunkSource().getChunkNow(x >> 4, z >> 4);
        if (neighbor == null) {
            return Integer.MIN_VALUE;
        }
        int localX = x & 15;
        int localZ = z & 15;
        int top = neighbor.getHeight(Heightmap.Types.WORLD_SURFACE, localX, localZ) - 1;
        for (int y = top; y >= Math.max(level.getMinY(), top - 24); y--) {
            BlockState state = neighbor.getBlockState(new BlockPos(x, y, z));
            if (isGeneratedRoadSurface(state)) {
                return y;
            }
            if (y < top && !state.isAir() && !state.canBeReplaced()) {
                return Integer.MIN_VALUE;
            }
        }
        return Integer.MIN_VALUE;
    }

    /**
     * The mod's road block, plus stairs and slabs of the listed stones and woods, count as
     * generated road surface.
     */
    private static boolean isGeneratedRoadSurface(BlockState state) {
        if (state.is(ROAD_BLOCK)) {
            return true;
        }
        Block block = state.getBlock();
        return block == Blocks.COBBLESTONE_STAIRS || block == Blocks.MOSSY_COBBLESTONE_STAIRS
                || block == Blocks.MUD_BRICK_STAIRS || block == Blocks.OAK_STAIRS
                || block == Blocks.SPRUCE_STAIRS || block == Blocks.BIRCH_STAIRS
                || block == Blocks.JUNGLE_STAIRS || block == Blocks.ACACIA_STAIRS
                || block == Blocks.CHERRY_STAIRS || block == Blocks.DARK_OAK_STAIRS
                || block == Blocks.PALE_OAK_STAIRS || block == Blocks.MANGROVE_STAIRS
                || block == Blocks.BAMBOO_STAIRS || block == Blocks.SANDSTONE_STAIRS
                || block == Blocks.COBBLESTONE_SLAB || block == Blocks.MOSSY_COBBLESTONE_SLAB
                || block == Blocks.MUD_BRICK_SLAB || block == Blocks.OAK_SLAB
                || block == Blocks.SPRUCE_SLAB || block == Blocks.BIRCH_SLAB
                || block == Blocks.JUNGLE_SLAB || block == Blocks.ACACIA_SLAB
                || block == Blocks.CHERRY_SLAB || block == Blocks.DARK_OAK_SLAB
                || block == Blocks.PALE_OAK_SLAB || block == Blocks.MANGROVE_SLAB
                || block == Blocks.BAMBOO_SLAB || block == Blocks.SANDSTONE_SLAB;
    }

    /**
     * Takes the road's running direction to be the axis along which the centre-line distance
     * changes least, then asks whether a neighbour along that axis is exactly one block lower. At
     * chunk edges the neighbour is read from the adjacent chunk, which gives its terrain height
     * rather than a planned road height.
     */
    private static boolean needsTransitionSlab(ServerLevel level, int[][] roadY, double[][] distances,
                                               int startX, int startZ, int x, int z, int y) {
        double center = distances[x][z];
        double northSouthVariation = axisVariation(distances, x, z, center, false);
        double eastWestVariation = axisVariation(distances, x, z, center, true);
        if (northSouthVariation <= eastWestVariation) {
            int north = z > 0 ? roadY[x][z - 1] : adjacentRoadGrade(level, startX + x, startZ - 1);
            int south = z < 15 ? roadY[x][z + 1] : adjacentRoadGrade(level, startX + x, startZ + 16);
            return north == y - 1 || south == y - 1;
        }
        int west = x > 0 ? roadY[x - 1][z] : adjacentRoadGrade(level, startX - 1, startZ + z);
        int east = x < 15 ? roadY[x + 1][z] : adjacentRoadGrade(level, startX + 16, startZ + z);
        return west == y - 1 || east == y - 1;
    }

    /**
     * Mean absolute difference between this column's distance and its one or two neighbours on the
     * axis; a column on the chunk edge uses its single inside neighbour.
     */
    private static double axisVariation(double[][] distances, int x, int z, double center, boolean eastWest) {
        double variation = 0;
        int samples = 0;
        if (eastWest) {
            if (x > 0) {
                variation += Math.abs(distances[x - 1][z] - center);
                samples++;
            }
            if (x < 15) {
                variation += Math.abs(distances[x + 1][z] - center);
                samples++;
            }
        } else {
            if (z > 0) {
                variation += Math.abs(distances[x][z - 1] - center);
                samples++;
            }
            if (z < 15) {
                variation += Math.abs(distances[x][z + 1] - center);
                samples++;
            }
        }
        return samples == 0 ? Double.MAX_VALUE : variation / samples;
    }

    /**
     * Needs a state of the mod's road block, since it reads STYLE. Mud, clay and mud-brick styles
     * share the mud brick slab; gravel, cobblestone and any other unlisted style get the
     * cobblestone slab.
     */
    private static BlockState slabFor(BlockState road) {
        RoadStyle style = road.getValue(StyledRoadBlock.STYLE);
        Block slab = switch (style) {
            case PACKED_MUD, CLAY, MUD_BRICKS -> Blocks.MUD_BRICK_SLAB;
            case MOSSY_COBBLESTONE -> Blocks.MOSSY_COBBLESTONE_SLAB;
            case OAK -> Blocks.OAK_SLAB;
            case SPRUCE -> Blocks.SPRUCE_SLAB;
            case BIRCH -> Blocks.BIRCH_SLAB;
            case JUNGLE -> Blocks.JUNGLE_SLAB;
            case ACACIA -> Blocks.ACACIA_SLAB;
            case CHERRY -> Blocks.CHERRY_SLAB;
            case DARK_OAK -> Blocks.DARK_OAK_SLAB;
            case PALE_OAK -> Blocks.PALE_OAK_SLAB;
            case MANGROVE -> Blocks.MANGROVE_SLAB;
            case BAMBOO -> Blocks.BAMBOO_SLAB;
            case SANDSTONE -> Blocks.SANDSTONE_SLAB;
            default -> Blocks.COBBLESTONE_SLAB;
        };
        return slab.defaultBlockState();
    }

    /**
     * Scans down from the top to the ground under the column. It returns the first road surface or
     * fluid, skips supports, air, plants and replaceable blocks, and returns the first stable
     * terrain. If none is found within 192 blocks, it uses the first solid block seen. Only the
     * mod's road block counts as floating road material, and it is returned as a surface first, so
     * planks, gravel and cobblestone above air are left in place.
     */
    private static int findTerrainY(ServerLevel level, LevelChunk chunk, int localX, int localZ, int minY) {
        int worldX = chunk.getPos().getBlockX(localX);
        int worldZ = chunk.getPos().getBlockZ(localZ);
        int y = chunk.getHeight(Heightmap.Types.WORLD_SURFACE, localX, localZ) - 1;
        int genericSurface = Integer.MIN_VALUE;
        for (; y > minY; y--) {
            BlockState state = chunk.getBlockState(new BlockPos(worldX, y, worldZ));
            BlockState below = chunk.getBlockState(new BlockPos(worldX, y - 1, worldZ));
            if (isGeneratedRoadSurface(state)) {
                return y;
            }
            if (isGeneratedSupport(state)) {
                continue;
            }
            // Removing it in place lets the scan continue down to the real ground below.
            if (isRoadMaterial(state) && (below.isAir() || isTreeBlock(below) || below.canBeReplaced())) {
                // Remove road material left floating above air, trees or replaceable blocks
                level.setBlock(new BlockPos(worldX, y, worldZ), Blocks.AIR.defaultBlockState(), ROAD_UPDATE_FLAGS);
                continue;
            }
            // Fluid counts as the surface, so a water column reports its top water block.
            if (!state.getFluidState().isEmpty()) {
                return y;
            }
            if (state.isAir() || isVegetationOrTree(state) || state.canBeReplaced()) {
                continue;
            }
            // The first solid block seen is kept in case no stable terrain turns up.
            if (genericSurface == Integer.MIN_VALUE) {
                genericSurface = y;
            }
            if (isStableTerrain(state)) {
                return y;
            }
            // Gives up 192 blocks below the surface and falls back to the first solid block seen,
            // or to the heightmap.
            if (chunk.getHeight(Heightmap.Types.WORLD_SURFACE, localX, localZ) - y > 192) {
                break;
            }
        }
        if (genericSurface != Integer.MIN_VALUE) {
            return genericSurface;
        }
        // With no solid block at all, the heightmap height is used, kept at least one above the
        // minimum.
        int fallback = chunk.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, localX, localZ) - 1;
        return Math.max(minY + 1, fallback);
    }

    private static boolean isTreeBlock(BlockState state) {
        return state.is(BlockTags.LEAVES)
                || state.is(BlockTags.LOGS)
                || state.is(BlockTags.OVERWORLD_NATURAL_LOGS)
                || state.getBlock() instanceof LeavesBlock;
    }

    /**
     * Finds a log within 6 blocks of the touched block, then collects every log linked to it
     * through any of the 26 neighbours, within 24 blocks sideways and 48 vertically, expanding
     * until 2048 logs. Leaves in the logs' box grown by 3 (4 upward) join the set, as do snow
     * layers on top of any collected block. If any block of the set lies in a structure, nothing
     * is removed and false is returned.
     */
    private static boolean removeWholeTree(ServerLevel level, BlockPos touched) {
        BlockPos trunkSeed = findNearbyTreeLog(level, touched, 6);
        if (trunkSeed == null) {
            return false;
        }

        Set<BlockPos> logs = new HashSet<>();
        Queue<BlockPos> pending = new ArrayDeque<>();
        logs.add(trunkSeed.immutable());
        pending.add(trunkSeed.immutable());
        int minX = trunkSeed.getX(), maxX = minX;
        int minY = trunkSeed.getY(), maxY = minY;
        int minZ = trunkSeed.getZ(), maxZ = minZ;

        while (!pending.isEmpty() && logs.size() < 2048) {
            BlockPos current = pending.remove();
            minX = Math.min(minX, current.getX());
            maxX = Math.max(maxX, current.getX());
            minY = Math.min(minY, current.getY());
            maxY = Math.max(maxY, current.getY());
            minZ = Math.min(minZ, current.getZ());
            maxZ = Math.max(maxZ, current.getZ());
            for (int dx = -1; dx <= 1; dx++) {
                for (int dy = -1; dy <= 1; dy++) {
                    for (int dz = -1; dz <= 1; dz++) {
                        if (dx == 0 && dy == 0 && dz == 0) {
                            continue;
                        }
                        BlockPos next = current.offset(dx, dy, dz);
                        // Limits are measured from the starting log, and unloaded positions are
                        // never read.
                        if (Math.abs(next.getX() - trunkSeed.getX()) > 24
                                || Math.abs(next.getY() - trunkSeed.getY()) > 48
                                || Math.abs(next.getZ() - trunkSeed.getZ()) > 24
                                || !isLoaded(level, next) || !isTreeLog(level.getBlockState(next))) {
                            continue;
                        }
                        BlockPos immutable = next.immutable();
                        if (logs.add(immutable)) {
                            pending.add(immutable);
                        }
                    }
                }
            }
        }

        // Leaves are taken from the whole box, so leaves of another tree inside it go too.
        Set<BlockPos> tree = new HashSet<>(logs);
        int canopyMinX = minX - 3;
        int canopyMaxX = maxX + 3;
        int canopyMinY = Math.max(level.getMinY(), minY - 3);
        int canopyMaxY = Math.min(level.getMaxY() - 1, maxY + 4);
        int canopyMinZ = minZ - 3;
        int canopyMaxZ = maxZ + 3;
        for (int x = canopyMinX; x <= canopyMaxX; x++) {
            for (int y = canopyMinY; y <= canopyMaxY; y++) {
                for (int z = canopyMinZ; z <= canopyMaxZ; z++) {
                    BlockPos pos = new BlockPos(x, y, z);
                    if (!isLoaded(level, pos) || !isTreeLeaves(level.getBlockState(pos))) {
                        continue;
                    }
                    tree.add(pos);
                }
            }
        }
        Set<BlockPos> canopySnow = new HashSet<>();
        for (BlockPos treePos : tree) {
            BlockPos above = treePos.above();
            if (isLoaded(level, above) && level.getBlockState(above).is(Blocks.SNOW)) {
                canopySnow.add(above.immutable());
            }
        }
        tree.addAll(canopySnow);
        for (BlockPos pos : tree) {
            if (hasAnyStructureAt(level, pos)) {
                return false;
            }
        }
        for (BlockPos pos : tree) {
            level.setBlock(pos, Blocks.AIR.defaultBlockState(), ROAD_UPDATE_FLAGS);
        }
        return true;
    }

    /**
     * Searches hollow cubes of growing radius around the centre, so the log found is one of the
     * nearest by Chebyshev distance; only loaded chunks are read.
     */
    private static BlockPos findNearbyTreeLog(ServerLevel level, BlockPos center, int radius) {
        if (isTreeLog(level.getBlockState(center))) {
            return center.immutable();
        }
        for (int distance = 1; distance <= radius; distance++) {
            for (int dx = -distance; dx <= distance; dx++) {
                for (int dy = -distance; dy <= distance; dy++) {
                    for (int dz = -distance; dz <= distance; dz++) {
                        if (Math.max(Math.max(Math.abs(dx), Math.abs(dy)), Math.abs(dz)) != distance) {
                            continue;
                        }
                        BlockPos pos = center.offset(dx, dy, dz);
                        if (isLoaded(level, pos) && isTreeLog(level.getBlockState(pos))) {
                            return pos.immutable();
                        }
                    }
                }
            }
        }
        return null;
    }

    private static boolean isTreeLog(BlockState state) {
        return state.is(BlockTags.LOGS)
                || state.is(BlockTags.OVERWORLD_NATURAL_LOGS);
    }

    private static boolean isTreeLeaves(BlockState state) {
        return state.is(BlockTags.LEAVES)
                || state.getBlock() instanceof LeavesBlock;
    }

    /**
     * True when the chunk is already present; getChunkNow does not load one.
     */
    private static boolean isLoaded(ServerLevel level, BlockPos pos) {
        return level.getChunkSource().getChunkNow(pos.getX() >> 4, pos.getZ() >> 4) != null;
    }

    /**
     * A broad test covering plants, tree blocks and blocks tagged replaceable; anything matching
     * is cleared above the road at any height.
     */
    private static boolean isVegetationOrTree(BlockState state) {
        return state.getBlock() instanceof VegetationBlock
                || isTreeBlock(state)
                || state.is(BlockTags.OVERWORLD_NATURAL_LOGS)
                || state.is(BlockTags.REPLACEABLE_BY_TREES)
                || state.is(BlockTags.REPLACEABLE_BY_MUSHROOMS)
                || state.is(BlockTags.FLOWERS)
                || state.is(BlockTags.REPLACEABLE)
                || state.is(Blocks.PODZOL)
                || state.is(Blocks.VINE)
                || state.is(Blocks.BAMBOO)
                || state.is(Blocks.BAMBOO_SAPLING)
                || state.is(Blocks.MOSS_CARPET)
                || state.is(Blocks.MOSS_BLOCK)
                || state.is(Blocks.HANGING_ROOTS)
                || state.is(Blocks.ROOTED_DIRT)
                || state.is(Blocks.AZALEA)
                || state.is(Blocks.FLOWERING_AZALEA)
                || state.is(Blocks.LARGE_FERN)
                || state.is(Blocks.TALL_GRASS)
                || state.is(Blocks.SWEET_BERRY_BUSH)
                || state.is(Blocks.GLOW_LICHEN);
    }

    /**
     * Natural ground that ends the terrain scan: dirt, overworld stone, sand, mud, terracotta,
     * gravel, clay, snow blocks and ice.
     */
    private static boolean isStableTerrain(BlockState state) {
        return state.is(BlockTags.DIRT)
                || state.is(BlockTags.BASE_STONE_OVERWORLD)
                || state.is(BlockTags.SAND)
                || state.is(BlockTags.MUD)
                || state.is(BlockTags.TERRACOTTA)
                || state.is(BlockTags.BADLANDS_TERRACOTTA)
                || state.is(Blocks.GRAVEL)
                || state.is(Blocks.CLAY)
                || state.is(Blocks.SNOW_BLOCK)
                || state.is(Blocks.ICE)
                || state.is(Blocks.PACKED_ICE);
    }

    /**
     * Biome lookup takes quarter coordinates, so each coordinate is shifted down by 2.
     */
    private static boolean isOceanBiome(ServerLevel level, int x, int y, int z) {
        return level.getUncachedNoiseBiome(x >> 2, y >> 2, z >> 2).is(BiomeTags.IS_OCEAN);
    }

    private static void placeFireflyPocket(ServerLevel level, LevelChunk chunk, BlockPos surface, int x, int z, long seed) {
        placeFireflyPocket(level, chunk, surface, x, z, seed, 48);
    }

    /**
     * Leaves slabs and covered columns bare. One column in 80 by hash gets pink petals where the
     * surface allows, and otherwise one in 5 gets leaf litter. A hash that is 0 mod 80 is also 0
     * mod 5, so a petal column on an unsuitable surface falls through to leaf litter.
     */
    private static void placeTrailGroundCover(ServerLevel level, BlockPos surface, int x, int z, long seed) {
        BlockState surfaceState = level.getBlockState(surface);
        if (surfaceState.getBlock() instanceof SlabBlock) {
            return;
        }
        BlockPos above = surface.above();
        if (!level.getBlockState(above).isAir()) {
            return;
        }
        long coverHash = mix(seed ^ x * -2960836687051489901L
                ^ z * -6511265742569568723L ^ 0x1eaf1177e2L);
        BlockState cover;
        if (Math.floorMod(coverHash, 80) == 0 && supportsPinkPetals(surfaceState)) {
            cover = Blocks.PINK_PETALS.defaultBlockState();
        } else if (Math.floorMod(coverHash, 5) == 0) {
            cover = Blocks.LEAF_LITTER.defaultBlockState();
        } else {
            return;
        }
        level.setBlock(above, cover, ROAD_UPDATE_FLAGS);
    }

    /**
     * Always places cover when the space above is air: 20 hash buckets split into 13 leaf litter,
     * 3 bush, 2 dead bush and 2 firefly bush.
     */
    private static void placeRoadsideCover(ServerLevel level, BlockPos surface, int x, int z, long seed) {
        BlockPos above = surface.above();
        if (!level.getBlockState(above).isAir()) {
            return;
        }
        long coverHash = mix(seed ^ x * -7723592293110705685L
                ^ z * 7146057691288625177L ^ 0x5a0de455L);
        int choice = Math.floorMod(coverHash, 20);
        BlockState cover = choice < 13 ? Blocks.LEAF_LITTER.defaultBlockState()
                : choice < 16 ? Blocks.BUSH.defaultBlockState()
                : choice < 18 ? Blocks.DEAD_BUSH.defaultBlockState()
                : Blocks.FIREFLY_BUSH.defaultBlockState();
        level.setBlock(above, cover, ROAD_UPDATE_FLAGS);
    }

    /**
     * Blocks other than the road block allow petals; on the road, only the gravel, packed mud,
     * clay and sandstone styles do.
     */
    private static boolean supportsPinkPetals(BlockState road) {
        if (!road.is(ROAD_BLOCK)) {
            return true;
        }
        RoadStyle style = road.getValue(StyledRoadBlock.STYLE);
        return switch (style) {
            case MUD_BRICKS, COBBLESTONE, MOSSY_COBBLESTONE, OAK, SPRUCE, BIRCH,
                    JUNGLE, ACACIA, CHERRY, DARK_OAK, PALE_OAK, MANGROVE, BAMBOO -> false;
            default -> true;
        };
    }

    /**
     * Picks one column in `rarity` by hash and skips fluid surfaces. Where the space above is
     * open, it turns the surface to grass and plants a firefly bush on it.
     */
    private static void placeFireflyPocket(ServerLevel level, LevelChunk chunk, BlockPos surface, int x, int z, long seed, int rarity) {
        long h = mix(seed ^ x * 7146057691288625177L ^ z * -7723592293110705685L);
        if (Math.floorMod(h, rarity) != 0 || !chunk.getBlockState(surface).getFluidState().isEmpty()) {
            return;
        }
        BlockPos above = surface.above();
        BlockState aboveState = chunk.getBlockState(above);
        if (aboveState.isAir() || aboveState.canBeReplaced()) {
            level.setBlock(surface, Blocks.GRASS_BLOCK.defaultBlockState(), ROAD_UPDATE_FLAGS);
            level.setBlock(above, Blocks.FIREFLY_BUSH.defaultBlockState(), ROAD_UPDATE_FLAGS);
            chunk.markUnsaved();
        }
    }

    /**
     * Picks the style from the biome at height 64 and a column hash. Bridges and water columns
     * cycle three styles by (x + z) mod 3, giving diagonal stripes. Elsewhere the hash mod 14
     * picks from weighted bands: in ordinary biomes 0 is mossy cobblestone, 1-2 cobblestone, 3-5
     * packed mud, 6-7 mud bricks and 8-13 gravel. Ocean and frozen biomes have their own bands,
     * and frozen is tested before ocean.
     */
    private static BlockState chooseRoadBlock(ServerLevel level, int x, int z, BlockState old, WoodPalette wood,
                                              long seed, boolean bridgeSurface) {
        long h = mix(seed ^ x * 341873128712L ^ z * 132897987541L);
        Holder<Biome> biomeHolder = level.getUncachedNoiseBiome(x >> 2, 16, z >> 2);
        boolean isOcean = biomeHolder.is(BiomeTags.IS_OCEAN);
        boolean isFrozen = isFrozenBiome(biomeHolder);
        if (bridgeSurface || old.getFluidState().is(Fluids.WATER)) {
            int bridgeChoice = Math.floorMod(x + z, 3);
            RoadStyle bridgeStyle = isOcean
                    ? (bridgeChoice == 0 ? RoadStyle.SANDSTONE : bridgeChoice == 1 ? RoadStyle.COBBLESTONE : RoadStyle.CLAY)
                    : isFrozen
                    ? (bridgeChoice == 0 ? RoadStyle.CLAY : bridgeChoice == 1 ? RoadStyle.MUD_BRICKS : RoadStyle.COBBLESTONE)
                    : (bridgeChoice == 0 ? wood.style() : bridgeChoice == 1 ? RoadStyle.CLAY : RoadStyle.MUD_BRICKS);
            return ROAD_BLOCK.defaultBlockState().setValue(StyledRoadBlock.STYLE, bridgeStyle);
        }
        int choice = Math.floorMod(h, 14);
        RoadStyle style = isFrozen
                ? (choice == 0 ? RoadStyle.PACKED_MUD : choice <= 3 ? RoadStyle.COBBLESTONE
                : choice <= 6 ? RoadStyle.MUD_BRICKS : choice <= 9 ? RoadStyle.MOSSY_COBBLESTONE : RoadStyle.CLAY)
                : isOcean
                ? (choice == 0 ? RoadStyle.SANDSTONE : choice <= 3 ? RoadStyle.COBBLESTONE
                    : choice <= 6 ? RoadStyle.CLAY : choice <= 9 ? RoadStyle.PACKED_MUD : RoadStyle.MOSSY_COBBLESTONE)
                : choice == 0 ? RoadStyle.MOSSY_COBBLESTONE : choice <= 2 ? RoadStyle.COBBLESTONE
                : choice <= 5 ? RoadStyle.PACKED_MUD : choice <= 7 ? RoadStyle.MUD_BRICKS : RoadStyle.GRAVEL;
        return ROAD_BLOCK.defaultBlockState().setValue(StyledRoadBlock.STYLE, style);
    }

    /**
     * Regions are 192-block squares, so every column in a region shares one palette; floor
     * division keeps negative coordinates in the right region.
     */
    private static WoodPalette woodPaletteAt(int x, int z, long seed) {
        long regionHash = mix(seed ^ Math.floorDiv(x, 192) * 7146057691288625177L
                ^ Math.floorDiv(z, 192) * -7723592293110705685L);
        return WOOD_PALETTES[Math.floorMod(regionHash, WOOD_PALETTES.length)];
    }

    /**
     * One block carries every road style as a property, so a style change is a state change of the
     * same block; the default state is gravel.
     */
    public static final class StyledRoadBlock extends Block {
        public static final EnumProperty<RoadStyle> STYLE = EnumProperty.create("style", RoadStyle.class);

        public StyledRoadBlock(BlockBehaviour.Properties properties) {
            super(properties);
            registerDefaultState(this.stateDefinition.any().setValue(STYLE, RoadStyle.GRAVEL));
        }

        @Override
        protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
            builder.add(STYLE);
        }
    }

    /**
     * The serialised names are the values the STYLE property uses in block states.
     */
    public enum RoadStyle implements StringRepresentable {
        GRAVEL("gravel"), PACKED_MUD("packed_mud"), CLAY("clay"), MUD_BRICKS("mud_bricks"),
        COBBLESTONE("cobblestone"), MOSSY_COBBLESTONE("mossy_cobblestone"),
        OAK("oak"), SPRUCE("spruce"), BIRCH("birch"), JUNGLE("jungle"), ACACIA("acacia"),
        CHERRY("cherry"), DARK_OAK("dark_oak"), PALE_OAK("pale_oak"), MANGROVE("mangrove"),
        BAMBOO("bamboo"), SANDSTONE("sandstone");

        private final String name;

        RoadStyle(String name) {
            this.name = name;
        }

        @Override
        public String getSerializedName() {
            return name;
        }
    }

    /**
     * Throws when the holder has no registry key.
     */
    private static boolean isFrozenBiome(Holder<Biome> biomeHolder) {
        return isFrozenBiomeKey(biomeHolder.unwrapKey().orElseThrow());
    }

    /**
     * Snowy, frozen and peak biomes count as frozen for road and fence choices.
     */
    private static boolean isFrozenBiomeKey(ResourceKey<Biome> key) {
        return key == Biomes.SNOWY_PLAINS || key == Biomes.SNOWY_TAIGA || key == Biomes.SNOWY_SLOPES
                || key == Biomes.FROZEN_RIVER || key == Biomes.FROZEN_PEAKS
                || key == Biomes.JAGGED_PEAKS || key == Biomes.STONY_PEAKS;
    }

    /**
     * Reworks a chunk that was loaded before. Non-highway village columns lose road blocks from
     * their top surface, and road blocks now outside the paved band become grass, or water on
     * ocean. Lantern-on-fence posts and lone fences near the road come down, and some margin
     * columns get a firefly pocket. The chunk is then repaved by decorateChunk without a trader.
     */
    private static void refreshExistingChunk(ServerLevel level, LevelChunk chunk) {
        discoverVillageConnectors(level, chunk);
        int startX = chunk.getPos().getMinBlockX();
        int startZ = chunk.getPos().getMinBlockZ();
        for (int dx = 0; dx < 16; dx++) {
            for (int dz = 0; dz < 16; dz++) {
                int x = startX + dx;
                int z = startZ + dz;
                if (!isHighway(level, x, z) && insideVillage(level.getSeed(), x, z)) {
                    removeVillageRoofRoad(level, chunk, x, z, dx, dz);
                    continue;
                }
                double distance = distanceToNetwork(level, x, z, level.getSeed());
                int topY = chunk.getHeight(Heightmap.Types.WORLD_SURFACE, dx, dz) - 1;
                BlockPos top = new BlockPos(x, topY, z);
                if (chunk.getBlockState(top).is(ROAD_BLOCK) && distance > ROAD_HALF_WIDTH + 0.45) {
                    // Ocean columns get water back, others grass.
                    BlockState replacement = isOceanBiome(level, x, topY, z)
                            ? Blocks.WATER.defaultBlockState()
                            : Blocks.GRASS_BLOCK.defaultBlockState();
                    level.setBlock(top, replacement, ROAD_UPDATE_FLAGS);
                    chunk.markUnsaved();
                } else if (distance <= ROAD_HALF_WIDTH + 3.5) {
                    // A lantern on a fence loses both blocks, and the search point drops two, to
                    // the block under the fence.
                    if (chunk.getBlockState(top).is(Blocks.LANTERN)
                            && isGeneratedFence(chunk.getBlockState(top.below()))) {
                        level.setBlock(top, Blocks.AIR.defaultBlockState(), ROAD_UPDATE_FLAGS);
                        level.setBlock(top.below(), Blocks.AIR.defaultBlockState(),
                                ROAD_UPDATE_FLAGS);
                        chunk.markUnsaved();
                        top = top.below().below();
                    } else if (isGeneratedFence(chunk.getBlockState(top))) {
                        level.setBlock(top, Blocks.AIR.defaultBlockState(), ROAD_UPDATE_FLAGS);
                        chunk.markUnsaved();
                        top = top.below();
                    }
                    // Fences count as camp decoration, so the posts are cleared before the
                    // protection check, which keeps the pocket off camp blocks and containers.
                    if (isProtectedRoadDecoration(level, top)
                            || isProtectedRoadDecoration(level, top.below())) {
                        continue;
                    }
                    if (!isOceanBiome(level, x, top.getY(), z)
                            && distance > ROAD_HALF_WIDTH + 0.45) {
                        placeFireflyPocket(level, chunk, top, x, z, level.getSeed());
                    }
                }
            }
        }
        decorateChunk(level, chunk, false);
    }

    /**
     * Matches only the palette fences, not walls.
     */
    private static boolean isGeneratedFence(BlockState state) {
        for (WoodPalette palette : WOOD_PALETTES) {
            if (state.is(palette.fence())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only the mod's road block is road material. Planks, gravel and cobblestone also make village
     * roofs and natural ground, so they are terrain like any other block.
     */
    private static boolean isRoadMaterial(BlockState state) {
        return state.is(ROAD_BLOCK);
    }

    /**
     * For each valid village start in this chunk, it records the bounding box grown by 1 as an
     * exclusion. It then adds one connector from 3 blocks outside the box, on the side facing the
     * nearest road, to that road point. Loaded chunks within the connector's bounds (its ends and
     * control point grown by 8, so the whole curve) are requeued so they pick up the connector.
     */
    private static void discoverVillageConnectors(ServerLevel level, LevelChunk chunk) {
        for (Map.Entry<Structure, StructureStart> entry : chunk.getAllStarts().entrySet()) {
            Structure structure = entry.getKey();
            StructureStart start = entry.getValue();
            if (!start.isValid() || !level.registryAccess().lookupOrThrow(Registries.STRUCTURE)
                    .wrapAsHolder(structure).is(StructureTags.VILLAGE)) {
                continue;
            }
            BoundingBox box = start.getBoundingBox();
            // Integer division gives the box centre, rounded toward zero.
            int centerX = (box.minX() + box.maxX()) / 2;
            int centerZ = (box.minZ() + box.maxZ()) / 2;
            VillageExclusion exclusion = new VillageExclusion(level.getSeed(), box.minX() - 1,
                    box.minZ() - 1, box.maxX() + 1, box.maxZ() + 1);
            // Records compare by value, so rediscovering a village adds no second exclusion.
            if (!VILLAGE_EXCLUSIONS.contains(exclusion)) {
                VILLAGE_EXCLUSIONS.add(exclusion);
            }
            // One connector per village centre and seed; later loads of the same village stop
            // here.
            if (VILLAGE_CONNECTORS.stream().anyMatch(c -> c.seed() == level.getSeed()
                    && c.villageX() == centerX && c.villageZ() == centerZ)) {
                continue;
            }
            BlockPos road = findNearestRoad(level, centerX, centerZ);
            int edgeX = centerX;
            int edgeZ = centerZ;
            // The start goes on the box side facing the road along the axis of larger offset. A
            // centre (100, 200) with road at (400, 230) differs by 300 in x and 30 in z, so the
            // start is at box maxX + 3 with z 200.
            if (Math.abs(road.getX() - centerX) >= Math.abs(road.getZ() - centerZ)) {
                edgeX = road.getX() < centerX ? box.minX() - 3 : box.maxX() + 3;
            } else {
                edgeZ = road.getZ() < centerZ ? box.minZ() - 3 : box.maxZ() + 3;
            }
            VillageConnector connector = VillageConnector.create(level.getSeed(),
                    centerX, centerZ, edgeX, edgeZ, road.getX(), road.getZ());
            VILLAGE_CONNECTORS.add(connector);
            int minChunkX = Math.floorDiv((int) Math.floor(connector.minX()), 16);
            int maxChunkX = Math.floorDiv((int) Math.ceil(connector.maxX()), 16);
            int minChunkZ = Math.floorDiv((int) Math.floor(connector.minZ()), 16);
            int maxChunkZ = Math.floorDiv((int) Math.ceil(connector.maxZ()), 16);
            for (int cx = minChunkX; cx <= maxChunkX; cx++) {
                for (int cz = minChunkZ; cz <= maxChunkZ; cz++) {
                    if (level.getChunkSource().getChunkNow(cx, cz) != null) {
                        PROCESSED_CHUNKS.remove(new ChunkKey(level.getSeed(), cx, cz));
                        enqueueChunk(level, cx, cz, false);
                    }
                }
            }
        }
    }

    private static boolean insideVillage(long seed, int x, int z) {
        return VILLAGE_EXCLUSIONS.stream().anyMatch(v -> v.seed() == seed && v.contains(x, z));
    }

    /**
     * Only a road block or a stair on the top surface is replaced. It takes the state of the first
     * horizontal neighbour that is neither air, road nor stair, so a roof gap matches the roof
     * around it; with no such neighbour it becomes air.
     */
    private static void removeVillageRoofRoad(ServerLevel level, LevelChunk chunk, int x, int z, int localX, int localZ) {
        int topY = chunk.getHeight(Heightmap.Types.WORLD_SURFACE, localX, localZ) - 1;
        BlockPos top = new BlockPos(x, topY, z);
        BlockState current = chunk.getBlockState(top);
        if (!current.is(ROAD_BLOCK) && !isLegacyRoadStep(current)) {
            return;
        }
        BlockState replacement = Blocks.AIR.defaultBlockState();
        for (Direction direction : Direction.Plane.HORIZONTAL) {
            BlockState neighbor = level.getBlockState(top.relative(direction));
            if (!neighbor.isAir() && !neighbor.is(ROAD_BLOCK) && !isLegacyRoadStep(neighbor)) {
                replacement = neighbor;
                break;
            }
        }
        level.setBlock(top, replacement, ROAD_UPDATE_FLAGS);
        chunk.markUnsaved();
    }

    /**
     * Stairs of the listed stones and woods, treated like road blocks when clearing village roofs.
     */
    private static boolean isLegacyRoadStep(BlockState state) {
        Block block = state.getBlock();
        return block == Blocks.COBBLESTONE_STAIRS || block == Blocks.MOSSY_COBBLESTONE_STAIRS
                || block == Blocks.MUD_BRICK_STAIRS || block == Blocks.OAK_STAIRS
                || block == Blocks.SPRUCE_STAIRS || block == Blocks.BIRCH_STAIRS
                || block == Blocks.JUNGLE_STAIRS || block == Blocks.ACACIA_STAIRS
                || block == Blocks.CHERRY_STAIRS || block == Blocks.DARK_OAK_STAIRS
                || block == Blocks.PALE_OAK_STAIRS || block == Blocks.MANGROVE_STAIRS
                || block == Blocks.BAMBOO_STAIRS;
    }

    /**
     * Biomes are stored in 4 by 4 by 4 cells per section, so local x, y within the section and z
     * are each shifted down by 2. Sections outside the chunk's range, and containers that cannot
     * be written, are left unchanged.
     */
    private static void setSurfaceBiome(LevelChunk chunk, int localX, int y, int localZ, Holder<Biome> biome) {
        int sectionIndex = chunk.getSectionIndex(y);
        if (sectionIndex < 0 || sectionIndex >= chunk.getSections().length) {
            return;
        }
        LevelChunkSection section = chunk.getSections()[sectionIndex];
        PalettedContainerRO<Holder<Biome>> readOnly = section.getBiomes();
        if (readOnly instanceof PalettedContainer<Holder<Biome>> container) {
            container.set(localX >> 2, (y & 15) >> 2, localZ >> 2, biome);
        }
    }

    /**
     * About 21 in 560 road chunks (3.75%) get a trader, chosen by a hash of seed and chunk
     * position. It stands on a road surface in the chunk, with a despawn delay of 36,000 ticks. A
     * higher field of the same hash picks one of five names and matching offers.
     */
    private static void trySpawnTraveller(ServerLevel level, LevelChunk chunk, int startX, int startZ) {
        long spawnHash = mix(level.getSeed() ^ chunk.getPos().pack() ^ 0x511c70adL);
        if (Math.floorMod(spawnHash, 560) >= 21) {
            return;
        }

        BlockPos spawnPos = findRoadSpawnPosition(level, startX, startZ, spawnHash);
        if (spawnPos == null) {
            return;
        }

        int x = spawnPos.getX();
        int y = spawnPos.getY();
        int z = spawnPos.getZ();
        WanderingTrader trader = EntityTypes.WANDERING_TRADER.create(level, EntitySpawnReason.CHUNK_GENERATION);
        // Creation can return null, in which case nothing spawns.
        if (trader == null) {
            return;
        }

        trader.setPos(x + 0.5, y, z + 0.5);
        trader.setDespawnDelay(36_000);
        int style = Math.floorMod(spawnHash >>> 24, 5);
        String[] titles = {
                "Silk Merchant", "Desert Caravaner", "Mountain Peddler", "Spice Trader", "Road Scholar"
        };
        trader.setCustomName(Component.literal(titles[style]));
        trader.setCustomNameVisible(true);
        trader.overrideOffers(createOffers(style));
        level.addFreshEntity(trader);
    }

    /**
     * The camel type is a creature sized 1.7 by 2.375 blocks, tracked by clients within 10 chunks.
     */
    private static EntityType<BrariToCamel> registerCamel() {
        ResourceKey<EntityType<?>> key = ResourceKey.create(Registries.ENTITY_TYPE,
                Identifier.fromNamespaceAndPath(MOD_ID, "silk_road_camel"));
        EntityType<BrariToCamel> type = EntityType.Builder.<BrariToCamel>of(BrariToCamel::new, MobCategory.CREATURE)
                .sized(1.7F, 2.375F)
                .clientTrackingRange(10)
                .build(key);
        return Registry.register(BuiltInRegistries.ENTITY_TYPE, key, type);
    }

    /**
     * Decorates the island and rebuilds the camp and chest on every run. A camel is added only if
     * none is within 64 blocks horizontally of the ring's east point. It falls back to a spot
     * beside the centre when no camp fits. The chest gets its loot table only when stockChest is set.
     */
    private static void ensureBabyCamelAtIntersection(ServerLevel level, LevelChunk chunk, Roundabout roundabout,
                                                      boolean stockChest) {
        decorateRoundaboutIsland(level, roundabout);
        long spawnHash = mix(level.getSeed() ^ chunk.getPos().pack() ^ 0xca4e15L);
        // The camel check looks around the ring's east point, 24 blocks east of the centre.
        int roadX = (int) Math.round(roundabout.x() + ROUNDABOUT_RADIUS);
        int roadZ = (int) Math.round(roundabout.z());
        int roadY = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, roadX, roadZ);
        BlockPos spawnPos = new BlockPos(roadX, roadY, roadZ);
        CamelCamp camp = buildCamelCamp(level, roundabout, spawnHash);
        if (camp != null) {
            placeCamelLootChest(level, camp.chestPos(), spawnHash, stockChest);
        }
        // This check runs after the camp and chest were rebuilt, so only the camel is skipped when
        // one is near.
        if (hasNearbyCamelCamp(level, spawnPos)) {
            return;
        }

        // Without a camp, the camel goes on one of the four spots beside the island centre.
        BlockPos camelPos = camp != null ? camp.camelPos() : findIntersectionIslandSpawn(level, roundabout);
        if (camelPos == null) {
            return;
        }
        BrariToCamel camel = SILK_ROAD_CAMEL.create(level, EntitySpawnReason.CHUNK_GENERATION);
        if (camel == null) {
            return;
        }
        camel.setPos(camelPos.getX() + 0.5, camelPos.getY(), camelPos.getZ() + 0.5);
        // The camel is a baby, persistent and sitting.
        camel.setBaby(true);
        camel.setPersistenceRequired();
        camel.sitDown();
        level.addFreshEntity(camel);
    }

    /**
     * Tries east, south, west and north of the centre in that order and returns the first
     * non-ocean spot whose heightmap position can be replaced.
     */
    private static BlockPos findIntersectionIslandSpawn(ServerLevel level, Roundabout roundabout) {
        int centerX = (int) Math.round(roundabout.x());
        int centerZ = (int) Math.round(roundabout.z());
        int[][] offsets = {{1, 0}, {0, 1}, {-1, 0}, {0, -1}};
        for (int[] offset : offsets) {
            int x = centerX + offset[0];
            int z = centerZ + offset[1];
            int y = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
            if (isOceanBiome(level, x, y - 1, z)) {
                continue;
            }
            BlockPos candidate = new BlockPos(x, y, z);
            if (level.getBlockState(candidate).canBeReplaced()) {
                return candidate;
            }
        }
        return null;
    }

    /**
     * Any camel of this mod counts, tamed or not; the box reaches 64 blocks sideways and 32 up and
     * down.
     */
    private static boolean hasNearbyCamelCamp(ServerLevel level, BlockPos origin) {
        double radius = 64.0;
        AABB search = new AABB(origin).inflate(radius, 32.0, radius);
        return !level.getEntitiesOfClass(BrariToCamel.class, search).isEmpty();
    }

    /**
     * The chest takes its loot lazily from the table. The seed comes from the chunk hash, so
     * contents are the same for a given chunk and world seed. Without stock the chest is empty.
     */
    private static void placeCamelLootChest(ServerLevel level, BlockPos chestPos, long hash, boolean stock) {
        // When a mod with that namespace is loaded and its chest block is registered, that block
        // is used; otherwise a plain chest.
        Block chestBlock = Blocks.CHEST;
        if (FabricLoader.getInstance().isModLoaded("lootr")) {
            chestBlock = BuiltInRegistries.BLOCK
                    .getOptional(Identifier.fromNamespaceAndPath("lootr", "chest"))
                    .orElse(Blocks.CHEST);
        }
        level.setBlock(chestPos, chestBlock.defaultBlockState(), Block.UPDATE_ALL);
        if (stock && level.getBlockEntity(chestPos) instanceof RandomizableContainerBlockEntity chest) {
            chest.setLootTable(CAMEL_CHEST_LOOT);
            // The seed is the chunk hash mixed with a constant, so the same chunk always gives the
            // same loot.
            chest.setLootTableSeed(hash ^ 0x1007ca4eL);
            chest.setChanged();
        }
    }

    /**
     * Tries the four diagonal directions: the ring point at 45 degrees, a centre 7 further out,
     * then a 5 by 5 footprint around it. Directions touching ocean are rejected, and the one with
     * the smallest height range across the footprint wins, ties settled by one hash bit per index.
     * Returns null when all four touch ocean; otherwise builds the camp and returns the camel and
     * chest positions.
     */
    private static CamelCamp buildCamelCamp(ServerLevel level, Roundabout roundabout, long hash) {
        CampOrientation bestOrientation = null;
        BlockPos bestRoadPos = null;
        int bestElevationRange = Integer.MAX_VALUE;
        for (int index = 0; index < CAMEL_CAMP_ORIENTATIONS.length; index++) {
            CampOrientation orientation = CAMEL_CAMP_ORIENTATIONS[index];
            // 24 / √2 ≈ 16.97, so at a crossing at (1000, 1000) facing (1, 1) the ring point is
            // (1017, 1017) and the camp centre (1024, 1024).
            double diagonalRadius = ROUNDABOUT_RADIUS / Math.sqrt(2.0);
            int roadX = (int) Math.round(roundabout.x() + orientation.outwardX() * diagonalRadius);
            int roadZ = (int) Math.round(roundabout.z() + orientation.outwardZ() * diagonalRadius);
            int roadY = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, roadX, roadZ);
            BlockPos roadPos = new BlockPos(roadX, roadY, roadZ);
            int centerX = roadX + orientation.outwardX() * CAMEL_CAMP_OFFSET;
            int centerZ = roadZ + orientation.outwardZ() * CAMEL_CAMP_OFFSET;
            int centerY = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, centerX, centerZ);
            boolean dry = !isOceanBiome(level, centerX, centerY - 1, centerZ);
            int minY = centerY;
            int maxY = centerY;
            for (int forward = -2; dry && forward <= 2; forward++) {
                for (int side = -2; side <= 2; side++) {
                    int x = centerX + orientation.outwardX() * forward
                            - orientation.outwardZ() * side;
                    int z = centerZ + orientation.outwardZ() * forward
                            + orientation.outwardX() * side;
                    int surfaceY = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
                    minY = Math.min(minY, surfaceY);
                    maxY = Math.max(maxY, surfaceY);
                    if (isOceanBiome(level, x, surfaceY - 1, z)) {
                        dry = false;
                        break;
                    }
                }
            }
            int elevationRange = maxY - minY;
            // On a tie, the later direction replaces the earlier one only when its hash bit is 0.
            if (dry && (elevationRange < bestElevationRange
                    || elevationRange == bestElevationRange
                    && (mix(hash ^ index) & 1L) == 0L)) {
                bestElevationRange = elevationRange;
                bestOrientation = orientation;
                bestRoadPos = roadPos;
            }
        }
        if (bestOrientation == null) {
            return null;
        }
        CampOrientation outward = bestOrientation;
        BlockPos roadPos = bestRoadPos;
        int centerX = roadPos.getX() + outward.outwardX() * CAMEL_CAMP_OFFSET;
        int centerZ = roadPos.getZ() + outward.outwardZ() * CAMEL_CAMP_OFFSET;
        int floorY = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, centerX, centerZ) - 1;
        Holder<Biome> biomeHolder = level.getUncachedNoiseBiome(centerX >> 2, 16, centerZ >> 2);

        // Each footprint cell is cleared above the floor and given a podzol or coarse dirt floor;
        // where its former surface was lower, it is filled with dirt beneath.
        for (int forward = -2; forward <= 2; forward++) {
            for (int side = -2; side <= 2; side++) {
                BlockPos floor = campPos(centerX, floorY, centerZ, outward, forward, side);
                int formerTopY = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                        floor.getX(), floor.getZ()) - 1;
                for (int y = floorY + 1; y <= Math.max(floorY + 4, formerTopY + 2); y++) {
                    level.setBlock(new BlockPos(floor.getX(), y, floor.getZ()),
                            Blocks.AIR.defaultBlockState(), ROAD_UPDATE_FLAGS);
                }
                // Addition binds tighter than &, so this is (forward + side + hash) & 3, putting
                // podzol on one diagonal in four.
                level.setBlock(floor, (forward + side + hash & 3L) == 0L
                        ? Blocks.PODZOL.defaultBlockState()
                        : Blocks.COARSE_DIRT.defaultBlockState(), ROAD_UPDATE_FLAGS);
                // The fill stops at the first solid block, so it only fills air or replaceable
                // space under the floor.
                for (int y = floorY - 1; y >= Math.max(level.getMinY(), formerTopY); y--) {
                    BlockPos support = new BlockPos(floor.getX(), y, floor.getZ());
                    if (!level.getBlockState(support).canBeReplaced()
                            && !level.getBlockState(support).isAir()) {
                        break;
                    }
                    level.setBlock(support, Blocks.DIRT.defaultBlockState(), ROAD_UPDATE_FLAGS);
                }
            }
        }

        // An awning of alternating orange and white wool three above the floor covers the two
        // outer rows, held by two-high fence posts at both sides.
        for (int forward = 1; forward <= 2; forward++) {
            for (int side = -2; side <= 2; side++) {
                level.setBlock(campPos(centerX, floorY + 3, centerZ, outward, forward, side),
                        (side + forward & 1) == 0 ? Blocks.WOOL.orange().defaultBlockState()
                                : Blocks.WOOL.white().defaultBlockState(), ROAD_UPDATE_FLAGS);
            }
        }
        for (int forward = 1; forward <= 2; forward++) {
            for (int side : new int[]{-2, 2}) {
                for (int y = 1; y <= 2; y++) {
                    Block fenceBlock = getBiomeFence(biomeHolder);
                    level.setBlock(campPos(centerX, floorY + y, centerZ, outward, forward, side),
                            fenceBlock.defaultBlockState(), ROAD_UPDATE_FLAGS);
                }
            }
        }
        // A campfire goes one step inward from the centre, and hay at one side of the middle row.
        level.setBlock(campPos(centerX, floorY + 1, centerZ, outward, -1, 0),
                Blocks.CAMPFIRE.defaultBlockState(), Block.UPDATE_ALL);
        level.setBlock(campPos(centerX, floorY + 1, centerZ, outward, 0, -2),
                Blocks.HAY_BLOCK.defaultBlockState(), ROAD_UPDATE_FLAGS);

        // Dirt path is laid on the surface of the five blocks from the ring point outward toward
        // the camp.
        for (int step = 1; step <= 5; step++) {
            int x = roadPos.getX() + outward.outwardX() * step;
            int z = roadPos.getZ() + outward.outwardZ() * step;
            int y = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z) - 1;
            level.setBlock(new BlockPos(x, y, z), Blocks.DIRT_PATH.defaultBlockState(),
                    ROAD_UPDATE_FLAGS);
        }

        // The camel stands in the middle row beside the centre, and the chest two rows out under
        // the awning.
        BlockPos camelPos = campPos(centerX, floorY + 1, centerZ, outward, 0, 1);
        BlockPos chestPos = campPos(centerX, floorY + 1, centerZ, outward, 2, 1);
        return new CamelCamp(camelPos, chestPos);
    }

    /**
     * Turns camp-local steps into world coordinates: forward follows the outward direction and
     * side the perpendicular (-outwardZ, outwardX). Facing (1, -1), forward 1 and side 1 land at
     * (centerX + 2, centerZ).
     */
    private static BlockPos campPos(int centerX, int y, int centerZ, CampOrientation outward,
                                    int forward, int side) {
        return new BlockPos(
                centerX + outward.outwardX() * forward - outward.outwardZ() * side,
                y,
                centerZ + outward.outwardZ() * forward + outward.outwardX() * side);
    }

    /**
     * Starts at a hash-chosen cell and visits all 256 cells of the chunk in order, wrapping round;
     * a cell's low 4 bits are x and its high 4 bits z. Returns the spot above the first generated
     * road surface within 3 blocks of the network, or null if there is none.
     */
    private static BlockPos findRoadSpawnPosition(ServerLevel level, int startX, int startZ, long hash) {
        int first = Math.floorMod(hash >>> 8, 256);
        for (int offset = 0; offset < 256; offset++) {
            int cell = (first + offset) & 255;
            int x = startX + (cell & 15);
            int z = startZ + (cell >>> 4);
            if (distanceToNetwork(level, x, z, level.getSeed()) > ROAD_HALF_WIDTH) {
                continue;
            }
            int airY = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
            if (isGeneratedRoadSurface(level.getBlockState(new BlockPos(x, airY - 1, z)))) {
                return new BlockPos(x, airY, z);
            }
        }
        return null;
    }

    /**
     * Each offer lists cost, result, maximum uses, experience and price multiplier; the style
     * index, 0 to 4, raises some prices and the tea count.
     */
    private static MerchantOffers createOffers(int style) {
        MerchantOffers offers = new MerchantOffers();
        offers.add(new MerchantOffer(new ItemCost(Items.EMERALD, 7 + style), new ItemStack(SILK_BUNDLE), 8, 5, 0.05F));
        offers.add(new MerchantOffer(new ItemCost(Items.EMERALD, 3), new ItemStack(SPICED_TEA, 2 + style), 12, 3, 0.05F));
        offers.add(new MerchantOffer(new ItemCost(ROAD_TOKEN, 6), new ItemStack(Items.ENDER_PEARL, 2), 6, 8, 0.10F));
        offers.add(new MerchantOffer(new ItemCost(Items.EMERALD, 18 + style * 2), new ItemStack(TRAVELLERS_CHARM), 1, 15, 0.20F));
        offers.add(new MerchantOffer(new ItemCost(Items.GOLD_INGOT, 2 + style), new ItemStack(ROAD_TOKEN, 4), 10, 4, 0.05F));
        return offers;
    }

    /**
     * Distance to the unshifted grid lines at multiples of 1000 alone, with no level needed;
     * shifts, rings and connectors are not included.
     */
    public static double distanceToRoad(double x, double z, long seed) {
        return distanceToHighway(x, z);
    }

    /**
     * Unshifted grid distance combined with this seed's village connectors.
     */
    private static double distanceToNetwork(double x, double z, long seed) {
        double best = distanceToRoad(x, z, seed);
        for (VillageConnector connector : VILLAGE_CONNECTORS) {
            if (connector.seed() == seed) {
                best = Math.min(best, connector.distance(x, z));
            }
        }
        return best;
    }

    /**
     * Shifted highway and ring distance combined with this seed's village connectors; the main
     * test for queueing and for where roads are found.
     */
    private static double distanceToNetwork(ServerLevel level, double x, double z, long seed) {
        double best = distanceToLandNetwork(level, x, z, seed);
        for (VillageConnector connector : VILLAGE_CONNECTORS) {
            if (connector.seed() == seed) {
                best = Math.min(best, connector.distance(x, z));
            }
        }
        return best;
    }

    private static double distanceToLandNetwork(ServerLevel level, double x, double z, long seed) {
        return distanceToHighway(level, x, z);
    }

    /**
     * Takes the nearer of the two line families, then adds the ring of any crossing within 64
     * blocks. Within 27.75 of the crossing centre the straight lines are ignored and only the ring
     * and its approach spokes count, so the crossing itself stays unpaved: the centre point is 24
     * from the ring.
     */
    private static double distanceToHighway(ServerLevel level, double x, double z) {
        double vertical = distanceToHighwayFamily(level, x, z, true);
        // Horizontal lines run along x, so the arguments swap and z becomes the cross coordinate.
        double horizontal = distanceToHighwayFamily(level, z, x, false);
        double straightDistance = Math.min(vertical, horizontal);

        Roundabout roundabout = nearestRoundabout(level, x, z);
        if (roundabout == null) {
            return straightDistance;
        }

        double dx = x - roundabout.x();
        double dz = z - roundabout.z();
        double radial = Math.sqrt(dx * dx + dz * dz);
        double approachDistance = roundaboutApproachDistance(level, x, z, roundabout);
        if (radial <= ROUNDABOUT_RADIUS + ROAD_HALF_WIDTH + 0.75) {
            return Math.min(Math.abs(radial - ROUNDABOUT_RADIUS), approachDistance);
        }
        return Math.min(straightDistance, approachDistance);
    }

    private static double roundaboutApproachDistance(ServerLevel level, double x, double z,
                                                     Roundabout roundabout) {
        double reach = ROUNDABOUT_RADIUS + 32;
        double cx = roundabout.x();
        double cz = roundabout.z();
        double northZ = cz - reach;
        double southZ = cz + reach;
        double westX = cx - reach;
        double eastX = cx + reach;
        double northX = roundabout.laneX() * HIGHWAY_SPACING + highwayCoastalShift(level, northZ, roundabout.laneX(), true)
                + highwayObstacleShift(level, northZ, roundabout.laneX(), true);
        double southX = roundabout.laneX() * HIGHWAY_SPACING + highwayCoastalShift(level, southZ, roundabout.laneX(), true)
                + highwayObstacleShift(level, southZ, roundabout.laneX(), true);
        double westZ = roundabout.laneZ() * HIGHWAY_SPACING + highwayCoastalShift(level, westX, roundabout.laneZ(), false)
                + highwayObstacleShift(level, westX, roundabout.laneZ(), false);
        double eastZ = roundabout.laneZ() * HIGHWAY_SPACING + highwayCoastalShift(level, eastX, roundabout.laneZ(), false)
                + highwayObstacleShift(level, eastX, roundabout.laneZ(), false);

        double best = distanceToSegment(x, z, cx, cz - ROUNDABOUT_RADIUS, northX, northZ);
        best = Math.min(best, distanceToSegment(x, z, cx, cz + ROUNDABOUT_RADIUS, southX, southZ));
        best = Math.min(best, distanceToSegment(x, z, cx - ROUNDABOUT_RADIUS, cz, westX, westZ));
        return Math.min(best, distanceToSegment(x, z, cx + ROUNDABOUT_RADIUS, cz, eastX, eastZ));
    }

    /**
     * Projects the point onto the segment, clamped to its ends; a zero-length segment gives the
     * distance to its single point.
     */
    private static double distanceToSegment(double x, double z, double ax, double az, double bx, double bz) {
        double dx = bx - ax;
        double dz = bz - az;
        double lengthSquared = dx * dx + dz * dz;
        if (lengthSquared == 0) {
            return Math.sqrt(squaredDistanceDouble(x, z, ax, az));
        }
        double t = ((x - ax) * dx + (z - az) * dz) / lengthSquared;
        t = Math.max(0, Math.min(1, t));
        double px = ax + t * dx;
        double pz = az + t * dz;
        return Math.sqrt(squaredDistanceDouble(x, z, px, pz));
    }

    private static double squaredDistanceDouble(double ax, double az, double bx, double bz) {
        double dx = bx - ax;
        double dz = bz - az;
        return dx * dx + dz * dz;
    }

    /**
     * Checks the 3 by 3 crossings around the nearest lines. A crossing's centre takes each line's
     * shift measured at the other line's base coordinate. Returns the closest crossing if it is
     * within 64 blocks, else null.
     */
    private static Roundabout nearestRoundabout(ServerLevel level, double x, double z) {
        Roundabout best = null;
        double bestSquared = Double.MAX_VALUE;
        int laneX = (int) Math.rint(x / HIGHWAY_SPACING);
        int laneZ = (int) Math.rint(z / HIGHWAY_SPACING);
        for (int ix = laneX - 1; ix <= laneX + 1; ix++) {
            for (int iz = laneZ - 1; iz <= laneZ + 1; iz++) {
                double baseX = ix * HIGHWAY_SPACING;
                double baseZ = iz * HIGHWAY_SPACING;
                double centerX = baseX + highwayCoastalShift(level, baseZ, ix, true)
                        + highwayObstacleShift(level, baseZ, ix, true);
                double centerZ = baseZ + highwayCoastalShift(level, baseX, iz, false)
                        + highwayObstacleShift(level, baseX, iz, false);
                double dx = x - centerX;
                double dz = z - centerZ;
                double squared = dx * dx + dz * dz;
                if (squared < bestSquared) {
                    bestSquared = squared;
                    best = new Roundabout(centerX, centerZ, ix, iz);
                }
            }
        }
        return bestSquared <= 64.0 * 64.0 ? best : null;
    }

    /**
     * Same test as chunkContainsRoundaboutCenter, using the chunk's middle block and returning the
     * crossing.
     */
    private static Roundabout roundaboutCenterInChunk(ServerLevel level, LevelChunk chunk) {
        double x = chunk.getPos().getMiddleBlockX();
        double z = chunk.getPos().getMiddleBlockZ();
        Roundabout center = nearestRoundabout(level, x, z);
        if (center == null) {
            return null;
        }
        return (int) Math.floor(center.x()) >> 4 == chunk.getPos().x()
                && (int) Math.floor(center.z()) >> 4 == chunk.getPos().z() ? center : null;
    }

    /**
     * rint rounds half to even, so 500 goes to 0 and 1500 to 2000.
     */
    private static double distanceToHighway(double x, double z) {
        double highwayX = Math.rint(x / HIGHWAY_SPACING) * HIGHWAY_SPACING;
        double highwayZ = Math.rint(z / HIGHWAY_SPACING) * HIGHWAY_SPACING;
        return Math.min(Math.abs(x - highwayX), Math.abs(z - highwayZ));
    }

    private static boolean isHighway(ServerLevel level, double x, double z) {
        return distanceToHighway(level, x, z) <= ROAD_HALF_WIDTH + 0.45;
    }

    /**
     * Checks the lane at floor(cross / 1000) and one on each side, so a point at cross 999 still
     * sees the line at 1000.
     */
    private static double distanceToHighwayFamily(ServerLevel level, double cross, double along,
                                                  boolean vertical) {
        double best = Double.MAX_VALUE;
        int nearest = (int) Math.floor(cross / HIGHWAY_SPACING);
        for (int lane = nearest - 1; lane <= nearest + 1; lane++) {
            double center = lane * HIGHWAY_SPACING
                    + highwayCoastalShift(level, along, lane, vertical)
                    + highwayObstacleShift(level, along, lane, vertical);
            best = Math.min(best, Math.abs(cross - center));
        }
        return best;
    }

    /**
     * Obstacle shift for a highway line, blended by smoothstep between anchors every 96 blocks:
     * along 144 is halfway between anchors 1 and 2 and gives their mean.
     */
    private static double highwayObstacleShift(ServerLevel level, double along, int lane, boolean vertical) {
        final int segment = 96;
        int anchor = (int) Math.floor(along / segment);
        double t = along / segment - anchor;
        t = t * t * (3.0 - 2.0 * t);
        double a = highwayObstacleShiftAt(level, anchor, lane, vertical);
        double b = highwayObstacleShiftAt(level, anchor + 1, lane, vertical);
        return a + (b - a) * t;
    }

    /**
     * Cached per seed, anchor, lane and direction. Looks for mountains around the line after its
     * coastal shift and detours from there if any are found; otherwise 0.
     */
    private static double highwayObstacleShiftAt(ServerLevel level, int anchor, int lane, boolean vertical) {
        ShiftKey key = new ShiftKey(level.getSeed(), anchor, lane, vertical);
        return HIGHWAY_OBSTACLE_SHIFTS.computeIfAbsent(key, ignored -> {
            double along = anchor * 96.0;
            double base = lane * HIGHWAY_SPACING
                    + highwayCoastalShift(level, along, lane, vertical);
            if (!hasMountainRoadCorridor(level, base, along, vertical)) {
                return 0.0;
            }
            return findMountainDetour(level, base, along, vertical, level.getSeed() ^ lane);
        });
    }

    /**
     * Blends like the obstacle shift, but holds the next anchor's value within 24 of the current
     * one: a = 0 and b = 64 blend toward 24.
     */
    private static double highwayCoastalShift(ServerLevel level, double along, int lane, boolean vertical) {
        final int segment = 96;
        int anchor = (int) Math.floor(along / segment);
        double t = along / segment - anchor;
        t = t * t * (3.0 - 2.0 * t);
        double a = highwayCoastalShiftAt(level, anchor, lane, vertical);
        double b = highwayCoastalShiftAt(level, anchor + 1, lane, vertical);
        double maximumChange = 24.0;
        b = Math.max(a - maximumChange, Math.min(a + maximumChange, b));
        return a + (b - a) * t;
    }

    /**
     * Zero when the unshifted line is dry. Otherwise it tries 8, 16, up to 192 blocks out, testing
     * a hash-chosen side first at each distance, and returns the first dry offset, or 0 if none is
     * found.
     */
    private static double highwayCoastalShiftAt(ServerLevel level, int anchor, int lane, boolean vertical) {
        ShiftKey key = new ShiftKey(level.getSeed(), anchor, lane, vertical);
        return HIGHWAY_COASTAL_SHIFTS.computeIfAbsent(key, ignored -> {
            double along = anchor * 96.0;
            double base = lane * HIGHWAY_SPACING;
            if (hasDryRoadCorridor(level, base, along, vertical)) {
                return 0.0;
            }
            int preferred = (mix(level.getSeed() ^ lane * 7146057691288625177L
                    ^ (vertical ? 297585L : 105555L)) & 1L) == 0L ? 1 : -1;
            for (int distance = 8; distance <= MAX_LATERAL_SHIFT; distance += 8) {
                double first = preferred * distance;
                if (hasDryRoadCorridor(level, base + first, along, vertical)) {
                    return first;
                }
                if (hasDryRoadCorridor(level, base - first, along, vertical)) {
                    return -first;
                }
            }
            return 0.0;
        });
    }

    private static double distanceToLandFollowingFamily(ServerLevel level, double cross, double along,
                                                        long seed, boolean vertical) {
        double best = Double.MAX_VALUE;
        int nearest = (int) Math.floor(cross / ROAD_SPACING);
        for (int lane = nearest - 1; lane <= nearest + 1; lane++) {
            double center = landFollowingCenter(level, along, lane, seed, vertical);
            best = Math.min(best, Math.abs(cross - center));
        }
        return best;
    }

    /**
     * Raw lane centre, pulled onto the nearest shifted highway when within 128 blocks, or else
     * toward the midpoint with the nearer neighbouring lane when that lane is within 128.
     */
    private static double landFollowingCenter(ServerLevel level, double along, int lane,
                                              long seed, boolean vertical) {
        double center = rawLandFollowingCenter(level, along, lane, seed, vertical);
        int highwayLane = (int) Math.rint(center / HIGHWAY_SPACING);
        double highway = highwayLane * HIGHWAY_SPACING
                + highwayCoastalShift(level, along, highwayLane, vertical)
                + highwayObstacleShift(level, along, highwayLane, vertical);
        double highwayDistance = Math.abs(center - highway);
        if (highwayDistance < PARALLEL_JOIN_DISTANCE) {
            return mergeParallelCenter(center, highway, highwayDistance);
        }

        double lower = rawLandFollowingCenter(level, along, lane - 1, seed, vertical);
        double upper = rawLandFollowingCenter(level, along, lane + 1, seed, vertical);
        double neighbor = Math.abs(center - lower) <= Math.abs(center - upper)
                ? lower : upper;
        double neighborDistance = Math.abs(center - neighbor);
        if (neighborDistance < PARALLEL_JOIN_DISTANCE) {
            return mergeParallelCenter(center, (center + neighbor) * 0.5, neighborDistance);
        }
        return center;
    }

    /**
     * Base spacing plus wander, coastal and obstacle shifts.
     */
    private static double rawLandFollowingCenter(ServerLevel level, double along, int lane,
                                                 long seed, boolean vertical) {
        return lane * ROAD_SPACING + wanderingOffset(along, lane, seed, vertical)
                + coastalShift(level, along, lane, seed, vertical)
                + obstacleShift(level, along, lane, seed, vertical);
    }

    /**
     * At 40 or less it snaps to the target; between 40 and 128 it blends by smoothstep. At 84 the
     * raw weight is (128 - 84) / 88 = 0.5, which smoothstep keeps at 0.5, so the result lies
     * halfway.
     */
    private static double mergeParallelCenter(double center, double target, double distance) {
        if (distance <= COMPLETE_JOIN_DISTANCE) {
            return target;
        }
        double t = (PARALLEL_JOIN_DISTANCE - distance)
                / (PARALLEL_JOIN_DISTANCE - COMPLETE_JOIN_DISTANCE);
        t = t * t * (3.0 - 2.0 * t);
        return center + (target - center) * t;
    }

    /**
     * Blend of two cached obstacle shifts 96 blocks apart, with the second held within 24 of the
     * first.
     */
    private static double obstacleShift(ServerLevel level, double along, int lane, long seed,
                                        boolean vertical) {
        final int segment = 96;
        int anchor = (int) Math.floor(along / segment);
        double t = along / segment - anchor;
        t = t * t * (3.0 - 2.0 * t);
        double a = obstacleShiftAt(level, anchor * segment, lane, seed, vertical);
        double b = obstacleShiftAt(level, (anchor + 1) * segment, lane, seed, vertical);
        double maxShiftDifference = 24.0;
        if (Math.abs(b - a) > maxShiftDifference) {
            if (b > a) {
                b = a + maxShiftDifference;
            } else {
                b = a - maxShiftDifference;
            }
        }
        return a + (b - a) * t;
    }

    /**
     * Turns the along value back into a 96-block index for the cache key; the first value computed
     * for a key stays.
     */
    private static double obstacleShiftAt(ServerLevel level, double along, int lane, long seed,
                                          boolean vertical) {
        int anchor = (int) Math.round(along / 96.0);
        ShiftKey key = new ShiftKey(level.getSeed(), anchor, lane, vertical);
        return OBSTACLE_SHIFTS.computeIfAbsent(key, ignored -> calculateObstacleShift(level,
                along, lane, seed, vertical));
    }

    /**
     * Mountains get a detour. Otherwise the lane moves only if its loaded surface stands 5 or more
     * above the mean of points 24 before and after. The new spot must lie 12 to 72 blocks to a
     * side, at most 3 above that mean, with a passable corridor. Any unloaded sample gives 0.
     * Before 70 and after 74 give a mean of 72, so a base of 78 starts a search and a side at 74
     * is accepted.
     */
    private static double calculateObstacleShift(ServerLevel level, double along, int lane,
                                                 long seed, boolean vertical) {
        double base = lane * ROAD_SPACING + wanderingOffset(along, lane, seed, vertical)
                + coastalShift(level, along, lane, seed, vertical);
        if (hasMountainRoadCorridor(level, base, along, vertical)) {
            return findMountainDetour(level, base, along, vertical, seed ^ lane);
        }
        int baseHeight = loadedSurfaceHeight(level, base, along, vertical);
        if (baseHeight == Integer.MIN_VALUE) {
            return 0;
        }

        int before = loadedSurfaceHeight(level, base, along - 24, vertical);
        int after = loadedSurfaceHeight(level, base, along + 24, vertical);
        if (before == Integer.MIN_VALUE || after == Integer.MIN_VALUE) {
            return 0;
        }
        int surrounding = (before + after) / 2;
        if (baseHeight < surrounding + 5) {
            return 0;
        }

        for (int distance = 12; distance <= 72; distance += 12) {
            for (int sign : new int[]{-1, 1}) {
                double shifted = base + sign * distance;
                int candidate = loadedSurfaceHeight(level, shifted, along, vertical);
                if (candidate != Integer.MIN_VALUE && candidate <= surrounding + 3
                        && hasPassableRoadCorridor(level, shifted, along, vertical)) {
                    return sign * distance;
                }
            }
        }
        return 0;
    }

    /**
     * Tries distances 8 to 192 in steps of 8, preferred side first, for a corridor that is dry and
     * free of mountains; if none is found, returns the full 192 on the preferred side.
     */
    private static double findMountainDetour(ServerLevel level, double base, double along,
                                             boolean vertical, long seed) {
        int preferred = (mix(seed ^ Double.doubleToLongBits(along)) & 1L) == 0L ? 1 : -1;
        for (int distance = 8; distance <= MAX_LATERAL_SHIFT; distance += 8) {
            double first = preferred * distance;
            if (hasPassableRoadCorridor(level, base + first, along, vertical)) {
                return first;
            }
            if (hasPassableRoadCorridor(level, base - first, along, vertical)) {
                return -first;
            }
        }
        return preferred * MAX_LATERAL_SHIFT;
    }

    /**
     * Top block height of a loaded column, or MIN_VALUE when its chunk is not loaded.
     */
    private static int loadedSurfaceHeight(ServerLevel level, double cross, double along,
                                           boolean vertical) {
        int x = (int) Math.round(vertical ? cross : along);
        int z = (int) Math.round(vertical ? along : cross);
        LevelChunk chunk = level.getChunkSource().getChunkNow(x >> 4, z >> 4);
        if (chunk == null) {
            return Integer.MIN_VALUE;
        }
        return chunk.getHeight(Heightmap.Types.WORLD_SURFACE, x & 15, z & 15) - 1;
    }

    /**
     * Coastal shift for lanes, blended over 64-block anchors, with the step between anchors held
     * within 24.
     */
    private static double coastalShift(ServerLevel level, double along, int lane, long seed,
                                       boolean vertical) {
        final int segment = 64;
        int anchor = (int) Math.floor(along / segment);
        double t = along / segment - anchor;
        t = t * t * (3.0 - 2.0 * t);
        double a = coastalShiftAt(level, anchor, lane, seed, vertical);
        double b = coastalShiftAt(level, anchor + 1, lane, seed, vertical);
        double maxShiftDifference = 24.0;
        if (Math.abs(b - a) > maxShiftDifference) {
            if (b > a) {
                b = a + maxShiftDifference;
            } else {
                b = a - maxShiftDifference;
            }
        }
        return a + (b - a) * t;
    }

    /**
     * Cached per seed, anchor, lane and direction. It runs a similar outward search for dry
     * ground, starting from the lane's wandering centre.
     */
    private static double coastalShiftAt(ServerLevel level, int anchor, int lane, long seed,
                                         boolean vertical) {
        ShiftKey key = new ShiftKey(level.getSeed(), anchor, lane, vertical);
        return COASTAL_SHIFTS.computeIfAbsent(key, ignored -> {
            double along = anchor * 64.0;
            double base = lane * ROAD_SPACING + wanderingOffset(along, lane, seed, vertical);
            if (hasDryRoadCorridor(level, base, along, vertical)) {
                return 0.0;
            }
            int preferred = (mix(seed ^ lane * 7146057691288625177L) & 1L) == 0L ? 1 : -1;
            for (int distance = 8; distance <= MAX_LATERAL_SHIFT; distance += 8) {
                double first = preferred * distance;
                if (hasDryRoadCorridor(level, base + first, along, vertical)) {
                    return first;
                }
                if (hasDryRoadCorridor(level, base - first, along, vertical)) {
                    return -first;
                }
            }
            return 0.0;
        });
    }

    /**
     * Samples 9 points along (every 8 blocks over ±32) by 9 across (every 4 over ±16) at height
     * 64; a single ocean biome fails the corridor.
     */
    private static boolean hasDryRoadCorridor(ServerLevel level, double cross, double along,
                                              boolean vertical) {
        for (int forward = -32; forward <= 32; forward += 8) {
            for (int side = -16; side <= 16; side += 4) {
                int x = (int) Math.round(vertical ? cross + side : along + forward);
                int z = (int) Math.round(vertical ? along + forward : cross + side);
                if (isOceanBiome(level, x, 64, z)) {
                    return false;
                }
            }
        }
        return true;
    }

    private static boolean hasPassableRoadCorridor(ServerLevel level, double cross, double along,
                                                   boolean vertical) {
        return hasDryRoadCorridor(level, cross, along, vertical)
                && !hasMountainRoadCorridor(level, cross, along, vertical);
    }

    /**
     * Samples 17 points along (every 16 over ±128) by 7 across (every 4 over ±12) at height 96; a
     * single mountain biome is enough.
     */
    private static boolean hasMountainRoadCorridor(ServerLevel level, double cross, double along,
                                                   boolean vertical) {
        for (int forward = -128; forward <= 128; forward += 16) {
            for (int side = -12; side <= 12; side += 4) {
                int x = (int) Math.round(vertical ? cross + side : along + forward);
                int z = (int) Math.round(vertical ? along + forward : cross + side);
                if (isMountainBiome(level, x, 96, z)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Decides by words in the biome key's path, whatever its namespace, plus three exact windswept
     * names.
     */
    private static boolean isMountainBiome(ServerLevel level, int x, int y, int z) {
        Holder<Biome> biome = level.getUncachedNoiseBiome(x >> 2, y >> 2, z >> 2);
        String path = biome.unwrapKey().map(key -> key.identifier().getPath()).orElse("");
        return path.contains("mountain") || path.contains("peak") || path.contains("highland")
                || path.contains("alps") || path.contains("crag") || path.contains("cliff")
                || path.contains("volcano") || path.contains("volcanic")
                || path.equals("windswept_hills") || path.equals("windswept_gravelly_hills")
                || path.equals("windswept_forest");
    }

    private static double distanceToFamily(double cross, double along, long seed,
                                           boolean vertical) {
        double best = Double.MAX_VALUE;
        int nearest = (int) Math.floor(cross / ROAD_SPACING);
        for (int lane = nearest - 1; lane <= nearest + 1; lane++) {
            double center = lane * ROAD_SPACING + wanderingOffset(along, lane, seed, vertical);
            best = Math.min(best, Math.abs(cross - center));
        }
        return best;
    }

    /**
     * Smoothstep blend of per-segment offsets over 448-block segments.
     */
    private static double wanderingOffset(double along, int lane, long seed, boolean vertical) {
        final int segment = 448;
        int index = (int) Math.floor(along / segment);
        double t = along / segment - index;
        t = t * t * (3.0 - 2.0 * t);
        double a = offsetAt(index, lane, seed, vertical);
        double b = offsetAt(index + 1, lane, seed, vertical);
        return a + (b - a) * t;
    }

    /**
     * Uses the top 53 bits of a hash as a fraction in [0, 1), centres it and scales by 48, giving
     * an offset from -24 up to 24.
     */
    private static double offsetAt(int segment, int lane, long seed, boolean vertical) {
        long value = mix(seed ^ segment * 7146057691288625177L ^ lane * -7723592293110705685L
                ^ (vertical ? 305441741L : 4275847969L));
        return (((value >>> 11) * 0x1.0p-53) - 0.5) * 48.0;
    }

    /**
     * Village link drawn as a quadratic curve from a point outside the village to a road point;
     * its bounds are the box of the three points grown by 8. The curve lies inside the hull of
     * those points, so the box encloses it with 8 to spare.
     */
    private record VillageConnector(long seed, int villageX, int villageZ,
                                    double startX, double startZ,
                                    double controlX, double controlZ,
                                    double endX, double endZ,
                                    double minX, double minZ, double maxX, double maxZ,
                                    int lane, int segment, boolean vertical) {
        /**
         * Short form, with lane and segment set to Integer.MIN_VALUE and vertical false.
         */
        static VillageConnector create(long seed, int villageX, int villageZ,
                                       int startX, int startZ, int endX, int endZ) {
            return create(seed, villageX, villageZ, startX, startZ, endX, endZ,
                    Integer.MIN_VALUE, Integer.MIN_VALUE, false);
        }

        static VillageConnector create(long seed, int villageX, int villageZ,
                                       int startX, int startZ, int endX, int endZ,
                                       int lane, int segment, boolean vertical) {
            double dx = endX - startX;
            double dz = endZ - startZ;
            double length = Math.sqrt(dx * dx + dz * dz);
            // The bend is 16% of the length, at most 42 blocks, toward a side fixed by the village
            // position, and the control point sits off the midpoint, perpendicular to the line.
            // From (0, 0) to (100, 0) the bend is 16, and the control point is (50, 16) or (50,
            // -16).
            double bend = Math.min(42.0, length * 0.16)
                    * ((mix(seed ^ villageX * 31L ^ villageZ) & 1L) == 0L ? 1 : -1);
            double controlX = (startX + endX) * 0.5 - dz / Math.max(1.0, length) * bend;
            double controlZ = (startZ + endZ) * 0.5 + dx / Math.max(1.0, length) * bend;
            return new VillageConnector(seed, villageX, villageZ,
                    startX, startZ, controlX, controlZ, endX, endZ,
                    Math.min(Math.min(startX, endX), controlX) - 8,
                    Math.min(Math.min(startZ, endZ), controlZ) - 8,
                    Math.max(Math.max(startX, endX), controlX) + 8,
                    Math.max(Math.max(startZ, endZ), controlZ) + 8,
                    lane, segment, vertical);
        }

        // Distance to the quadratic Bezier curve, sampled at 49 points
        double distance(double x, double z) {
            // Points outside the box are treated as infinitely far, which also skips the sampling.
            if (x < minX || x > maxX || z < minZ || z > maxZ) {
                return Double.MAX_VALUE;
            }
            double best = Double.MAX_VALUE;
            for (int i = 0; i <= 48; i++) {
                double t = i / 48.0;
                double u = 1.0 - t;
                double px = u * u * startX + 2 * u * t * controlX + t * t * endX;
                double pz = u * u * startZ + 2 * u * t * controlZ + t * t * endZ;
                double dx = x - px;
                double dz = z - pz;
                best = Math.min(best, Math.sqrt(dx * dx + dz * dz));
            }
            return best;
        }
    }

    /**
     * Crossing centre and the indexes of the vertical and horizontal highway lines that meet
     * there.
     */
    private record Roundabout(double x, double z, int laneX, int laneZ) {}

    // SplitMix64 finalizer
    private static long mix(long value) {
        value = (value ^ (value >>> 30)) * 0xbf58476d1ce4e5b9L;
        value = (value ^ (value >>> 27)) * 0x94d049bb133111ebL;
        return value ^ (value >>> 31);
    }

    private record CampOrientation(int outwardX, int outwardZ) {}

    /**
     * Cache key for shift values; the seed keeps worlds apart in the process-wide caches.
     */
    private record ShiftKey(long seed, int anchor, int lane, boolean vertical) {}

    private record CamelCamp(BlockPos camelPos, BlockPos chestPos) {}

    /**
     * A camp waiting for its ready tick; stockChest carries whether the scheduling pass may fill
     * the chest.
     */
    private record PendingCamelCamp(ResourceKey<Level> dimension, long seed, int chunkX, int chunkZ,
                                    long readyAt, Roundabout roundabout, boolean stockChest) {}

    private record PendingChunk(ResourceKey<Level> dimension, long seed, int x, int z, boolean newlyGenerated) {}

    /**
     * Key for the chunk queue and processed set; it holds no dimension, only the seed and chunk
     * coordinates.
     */
    private record ChunkKey(long seed, int x, int z) {}

    /**
     * Bounds are inclusive on all four sides.
     */
    private record VillageExclusion(long seed, int minX, int minZ, int maxX, int maxZ) {
        boolean contains(int x, int z) {
            return x >= minX && x <= maxX && z >= minZ && z <= maxZ;
        }
    }

    private record WoodPalette(Block planks, Block fence, RoadStyle style) {}
}
