// Stand-in of the host in stubs/, written from the mod's calls: not Minecraft, Fabric or Brigadier.
package net.minecraft.world.level.material;

public final class Fluids {
	public static final Fluid EMPTY = new Fluid("empty");
	public static final Fluid WATER = new Fluid("water");

	private Fluids() {
	}
}
