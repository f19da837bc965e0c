// Stand-in of the host in stubs/, written from the mod's calls: not Minecraft, Fabric or Brigadier.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

public class BlockEntity {
	private final BlockPos pos;
	private final BlockState state;

	public BlockEntity(BlockPos pos, BlockState state) {
		this.pos = pos;
		this.state = state;
	}

	public BlockPos getBlockPos() {
		return this.pos;
	}

	public BlockState getBlockState() {
		return this.state;
	}

	/** Marks the block entity for saving; unloaded chunks stay in memory here, so nothing is written. */
	public void setChanged() {
	}
}
