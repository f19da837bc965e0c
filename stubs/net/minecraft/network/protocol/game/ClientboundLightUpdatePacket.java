// Stand-in of the host in stubs/, written from the mod's calls: not Minecraft, Fabric or Brigadier.
package net.minecraft.network.protocol.game;

import java.util.BitSet;

import net.minecraft.server.level.ThreadedLevelLightEngine;
import net.minecraft.world.level.ChunkPos;

/** The light of one chunk sent to a client; the stand-in keeps only the chunk. */
public record ClientboundLightUpdatePacket(ChunkPos chunkPos) {
	public ClientboundLightUpdatePacket(ChunkPos chunkPos, ThreadedLevelLightEngine lightEngine, BitSet skyYMask, BitSet blockYMask) {
		this(chunkPos);
	}
}
