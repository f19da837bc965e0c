// Stand-in of the host in stubs/, written from the mod's calls: not Minecraft, Fabric or Brigadier.
package net.minecraft.world.level.biome;

/** A biome; the stand-in keeps the source text of a data-pack biome, or none for a built-in one. */
public record Biome(String json) {
}
