/*
 * Drives Silk Road camels through the host's interact, tick and save calls on flat worlds, and
 * checks taming, the cap on tamed camels, stay and follow orders, riding speed and the saved
 * fields. Each test boots its own server. It adds players holding cactus through playerWithCacti
 * and camels through spawn. It then calls interact directly and advances time with tick or
 * server.tickServer. State carries from step to step within a test: whether a use tames, toggles
 * stay or mounts depends on the earlier uses and on the shift key, so the order of interact calls
 * matters.
 */
package com.brarito;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import org.junit.jupiter.api.Test;

/** Jobs 11 to 15: the camel through the host's calls, away from any road. */
class CamelTest {
	/**
	 * Creates the camel as if from a spawn item and puts it at y 71, standing on the flat ground
	 * whose top block is at 70. It is added to the level so that later server ticks run its AI.
	 */
	private static BrariToCamel spawn(ServerLevel level, double x, double z) {
		BrariToCamel camel = BrariToMod.SILK_ROAD_CAMEL.create(level, EntitySpawnReason.SPAWN_ITEM_USE);
		camel.setPos(x, 71, z);
		level.addFreshEntity(camel);
		return camel;
	}

	/**
	 * A count of 0 gives an empty hand. Such a player can only ride an untamed camel, as the
	 * stranger does in the speed test.
	 */
	private static ServerPlayer playerWithCacti(MinecraftServer server, int cacti) {
		ServerPlayer player = server.addPlayer(500, 500, 0);
		player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.CACTUS, cacti));
		return player;
	}

	/**
	 * Each step is one full server tick, so entity AI and the mod's end-of-tick work both run; a
	 * count of 0 does nothing.
	 */
	private static void tick(MinecraftServer server, int ticks) {
		for (int tick = 0; tick < ticks; tick++) {
			server.tickServer();
		}
	}

	@Test
	void aCactusTamesUpToFiveCamels() {
		MinecraftServer server = TestWorld.boot(1101, new TestWorld.Flat(1101));
		ServerPlayer player = playerWithCacti(server, 10);
		BrariToCamel camel = spawn(server.overworld(), 503.5, 500.5);

		// With 10 cacti, one use tames the camel and takes one cactus, leaving 9. It also saddles
		// the camel, makes it persistent, seats it and orders it to stay, and reports entity event
		// 7.
		assertEquals(InteractionResult.SUCCESS, camel.interact(player, InteractionHand.MAIN_HAND));
		assertTrue(camel.getOwnerReference().matches(player));
		assertSame(player, camel.getOwner());
		assertTrue(camel.getItemBySlot(EquipmentSlot.SADDLE).is(Items.SADDLE));
		assertTrue(camel.isPersistenceRequired() && camel.isCamelSitting() && camel.isOrderedToStay());
		assertEquals(9, player.getItemInHand(InteractionHand.MAIN_HAND).getCount());
		assertEquals(7, camel.getLastEntityEvent());

		// Four more tamings take the owner to five camels and the hand to 5 cacti. The sixth use
		// then fails without taking a cactus, leaves the camel unowned and sends the limit
		// message.
		for (int more = 0; more < 4; more++) {
			spawn(server.overworld(), 503.5, 500.5).interact(player, InteractionHand.MAIN_HAND);
		}
		BrariToCamel sixth = spawn(server.overworld(), 503.5, 500.5);
		assertEquals(InteractionResult.FAIL, sixth.interact(player, InteractionHand.MAIN_HAND));
		assertFalse(sixth.hasBrariToOwner());
		assertEquals(5, player.getItemInHand(InteractionHand.MAIN_HAND).getCount());
		assertEquals("You can only tame 5 Silk Road camels at once.", player.getSystemMessages().get(0).getString());
	}

	@Test
	void theOwnerSwitchesStayAndFollowAndRides() {
		MinecraftServer server = TestWorld.boot(1201, new TestWorld.Flat(1201));
		// One cactus is enough because only the first use tames; every later use here spends none.
		ServerPlayer player = playerWithCacti(server, 1);
		BrariToCamel camel = spawn(server.overworld(), 503.5, 500.5);
		camel.interact(player, InteractionHand.MAIN_HAND);

		// With shift held, a use from the owner toggles the stay order, off and then back on, and
		// mounts no one.
		player.setShiftKeyDown(true);
		assertEquals(InteractionResult.SUCCESS, camel.interact(player, InteractionHand.MAIN_HAND));
		assertFalse(camel.isOrderedToStay());
		camel.interact(player, InteractionHand.MAIN_HAND);
		assertTrue(camel.isOrderedToStay());
		assertFalse(player.isVehicle() || camel.isVehicle());

		player.setShiftKeyDown(false);
		// Without shift, the owner mounts. Mounting also clears the stay order, stands the camel
		// and finishes its pose transition in the same call.
		assertEquals(InteractionResult.SUCCESS, camel.interact(player, InteractionHand.MAIN_HAND));
		assertFalse(camel.isOrderedToStay() || camel.isCamelSitting() || camel.isInPoseTransition());
		assertSame(camel, player.getVehicle());
	}

	@Test
	void aFollowingCamelWalksToItsOwnerAndAStayingOneKeepsStill() {
		MinecraftServer server = TestWorld.boot(1301, new TestWorld.Flat(1301));
		ServerPlayer player = playerWithCacti(server, 2);
		BrariToCamel follower = spawn(server.overworld(), 510.5, 500.5);
		// The follower starts 10 blocks east of the owner. The shift use after taming turns its
		// stay order off, so it follows.
		follower.interact(player, InteractionHand.MAIN_HAND);
		player.setShiftKeyDown(true);
		follower.interact(player, InteractionHand.MAIN_HAND);
		tick(server, 400);
		double distance = Math.sqrt(follower.distanceToSqr(player));
		// After 400 ticks it must have stopped within 2.5 blocks of the owner but not within 2.0,
		// and be standing.
		assertTrue(distance <= 2.5 && distance > 2.0, "distance " + distance);
		assertFalse(follower.isCamelSitting());

		// A staying camel stands still while its owner walks off, and only sits after 1000 ticks.
		player.setShiftKeyDown(false);
		BrariToCamel stayer = spawn(server.overworld(), 520.5, 500.5);
		// Tamed without shift afterwards, this camel keeps the stay order that taming gives it.
		stayer.interact(player, InteractionHand.MAIN_HAND);
		player.setPos(540.5, 71, 500.5);
		for (int tick = 1; tick < 1000; tick++) {
			server.tickServer();
			// Only tick 1 may still show it seated from taming. From tick 2 to 999 it must stand.
			assertFalse(stayer.isCamelSitting() && tick > 1, "sitting at tick " + tick);
		}
		// The exact X of 520.5 shows it did not move at all while the owner was 20 blocks away.
		assertEquals(520.5, stayer.getX());
		tick(server, 3000);
		assertTrue(stayer.isCamelSitting());

		// Ridden, a following camel stands at once.
		follower.sitDown();
		// A plain use by the owner mounts the seated follower, and the camel stands in the same
		// call.
		follower.interact(player, InteractionHand.MAIN_HAND);
		assertFalse(follower.isCamelSitting());
		follower.sitDown();
		// Seated again while ridden, it must be standing with no pose transition after a single
		// tick.
		tick(server, 1);
		assertFalse(follower.isCamelSitting() || follower.isInPoseTransition());
	}

	@Test
	void anOwnedCamelIsFasterUnlessTheRiderSprints() {
		MinecraftServer server = TestWorld.boot(1401, new TestWorld.Flat(1401));
		ServerPlayer owner = playerWithCacti(server, 1);
		// This player holds nothing, so the use below mounts the untamed camel without taming it.
		ServerPlayer stranger = playerWithCacti(server, 0);
		BrariToCamel owned = spawn(server.overworld(), 500.5, 500.5);
		BrariToCamel untamed = spawn(server.overworld(), 510.5, 500.5);
		owned.interact(owner, InteractionHand.MAIN_HAND);
		// The first use tames and the second, without shift, mounts the owner.
		owned.interact(owner, InteractionHand.MAIN_HAND);
		untamed.interact(stranger, InteractionHand.MAIN_HAND);
		assertSame(untamed, stranger.getVehicle());
		// Forward input on both riders; both camels start at z 500.5 and move along z.
		owner.zza = 1;
		stranger.zza = 1;

		tick(server, 100);
		double ownedDistance = owned.getZ() - 500.5;
		double untamedDistance = untamed.getZ() - 500.5;
		// Over 100 ticks the owned camel covers 1.35 times the untamed one's distance; for
		// example, 13.5 blocks against 10.
		assertEquals(1.35, ownedDistance / untamedDistance, 1e-4);

		owner.setSprinting(true);
		stranger.setSprinting(true);
		tick(server, 100);
		// Once both riders sprint, the next 100 ticks must add equal distance to each, so the
		// owned camel's extra speed no longer shows.
		assertEquals(owned.getZ() - 500.5 - ownedDistance, untamed.getZ() - 500.5 - untamedDistance, 1e-4);
	}

	@Test
	void stayOrderAndStationaryTicksSurviveSaveAndLoad() {
		MinecraftServer server = TestWorld.boot(1501, new TestWorld.Flat(1501));
		ServerPlayer player = playerWithCacti(server, 1);
		BrariToCamel camel = spawn(server.overworld(), 503.5, 500.5);
		camel.interact(player, InteractionHand.MAIN_HAND);
		// The camel is seated and staying after taming, and 30 ticks in place give the saved count
		// of 30.
		tick(server, 30);
		ValueOutput saved = new ValueOutput();
		camel.saveWithoutId(saved);
		assertEquals(Boolean.TRUE, saved.values().get("BrariToOrderedToStay"));
		assertEquals(30, saved.values().get("BrariToStationaryTicks"));

		// Created with the LOAD reason and filled only from the saved map.
		BrariToCamel loaded = BrariToMod.SILK_ROAD_CAMEL.create(server.overworld(), EntitySpawnReason.LOAD);
		loaded.load(new ValueInput(saved.values()));
		ValueOutput again = new ValueOutput();
		loaded.saveWithoutId(again);
		// Saving the loaded camel gives back the same map, so each saved field survives a load and
		// the owner still matches.
		assertEquals(saved.values(), again.values());
		assertTrue(loaded.isOrderedToStay() && loaded.getOwnerReference().matches(player));

		BrariToCamel older = BrariToMod.SILK_ROAD_CAMEL.create(server.overworld(), EntitySpawnReason.LOAD);
		// A map holding only a BrariToOrderedToSit key, set to false, loads with the stay order
		// off.
		older.load(new ValueInput(Map.of("BrariToOrderedToSit", false)));
		assertFalse(older.isOrderedToStay());
	}
}
