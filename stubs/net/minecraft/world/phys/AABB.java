// Stand-in of the host in stubs/, written from the mod's calls: not Minecraft, Fabric or Brigadier.
package net.minecraft.world.phys;

import net.minecraft.core.BlockPos;

public record AABB(double minX, double minY, double minZ, double maxX, double maxY, double maxZ) {
	public AABB(BlockPos pos) {
		this(pos.getX(), pos.getY(), pos.getZ(), pos.getX() + 1, pos.getY() + 1, pos.getZ() + 1);
	}

	public AABB inflate(double x, double y, double z) {
		return new AABB(this.minX - x, this.minY - y, this.minZ - z, this.maxX + x, this.maxY + y, this.maxZ + z);
	}

	public boolean contains(Vec3 point) {
		return point.x() >= this.minX && point.x() < this.maxX && point.y() >= this.minY && point.y() < this.maxY
			&& point.z() >= this.minZ && point.z() < this.maxZ;
	}
}
