// Stand-in of the host in stubs/, written from the mod's calls: not Minecraft, Fabric or Brigadier.
package net.minecraft.world.level.chunk;

/** A cube of values, size on each side; for biomes 4, one per 4x4x4 cell of a section. */
public class PalettedContainer<T> implements PalettedContainerRO<T> {
	private final int size;
	private final Object[] values;

	public PalettedContainer(int size, T initial) {
		this.size = size;
		this.values = new Object[size * size * size];
		java.util.Arrays.fill(this.values, initial);
	}

	private int index(int x, int y, int z) {
		return (y * this.size + z) * this.size + x;
	}

	@Override
	@SuppressWarnings("unchecked")
	public T get(int x, int y, int z) {
		return (T) this.values[this.index(x, y, z)];
	}

	public void set(int x, int y, int z, T value) {
		this.values[this.index(x, y, z)] = value;
	}
}
