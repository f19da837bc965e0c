// Stand-in of the host in stubs/, written from the mod's calls: not Minecraft, Fabric or Brigadier.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;

/**
 * Walks a mob straight toward its target, a step a tick of its movement speed times the speed
 * modifier, until it is within a block of it.
 */
public class PathNavigation {
	private final Mob mob;
	private Entity target;
	private double speedModifier;

	public PathNavigation(Mob mob) {
		this.mob = mob;
	}

	public boolean moveTo(Entity target, double speedModifier) {
		this.target = target;
		this.speedModifier = speedModifier;
		return true;
	}

	public boolean isDone() {
		return this.target == null;
	}

	public void stop() {
		this.target = null;
	}

	public void tick() {
		if (this.target == null) {
			return;
		}
		double dx = this.target.getX() - this.mob.getX();
		double dz = this.target.getZ() - this.mob.getZ();
		double distance = Math.sqrt(dx * dx + dz * dz);
		if (distance <= 1.0) {
			this.stop();
			return;
		}
		double step = Math.min(distance - 1.0, this.mob.getAttributeValue("movement_speed") * this.speedModifier);
		this.mob.setPos(this.mob.getX() + dx / distance * step, this.mob.getY(), this.mob.getZ() + dz / distance * step);
	}
}
