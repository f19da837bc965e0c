// Stand-in of the host in stubs/, written from the mod's calls: not Minecraft, Fabric or Brigadier.
package net.minecraft.world.level.storage;

import java.util.Map;
import java.util.Optional;

/** Entity data read back from a map; a missing key or a value of another type gives the fallback. */
public class ValueInput {
	private final Map<String, Object> values;

	public ValueInput(Map<String, Object> values) {
		this.values = values;
	}

	private <T> T getOr(String key, Class<T> type, T fallback) {
		Object value = this.values.get(key);
		return type.isInstance(value) ? type.cast(value) : fallback;
	}

	public boolean getBooleanOr(String key, boolean fallback) {
		return this.getOr(key, Boolean.class, fallback);
	}

	public int getIntOr(String key, int fallback) {
		return this.getOr(key, Integer.class, fallback);
	}

	public double getDoubleOr(String key, double fallback) {
		return this.getOr(key, Double.class, fallback);
	}

	public Optional<String> getString(String key) {
		return Optional.ofNullable(this.getOr(key, String.class, null));
	}
}
