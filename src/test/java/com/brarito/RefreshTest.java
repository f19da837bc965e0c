package com.brarito;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;

/** Job 6: a chunk saved before it had road work is refreshed when it loads again. */
class RefreshTest {
	@Test
	void reloadedChunkLosesRoadInTheVillageRoadOffTheWidthAndPostsThenGetsTheConnector() {
		MinecraftServer server = TestWorld.boot(601, new VillageTest.WithVillage(601));
		ServerLevel level = server.overworld();
		// Chunk 8, 30 holds the west edge of the village box and the connector's start at x 129.
		// It is made and saved before the village is found, so no road work has touched it.
		level.getChunk(8, 30);
		BlockPos insideBox = new BlockPos(135, 71, 485);
		BlockPos offTheWidth = new BlockPos(128, 71, 481);
		level.setBlock(insideBox, BrariToMod.ROAD_BLOCK.defaultBlockState(), Block.UPDATE_ALL);
		level.setBlock(offTheWidth, BrariToMod.ROAD_BLOCK.defaultBlockState(), Block.UPDATE_ALL);
		// A lamp post beside where the connector will start.
		BlockPos post = new BlockPos(128, 71, 492);
		level.setBlock(post, Blocks.OAK_FENCE.defaultBlockState(), Block.UPDATE_ALL);
		level.setBlock(post.above(), Blocks.LANTERN.defaultBlockState(), Block.UPDATE_ALL);
		level.getChunkSource().unload(8, 30);
		level.getChunk(9, 30);
		TestWorld.settle(server);
		assertTrue(level.getChunkSource().getChunkNow(8, 30) == null);

		level.getChunk(8, 30);
		TestWorld.settle(server);

		assertTrue(level.getBlockState(insideBox).isAir());
		assertTrue(level.getBlockState(offTheWidth).is(Blocks.GRASS_BLOCK));
		assertFalse(level.getBlockState(post).is(Blocks.OAK_FENCE) || level.getBlockState(post.above()).is(Blocks.LANTERN));
		boolean connector = false;
		for (int z = 470; z <= 506; z++) {
			connector |= VillageTest.isRoad(TestWorld.topState(level, 129, z));
		}
		assertTrue(connector);
		assertFalse(VillageTest.isRoad(TestWorld.topState(level, 133, 488)));
	}
}
