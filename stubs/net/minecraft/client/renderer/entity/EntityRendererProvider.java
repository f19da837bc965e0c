// Stand-in of the host in stubs/, written from the mod's calls: not Minecraft, Fabric or Brigadier.
package net.minecraft.client.renderer.entity;

import net.minecraft.world.entity.Entity;

/** Makes the renderer of an entity type; there is no renderer to draw with here. */
@FunctionalInterface
public interface EntityRendererProvider<T extends Entity> {
	Object create(Context context);

	final class Context {
	}
}
