/*
 * Runs the mod's commands through the server as a player or the console would type them, and
 * compares the text of the last reply with what is expected. Two static calls on BrariToMod are
 * checked as well. The say helper uses the player's own command source, so each reply is read from
 * that player's system messages. The pending road chunk count changes while the world ticks, so
 * tests that compare it exactly call TestWorld.settle first.
 */
package com.brarito;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.levelgen.Heightmap;
import org.junit.jupiter.api.Test;

/** Jobs 7 to 10 and 16: the commands, typed as a player would, and the public calls. */
class CommandsTest {
	/**
	 * Captures x, y, z and the distance from a locate reply. The coordinates may be negative; the
	 * distance may not.
	 */
	private static final Pattern LOCATED = Pattern.compile("Nearest Silk Road: (-?\\d+), (-?\\d+), (-?\\d+) \\((\\d+) blocks away\\)");

	private static String say(MinecraftServer server, ServerPlayer player, String command) {
		return TestWorld.say(server, player.createCommandSourceStack(), command);
	}

	@Test
	void locateNamesARoadPointAtItsSurfaceHeight() {
		MinecraftServer server = TestWorld.boot(701, new TestWorld.Flat(701));
		ServerPlayer player = server.addPlayer(300, 300, 0);
		// From the island of the crossing at 0, 0 it names a column of the ring, not the unshifted line.
		for (int[] origin : new int[][] {{300, 300}, {0, 5}}) {
			player.setPos(origin[0] + 0.5, 71, origin[1] + 0.5);
			// The reply must fit the pattern as a whole, not only contain it.
			Matcher located = LOCATED.matcher(say(server, player, "/brarito locate"));
			assertTrue(located.matches());
			int x = Integer.parseInt(located.group(1));
			int z = Integer.parseInt(located.group(3));
			// The reported y is the heightmap value, the first free block above the surface. On
			// flat ground with its top block at 70 that gives 71, as the reply near x 1000 shows.
			assertEquals(server.overworld().getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z), Integer.parseInt(located.group(2)));
			// The distance is the rounded straight-line distance from the block origin, not from
			// the player's .5 position.
			assertEquals(Math.round(Math.hypot(x - origin[0], z - origin[1])), Long.parseLong(located.group(4)));
			// Standing on the named point must count as being on the road.
			player.setPos(x + 0.5, 71, z + 0.5);
			assertTrue(say(server, player, "/brarito status").startsWith("You are on the Silk Road."));
		}

		// Near the highway at x 1000 it names that one.
		player.setPos(960.5, 71, 300.5);
		// 997 lies 37 blocks east of the player's x of 960, with z unchanged at 300.
		assertEquals("Nearest Silk Road: 997, 71, 300 (37 blocks away)", say(server, player, "/brarito locate"));
		TestWorld.settle(server);
	}

	@Test
	void statusSaysOnTheRoadOrHowFarFromItsCentre() {
		MinecraftServer server = TestWorld.boot(801, new TestWorld.Flat(801));
		ServerPlayer player = server.addPlayer(0, 500, 0);
		// At x 0 the player stands on the highway. The pending count may be anything yet, so only
		// its digits are matched.
		assertTrue(say(server, player, "/brarito status").matches("You are on the Silk Road\\. Pending road chunks: \\d+"));
		player.setPos(40.5, 71, 500.5);
		assertTrue(say(server, player, "/brarito status").startsWith("You are 37 blocks from its center. Pending road chunks: "));
		TestWorld.settle(server);
		// After settling, the whole reply is fixed, with 0 pending.
		assertEquals("You are 37 blocks from its center. Pending road chunks: 0", say(server, player, "/brarito status"));
	}

	@Test
	void repairQueuesRoadChunksForAGamemasterWithinRange() {
		MinecraftServer server = TestWorld.boot(901, new TestWorld.Flat(901));
		// Permission level 2 lets this player run repair; the level-0 visitor below cannot.
		ServerPlayer gamemaster = server.addPlayer(0, 500, 2);
		TestWorld.settle(server);
		// Within 64 blocks of z 500 lie chunks 27 to 35 on each side of x 0.
		assertEquals("Queued 18 road chunks for repair within 64 blocks. Repairs process one chunk per tick.",
			say(server, gamemaster, "/brarito repair 64"));
		// The queued chunks count as pending until the next settle works them off.
		assertTrue(say(server, gamemaster, "/brarito status").endsWith("Pending road chunks: 18"));
		TestWorld.settle(server);

		// In another dimension, where no road is laid, none is queued.
		ServerLevel nether = new ServerLevel(server, ResourceKey.create(Registries.DIMENSION, Identifier.withDefaultNamespace("the_nether")),
			901, new TestWorld.Flat(901));
		assertEquals("Queued 0 road chunks for repair within 64 blocks. Repairs process one chunk per tick.", TestWorld.say(server,
			new CommandSourceStack(gamemaster, nether, gamemaster.position(), server, 2), "/brarito repair 64"));

		// The radius must lie between 1 and 2048. Values outside that range are refused by the
		// argument parser with its own message.
		assertEquals("Integer must not be less than 1, found 0", say(server, gamemaster, "/brarito repair 0"));
		assertEquals("Integer must not be more than 2048, found 3000", say(server, gamemaster, "/brarito repair 3000"));
		ServerPlayer visitor = server.addPlayer(0, 500, 0);
		// At level 0 the repair branch is hidden, so the dispatcher reports an unknown command,
		// while status still answers.
		assertTrue(say(server, visitor, "/brarito repair 64").startsWith("Unknown or incomplete command"));
		assertTrue(say(server, visitor, "/brarito status").endsWith("Pending road chunks: 0"));
	}

	@Test
	void camelsListsThePlayersTamedCamelsAndRefusesTheConsole() {
		MinecraftServer server = TestWorld.boot(1001, new TestWorld.Flat(1001));
		ServerLevel level = server.overworld();
		ServerPlayer player = server.addPlayer(500, 500, 0);
		ServerPlayer other = server.addPlayer(500, 500, 0);
		assertEquals("You have no tamed Silk Road camels.", say(server, player, "/camels"));

		other.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.CACTUS, 8));
		player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.CACTUS, 8));
		// The player tames two camels and the other player one, all at 504.5, 71, 500.5, each with
		// one cactus of eight.
		for (ServerPlayer owner : List.of(player, player, other)) {
			BrariToCamel camel = BrariToMod.SILK_ROAD_CAMEL.create(level, EntitySpawnReason.SPAWN_ITEM_USE);
			camel.setPos(504.5, 71, 500.5);
			level.addFreshEntity(camel);
			camel.interact(owner, InteractionHand.MAIN_HAND);
		}
		// Only messages that arrive after this index are compared, so earlier replies do not
		// count.
		int before = player.getSystemMessages().size();
		server.runCommand(player.createCommandSourceStack(), "/camels");
		// Only the player's own two camels are listed, at floored block coordinates, followed by
		// the count against the cap of 5.
		assertEquals(List.of("Camel at 504, 71, 500 in minecraft:overworld", "Camel at 504, 71, 500 in minecraft:overworld",
			"Tamed camels: 2/5"), player.getSystemMessages().subList(before, player.getSystemMessages().size()).stream()
			.map(Component::getString).toList());
		assertEquals(2, BrariToMod.countOwnedCamels(player));
		// The console source has no player, so /camels is refused. TestWorld.say reads that reply
		// from the console messages.
		assertEquals("A player is required to run this command here", TestWorld.say(server, server.createCommandSourceStack(), "camels"));
	}

	@Test
	void distanceToRoadMeasuresToTheUnshiftedGrid() {
		// distanceToRoad takes a seed but measures to the unshifted lines. x 1020 is 20 from the
		// line at x 1000, and x -1997 is 3 from x -2000, whatever the seed.
		assertEquals(20.0, BrariToMod.distanceToRoad(1020, 500, 7));
		assertEquals(3.0, BrariToMod.distanceToRoad(-1997, 4203, 12345));
	}
}
