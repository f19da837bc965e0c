// Stand-in of the host in stubs/, written from the mod's calls: not Minecraft, Fabric or Brigadier.
package net.minecraft.util;

import java.util.Random;

public final class RandomSource {
	private final Random random;

	private RandomSource(long seed) {
		this.random = new Random(seed);
	}

	public static RandomSource create(long seed) {
		return new RandomSource(seed);
	}

	public int nextInt(int bound) {
		return this.random.nextInt(bound);
	}

	public long nextLong() {
		return this.random.nextLong();
	}
}
