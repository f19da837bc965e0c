// Stand-in of the host in stubs/, written from the mod's calls: not Minecraft, Fabric or Brigadier.
package net.minecraft.world.level.levelgen;

import java.util.function.Predicate;

import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.state.BlockState;

public final class Heightmap {
	private Heightmap() {
	}

	/** Each height is one above the top block that the type counts. */
	public enum Types {
		WORLD_SURFACE_WG(state -> !state.isAir()),
		WORLD_SURFACE(state -> !state.isAir()),
		MOTION_BLOCKING(state -> state.blocksMotion() || !state.getFluidState().isEmpty()),
		MOTION_BLOCKING_NO_LEAVES(state -> (state.blocksMotion() || !state.getFluidState().isEmpty())
			&& !(state.getBlock() instanceof LeavesBlock));

		private final Predicate<BlockState> counts;

		Types(Predicate<BlockState> counts) {
			this.counts = counts;
		}

		public boolean counts(BlockState state) {
			return this.counts.test(state);
		}
	}
}
