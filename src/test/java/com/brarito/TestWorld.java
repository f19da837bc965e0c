package com.brarito;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.Main;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.BoundingBox;

import java.util.List;

/**
 * Boots the host as the launcher does, on a world a test lays out, and ticks it until the road
 * work is done.
 */
final class TestWorld {
	static final int GROUND = 70;

	private TestWorld() {
	}

	/** A flat meadow with its top block at 70, no trees and no villages. */
	static class Flat extends ChunkGenerator {
		Flat(long seed) {
			super(seed);
		}

		@Override
		public int surfaceHeight(int x, int z) {
			return GROUND;
		}

		@Override
		public ResourceKey<Biome> biomeAt(int x, int z) {
			return Biomes.MEADOW;
		}

		@Override
		public BoundingBox villageIn(int chunkX, int chunkZ) {
			return null;
		}
	}

	static MinecraftServer boot(long seed, ChunkGenerator generator) {
		return Main.boot(seed, generator, 2);
	}

	/** Ticks until no road chunk has been pending twice in a row, 60 ticks apart, so camps are built too. */
	static void settle(MinecraftServer server) {
		int quiet = 0;
		for (int round = 0; round < 100 && quiet < 2; round++) {
			for (int tick = 0; tick < 60; tick++) {
				server.tickServer();
			}
			String status = say(server, server.createCommandSourceStack(), "brarito status");
			quiet = status.endsWith("Pending road chunks: 0") ? quiet + 1 : 0;
		}
		if (quiet < 2) {
			throw new AssertionError("the road work never settled");
		}
	}

	/** Runs a command as the source and gives the last message that came back. */
	static String say(MinecraftServer server, CommandSourceStack source, String command) {
		List<Component> messages = source.getPlayer() == null ? server.getConsoleMessages()
			: source.getPlayer().getSystemMessages();
		server.runCommand(source, command);
		return messages.isEmpty() ? "" : messages.get(messages.size() - 1).getString();
	}

	static void load(ServerLevel level, int minChunkX, int maxChunkX, int minChunkZ, int maxChunkZ) {
		for (int x = minChunkX; x <= maxChunkX; x++) {
			for (int z = minChunkZ; z <= maxChunkZ; z++) {
				level.getChunk(x, z);
			}
		}
	}

	/** The top block that something can stand on. */
	static BlockPos top(ServerLevel level, int x, int z) {
		return new BlockPos(x, level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z) - 1, z);
	}

	static BlockState topState(ServerLevel level, int x, int z) {
		return level.getBlockState(top(level, x, z));
	}
}
