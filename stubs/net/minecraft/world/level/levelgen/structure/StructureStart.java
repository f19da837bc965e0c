// Stand-in of the host in stubs/, written from the mod's calls: not Minecraft, Fabric or Brigadier.
package net.minecraft.world.level.levelgen.structure;

public record StructureStart(Structure structure, BoundingBox getBoundingBox) {
	public boolean isValid() {
		return this.structure != null;
	}
}
