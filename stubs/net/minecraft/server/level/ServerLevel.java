// Stand-in of the host in stubs/, written from the mod's calls: not Minecraft, Fabric or Brigadier.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.storage.LevelData;
import net.minecraft.world.phys.AABB;

/**
 * One level from y -64 to 319. Block reads and writes reach the chunk, loading it when needed.
 */
public class ServerLevel extends Level {
	private final MinecraftServer server;
	private final ResourceKey<Level> dimension;
	private final long seed;
	private final ServerChunkCache chunkSource;
	private final StructureManager structureManager;
	private final RandomSource random;
	private final List<Entity> entities = new ArrayList<>();
	private final List<ServerPlayer> players = new ArrayList<>();
	private LevelData.RespawnData respawnData;
	private long gameTime;

	public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, long seed, ChunkGenerator generator) {
		this.server = server;
		this.dimension = dimension;
		this.seed = seed;
		this.random = RandomSource.create(seed);
		this.chunkSource = new ServerChunkCache(this, generator);
		this.structureManager = new StructureManager(this);
	}

	public ResourceKey<Level> dimension() {
		return this.dimension;
	}

	public long getSeed() {
		return this.seed;
	}

	public MinecraftServer getServer() {
		return this.server;
	}

	public ServerChunkCache getChunkSource() {
		return this.chunkSource;
	}

	public RegistryAccess registryAccess() {
		return this.server.registryAccess();
	}

	public StructureManager structureManager() {
		return this.structureManager;
	}

	public int getMinY() {
		// Fixed for every dimension in this stub, where the game takes the height range from the
		// dimension type.
		return -64;
	}

	/** The highest y a block may stand at. */
	public int getMaxY() {
		return 319;
	}

	@Override
	public long getGameTime() {
		return this.gameTime;
	}

	@Override
	public RandomSource random() {
		return this.random;
	}

	public LevelChunk getChunk(int x, int z) {
		return this.chunkSource.getChunk(x, z);
	}

	public BlockState getBlockState(BlockPos pos) {
		if (pos.getY() < this.getMinY() || pos.getY() > this.getMaxY()) {
			return Blocks.AIR.defaultBlockState();
		}
		return this.getChunk(pos.getX() >> 4, pos.getZ() >> 4).getBlockState(pos);
	}

	public FluidState getFluidState(BlockPos pos) {
		return this.getBlockState(pos).getFluidState();
	}

	/** True when the block changed. */
	public boolean setBlock(BlockPos pos, BlockState state, int flags) {
		if (pos.getY() < this.getMinY() || pos.getY() > this.getMaxY()) {
			return false;
		}
		// The flags are ignored here, so there are no neighbour updates, block-update packets or
		// light changes as the game makes from them.
		return this.getChunk(pos.getX() >> 4, pos.getZ() >> 4).setBlockState(pos, state) != null;
	}

	public BlockEntity getBlockEntity(BlockPos pos) {
		return this.getChunk(pos.getX() >> 4, pos.getZ() >> 4).getBlockEntity(pos);
	}

	public int getHeight(Heightmap.Types type, int x, int z) {
		return this.getChunk(x >> 4, z >> 4).getHeight(type, x & 15, z & 15);
	}

	/** The generator's biome for a 4x4x4 cell, whatever has been painted into the chunk. */
	public Holder<Biome> getUncachedNoiseBiome(int quartX, int quartY, int quartZ) {
		ResourceKey<Biome> key = this.chunkSource.getGenerator().getNoiseBiome(quartX, quartY, quartZ);
		return this.registryAccess().lookupOrThrow(Registries.BIOME).get(key).orElseThrow();
	}

	public LevelData.RespawnData getRespawnData() {
		return this.respawnData;
	}

	public void setRespawnData(LevelData.RespawnData respawnData) {
		this.respawnData = respawnData;
	}

	public boolean addFreshEntity(Entity entity) {
		this.entities.add(entity);
		if (entity instanceof ServerPlayer player) {
			this.players.add(player);
		}
		return true;
	}

	public List<Entity> getAllEntities() {
		return List.copyOf(this.entities);
	}

	public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box) {
		// An entity counts when its position lies in the box, where the game tests whether its
		// bounding box intersects the box.
		return this.entities.stream().filter(type::isInstance).map(type::cast)
			.filter(entity -> box.contains(entity.position())).toList();
	}

	@Override
	public Entity getEntity(UUID uuid) {
		return this.entities.stream().filter(entity -> entity.getUUID().equals(uuid)).findFirst().orElse(null);
	}

	public List<ServerPlayer> players() {
		return this.players;
	}

	/** The game time advances, then every entity ticks; removed ones leave the level. */
	public void tick() {
		// Only game time and entities advance here, where the game also ticks weather, day time,
		// chunks and blocks.
		this.gameTime++;
		for (Entity entity : this.getAllEntities()) {
			if (!entity.isRemoved()) {
				entity.tick();
			}
		}
		this.entities.removeIf(Entity::isRemoved);
	}
}
