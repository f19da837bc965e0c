// Stand-in of the host in stubs/, written from the mod's calls: not Minecraft, Fabric or Brigadier.
package net.minecraft.world.entity.ai.attributes;

import java.util.HashMap;
import java.util.Map;

/** Base attribute values by name, such as "movement_speed". */
public final class AttributeSupplier {
	private final Map<String, Double> values;

	private AttributeSupplier(Map<String, Double> values) {
		this.values = Map.copyOf(values);
	}

	public double getValue(String attribute) {
		Double value = this.values.get(attribute);
		if (value == null) {
			throw new IllegalArgumentException("Can't find attribute " + attribute);
		}
		return value;
	}

	public static final class Builder {
		private final Map<String, Double> values = new HashMap<>();

		public Builder add(String attribute, double value) {
			this.values.put(attribute, value);
			return this;
		}

		public AttributeSupplier build() {
			return new AttributeSupplier(this.values);
		}
	}
}
