// Stand-in of the host in stubs/, written from the mod's calls: not Minecraft, Fabric or Brigadier.
package net.minecraft.world.level.storage;

import java.util.LinkedHashMap;
import java.util.Map;

/** Saved entity data, kept in a map. */
public class ValueOutput {
	private final Map<String, Object> values = new LinkedHashMap<>();

	public void putBoolean(String key, boolean value) {
		this.values.put(key, value);
	}

	public void putInt(String key, int value) {
		this.values.put(key, value);
	}

	public void putDouble(String key, double value) {
		this.values.put(key, value);
	}

	public void putString(String key, String value) {
		this.values.put(key, value);
	}

	public Map<String, Object> values() {
		return this.values;
	}
}
