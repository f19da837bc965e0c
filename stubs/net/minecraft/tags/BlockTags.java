// Stand-in of the host in stubs/, written from the mod's calls: not Minecraft, Fabric or Brigadier.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

/** The block tags the mod reads, with the members the real game gives them among these blocks. */
public final class BlockTags {
	/**
	 * Members are fixed in code here, where the game fills tags from data packs and can change
	 * them on reload.
	 */
	public static final TagKey<Block> LEAVES = TagKey.of(Registries.BLOCK, "leaves", Blocks.OAK_LEAVES);
	public static final TagKey<Block> LOGS = TagKey.of(Registries.BLOCK, "logs", Blocks.OAK_LOG);
	public static final TagKey<Block> OVERWORLD_NATURAL_LOGS = TagKey.of(Registries.BLOCK, "overworld_natural_logs", Blocks.OAK_LOG);
	public static final TagKey<Block> REPLACEABLE = TagKey.of(Registries.BLOCK, "replaceable", Blocks.AIR, Blocks.WATER, Blocks.SHORT_GRASS,
		Blocks.TALL_GRASS, Blocks.LARGE_FERN, Blocks.BUSH, Blocks.DEAD_BUSH, Blocks.FIREFLY_BUSH, Blocks.LEAF_LITTER, Blocks.VINE, Blocks.GLOW_LICHEN, Blocks.HANGING_ROOTS, Blocks.SNOW);
	public static final TagKey<Block> REPLACEABLE_BY_TREES = TagKey.of(Registries.BLOCK, "replaceable_by_trees", Blocks.OAK_LEAVES,
		Blocks.WATER, Blocks.SHORT_GRASS, Blocks.TALL_GRASS, Blocks.LARGE_FERN, Blocks.BUSH, Blocks.DEAD_BUSH, Blocks.FIREFLY_BUSH, Blocks.LEAF_LITTER, Blocks.PINK_PETALS, Blocks.VINE, Blocks.GLOW_LICHEN,
		Blocks.HANGING_ROOTS);
	public static final TagKey<Block> REPLACEABLE_BY_MUSHROOMS = TagKey.of(Registries.BLOCK, "replaceable_by_mushrooms",
		Blocks.OAK_LEAVES, Blocks.SHORT_GRASS, Blocks.TALL_GRASS, Blocks.LARGE_FERN, Blocks.BUSH, Blocks.DEAD_BUSH, Blocks.FIREFLY_BUSH, Blocks.LEAF_LITTER, Blocks.PINK_PETALS, Blocks.VINE,
		Blocks.GLOW_LICHEN, Blocks.HANGING_ROOTS, Blocks.SNOW);
	public static final TagKey<Block> FLOWERS = TagKey.of(Registries.BLOCK, "flowers", Blocks.FLOWERING_AZALEA, Blocks.PINK_PETALS);
	public static final TagKey<Block> DIRT = TagKey.of(Registries.BLOCK, "dirt", Blocks.DIRT, Blocks.GRASS_BLOCK, Blocks.PODZOL,
		Blocks.COARSE_DIRT, Blocks.ROOTED_DIRT, Blocks.MOSS_BLOCK);
	public static final TagKey<Block> BASE_STONE_OVERWORLD = TagKey.of(Registries.BLOCK, "base_stone_overworld", Blocks.STONE, Blocks.DIORITE);
	public static final TagKey<Block> SAND = TagKey.of(Registries.BLOCK, "sand", Blocks.SAND, Blocks.RED_SAND);
	public static final TagKey<Block> MUD = TagKey.of(Registries.BLOCK, "mud");
	public static final TagKey<Block> TERRACOTTA = TagKey.of(Registries.BLOCK, "terracotta", Blocks.TERRACOTTA);
	public static final TagKey<Block> BADLANDS_TERRACOTTA = TagKey.of(Registries.BLOCK, "badlands_terracotta", Blocks.TERRACOTTA);

	private BlockTags() {
	}
}
