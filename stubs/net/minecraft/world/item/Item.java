// Stand-in of the host in stubs/, written from the mod's calls: not Minecraft, Fabric or Brigadier.
package net.minecraft.world.item;

import net.minecraft.resources.ResourceKey;

public class Item {
	private final Properties properties;

	public Item(Properties properties) {
		if (properties.id == null) {
			throw new NullPointerException("Item id not set");
		}
		this.properties = properties;
	}

	@Override
	public String toString() {
		return this.properties.id.identifier().toString();
	}

	public static class Properties {
		private int maxStackSize = 64;
		private ResourceKey<Item> id;

		public Properties stacksTo(int maxStackSize) {
			this.maxStackSize = maxStackSize;
			return this;
		}

		public Properties setId(ResourceKey<Item> id) {
			this.id = id;
			return this;
		}
	}
}
