// Stand-in of the host in stubs/, written from the mod's calls: not Minecraft, Fabric or Brigadier.
package net.minecraft.server.level;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

import net.minecraft.core.BlockPos;

/** Keeps the positions whose light is to be checked; no light is computed, so tasks finish at once. */
public class ThreadedLevelLightEngine {
	private final Set<BlockPos> checked = new LinkedHashSet<>();

	public void checkBlock(BlockPos pos) {
		this.checked.add(pos);
	}

	public Set<BlockPos> getCheckedBlocks() {
		return this.checked;
	}

	public CompletableFuture<?> waitForPendingTasks(int chunkX, int chunkZ) {
		return CompletableFuture.completedFuture(null);
	}
}
