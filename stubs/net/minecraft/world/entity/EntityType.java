// Stand-in of the host in stubs/, written from the mod's calls: not Minecraft, Fabric or Brigadier.
package net.minecraft.world.entity;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

public final class EntityType<T extends Entity> {
	private final EntityFactory<T> factory;
	private final ResourceKey<EntityType<?>> key;

	private EntityType(Builder<T> builder, ResourceKey<EntityType<?>> key) {
		this.factory = builder.factory;
		this.key = key;
	}

	public T create(Level level, EntitySpawnReason reason) {
		return this.factory.create(this, level);
	}

	@Override
	public String toString() {
		return this.key.identifier().toString();
	}

	public interface EntityFactory<T extends Entity> {
		T create(EntityType<T> type, Level level);
	}

	/** Size and tracking range matter to collision and clients, which the stand-in has not, so only the factory is kept. */
	public static final class Builder<T extends Entity> {
		private final EntityFactory<T> factory;

		private Builder(EntityFactory<T> factory) {
			this.factory = factory;
		}

		public static <T extends Entity> Builder<T> of(EntityFactory<T> factory, MobCategory category) {
			return new Builder<>(factory);
		}

		public Builder<T> sized(float width, float height) {
			return this;
		}

		public Builder<T> clientTrackingRange(int range) {
			return this;
		}

		public EntityType<T> build(ResourceKey<EntityType<?>> key) {
			return new EntityType<>(this, key);
		}
	}
}
