// Stand-in of the host in stubs/, written from the mod's calls: not Minecraft, Fabric or Brigadier.
package net.minecraft.core;

import java.util.List;

public enum Direction {
	DOWN(0, -1, 0), UP(0, 1, 0), NORTH(0, 0, -1), SOUTH(0, 0, 1), WEST(-1, 0, 0), EAST(1, 0, 0);

	private final int stepX;
	private final int stepY;
	private final int stepZ;

	Direction(int stepX, int stepY, int stepZ) {
		this.stepX = stepX;
		this.stepY = stepY;
		this.stepZ = stepZ;
	}

	public int getStepX() {
		return this.stepX;
	}

	public int getStepY() {
		return this.stepY;
	}

	public int getStepZ() {
		return this.stepZ;
	}

	public Direction getOpposite() {
		return values()[this.ordinal() ^ 1];
	}

	public static final class Plane {
		public static final List<Direction> HORIZONTAL = List.of(NORTH, EAST, SOUTH, WEST);

		private Plane() {
		}
	}
}
