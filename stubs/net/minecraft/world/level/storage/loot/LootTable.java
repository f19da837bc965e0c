// Stand-in of the host in stubs/, written from the mod's calls: not Minecraft, Fabric or Brigadier.
package net.minecraft.world.level.storage.loot;

/** A loot table read from data/<namespace>/loot_table; the stand-in keeps its source text. */
public record LootTable(String json) {
}
