// Stand-in of the host in stubs/, written from the mod's calls: not Minecraft, Fabric or Brigadier.
package net.fabricmc.loader.api;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/** Knows the ids of the mods the launcher loaded. */
public final class FabricLoader {
	private static final FabricLoader INSTANCE = new FabricLoader();
	private final Set<String> modIds = ConcurrentHashMap.newKeySet();

	private FabricLoader() {
	}

	public static FabricLoader getInstance() {
		return INSTANCE;
	}

	public boolean isModLoaded(String id) {
		return this.modIds.contains(id);
	}

	public void addMod(String id) {
		this.modIds.add(id);
	}
}
