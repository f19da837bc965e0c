// Stand-in of the host in stubs/, written from the mod's calls: not Minecraft, Fabric or Brigadier.
package net.minecraft.world.level;

import java.util.UUID;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;

public abstract class Level {
	public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(Registries.DIMENSION, Identifier.withDefaultNamespace("overworld"));

	public boolean isClientSide() {
		return false;
	}

	public abstract long getGameTime();

	public abstract RandomSource random();

	public abstract Entity getEntity(UUID uuid);

	/** Sent to the clients, which hand it to the entity; here it goes to the entity at once. */
	public void broadcastEntityEvent(Entity entity, byte event) {
		entity.handleEntityEvent(event);
	}
}
