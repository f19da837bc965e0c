// Stand-in of the host in stubs/, written from the mod's calls: not Minecraft, Fabric or Brigadier.
package net.minecraft.core;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Stream;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.levelgen.structure.BuiltinStructures;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.storage.loot.LootTable;

/**
 * The server's data registries: the built-in biomes and structures, and the biomes and loot
 * tables that data/<namespace>/worldgen/biome and data/<namespace>/loot_table on the classpath add.
 */
public final class RegistryAccess {
	private final Map<ResourceKey<?>, Registry<?>> registries = new HashMap<>();

	@SuppressWarnings("unchecked")
	public <T> Registry<T> lookupOrThrow(ResourceKey<? extends Registry<? extends T>> key) {
		Registry<T> registry = (Registry<T>) this.registries.get(key);
		if (registry == null) {
			throw new IllegalStateException("Missing registry: " + key);
		}
		return registry;
	}

	/**
	 * Builds its registries from fixed lists and classpath files on each call, where the game
	 * loads them from data packs.
	 */
	public static RegistryAccess load() {
		RegistryAccess access = new RegistryAccess();
		Registry<Biome> biomes = access.add(new Registry<>(Registries.BIOME));
		for (ResourceKey<Biome> key : Biomes.ALL) {
			Registry.register(biomes, key, new Biome(null));
		}
		loadData(biomes, Biome::new);
		Registry<Structure> structures = access.add(new Registry<>(Registries.STRUCTURE));
		for (ResourceKey<Structure> key : BuiltinStructures.ALL) {
			Registry.register(structures, key, new Structure());
		}
		loadData(access.add(new Registry<>(Registries.LOOT_TABLE)), LootTable::new);
		return access;
	}

	private <T> Registry<T> add(Registry<T> registry) {
		this.registries.put(registry.key(), registry);
		return registry;
	}

	/** Registers each data/<namespace>/<registry path>/<name>.json in the classpath's folders as namespace:name. */
	private static <T> void loadData(Registry<T> registry, Function<String, T> reader) {
		String folder = registry.key().identifier().getPath();
		try {
			List<URL> roots = Collections.list(RegistryAccess.class.getClassLoader().getResources("data"));
			for (URL root : roots) {
				// Only data folders on disk are read, so data inside jars is skipped, whereas the
				// game also reads the data in mod jars.
				if (!"file".equals(root.getProtocol())) {
					continue;
				}
				Path data = Path.of(root.toURI());
				try (Stream<Path> files = Files.walk(data)) {
					for (Path file : files.filter(path -> path.toString().endsWith(".json")).toList()) {
						Path relative = data.relativize(file);
						String path = relative.subpath(1, relative.getNameCount()).toString().replace('\\', '/');
						if (path.startsWith(folder + "/")) {
							Identifier id = Identifier.fromNamespaceAndPath(relative.getName(0).toString(),
								path.substring(folder.length() + 1, path.length() - ".json".length()));
							// The reader gets the file's raw text, where the game decodes the JSON
							// through the registry's codec; the same id in two roots throws here,
							// while the game lets a later pack replace it.
							Registry.register(registry, ResourceKey.create(registry.key(), id), reader.apply(Files.readString(file)));
						}
					}
				}
			}
		} catch (IOException exception) {
			throw new UncheckedIOException(exception);
		} catch (URISyntaxException exception) {
			throw new IllegalStateException(exception);
		}
	}
}
