// Stand-in of the host in stubs/, written from the mod's calls: not Minecraft, Fabric or Brigadier.
package net.minecraft.world.level.block;

import java.util.function.Function;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.RandomizableContainerBlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour.Properties;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The blocks the mod and the stand-in world use. Full cubes block motion and have sturdy faces;
 * plants, vines, lichen, roots and snow layers have no collision; the replaceable ones are those
 * the real game lets a placement overwrite.
 */
public final class Blocks {
	/**
	 * Water is a plain block here, with no level property and no flow, where the game uses a
	 * liquid block that has a level property.
	 */
	public static final Block AIR = register("air", Block::new, Properties.of().noCollision().replaceable().air());
	public static final Block WATER = register("water", Block::new, Properties.of().noCollision().replaceable().water());
	public static final Block STONE = cube("stone");
	public static final Block DIORITE = cube("diorite");
	public static final Block DIRT = cube("dirt");
	public static final Block COARSE_DIRT = cube("coarse_dirt");
	public static final Block ROOTED_DIRT = cube("rooted_dirt");
	public static final Block PODZOL = cube("podzol");
	public static final Block GRASS_BLOCK = cube("grass_block");
	public static final Block DIRT_PATH = thin("dirt_path");
	public static final Block SAND = cube("sand");
	public static final Block RED_SAND = cube("red_sand");
	public static final Block GRAVEL = cube("gravel");
	public static final Block CLAY = cube("clay");
	public static final Block SANDSTONE = cube("sandstone");
	public static final Block TERRACOTTA = cube("terracotta");
	public static final Block SNOW_BLOCK = cube("snow_block");
	public static final Block ICE = cube("ice");
	public static final Block PACKED_ICE = cube("packed_ice");
	public static final Block MOSS_BLOCK = cube("moss_block");
	public static final Block COBBLESTONE = cube("cobblestone");
	public static final Block MOSSY_COBBLESTONE = cube("mossy_cobblestone");
	public static final Block MUD_BRICKS = cube("mud_bricks");
	public static final Block HAY_BLOCK = cube("hay_block");
	public static final Block OAK_LOG = cube("oak_log");
	/**
	 * Leaves carry no state properties in this stub, while the game's leaves have distance,
	 * persistent and waterlogged properties.
	 */
	public static final Block OAK_LEAVES = register("oak_leaves", LeavesBlock::new, Properties.of());
	/**
	 * Snow is one fixed state here, while the game's snow block has a layers property from 1 to 8.
	 */
	public static final Block SNOW = register("snow", Block::new, Properties.of().noCollision().replaceable());
	public static final Block SHORT_GRASS = plant("short_grass", true);
	public static final Block TALL_GRASS = plant("tall_grass", true);
	public static final Block LARGE_FERN = plant("large_fern", true);
	public static final Block BUSH = plant("bush", true);
	public static final Block DEAD_BUSH = plant("dead_bush", true);
	public static final Block FIREFLY_BUSH = plant("firefly_bush", true);
	public static final Block LEAF_LITTER = plant("leaf_litter", true);
	public static final Block PINK_PETALS = plant("pink_petals", false);
	public static final Block AZALEA = plant("azalea", false);
	public static final Block FLOWERING_AZALEA = plant("flowering_azalea", false);
	public static final Block SWEET_BERRY_BUSH = plant("sweet_berry_bush", false);
	public static final Block BAMBOO_SAPLING = plant("bamboo_sapling", false);
	public static final Block BAMBOO = thin("bamboo");
	public static final Block VINE = register("vine", Block::new, Properties.of().noCollision().replaceable());
	public static final Block GLOW_LICHEN = register("glow_lichen", Block::new, Properties.of().noCollision().replaceable());
	public static final Block HANGING_ROOTS = register("hanging_roots", Block::new, Properties.of().noCollision().replaceable());
	public static final Block MOSS_CARPET = thin("moss_carpet");
	public static final Block LADDER = register("ladder", LadderBlock::new, Properties.of().notFullCube());
	public static final Block LANTERN = thin("lantern");
	public static final Block CAMPFIRE = thin("campfire");
	/**
	 * The chest has no facing or type properties here and makes a generic randomizable container
	 * entity, where the game uses its own chest block and chest block entity.
	 */
	public static final Block CHEST = register("chest", ContainerBlock::new, Properties.of().notFullCube());
	public static final Block COBBLESTONE_WALL = thin("cobblestone_wall");
	public static final Block SANDSTONE_WALL = thin("sandstone_wall");
	public static final Block OAK_PLANKS = cube("oak_planks");
	public static final Block SPRUCE_PLANKS = cube("spruce_planks");
	public static final Block BIRCH_PLANKS = cube("birch_planks");
	public static final Block JUNGLE_PLANKS = cube("jungle_planks");
	public static final Block ACACIA_PLANKS = cube("acacia_planks");
	public static final Block CHERRY_PLANKS = cube("cherry_planks");
	public static final Block DARK_OAK_PLANKS = cube("dark_oak_planks");
	public static final Block PALE_OAK_PLANKS = cube("pale_oak_planks");
	public static final Block MANGROVE_PLANKS = cube("mangrove_planks");
	public static final Block BAMBOO_PLANKS = cube("bamboo_planks");
	/**
	 * Fences, stairs, walls and logs are plain blocks here without their shape properties, unlike
	 * the game's fence, stair, wall and pillar block classes.
	 */
	public static final Block OAK_FENCE = thin("oak_fence");
	public static final Block SPRUCE_FENCE = thin("spruce_fence");
	public static final Block BIRCH_FENCE = thin("birch_fence");
	public static final Block JUNGLE_FENCE = thin("jungle_fence");
	public static final Block ACACIA_FENCE = thin("acacia_fence");
	public static final Block CHERRY_FENCE = thin("cherry_fence");
	public static final Block DARK_OAK_FENCE = thin("dark_oak_fence");
	public static final Block PALE_OAK_FENCE = thin("pale_oak_fence");
	public static final Block MANGROVE_FENCE = thin("mangrove_fence");
	public static final Block BAMBOO_FENCE = thin("bamboo_fence");
	public static final Block COBBLESTONE_STAIRS = thin("cobblestone_stairs");
	public static final Block MOSSY_COBBLESTONE_STAIRS = thin("mossy_cobblestone_stairs");
	public static final Block MUD_BRICK_STAIRS = thin("mud_brick_stairs");
	public static final Block OAK_STAIRS = thin("oak_stairs");
	public static final Block SPRUCE_STAIRS = thin("spruce_stairs");
	public static final Block BIRCH_STAIRS = thin("birch_stairs");
	public static final Block JUNGLE_STAIRS = thin("jungle_stairs");
	public static final Block ACACIA_STAIRS = thin("acacia_stairs");
	public static final Block CHERRY_STAIRS = thin("cherry_stairs");
	public static final Block DARK_OAK_STAIRS = thin("dark_oak_stairs");
	public static final Block PALE_OAK_STAIRS = thin("pale_oak_stairs");
	public static final Block MANGROVE_STAIRS = thin("mangrove_stairs");
	public static final Block BAMBOO_STAIRS = thin("bamboo_stairs");
	public static final Block SANDSTONE_STAIRS = thin("sandstone_stairs");
	/**
	 * Slabs have no type property here, unlike the game's slabs, which have bottom, top and double
	 * types.
	 */
	public static final Block COBBLESTONE_SLAB = slab("cobblestone_slab");
	public static final Block MOSSY_COBBLESTONE_SLAB = slab("mossy_cobblestone_slab");
	public static final Block MUD_BRICK_SLAB = slab("mud_brick_slab");
	public static final Block OAK_SLAB = slab("oak_slab");
	public static final Block SPRUCE_SLAB = slab("spruce_slab");
	public static final Block BIRCH_SLAB = slab("birch_slab");
	public static final Block JUNGLE_SLAB = slab("jungle_slab");
	public static final Block ACACIA_SLAB = slab("acacia_slab");
	public static final Block CHERRY_SLAB = slab("cherry_slab");
	public static final Block DARK_OAK_SLAB = slab("dark_oak_slab");
	public static final Block PALE_OAK_SLAB = slab("pale_oak_slab");
	public static final Block MANGROVE_SLAB = slab("mangrove_slab");
	public static final Block BAMBOO_SLAB = slab("bamboo_slab");
	public static final Block SANDSTONE_SLAB = slab("sandstone_slab");
	/**
	 * The game has no such set; its wool colours are separate fields such as WHITE_WOOL.
	 */
	public static final ColorSet WOOL = new ColorSet(cube("white_wool"), cube("orange_wool"));

	private Blocks() {
	}

	public record ColorSet(Block white, Block orange) {
	}

	private static Block register(String name, Function<Properties, Block> factory, Properties properties) {
		ResourceKey<Block> key = ResourceKey.create(Registries.BLOCK, Identifier.withDefaultNamespace(name));
		return Registry.register(BuiltInRegistries.BLOCK, key, factory.apply(properties.setId(key)));
	}

	private static Block cube(String name) {
		return register(name, Block::new, Properties.of());
	}

	private static Block thin(String name) {
		return register(name, Block::new, Properties.of().notFullCube());
	}

	private static Block slab(String name) {
		return register(name, SlabBlock::new, Properties.of().notFullCube());
	}

	private static Block plant(String name, boolean replaceable) {
		Properties properties = Properties.of().noCollision();
		return register(name, VegetationBlock::new, replaceable ? properties.replaceable() : properties);
	}

	/** The chest: its block entity keeps a loot table. */
	private static final class ContainerBlock extends Block {
		private ContainerBlock(Properties properties) {
			super(properties);
		}

		@Override
		public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
			return new RandomizableContainerBlockEntity(pos, state);
		}
	}
}
