// Stand-in of the host in stubs/, written from the mod's calls: not Minecraft, Fabric or Brigadier.
package net.minecraft.tags;

import java.util.Set;

import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

/**
 * A tag with its members fixed where it is made: blocks for block tags, keys for the others.
 */
public record TagKey<T>(ResourceKey<? extends Registry<T>> registry, Identifier location, Set<Object> members) {
	public static <T> TagKey<T> of(ResourceKey<? extends Registry<T>> registry, String name, Object... members) {
		return new TagKey<>(registry, Identifier.withDefaultNamespace(name), Set.of(members));
	}

	public boolean contains(Object member) {
		return this.members.contains(member);
	}
}
