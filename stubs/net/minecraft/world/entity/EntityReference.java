// Stand-in of the host in stubs/, written from the mod's calls: not Minecraft, Fabric or Brigadier.
package net.minecraft.world.entity;

import java.util.UUID;

/** A reference to an entity by its UUID. */
public record EntityReference<T extends Entity>(UUID uuid) {
	public boolean matches(Entity entity) {
		return entity != null && this.uuid.equals(entity.getUUID());
	}
}
