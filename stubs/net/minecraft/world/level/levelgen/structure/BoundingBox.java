// Stand-in of the host in stubs/, written from the mod's calls: not Minecraft, Fabric or Brigadier.
package net.minecraft.world.level.levelgen.structure;

import net.minecraft.core.BlockPos;

/** Bounds are inclusive. */
public record BoundingBox(int minX, int minY, int minZ, int maxX, int maxY, int maxZ) {
	public boolean isInside(BlockPos pos) {
		return pos.getX() >= this.minX && pos.getX() <= this.maxX && pos.getY() >= this.minY && pos.getY() <= this.maxY
			&& pos.getZ() >= this.minZ && pos.getZ() <= this.maxZ;
	}
}
