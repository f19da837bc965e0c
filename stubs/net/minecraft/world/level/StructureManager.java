// Stand-in of the host in stubs/, written from the mod's calls: not Minecraft, Fabric or Brigadier.
package net.minecraft.world.level;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.BuiltinStructures;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;

/** Finds the structure starts whose box holds a position, from the generator's starts within 3 chunks. */
public class StructureManager {
	private final ServerLevel level;

	public StructureManager(ServerLevel level) {
		this.level = level;
	}

	public Map<Structure, StructureStart> getAllStructuresAt(BlockPos pos) {
		Map<Structure, StructureStart> found = new HashMap<>();
		for (int chunkX = (pos.getX() >> 4) - 3; chunkX <= (pos.getX() >> 4) + 3; chunkX++) {
			for (int chunkZ = (pos.getZ() >> 4) - 3; chunkZ <= (pos.getZ() >> 4) + 3; chunkZ++) {
				found.putAll(startsIn(this.level, chunkX, chunkZ));
			}
		}
		found.values().removeIf(start -> !start.getBoundingBox().isInside(pos));
		return found;
	}

	/** The structure starts the generator puts in a chunk: a village, plains or desert by its biome. */
	public static Map<Structure, StructureStart> startsIn(ServerLevel level, int chunkX, int chunkZ) {
		ChunkGenerator generator = level.getChunkSource().getGenerator();
		BoundingBox village = generator.villageIn(chunkX, chunkZ);
		if (village == null) {
			return Map.of();
		}
		boolean desert = generator.biomeAt((chunkX << 4) + 8, (chunkZ << 4) + 8) == Biomes.DESERT;
		Structure structure = level.registryAccess().lookupOrThrow(Registries.STRUCTURE)
			.get(desert ? BuiltinStructures.VILLAGE_DESERT : BuiltinStructures.VILLAGE_PLAINS).orElseThrow().value();
		return Map.of(structure, new StructureStart(structure, village));
	}
}
