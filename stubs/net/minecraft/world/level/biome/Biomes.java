// Stand-in of the host in stubs/, written from the mod's calls: not Minecraft, Fabric or Brigadier.
package net.minecraft.world.level.biome;

import java.util.List;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

/**
 * Only these 34 biome keys are defined in this stub, far fewer than the game's built-in set, which
 * also has rivers, beaches, the Nether and the End among others.
 */
public final class Biomes {
	public static final ResourceKey<Biome> PLAINS = key("plains");
	public static final ResourceKey<Biome> SUNFLOWER_PLAINS = key("sunflower_plains");
	public static final ResourceKey<Biome> SNOWY_PLAINS = key("snowy_plains");
	public static final ResourceKey<Biome> DESERT = key("desert");
	public static final ResourceKey<Biome> FOREST = key("forest");
	public static final ResourceKey<Biome> FLOWER_FOREST = key("flower_forest");
	public static final ResourceKey<Biome> BIRCH_FOREST = key("birch_forest");
	public static final ResourceKey<Biome> OLD_GROWTH_BIRCH_FOREST = key("old_growth_birch_forest");
	public static final ResourceKey<Biome> DARK_FOREST = key("dark_forest");
	public static final ResourceKey<Biome> PALE_GARDEN = key("pale_garden");
	public static final ResourceKey<Biome> TAIGA = key("taiga");
	public static final ResourceKey<Biome> SNOWY_TAIGA = key("snowy_taiga");
	public static final ResourceKey<Biome> OLD_GROWTH_PINE_TAIGA = key("old_growth_pine_taiga");
	public static final ResourceKey<Biome> OLD_GROWTH_SPRUCE_TAIGA = key("old_growth_spruce_taiga");
	public static final ResourceKey<Biome> JUNGLE = key("jungle");
	public static final ResourceKey<Biome> SPARSE_JUNGLE = key("sparse_jungle");
	public static final ResourceKey<Biome> BAMBOO_JUNGLE = key("bamboo_jungle");
	public static final ResourceKey<Biome> SAVANNA = key("savanna");
	public static final ResourceKey<Biome> SAVANNA_PLATEAU = key("savanna_plateau");
	public static final ResourceKey<Biome> CHERRY_GROVE = key("cherry_grove");
	public static final ResourceKey<Biome> MEADOW = key("meadow");
	public static final ResourceKey<Biome> SWAMP = key("swamp");
	public static final ResourceKey<Biome> MANGROVE_SWAMP = key("mangrove_swamp");
	public static final ResourceKey<Biome> BADLANDS = key("badlands");
	public static final ResourceKey<Biome> ERODED_BADLANDS = key("eroded_badlands");
	public static final ResourceKey<Biome> WOODED_BADLANDS = key("wooded_badlands");
	public static final ResourceKey<Biome> SNOWY_SLOPES = key("snowy_slopes");
	public static final ResourceKey<Biome> FROZEN_PEAKS = key("frozen_peaks");
	public static final ResourceKey<Biome> JAGGED_PEAKS = key("jagged_peaks");
	public static final ResourceKey<Biome> STONY_PEAKS = key("stony_peaks");
	public static final ResourceKey<Biome> FROZEN_RIVER = key("frozen_river");
	public static final ResourceKey<Biome> WINDSWEPT_HILLS = key("windswept_hills");
	public static final ResourceKey<Biome> OCEAN = key("ocean");
	public static final ResourceKey<Biome> DEEP_OCEAN = key("deep_ocean");
	/** Every built-in biome, in the order the biome registry takes them. */
	public static final List<ResourceKey<Biome>> ALL = List.of(PLAINS, SUNFLOWER_PLAINS, SNOWY_PLAINS, DESERT,
		FOREST, FLOWER_FOREST, BIRCH_FOREST, OLD_GROWTH_BIRCH_FOREST, DARK_FOREST, PALE_GARDEN, TAIGA, SNOWY_TAIGA,
		OLD_GROWTH_PINE_TAIGA, OLD_GROWTH_SPRUCE_TAIGA, JUNGLE, SPARSE_JUNGLE, BAMBOO_JUNGLE, SAVANNA,
		SAVANNA_PLATEAU, CHERRY_GROVE, MEADOW, SWAMP, MANGROVE_SWAMP, BADLANDS, ERODED_BADLANDS, WOODED_BADLANDS,
		SNOWY_SLOPES, FROZEN_PEAKS, JAGGED_PEAKS, STONY_PEAKS, FROZEN_RIVER, WINDSWEPT_HILLS, OCEAN, DEEP_OCEAN);

	private Biomes() {
	}

	private static ResourceKey<Biome> key(String name) {
		return ResourceKey.create(Registries.BIOME, Identifier.withDefaultNamespace(name));
	}
}
