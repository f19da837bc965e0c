// Stand-in of the host in stubs/, written from the mod's calls: not Minecraft, Fabric or Brigadier.
package net.minecraft.world.level.chunk;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;

/**
 * A 16x16 column of sections from minY up. A position is read within the chunk by its x and z
 * & 15, so a position outside it reads the chunk's own opposite edge.
 */
public class LevelChunk {
	private final ChunkPos pos;
	private final int minY;
	private final LevelChunkSection[] sections;
	private final Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();
	private final Map<Structure, StructureStart> starts = new HashMap<>();

	public LevelChunk(ChunkPos pos, int minY, LevelChunkSection[] sections) {
		this.pos = pos;
		this.minY = minY;
		this.sections = sections;
	}

	public ChunkPos getPos() {
		return this.pos;
	}

	public int getSectionIndex(int y) {
		return (y >> 4) - (this.minY >> 4);
	}

	public LevelChunkSection[] getSections() {
		return this.sections;
	}

	public BlockState getBlockState(BlockPos pos) {
		int index = this.getSectionIndex(pos.getY());
		if (index < 0 || index >= this.sections.length) {
			return Blocks.AIR.defaultBlockState();
		}
		return this.sections[index].getBlockState(pos.getX() & 15, pos.getY() & 15, pos.getZ() & 15);
	}

	/** Returns the old state, or null when nothing changed; a block entity follows its block. */
	public BlockState setBlockState(BlockPos pos, BlockState state) {
		int index = this.getSectionIndex(pos.getY());
		if (index < 0 || index >= this.sections.length) {
			return null;
		}
		BlockPos local = new BlockPos(pos.getX() & 15, pos.getY(), pos.getZ() & 15);
		BlockState old = this.sections[index].setBlockState(local.getX(), pos.getY() & 15, local.getZ(), state);
		if (old.equals(state)) {
			return null;
		}
		BlockPos world = new BlockPos(this.pos.getBlockX(local.getX()), pos.getY(), this.pos.getBlockZ(local.getZ()));
		this.blockEntities.remove(world);
		BlockEntity blockEntity = state.getBlock().newBlockEntity(world, state);
		if (blockEntity != null) {
			this.blockEntities.put(world, blockEntity);
		}
		return old;
	}

	public BlockEntity getBlockEntity(BlockPos pos) {
		return this.blockEntities.get(pos);
	}

	public int getHeight(Heightmap.Types type, int x, int z) {
		for (int index = this.sections.length - 1; index >= 0; index--) {
			if (this.sections[index].hasOnlyAir()) {
				continue;
			}
			for (int y = 15; y >= 0; y--) {
				if (type.counts(this.sections[index].getBlockState(x & 15, y, z & 15))) {
					return this.minY + index * 16 + y + 1;
				}
			}
		}
		return this.minY;
	}

	public Map<Structure, StructureStart> getAllStarts() {
		return this.starts;
	}

	/** Marks the chunk for saving; unloaded chunks stay in memory here, so nothing is written. */
	public void markUnsaved() {
	}
}
