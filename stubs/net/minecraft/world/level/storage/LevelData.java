// Stand-in of the host in stubs/, written from the mod's calls: not Minecraft, Fabric or Brigadier.
package net.minecraft.world.level.storage;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

public final class LevelData {
	private LevelData() {
	}

	public record RespawnData(ResourceKey<Level> dimension, BlockPos pos, float yaw, float pitch) {
		public static RespawnData of(ResourceKey<Level> dimension, BlockPos pos, float yaw, float pitch) {
			return new RespawnData(dimension, pos, yaw, pitch);
		}
	}
}
