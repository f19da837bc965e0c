/*
 * Boots one server and checks that the mod registered everything it adds, by registry key and in
 * the event lists. This covers the road block and its style property, the items, the camel type
 * and its speed attribute, and the listener counts. It also covers the camel renderer and the
 * biome and loot table found in the server's registries.
 */
package com.brarito;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerChunkEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.client.renderer.entity.CamelRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import org.junit.jupiter.api.Test;

/** Job 1: the mod loads as the launcher loads it. */
class LoadTest {
	/**
	 * Every id checked here lives in the silk_road namespace, so the tests give a path alone.
	 */
	private static Identifier id(String path) {
		return Identifier.fromNamespaceAndPath("silk_road", path);
	}

	@Test
	void bootRegistersBlockItemsCamelCallbacksAndRenderer() {
		MinecraftServer server = TestWorld.boot(101, new TestWorld.Flat(101));

		assertSame(BrariToMod.ROAD_BLOCK, BuiltInRegistries.BLOCK.getOptional(id("road")).orElseThrow());
		// STYLE must be the road block's only state property, so the road's states differ by style
		// alone.
		assertEquals(List.of(BrariToMod.StyledRoadBlock.STYLE), BrariToMod.ROAD_BLOCK.getStateDefinition().getProperties());
		assertEquals(17, BrariToMod.StyledRoadBlock.STYLE.getPossibleValues().size());
		for (String item : List.of("silk_bundle", "travellers_charm", "spiced_tea", "road_token")) {
			assertTrue(BuiltInRegistries.ITEM.getOptional(id(item)).isPresent(), item);
		}
		assertSame(BrariToMod.SILK_ROAD_CAMEL, BuiltInRegistries.ENTITY_TYPE.getOptional(id("silk_road_camel")).orElseThrow());
		// The camel type's default movement_speed attribute must be 0.09.
		assertEquals(0.09, DefaultAttributes.getSupplier(BrariToMod.SILK_ROAD_CAMEL).getValue("movement_speed"));

		// Exactly one chunk-load listener, one end-of-tick listener and two command callbacks.
		// Registering twice would raise these counts and fail the test.
		assertEquals(1, ServerChunkEvents.CHUNK_LOAD.listeners().size());
		assertEquals(1, ServerTickEvents.END_SERVER_TICK.listeners().size());
		assertEquals(2, CommandRegistrationCallback.EVENT.listeners().size());
		// A renderer built from a fresh context must be the host's CamelRenderer.
		assertInstanceOf(CamelRenderer.class,
			EntityRendererRegistry.get(BrariToMod.SILK_ROAD_CAMEL).create(new EntityRendererProvider.Context()));

		// The road biome and the camp's loot table ship with the mod and are found by key.
		assertTrue(server.registryAccess().lookupOrThrow(Registries.BIOME)
			.get(ResourceKey.create(Registries.BIOME, id("silk_road"))).isPresent());
		assertTrue(server.registryAccess().lookupOrThrow(Registries.LOOT_TABLE)
			.get(ResourceKey.create(Registries.LOOT_TABLE, id("chests/camel_companion"))).isPresent());
	}
}
