/*
 * Checks the highways that road work lays on newly loaded chunks along x 0, on flat generators
 * that individual tests override with lakes, oceans, mountains, ridges, steps and cliffs. Each
 * test boots a server and loads chunks, either by adding a player or through TestWorld.load. It
 * then calls TestWorld.settle so that every pending road chunk is worked before blocks, biome,
 * light and spawn are asserted. Block positions are found through TestWorld.top, the highest block
 * something can stand on.
 */
package com.brarito;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.protocol.game.ClientboundLightUpdatePacket;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LadderBlock;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.storage.LevelData;
import org.junit.jupiter.api.Test;

/** Job 2: highways on new chunks, and the rules they rest on. */
class RoadTest {
	/**
	 * The road biome is looked up by key, just as the game stores it in each chunk section.
	 */
	private static final ResourceKey<Biome> ROAD_BIOME = ResourceKey.create(Registries.BIOME,
		Identifier.fromNamespaceAndPath("silk_road", "silk_road"));

	@Test
	void highwayChunksGetTheStyledRoadTheRoadBiomeAndALightUpdate() {
		MinecraftServer server = TestWorld.boot(201, new TestWorld.Flat(201));
		ServerPlayer player = server.addPlayer(0, 400, 0);
		TestWorld.settle(server);
		ServerLevel level = server.overworld();

		// Along z 390 to 410 the highway is five blocks wide, x -2 to 2, level with the ground at
		// 70, with untouched grass at x -3 and 3.
		for (int z = 390; z <= 410; z++) {
			for (int x = -2; x <= 2; x++) {
				BlockPos top = TestWorld.top(level, x, z);
				assertEquals(TestWorld.GROUND, top.getY());
				assertTrue(level.getBlockState(top).is(BrariToMod.ROAD_BLOCK), top.toString());
			}
			assertTrue(TestWorld.topState(level, -3, z).is(Blocks.GRASS_BLOCK));
			assertTrue(TestWorld.topState(level, 3, z).is(Blocks.GRASS_BLOCK));
		}
		// Chunk 0, 25 holds z 400, where the player stands.
		LevelChunk chunk = level.getChunk(0, 25);
		// Biome cells are four blocks tall. y 70 is 6 within its section, and 6 >> 2 picks cell 1,
		// the cell at the road surface.
		assertEquals(ROAD_BIOME, chunk.getSections()[chunk.getSectionIndex(TestWorld.GROUND)].getBiomes()
			.get(0, (TestWorld.GROUND & 15) >> 2, 0).unwrapKey().orElseThrow());
		// The light engine must have rechecked the road block at 0, 70, 400, and the player must
		// have been sent a light update for its chunk.
		assertTrue(level.getChunkSource().getLightEngine().getCheckedBlocks().contains(new BlockPos(0, TestWorld.GROUND, 400)));
		assertTrue(player.connection.getSentPackets().contains(new ClientboundLightUpdatePacket(new ChunkPos(0, 25))));
		// Decorating reads no chunk beyond those loaded, so it does not generate road further on.
		assertNull(level.getChunkSource().getChunkNow(0, 22));
		assertNull(level.getChunkSource().getChunkNow(0, 28));
	}

	@Test
	void aLakeAcrossTheHighwayGetsARoadRaisedAboveTheWaterOnSupports() {
		// The ground drops to 55 for z 585 to 615, a lake across the highway.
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
				// Every road top over the lake must be at y 63 or higher, with water still at 62
				// beneath it.
				assertTrue(top.getY() >= 63, top.toString());
				assertTrue(level.getBlockState(new BlockPos(x, 62, z)).is(Blocks.WATER));
				BlockState under = level.getBlockState(top.below());
				// A fence or cobblestone wall right under the road counts as a support; at least
				// one must exist.
				if (under.is(Blocks.OAK_FENCE) || under.is(Blocks.COBBLESTONE_WALL)) {
					supports++;
				}
			}
		}
		assertTrue(supports > 0);
	}

	@Test
	void highwaysMoveOffOceansAndAroundMountains() {
		// West of x 30 lies ocean for 50 blocks either side of z 1500; around 0, 2500 stand
		// mountains of radius 60.
		MinecraftServer server = TestWorld.boot(203, new TestWorld.Flat(203) {
			@Override
			public int surfaceHeight(int x, int z) {
				return x < 30 && Math.abs(z - 1500) < 50 ? 40 : TestWorld.GROUND;
			}

			@Override
			public ResourceKey<Biome> biomeAt(int x, int z) {
				return x < 30 && Math.abs(z - 1500) < 50 ? Biomes.OCEAN
					: Math.hypot(x, z - 2500) < 60 ? Biomes.WINDSWEPT_HILLS : Biomes.MEADOW;
			}
		});
		ServerLevel level = server.overworld();
		// Chunks 91 to 96 cover z 1456 to 1551, the whole ocean band. Chunks 153 to 159 cover z
		// 2448 to 2559, around the mountains.
		TestWorld.load(level, -10, 9, 91, 96);
		TestWorld.load(level, -10, 9, 153, 159);
		TestWorld.settle(server);

		int coastRoads = 0;
		int mountainRoads = 0;
		for (int x = -150; x <= 150; x++) {
			if (TestWorld.topState(level, x, 1500).is(BrariToMod.ROAD_BLOCK)) {
				// At z 1500 a road block may only appear east of the ocean, at x 30 or more.
				assertTrue(x >= 30, "road in the ocean at " + x);
				coastRoads++;
			}
			if (TestWorld.topState(level, x, 2500).is(BrariToMod.ROAD_BLOCK)) {
				// At z 2500 a road block must be more than 56 blocks from x 0.
				assertTrue(Math.abs(x) > 56, "road in the mountains at " + x);
				mountainRoads++;
			}
		}
		assertTrue(coastRoads > 0 && mountainRoads > 0);
	}

	@Test
	void theWorldSpawnKeepsItsGroundAndStandsOnTheSurface() {
		// Two ridges of 76 cross the highway; the spawn stands beside the first, buried at 50.
		MinecraftServer server = TestWorld.boot(204, new TestWorld.Flat(204) {
			@Override
			public int surfaceHeight(int x, int z) {
				return Math.abs(z - 300) <= 3 || Math.abs(z - 700) <= 3 ? 76 : TestWorld.GROUND;
			}
		});
		ServerLevel level = server.overworld();
		// The spawn is set at 8, 50, 300, inside the first ridge.
		level.setRespawnData(LevelData.RespawnData.of(Level.OVERWORLD, new BlockPos(8, 50, 300), 0, 0));
		// Chunks 17 to 20 hold the ridge at z 300, and chunks 42 to 45 hold the one at z 700.
		TestWorld.load(level, -1, 0, 17, 20);
		TestWorld.load(level, -1, 0, 42, 45);
		TestWorld.settle(server);

		// The spawn is lifted to 77, one above the ridge top of 76.
		assertEquals(new BlockPos(8, 77, 300), level.getRespawnData().pos());
		// The ridge beside the spawn keeps its height of 76 on the highway, while the one at z 700
		// is cut lower.
		assertEquals(76, TestWorld.top(level, 0, 300).getY());
		assertTrue(TestWorld.top(level, 0, 700).getY() < 76);
	}

	@Test
	void aTreeBesideTheRoadIsRemovedWhole() {
		MinecraftServer server = TestWorld.boot(205, new TestWorld.Flat(205));
		ServerLevel level = server.overworld();
		// Chunks 24 to 26 cover z 384 to 431, around the tree at z 405.
		TestWorld.load(level, -1, 0, 24, 26);
		// An oak with its trunk at x 5, outside the road, and leaves reaching over it to x 3.
		for (int y = 71; y <= 75; y++) {
			level.setBlock(new BlockPos(5, y, 405), Blocks.OAK_LOG.defaultBlockState(), Block.UPDATE_ALL);
		}
		for (int x = 3; x <= 7; x++) {
			for (int z = 403; z <= 407; z++) {
				// The fill is limited to air so that the trunk top at y 75 stays a log.
				if (level.getBlockState(new BlockPos(x, 75, z)).isAir()) {
					level.setBlock(new BlockPos(x, 75, z), Blocks.OAK_LEAVES.defaultBlockState(), Block.UPDATE_ALL);
				}
				level.setBlock(new BlockPos(x, 76, z), Blocks.OAK_LEAVES.defaultBlockState(), Block.UPDATE_ALL);
			}
		}
		// A plank roof over air beside the road is neither tree nor road, and stays.
		level.setBlock(new BlockPos(5, 80, 412), Blocks.OAK_PLANKS.defaultBlockState(), Block.UPDATE_ALL);
		TestWorld.settle(server);
		assertTrue(level.getBlockState(new BlockPos(5, 80, 412)).is(Blocks.OAK_PLANKS));

		// No log or leaf may remain anywhere in the tree's 5 by 5 by 6 box, including the trunk at
		// x 5, which lies outside the road.
		for (int x = 3; x <= 7; x++) {
			for (int z = 403; z <= 407; z++) {
				for (int y = 71; y <= 76; y++) {
					BlockState state = level.getBlockState(new BlockPos(x, y, z));
					assertFalse(state.is(Blocks.OAK_LOG) || state.is(Blocks.OAK_LEAVES), x + ", " + y + ", " + z);
				}
			}
		}
	}

	@Test
	void gradesGetSlabsOnOneStepAndLaddersOnACliff() {
		// A step of 1 at z 200 and a cliff of 12 in the middle of chunk 50.
		MinecraftServer server = TestWorld.boot(206, new TestWorld.Flat(206) {
			@Override
			public int surfaceHeight(int x, int z) {
				// The ground is 70 before z 200 and 71 from z 200, then 82 from z 808.
				return z >= 808 ? 82 : z >= 200 ? 71 : TestWorld.GROUND;
			}
		});
		ServerLevel level = server.overworld();
		// Chunks 10 to 14 cover z 160 to 239 around the step, and 48 to 52 cover z 768 to 847
		// around the cliff.
		TestWorld.load(level, -1, 0, 10, 14);
		TestWorld.load(level, -1, 0, 48, 52);
		TestWorld.settle(server);

		int slabs = 0;
		for (int z = 160; z <= 240; z++) {
			for (int x = -2; x <= 2; x++) {
				slabs += TestWorld.topState(level, x, z).getBlock() instanceof SlabBlock ? 1 : 0;
			}
		}
		assertTrue(slabs > 0);
		int ladders = 0;
		// The ladders are sought on z 807, the last column before the high ground, and each one
		// must face north.
		for (int x = -3; x <= 3; x++) {
			for (int y = 70; y <= 82; y++) {
				BlockState state = level.getBlockState(new BlockPos(x, y, 807));
				if (state.is(Blocks.LADDER)) {
					assertEquals(Direction.NORTH, state.getValue(LadderBlock.FACING));
					ladders++;
				}
			}
		}
		assertTrue(ladders > 0);
	}

	@Test
	void clearingBesideTheRoadReadsTheNeighbourNotTheChunksOtherEdge() {
		MinecraftServer server = TestWorld.boot(207, new TestWorld.Flat(207));
		ServerLevel level = server.overworld();
		// Only chunks -1 and 0 at z 25 are loaded, so x 0 is the boundary between them.
		TestWorld.load(level, -1, 0, 25, 25);
		// Column x 0 is the west edge of chunk 0 and x 15 its east edge; over the road at x -1, in
		// chunk -1, hangs a wall post, which road work leaves alone.
		level.setBlock(new BlockPos(-1, 100, 405), Blocks.COBBLESTONE_WALL.defaultBlockState(), Block.UPDATE_ALL);
		level.setBlock(new BlockPos(15, 100, 405), Blocks.VINE.defaultBlockState(), Block.UPDATE_ALL);
		level.setBlock(new BlockPos(4, 75, 410), Blocks.VINE.defaultBlockState(), Block.UPDATE_ALL);
		TestWorld.settle(server);

		// The wall post over x -1 stays and so does the vine at x 15, the far edge of chunk 0. The
		// vine at 4, 75, 410 beside the road is cleared.
		assertTrue(level.getBlockState(new BlockPos(-1, 100, 405)).is(Blocks.COBBLESTONE_WALL));
		assertTrue(level.getBlockState(new BlockPos(15, 100, 405)).is(Blocks.VINE));
		assertTrue(level.getBlockState(new BlockPos(4, 75, 410)).isAir());
	}
}
