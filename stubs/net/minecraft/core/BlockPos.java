// Stand-in of the host in stubs/, written from the mod's calls: not Minecraft, Fabric or Brigadier.
package net.minecraft.core;

import net.minecraft.world.phys.Vec3;

public record BlockPos(int getX, int getY, int getZ) {
	public static BlockPos containing(Vec3 position) {
		return new BlockPos((int) Math.floor(position.x()), (int) Math.floor(position.y()), (int) Math.floor(position.z()));
	}

	public BlockPos offset(int dx, int dy, int dz) {
		return new BlockPos(this.getX + dx, this.getY + dy, this.getZ + dz);
	}

	public BlockPos relative(Direction direction) {
		return this.offset(direction.getStepX(), direction.getStepY(), direction.getStepZ());
	}

	public BlockPos above() {
		return this.above(1);
	}

	public BlockPos above(int distance) {
		return this.offset(0, distance, 0);
	}

	public BlockPos below() {
		return this.offset(0, -1, 0);
	}

	public BlockPos immutable() {
		return this;
	}
}
