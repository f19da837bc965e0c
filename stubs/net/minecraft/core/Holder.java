// Stand-in of the host in stubs/, written from the mod's calls: not Minecraft, Fabric or Brigadier.
package net.minecraft.core;

import java.util.Optional;

import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;

public interface Holder<T> {
	T value();

	boolean is(TagKey<T> tag);

	Optional<ResourceKey<T>> unwrapKey();

	record Reference<T>(ResourceKey<T> key, T value) implements Holder<T> {
		@Override
		public boolean is(TagKey<T> tag) {
			return tag.contains(this.key);
		}

		@Override
		public Optional<ResourceKey<T>> unwrapKey() {
			return Optional.of(this.key);
		}
	}

	/** A value that no registry holds: no key and no tags. */
	record Direct<T>(T value) implements Holder<T> {
		@Override
		public boolean is(TagKey<T> tag) {
			return false;
		}

		@Override
		public Optional<ResourceKey<T>> unwrapKey() {
			return Optional.empty();
		}
	}
}
