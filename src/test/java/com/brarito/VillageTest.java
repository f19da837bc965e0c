package com.brarito;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import org.junit.jupiter.api.Test;

/** Job 5: a village 130 blocks beside the highway at x 0 gets a connector. */
class VillageTest {
	/** A flat meadow with one village start, in chunk 9, 30: x 132..171, z 468..507. */
	static class WithVillage extends TestWorld.Flat {
		WithVillage(long seed) {
			super(seed);
		}

		@Override
		public BoundingBox villageIn(int chunkX, int chunkZ) {
			return chunkX == 9 && chunkZ == 30 ? new BoundingBox(132, 64, 468, 171, 90, 507) : null;
		}
	}

	static boolean isRoad(BlockState state) {
		return state.is(BrariToMod.ROAD_BLOCK) || state.getBlock() instanceof SlabBlock;
	}

	@Test
	void connectorRunsWithoutAGapFromOutsideTheBoxToTheHighway() {
		MinecraftServer server = TestWorld.boot(501, new WithVillage(501));
		ServerLevel level = server.overworld();
		// The chunks along the connector load before the village chunk, column by column.
		TestWorld.load(level, -1, 10, 27, 33);
		TestWorld.settle(server);

		// Across its curve the paved part of the road is at least 4 blocks wide at every x, also
		// where the curve bulges into a chunk beyond its ends.
		for (int x = 4; x <= 128; x++) {
			int paved = 0;
			for (int z = 440; z <= 536; z++) {
				paved += isRoad(TestWorld.topState(level, x, z)) ? 1 : 0;
			}
			assertTrue(paved >= 4, "a gap at x " + x);
		}
		for (int x = 131; x <= 172; x++) {
			for (int z = 467; z <= 508; z++) {
				assertFalse(isRoad(TestWorld.topState(level, x, z)), x + ", " + z);
			}
		}
	}
}
