// Stand-in of the host in stubs/, written from the mod's calls: not Minecraft, Fabric or Brigadier.
package net.minecraft.resources;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.Registry;

/**
 * Interned: the same registry and name give the same object, so keys compare with ==.
 */
public final class ResourceKey<T> {
	private static final Map<String, ResourceKey<?>> KEYS = new ConcurrentHashMap<>();
	private final Identifier registry;
	private final Identifier identifier;

	private ResourceKey(Identifier registry, Identifier identifier) {
		this.registry = registry;
		this.identifier = identifier;
	}

	@SuppressWarnings("unchecked")
	public static <T> ResourceKey<T> create(ResourceKey<? extends Registry<T>> registry, Identifier identifier) {
		return (ResourceKey<T>) KEYS.computeIfAbsent(registry.identifier + "/" + identifier,
			ignored -> new ResourceKey<>(registry.identifier, identifier));
	}

	@SuppressWarnings("unchecked")
	public static <T> ResourceKey<Registry<T>> createRegistryKey(Identifier identifier) {
		return (ResourceKey<Registry<T>>) KEYS.computeIfAbsent("root/" + identifier,
			ignored -> new ResourceKey<>(Identifier.withDefaultNamespace("root"), identifier));
	}

	public Identifier identifier() {
		return this.identifier;
	}

	public Identifier registry() {
		return this.registry;
	}

	@Override
	public String toString() {
		return "ResourceKey[" + this.registry + " / " + this.identifier + "]";
	}
}
