// Stand-in of the host in stubs/, written from the mod's calls: not Minecraft, Fabric or Brigadier.
package net.minecraft.client.renderer.entity;

/** The vanilla camel renderer; nothing is drawn here. */
public class CamelRenderer {
	public CamelRenderer(EntityRendererProvider.Context context) {
	}
}
