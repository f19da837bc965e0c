// Stand-in of the host in stubs/, written from the mod's calls: not Minecraft, Fabric or Brigadier.
package net.minecraft.server.level;

import java.util.List;

import net.minecraft.world.level.ChunkPos;

public class ChunkMap {
	private final ServerLevel level;

	ChunkMap(ServerLevel level) {
		this.level = level;
	}

	/** Asks that the chunk wait for its light before it is sent; there is no client to send it to here. */
	public void waitForLightBeforeSending(ChunkPos pos, int radius) {
	}

	/** The players whose view distance holds the chunk. */
	public List<ServerPlayer> getPlayers(ChunkPos pos, boolean onlyOnWatchDistanceEdge) {
		int distance = this.level.getServer().getViewDistance();
		return this.level.players().stream().filter(player -> {
			ChunkPos at = new ChunkPos(player.blockPosition().getX() >> 4, player.blockPosition().getZ() >> 4);
			int chebyshev = Math.max(Math.abs(at.x() - pos.x()), Math.abs(at.z() - pos.z()));
			return onlyOnWatchDistanceEdge ? chebyshev == distance : chebyshev <= distance;
		}).toList();
	}
}
