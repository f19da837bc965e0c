// Stand-in of the host in stubs/, written from the mod's calls: not Minecraft, Fabric or Brigadier.
package net.minecraft.world.level.block.state;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.properties.EnumProperty;

public final class StateDefinition<O, S> {
	private final Block owner;
	private final List<EnumProperty<?>> properties;

	private StateDefinition(Block owner, List<EnumProperty<?>> properties) {
		this.owner = owner;
		this.properties = List.copyOf(properties);
	}

	/** The state with each property at its first value. */
	@SuppressWarnings("unchecked")
	public S any() {
		Map<EnumProperty<?>, Object> values = new LinkedHashMap<>();
		for (EnumProperty<?> property : this.properties) {
			values.put(property, property.getPossibleValues().get(0));
		}
		return (S) new BlockState(this.owner, values);
	}

	public List<EnumProperty<?>> getProperties() {
		return this.properties;
	}

	public static final class Builder<O, S> {
		private final Block owner;
		private final List<EnumProperty<?>> properties = new ArrayList<>();

		public Builder(O owner) {
			this.owner = (Block) owner;
		}

		public Builder<O, S> add(EnumProperty<?>... properties) {
			// This stub does not check for duplicate names or too few values, which the game's
			// builder rejects with an exception.
			this.properties.addAll(List.of(properties));
			return this;
		}

		public StateDefinition<O, S> create() {
			return new StateDefinition<>(this.owner, this.properties);
		}
	}
}
