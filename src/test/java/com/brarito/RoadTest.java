package com.brarito;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.protocol.game.ClientboundLightUpdatePacket;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import org.junit.jupiter.api.Test;

/** Job 2: highways on new chunks, and the rules they rest on. */
class RoadTest {
	private static final ResourceKey<Biome> ROAD_BIOME = ResourceKey.create(Registries.BIOME,
		Identifier.fromNamespaceAndPath("silk_road", "silk_road"));

	@Test
	void highwayChunksGetTheStyledRoadTheRoadBiomeAndALightUpdate() {
		MinecraftServer server = TestWorld.boot(201, new TestWorld.Flat(201));
		ServerPlayer player = server.addPlayer(0, 400, 0);
		TestWorld.settle(server);
		ServerLevel level = server.overworld();

		for (int z = 390; z <= 410; z++) {
			for (int x = -2; x <= 2; x++) {
				BlockPos top = TestWorld.top(level, x, z);
				assertEquals(TestWorld.GROUND, top.getY());
				assertTrue(level.getBlockState(top).is(BrariToMod.ROAD_BLOCK), top.toString());
			}
			assertTrue(TestWorld.topState(level, -3, z).is(Blocks.GRASS_BLOCK));
			assertTrue(TestWorld.topState(level, 3, z).is(Blocks.GRASS_BLOCK));
		}
		LevelChunk chunk = level.getChunk(0, 25);
		assertEquals(ROAD_BIOME, chunk.getSections()[chunk.getSectionIndex(TestWorld.GROUND)].getBiomes()
			.get(0, (TestWorld.GROUND & 15) >> 2, 0).unwrapKey().orElseThrow());
		assertTrue(player.connection.getSentPackets().contains(new ClientboundLightUpdatePacket(new ChunkPos(0, 25))));
	}

	@Test
	void aLakeAcrossTheHighwayGetsARoadRaisedAboveTheWaterOnSupports() {
		MinecraftServer server = TestWorld.boot(202, new TestWorld.Flat(202) {
			@Override
			public int surfaceHeight(int x, int z) {
				return Math.abs(z - 600) <= 15 ? 55 : TestWorld.GROUND;
			}
		});
		server.addPlayer(0, 600, 0);
		TestWorld.settle(server);
		ServerLevel level = server.overworld();

		int supports = 0;
		for (int z = 586; z <= 614; z++) {
			for (int x = -2; x <= 2; x++) {
				BlockPos top = TestWorld.top(level, x, z);
				assertTrue(level.getBlockState(top).is(BrariToMod.ROAD_BLOCK), top.toString());
				assertTrue(top.getY() >= 63, top.toString());
				assertTrue(level.getBlockState(new BlockPos(x, 62, z)).is(Blocks.WATER));
				BlockState under = level.getBlockState(top.below());
				if (under.is(Blocks.OAK_FENCE) || under.is(Blocks.COBBLESTONE_WALL)) {
					supports++;
				}
			}
		}
		assertTrue(supports > 0);
	}
}
