// Stand-in of the host in stubs/, written from the mod's calls: not Minecraft, Fabric or Brigadier.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;

public final class BiomeTags {
	public static final TagKey<Biome> IS_OCEAN = TagKey.of(Registries.BIOME, "is_ocean", Biomes.OCEAN, Biomes.DEEP_OCEAN);

	private BiomeTags() {
	}
}
