/*
 * Registers the vanilla camel renderer for the Silk Road camel entity type on the client, so it is
 * drawn as an ordinary camel.
 */
package com.brarito;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry;
import net.minecraft.client.renderer.entity.CamelRenderer;

public final class BrariToClient implements ClientModInitializer {
	@Override
	public void onInitializeClient() {
		EntityRendererRegistry.register(BrariToMod.SILK_ROAD_CAMEL, CamelRenderer::new);
	}
}
