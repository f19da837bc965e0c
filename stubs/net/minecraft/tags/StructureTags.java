// Stand-in of the host in stubs/, written from the mod's calls: not Minecraft, Fabric or Brigadier.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.levelgen.structure.BuiltinStructures;
import net.minecraft.world.level.levelgen.structure.Structure;

public final class StructureTags {
	public static final TagKey<Structure> VILLAGE = TagKey.of(Registries.STRUCTURE, "village",
		BuiltinStructures.VILLAGE_PLAINS, BuiltinStructures.VILLAGE_DESERT);

	private StructureTags() {
	}
}
