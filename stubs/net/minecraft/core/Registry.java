// Stand-in of the host in stubs/, written from the mod's calls: not Minecraft, Fabric or Brigadier.
package net.minecraft.core;

import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public class Registry<T> {
	private final ResourceKey<? extends Registry<T>> key;
	private final Map<ResourceKey<T>, Holder.Reference<T>> byKey = new LinkedHashMap<>();
	private final Map<T, Holder.Reference<T>> byValue = new IdentityHashMap<>();

	public Registry(ResourceKey<? extends Registry<T>> key) {
		this.key = key;
	}

	/**
	 * Accepts registrations at any time, unlike Minecraft's built-in registries, which freeze
	 * after bootstrap and then throw on register.
	 */
	public static <V, T extends V> T register(Registry<V> registry, ResourceKey<V> key, T value) {
		if (registry.byKey.containsKey(key)) {
			throw new IllegalStateException("Duplicate registration of " + key);
		}
		Holder.Reference<V> reference = new Holder.Reference<>(key, value);
		registry.byKey.put(key, reference);
		registry.byValue.put(value, reference);
		return value;
	}

	public ResourceKey<? extends Registry<T>> key() {
		return this.key;
	}

	public Optional<Holder.Reference<T>> get(ResourceKey<T> key) {
		return Optional.ofNullable(this.byKey.get(key));
	}

	public Optional<T> getOptional(Identifier identifier) {
		return this.get(ResourceKey.create(this.key, identifier)).map(Holder::value);
	}

	public Holder<T> wrapAsHolder(T value) {
		Holder.Reference<T> reference = this.byValue.get(value);
		return reference != null ? reference : new Holder.Direct<>(value);
	}
}
