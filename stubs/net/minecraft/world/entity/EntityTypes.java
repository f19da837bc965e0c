// Stand-in of the host in stubs/, written from the mod's calls: not Minecraft, Fabric or Brigadier.
package net.minecraft.world.entity;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.npc.wanderingtrader.WanderingTrader;
import net.minecraft.world.entity.player.Player;

public final class EntityTypes {
	public static final EntityType<WanderingTrader> WANDERING_TRADER = register("wandering_trader",
		EntityType.Builder.of(WanderingTrader::new, MobCategory.CREATURE));
	/**
	 * Creating a player throws in this stub, while the game builds this type with no factory, so
	 * its create gives null.
	 */
	public static final EntityType<Player> PLAYER = register("player", EntityType.Builder.<Player>of(
		(type, level) -> { throw new UnsupportedOperationException("Players join, they are not spawned"); }, MobCategory.MISC));

	private EntityTypes() {
	}

	private static <T extends Entity> EntityType<T> register(String name, EntityType.Builder<T> builder) {
		ResourceKey<EntityType<?>> key = ResourceKey.create(Registries.ENTITY_TYPE, Identifier.withDefaultNamespace(name));
		return Registry.register(BuiltInRegistries.ENTITY_TYPE, key, builder.build(key));
	}
}
