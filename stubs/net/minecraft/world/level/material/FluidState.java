// Stand-in of the host in stubs/, written from the mod's calls: not Minecraft, Fabric or Brigadier.
package net.minecraft.world.level.material;

public record FluidState(Fluid fluid) {
	public boolean isEmpty() {
		return this.fluid == Fluids.EMPTY;
	}

	public boolean is(Fluid fluid) {
		return this.fluid == fluid;
	}
}
