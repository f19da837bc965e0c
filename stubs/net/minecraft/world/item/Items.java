// Stand-in of the host in stubs/, written from the mod's calls: not Minecraft, Fabric or Brigadier.
package net.minecraft.world.item;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

/**
 * Only these five items exist in this stub, while the game registers every item in this class.
 */
public final class Items {
	public static final Item CACTUS = register("cactus", 64);
	public static final Item SADDLE = register("saddle", 1);
	public static final Item EMERALD = register("emerald", 64);
	public static final Item ENDER_PEARL = register("ender_pearl", 16);
	public static final Item GOLD_INGOT = register("gold_ingot", 64);

	private Items() {
	}

	private static Item register(String name, int maxStackSize) {
		ResourceKey<Item> key = ResourceKey.create(Registries.ITEM, Identifier.withDefaultNamespace(name));
		return Registry.register(BuiltInRegistries.ITEM, key, new Item(new Item.Properties().stacksTo(maxStackSize).setId(key)));
	}
}
