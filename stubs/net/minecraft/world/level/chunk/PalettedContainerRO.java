// Stand-in of the host in stubs/, written from the mod's calls: not Minecraft, Fabric or Brigadier.
package net.minecraft.world.level.chunk;

public interface PalettedContainerRO<T> {
	T get(int x, int y, int z);
}
