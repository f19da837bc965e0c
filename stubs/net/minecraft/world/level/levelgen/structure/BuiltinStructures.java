// Stand-in of the host in stubs/, written from the mod's calls: not Minecraft, Fabric or Brigadier.
package net.minecraft.world.level.levelgen.structure;

import java.util.List;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

/**
 * Three default-namespace structure keys and a list of them; Minecraft's class declares many more
 * keys.
 */
public final class BuiltinStructures {
	public static final ResourceKey<Structure> VILLAGE_PLAINS = key("village_plains");
	public static final ResourceKey<Structure> VILLAGE_DESERT = key("village_desert");
	public static final ResourceKey<Structure> PILLAGER_OUTPOST = key("pillager_outpost");
	public static final List<ResourceKey<Structure>> ALL = List.of(VILLAGE_PLAINS, VILLAGE_DESERT, PILLAGER_OUTPOST);

	private BuiltinStructures() {
	}

	private static ResourceKey<Structure> key(String name) {
		return ResourceKey.create(Registries.STRUCTURE, Identifier.withDefaultNamespace(name));
	}
}
