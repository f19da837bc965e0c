// Stand-in of the host in stubs/, written from the mod's calls: not Minecraft, Fabric or Brigadier.
package net.minecraft.server.level;

import java.util.HashMap;
import java.util.Map;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerChunkEvents;
import net.minecraft.core.Holder;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraft.world.level.chunk.PalettedContainer;
import net.minecraft.world.level.levelgen.RandomState;

/**
 * The loaded chunks of a level. getChunk loads a chunk saved earlier or generates a new one, and
 * fires CHUNK_LOAD once with newlyGenerated false or true; an unloaded chunk keeps its blocks.
 */
public class ServerChunkCache {
	public final ChunkMap chunkMap;
	private final ServerLevel level;
	private final ChunkGenerator generator;
	private final RandomState randomState;
	private final ThreadedLevelLightEngine lightEngine = new ThreadedLevelLightEngine();
	private final Map<ChunkPos, LevelChunk> loaded = new HashMap<>();
	private final Map<ChunkPos, LevelChunk> saved = new HashMap<>();

	public ServerChunkCache(ServerLevel level, ChunkGenerator generator) {
		this.level = level;
		this.generator = generator;
		this.randomState = new RandomState(level.getSeed());
		this.chunkMap = new ChunkMap(level);
	}

	public LevelChunk getChunkNow(int x, int z) {
		return this.loaded.get(new ChunkPos(x, z));
	}

	public LevelChunk getChunk(int x, int z) {
		ChunkPos pos = new ChunkPos(x, z);
		LevelChunk chunk = this.loaded.get(pos);
		if (chunk != null) {
			return chunk;
		}
		chunk = this.saved.remove(pos);
		boolean newlyGenerated = chunk == null;
		if (newlyGenerated) {
			chunk = this.generate(pos);
		}
		this.loaded.put(pos, chunk);
		ServerChunkEvents.CHUNK_LOAD.invoker().onChunkLoad(this.level, chunk, newlyGenerated);
		return chunk;
	}

	private LevelChunk generate(ChunkPos pos) {
		LevelChunkSection[] sections = new LevelChunkSection[(this.level.getMaxY() + 1 - this.level.getMinY()) >> 4];
		for (int index = 0; index < sections.length; index++) {
			PalettedContainer<Holder<Biome>> biomes = new PalettedContainer<>(4, null);
			for (int cellX = 0; cellX < 4; cellX++) {
				for (int cellY = 0; cellY < 4; cellY++) {
					for (int cellZ = 0; cellZ < 4; cellZ++) {
						biomes.set(cellX, cellY, cellZ, this.level.getUncachedNoiseBiome((pos.x() << 2) + cellX,
							(this.level.getMinY() >> 2) + index * 4 + cellY, (pos.z() << 2) + cellZ));
					}
				}
			}
			sections[index] = new LevelChunkSection(biomes);
		}
		LevelChunk chunk = new LevelChunk(pos, this.level.getMinY(), sections);
		// Generation here is one synchronous call with no chunk statuses, whereas the game builds
		// a chunk in stages across its neighbours.
		this.generator.fillChunk(chunk);
		chunk.getAllStarts().putAll(StructureManager.startsIn(this.level, pos.x(), pos.z()));
		return chunk;
	}

	/** Unloads a chunk, which keeps its blocks until it is loaded again. */
	public boolean unload(int x, int z) {
		// An unloaded chunk stays in memory in this stub, instead of being saved to disk as the
		// game does.
		LevelChunk chunk = this.loaded.remove(new ChunkPos(x, z));
		if (chunk != null) {
			this.saved.put(chunk.getPos(), chunk);
		}
		return chunk != null;
	}

	public ThreadedLevelLightEngine getLightEngine() {
		return this.lightEngine;
	}

	public ChunkGenerator getGenerator() {
		return this.generator;
	}

	public RandomState randomState() {
		return this.randomState;
	}
}
