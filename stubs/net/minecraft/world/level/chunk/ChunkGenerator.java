// Stand-in of the host in stubs/, written from the mod's calls: not Minecraft, Fabric or Brigadier.
package net.minecraft.world.level.chunk;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.structure.BoundingBox;

/**
 * A seeded world: the surface height of a column comes from smooth value noise around sea level
 * 63, giving oceans (water up to 62), plains, oak forests, deserts, snowy plains and mountains
 * (windswept hills from height 100). Stone lies under dirt under grass. Some plains and desert
 * chunks hold a village start about 40 blocks across. Height, biome, tree and village methods
 * can be overridden to lay out a plain world.
 */
public class ChunkGenerator {
	public static final int SEA_LEVEL = 63;
	private final long seed;

	public ChunkGenerator(long seed) {
		this.seed = seed;
	}

	/** The y of the top ground block of a column, under any water. */
	public int surfaceHeight(int x, int z) {
		double continent = this.fractalNoise(x, z, 700, 1);
		double hills = this.fractalNoise(x, z, 90, 2);
		double ridge = this.fractalNoise(x, z, 350, 3);
		if (continent < -0.3) {
			return Math.max(30, (int) Math.round(61 + (continent + 0.3) * 80 + hills * 3));
		}
		int height = (int) Math.round(64 + (continent + 0.3) * 18 + hills * 6);
		return ridge > 0.35 ? height + (int) Math.round((ridge - 0.35) * 260) : height;
	}

	public ResourceKey<Biome> biomeAt(int x, int z) {
		int height = this.surfaceHeight(x, z);
		if (height < SEA_LEVEL - 1) {
			return height < 40 ? Biomes.DEEP_OCEAN : Biomes.OCEAN;
		}
		if (height >= 100) {
			return Biomes.WINDSWEPT_HILLS;
		}
		double temperature = this.fractalNoise(x, z, 500, 4);
		if (temperature > 0.3) {
			return Biomes.DESERT;
		}
		if (temperature < -0.35) {
			return Biomes.SNOWY_PLAINS;
		}
		return this.fractalNoise(x, z, 240, 5) > 0.15 ? Biomes.FOREST : Biomes.PLAINS;
	}

	/** The biome of a 4x4x4 cell, from its centre column. */
	public ResourceKey<Biome> getNoiseBiome(int quartX, int quartY, int quartZ) {
		return this.biomeAt((quartX << 2) + 2, (quartZ << 2) + 2);
	}

	/** One forest column in 40 grows an oak. */
	public boolean treeAt(int x, int z) {
		return Math.floorMod(this.hash(x, z, 6), 40) == 0 && this.biomeAt(x, z) == Biomes.FOREST
			&& this.surfaceHeight(x, z) >= SEA_LEVEL;
	}

	/** One plains or desert chunk in 200 holds a village start, centred on the chunk. */
	public BoundingBox villageIn(int chunkX, int chunkZ) {
		int x = (chunkX << 4) + 8;
		int z = (chunkZ << 4) + 8;
		ResourceKey<Biome> biome = this.biomeAt(x, z);
		if (Math.floorMod(this.hash(chunkX, chunkZ, 7), 200) != 0 || biome != Biomes.PLAINS && biome != Biomes.DESERT) {
			return null;
		}
		int y = this.surfaceHeight(x, z);
		return new BoundingBox(x - 20, y - 6, z - 20, x + 19, y + 20, z + 19);
	}

	/** The generated height without reading blocks: one above the ground, or above the water over it. */
	public int getBaseHeight(int x, int z, Heightmap.Types type, Level level, RandomState randomState) {
		return Math.max(this.surfaceHeight(x, z), SEA_LEVEL - 1) + 1;
	}

	public void fillChunk(LevelChunk chunk) {
		int startX = chunk.getPos().getMinBlockX();
		int startZ = chunk.getPos().getMinBlockZ();
		for (int dx = 0; dx < 16; dx++) {
			for (int dz = 0; dz < 16; dz++) {
				int x = startX + dx;
				int z = startZ + dz;
				int height = this.surfaceHeight(x, z);
				ResourceKey<Biome> biome = this.biomeAt(x, z);
				boolean underwater = height < SEA_LEVEL - 1;
				BlockState top = underwater || biome == Biomes.DESERT ? Blocks.SAND.defaultBlockState()
					: height >= 120 ? Blocks.STONE.defaultBlockState() : Blocks.GRASS_BLOCK.defaultBlockState();
				BlockState filler = underwater ? Blocks.SAND.defaultBlockState()
					: biome == Biomes.DESERT ? Blocks.SANDSTONE.defaultBlockState() : Blocks.DIRT.defaultBlockState();
				for (int y = -64; y <= height; y++) {
					chunk.setBlockState(new BlockPos(x, y, z), y == height ? top
						: y >= height - 3 ? filler : Blocks.STONE.defaultBlockState());
				}
				for (int y = height + 1; y < SEA_LEVEL; y++) {
					chunk.setBlockState(new BlockPos(x, y, z), Blocks.WATER.defaultBlockState());
				}
				if (!underwater && biome == Biomes.SNOWY_PLAINS) {
					chunk.setBlockState(new BlockPos(x, height + 1, z), Blocks.SNOW.defaultBlockState());
				} else if (!underwater && biome == Biomes.PLAINS && Math.floorMod(this.hash(x, z, 8), 8) == 0) {
					chunk.setBlockState(new BlockPos(x, height + 1, z), Blocks.SHORT_GRASS.defaultBlockState());
				}
			}
		}
		// Oaks rooted up to 2 blocks outside the chunk reach into it with their leaves.
		for (int x = startX - 2; x < startX + 18; x++) {
			for (int z = startZ - 2; z < startZ + 18; z++) {
				if (this.treeAt(x, z)) {
					this.placeOak(chunk, x, this.surfaceHeight(x, z) + 1, z);
				}
			}
		}
	}

	/** A five-log trunk with leaves of radius 2 from its third log and radius 1 over its top. */
	private void placeOak(LevelChunk chunk, int x, int y, int z) {
		for (int dy = 3; dy <= 6; dy++) {
			int radius = dy <= 4 ? 2 : 1;
			for (int dx = -radius; dx <= radius; dx++) {
				for (int dz = -radius; dz <= radius; dz++) {
					BlockPos pos = new BlockPos(x + dx, y + dy - 1, z + dz);
					if (chunk.getPos().contains(pos) && chunk.getBlockState(pos).isAir()) {
						chunk.setBlockState(pos, Blocks.OAK_LEAVES.defaultBlockState());
					}
				}
			}
		}
		for (int dy = 0; dy < 5; dy++) {
			BlockPos pos = new BlockPos(x, y + dy, z);
			if (chunk.getPos().contains(pos)) {
				chunk.setBlockState(pos, Blocks.OAK_LOG.defaultBlockState());
			}
		}
	}

	/** Value noise in -1..1 over three octaves, the first at the given scale. */
	protected double fractalNoise(double x, double z, double scale, long salt) {
		return (this.valueNoise(x / scale, z / scale, salt) + 0.5 * this.valueNoise(x * 2 / scale, z * 2 / scale, salt + 17)
			+ 0.25 * this.valueNoise(x * 4 / scale, z * 4 / scale, salt + 31)) / 1.75;
	}

	private double valueNoise(double x, double z, long salt) {
		int x0 = (int) Math.floor(x);
		int z0 = (int) Math.floor(z);
		double tx = x - x0;
		double tz = z - z0;
		tx = tx * tx * (3 - 2 * tx);
		tz = tz * tz * (3 - 2 * tz);
		double a = this.lattice(x0, z0, salt) + (this.lattice(x0 + 1, z0, salt) - this.lattice(x0, z0, salt)) * tx;
		double b = this.lattice(x0, z0 + 1, salt) + (this.lattice(x0 + 1, z0 + 1, salt) - this.lattice(x0, z0 + 1, salt)) * tx;
		return a + (b - a) * tz;
	}

	private double lattice(int x, int z, long salt) {
		return (this.hash(x, z, salt) >>> 11) * 0x1.0p-52 - 1.0;
	}

	private long hash(int x, int z, long salt) {
		long value = this.seed ^ salt * 0x632be59bd9b4e019L ^ x * 0x9e3779b97f4a7c15L ^ z * 0xc2b2ae3d27d4eb4fL;
		value = (value ^ (value >>> 30)) * 0xbf58476d1ce4e5b9L;
		value = (value ^ (value >>> 27)) * 0x94d049bb133111ebL;
		return value ^ (value >>> 31);
	}
}
