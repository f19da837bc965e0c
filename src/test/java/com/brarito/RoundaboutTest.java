/*
 * Builds the crossing of highways at 0, 0 on a flat world, with a level-2 player standing there.
 * It checks the central lantern post, the ring road, the camp chest with its loot table and seed,
 * and the single seated baby camel. It then clears the chest's loot table, runs a repair and
 * settles again. This shows that a rebuild restocks no chest and adds no camel, and that the post
 * keeps its height.
 */
package com.brarito;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.RandomizableContainerBlockEntity;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.Test;

/** Job 3: a crossing gets its island, then its camp, chest and one baby camel. */
class RoundaboutTest {
	@Test
	void crossingGetsIslandCampChestAndOneSittingBabyCamel() {
		MinecraftServer server = TestWorld.boot(301, new TestWorld.Flat(301));
		ServerPlayer player = server.addPlayer(0, 0, 2);
		TestWorld.settle(server);
		ServerLevel level = server.overworld();

		// The post is two cobblestone walls topped by a lantern, standing on the grass at 70.
		assertTrue(level.getBlockState(new BlockPos(0, 71, 0)).is(Blocks.COBBLESTONE_WALL));
		assertTrue(level.getBlockState(new BlockPos(0, 72, 0)).is(Blocks.COBBLESTONE_WALL));
		assertTrue(level.getBlockState(new BlockPos(0, 73, 0)).is(Blocks.LANTERN));
		assertTrue(level.getBlockState(new BlockPos(0, 70, 0)).is(Blocks.GRASS_BLOCK));
		// The ring road runs 24 blocks from the centre.
		assertTrue(TestWorld.topState(level, 24, 0).is(BrariToMod.ROAD_BLOCK));
		assertTrue(TestWorld.topState(level, 0, -24).is(BrariToMod.ROAD_BLOCK));

		RandomizableContainerBlockEntity chest = null;
		// Scans an 81 by 81 square at y 71 and stops at the first container block entity found.
		for (int x = -40; x <= 40 && chest == null; x++) {
			for (int z = -40; z <= 40 && chest == null; z++) {
				if (level.getBlockEntity(new BlockPos(x, 71, z)) instanceof RandomizableContainerBlockEntity found) {
					chest = found;
				}
			}
		}
		assertTrue(chest != null);
		assertEquals(ResourceKey.create(Registries.LOOT_TABLE, Identifier.fromNamespaceAndPath("silk_road", "chests/camel_companion")),
			chest.getLootTable());
		// A seed of 0 would mean none was set, so the chest must carry a real one.
		assertNotEquals(0L, chest.getLootTableSeed());
		// The block under the chest is camp ground, either podzol or coarse dirt.
		assertTrue(level.getBlockState(chest.getBlockPos().below()).is(Blocks.PODZOL)
			|| level.getBlockState(chest.getBlockPos().below()).is(Blocks.COARSE_DIRT));

		// Camels are counted within 64 blocks of the player's block, which covers the whole camp.
		List<BrariToCamel> camels = level.getEntitiesOfClass(BrariToCamel.class, new AABB(BlockPos.containing(player.position())).inflate(64, 64, 64));
		assertEquals(1, camels.size());
		assertTrue(camels.get(0).isBaby() && camels.get(0).isCamelSitting() && camels.get(0).isPersistenceRequired());

		// A player opening the chest takes its loot. A second run at the same crossing rebuilds the
		// camp but stocks no chest again and adds no second camel.
		chest.setLootTable(null);
		TestWorld.say(server, player.createCommandSourceStack(), "brarito repair 64");
		TestWorld.settle(server);
		for (int x = -40; x <= 40; x++) {
			for (int z = -40; z <= 40; z++) {
				// No container in the square may have a loot table after the rebuild.
				assertFalse(level.getBlockEntity(new BlockPos(x, 71, z)) instanceof RandomizableContainerBlockEntity again
					&& again.getLootTable() != null, x + ", " + z);
			}
		}
		assertEquals(1, level.getEntitiesOfClass(BrariToCamel.class, new AABB(BlockPos.containing(player.position())).inflate(64, 64, 64)).size());
		assertTrue(level.getBlockState(new BlockPos(0, 73, 0)).is(Blocks.LANTERN));
		// Air at y 74 shows the rebuilt post kept its height and no second lantern was stacked on
		// top.
		assertTrue(level.getBlockState(new BlockPos(0, 74, 0)).isAir());
	}
}
