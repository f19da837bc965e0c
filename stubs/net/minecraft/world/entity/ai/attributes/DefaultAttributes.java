// Stand-in of the host in stubs/, written from the mod's calls: not Minecraft, Fabric or Brigadier.
package net.minecraft.world.entity.ai.attributes;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntityTypes;

/** The default attributes of each living entity type: a type without them cannot be made. */
public final class DefaultAttributes {
	private static final Map<EntityType<?>, AttributeSupplier> SUPPLIERS = new ConcurrentHashMap<>(Map.of(
		EntityTypes.PLAYER, new AttributeSupplier.Builder().add("max_health", 20).add("movement_speed", 0.1).build(),
		EntityTypes.WANDERING_TRADER, new AttributeSupplier.Builder().add("max_health", 20).add("movement_speed", 0.5).build()));

	private DefaultAttributes() {
	}

	public static AttributeSupplier getSupplier(EntityType<?> type) {
		AttributeSupplier supplier = SUPPLIERS.get(type);
		if (supplier == null) {
			throw new IllegalStateException("Entity type " + type + " has no default attributes");
		}
		return supplier;
	}

	public static void put(EntityType<?> type, AttributeSupplier supplier) {
		SUPPLIERS.put(type, supplier);
	}
}
