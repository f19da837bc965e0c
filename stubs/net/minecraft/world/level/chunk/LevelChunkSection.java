// Stand-in of the host in stubs/, written from the mod's calls: not Minecraft, Fabric or Brigadier.
package net.minecraft.world.level.chunk;

import java.util.Arrays;

import net.minecraft.core.Holder;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/** 16x16x16 block states, kept only once a block is set, and 4x4x4 biomes. */
public class LevelChunkSection {
	private final PalettedContainer<Holder<Biome>> biomes;
	private BlockState[] states;

	public LevelChunkSection(PalettedContainer<Holder<Biome>> biomes) {
		this.biomes = biomes;
	}

	public BlockState getBlockState(int x, int y, int z) {
		return this.states == null ? Blocks.AIR.defaultBlockState() : this.states[(y << 8) | (z << 4) | x];
	}

	public BlockState setBlockState(int x, int y, int z, BlockState state) {
		if (this.states == null) {
			this.states = new BlockState[4096];
			Arrays.fill(this.states, Blocks.AIR.defaultBlockState());
		}
		BlockState old = this.states[(y << 8) | (z << 4) | x];
		this.states[(y << 8) | (z << 4) | x] = state;
		return old;
	}

	public boolean hasOnlyAir() {
		return this.states == null;
	}

	public PalettedContainerRO<Holder<Biome>> getBiomes() {
		return this.biomes;
	}
}
