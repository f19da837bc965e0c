// Stand-in of the host in stubs/, written from the mod's calls: not Minecraft, Fabric or Brigadier.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;

public record ChunkPos(int x, int z) {
	public int getMinBlockX() {
		return this.x << 4;
	}

	public int getMinBlockZ() {
		return this.z << 4;
	}

	public int getBlockX(int local) {
		return (this.x << 4) + local;
	}

	public int getBlockZ(int local) {
		return (this.z << 4) + local;
	}

	public int getMiddleBlockX() {
		return (this.x << 4) + 7;
	}

	public int getMiddleBlockZ() {
		return (this.z << 4) + 7;
	}

	public boolean contains(BlockPos pos) {
		return pos.getX() >> 4 == this.x && pos.getZ() >> 4 == this.z;
	}

	/** x in the low 32 bits, z in the high 32. */
	public long pack() {
		return this.x & 0xffffffffL | (this.z & 0xffffffffL) << 32;
	}
}
