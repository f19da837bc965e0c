// Stand-in of the host in stubs/, written from the mod's calls: not Minecraft, Fabric or Brigadier.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

public abstract class Goal {
	private EnumSet<Flag> flags = EnumSet.noneOf(Flag.class);

	public abstract boolean canUse();

	public boolean canContinueToUse() {
		return this.canUse();
	}

	public void start() {
	}

	public void stop() {
	}

	public void tick() {
	}

	public void setFlags(EnumSet<Flag> flags) {
		this.flags = EnumSet.copyOf(flags);
	}

	public EnumSet<Flag> getFlags() {
		return this.flags;
	}

	public enum Flag {
		MOVE, LOOK, JUMP, TARGET
	}
}
