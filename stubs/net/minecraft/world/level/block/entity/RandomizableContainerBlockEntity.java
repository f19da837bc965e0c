// Stand-in of the host in stubs/, written from the mod's calls: not Minecraft, Fabric or Brigadier.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.loot.LootTable;

/**
 * A container whose loot comes lazily from its table and seed.
 */
public class RandomizableContainerBlockEntity extends BlockEntity {
	private ResourceKey<LootTable> lootTable;
	private long lootTableSeed;

	public RandomizableContainerBlockEntity(BlockPos pos, BlockState state) {
		super(pos, state);
	}

	public void setLootTable(ResourceKey<LootTable> lootTable) {
		this.lootTable = lootTable;
	}

	public ResourceKey<LootTable> getLootTable() {
		return this.lootTable;
	}

	public void setLootTableSeed(long seed) {
		this.lootTableSeed = seed;
	}

	public long getLootTableSeed() {
		return this.lootTableSeed;
	}
}
