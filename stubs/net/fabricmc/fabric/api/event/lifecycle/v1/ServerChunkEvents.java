// Stand-in of the host in stubs/, written from the mod's calls: not Minecraft, Fabric or Brigadier.
package net.fabricmc.fabric.api.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.chunk.LevelChunk;

public final class ServerChunkEvents {
	public static final Event<Load> CHUNK_LOAD = new Event<>(listeners -> (level, chunk, newlyGenerated) -> {
		for (Load listener : listeners) {
			listener.onChunkLoad(level, chunk, newlyGenerated);
		}
	});

	private ServerChunkEvents() {
	}

	@FunctionalInterface
	public interface Load {
		void onChunkLoad(ServerLevel level, LevelChunk chunk, boolean newlyGenerated);
	}
}
