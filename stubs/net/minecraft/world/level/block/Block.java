// Stand-in of the host in stubs/, written from the mod's calls: not Minecraft, Fabric or Brigadier.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;

public class Block extends BlockBehaviour {
	public static final int UPDATE_NEIGHBORS = 1;
	public static final int UPDATE_CLIENTS = 2;
	public static final int UPDATE_ALL = 3;
	public static final int UPDATE_KNOWN_SHAPE = 16;
	public static final int UPDATE_SUPPRESS_DROPS = 32;

	protected final StateDefinition<Block, BlockState> stateDefinition;
	private BlockState defaultState;

	public Block(BlockBehaviour.Properties properties) {
		super(properties);
		if (properties.id() == null) {
			throw new NullPointerException("Block id not set");
		}
		StateDefinition.Builder<Block, BlockState> builder = new StateDefinition.Builder<>(this);
		this.createBlockStateDefinition(builder);
		this.stateDefinition = builder.create();
		this.defaultState = this.stateDefinition.any();
	}

	protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
	}

	protected final void registerDefaultState(BlockState state) {
		this.defaultState = state;
	}

	public final BlockState defaultBlockState() {
		return this.defaultState;
	}

	public StateDefinition<Block, BlockState> getStateDefinition() {
		return this.stateDefinition;
	}

	public BlockBehaviour.Properties properties() {
		return this.properties;
	}

	/** Blocks that keep a block entity make one here; the rest give null. */
	public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
		// The game declares newBlockEntity on its EntityBlock interface, not on Block itself.
		return null;
	}

	@Override
	public String toString() {
		return "Block{" + this.properties.id().identifier() + "}";
	}
}
