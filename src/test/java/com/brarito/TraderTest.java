/*
 * Boots a flat world with seed 401, loads chunks along the road and lets the server settle, then
 * checks each wandering trader near the road for one of five titles shown above it, five offers
 * led by a silk bundle, a despawn delay between 30,000 and 36,000 ticks, and a spot within 3.5
 * blocks of x 0 on a road block.
 */
package com.brarito;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.npc.wanderingtrader.WanderingTrader;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.Test;

/** Job 4: some new road chunks get a named trader standing on the road. */
class TraderTest {
	@Test
	void aRoadChunkWhoseHashPassesGetsANamedTraderOnTheRoad() {
		MinecraftServer server = TestWorld.boot(401, new TestWorld.Flat(401));
		ServerLevel level = server.overworld();
		TestWorld.load(level, -1, 0, 4, 60);
		TestWorld.settle(server);

		// The unit box at -16, 0, 64 grown by 32, 200 and 1000 spans x -48 to 17, y -200 to 201
		// and z -936 to 1065.
		List<WanderingTrader> traders = level.getEntitiesOfClass(WanderingTrader.class,
			new AABB(new BlockPos(-16, 0, 64)).inflate(32, 200, 1000));
		// Without this check the loop below would pass when no trader spawned at all.
		assertFalse(traders.isEmpty());
		List<String> titles = List.of("Silk Merchant", "Desert Caravaner", "Mountain Peddler", "Spice Trader", "Road Scholar");
		for (WanderingTrader trader : traders) {
			assertTrue(titles.contains(trader.getCustomName().getString()));
			assertTrue(trader.isCustomNameVisible());
			assertEquals(5, trader.getOffers().size());
			assertEquals(BrariToMod.SILK_BUNDLE, trader.getOffers().get(0).result().getItem());
			assertTrue(trader.getDespawnDelay() > 30_000 && trader.getDespawnDelay() < 36_000);
			assertTrue(Math.abs(trader.getX()) <= 3.5);
			assertTrue(level.getBlockState(trader.blockPosition().below()).is(BrariToMod.ROAD_BLOCK));
		}
	}
}
