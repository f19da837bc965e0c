// Stand-in of the host in stubs/, written from the mod's calls: not Minecraft, Fabric or Brigadier.
package net.minecraft.world.level.block.state;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.block.Block;

public abstract class BlockBehaviour {
	protected final Properties properties;

	protected BlockBehaviour(Properties properties) {
		this.properties = properties;
	}

	/**
	 * What a block answers: collision, a full cube shape, replaceable, air, and water.
	 */
	public static final class Properties {
		ResourceKey<Block> id;
		boolean collision = true;
		boolean fullCube = true;
		boolean replaceable;
		boolean air;
		boolean water;

		public static Properties of() {
			return new Properties();
		}

		public static Properties ofFullCopy(BlockBehaviour block) {
			Properties source = block.properties;
			Properties copy = new Properties();
			copy.collision = source.collision;
			copy.fullCube = source.fullCube;
			copy.replaceable = source.replaceable;
			copy.air = source.air;
			copy.water = source.water;
			return copy;
		}

		public Properties setId(ResourceKey<Block> id) {
			this.id = id;
			return this;
		}

		public Properties noCollision() {
			this.collision = false;
			this.fullCube = false;
			return this;
		}

		/**
		 * notFullCube and water exist only in this stub, while the game gets a block's shape and
		 * fluid from the block class rather than from these properties.
		 */
		public Properties notFullCube() {
			this.fullCube = false;
			return this;
		}

		public Properties replaceable() {
			this.replaceable = true;
			return this;
		}

		public Properties air() {
			this.air = true;
			return this;
		}

		public Properties water() {
			this.water = true;
			return this;
		}

		public ResourceKey<Block> id() {
			return this.id;
		}
	}
}
