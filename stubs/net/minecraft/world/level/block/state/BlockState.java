// Stand-in of the host in stubs/, written from the mod's calls: not Minecraft, Fabric or Brigadier.
package net.minecraft.world.level.block.state;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;

/**
 * A block with its property values; two states are equal when block and values are.
 */
public final class BlockState {
	private final Block block;
	private final Map<EnumProperty<?>, Object> values;

	BlockState(Block block, Map<EnumProperty<?>, Object> values) {
		this.block = block;
		this.values = values;
	}

	public Block getBlock() {
		return this.block;
	}

	@SuppressWarnings("unchecked")
	public <T extends Enum<T>> T getValue(EnumProperty<T> property) {
		if (!this.values.containsKey(property)) {
			throw new IllegalArgumentException("Cannot get property " + property.getName() + " as it does not exist in " + this.block);
		}
		return (T) this.values.get(property);
	}

	public <T extends Enum<T>> BlockState setValue(EnumProperty<T> property, T value) {
		if (!this.values.containsKey(property)) {
			throw new IllegalArgumentException("Cannot set property " + property.getName() + " as it does not exist in " + this.block);
		}
		// Each call builds a new state, so states are compared by value here, while the game
		// builds every state once and setValue returns that shared instance.
		Map<EnumProperty<?>, Object> changed = new LinkedHashMap<>(this.values);
		changed.put(property, value);
		return new BlockState(this.block, changed);
	}

	public boolean is(Block block) {
		return this.block == block;
	}

	public boolean is(TagKey<Block> tag) {
		return tag.contains(this.block);
	}

	public boolean isAir() {
		return this.block.properties().air;
	}

	public FluidState getFluidState() {
		return new FluidState(this.block.properties().water ? Fluids.WATER : Fluids.EMPTY);
	}

	public boolean canBeReplaced() {
		return this.block.properties().replaceable;
	}

	/** Solid to walk on: what the motion-blocking heightmaps count. */
	public boolean blocksMotion() {
		return this.block.properties().collision;
	}

	public boolean isCollisionShapeFullBlock(Level level, BlockPos pos) {
		// Level, position and face are ignored, and both answers come from the fullCube flag,
		// while the game reads the block's collision shape.
		return this.block.properties().fullCube;
	}

	public boolean isFaceSturdy(Level level, BlockPos pos, Direction face) {
		return this.block.properties().fullCube;
	}

	@Override
	public boolean equals(Object other) {
		return other instanceof BlockState state && state.block == this.block && state.values.equals(this.values);
	}

	@Override
	public int hashCode() {
		return Objects.hash(this.block, this.values);
	}

	@Override
	public String toString() {
		return this.block + (this.values.isEmpty() ? "" : this.values.toString());
	}
}
