// Stand-in of the host in stubs/, written from the mod's calls: not Minecraft, Fabric or Brigadier.
package net.minecraft.world.entity.ai.goal;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Runs a mob's goals each tick: running goals that can no longer continue stop, idle goals whose
 * flags no running goal holds start when they can be used, then every running goal ticks.
 */
public class GoalSelector {
	private final List<Entry> goals = new ArrayList<>();

	public void addGoal(int priority, Goal goal) {
		this.goals.add(new Entry(priority, goal));
		this.goals.sort(Comparator.comparingInt(entry -> entry.priority));
	}

	public void tick() {
		for (Entry entry : this.goals) {
			if (entry.running && !entry.goal.canContinueToUse()) {
				entry.running = false;
				entry.goal.stop();
			}
		}
		for (Entry entry : this.goals) {
			if (!entry.running && this.flagsFree(entry.goal) && entry.goal.canUse()) {
				entry.running = true;
				entry.goal.start();
			}
		}
		for (Entry entry : this.goals) {
			if (entry.running) {
				entry.goal.tick();
			}
		}
	}

	private boolean flagsFree(Goal goal) {
		for (Entry entry : this.goals) {
			if (entry.running && entry.goal.getFlags().stream().anyMatch(goal.getFlags()::contains)) {
				return false;
			}
		}
		return true;
	}

	private static final class Entry {
		private final int priority;
		private final Goal goal;
		private boolean running;

		private Entry(int priority, Goal goal) {
			this.priority = priority;
			this.goal = goal;
		}
	}
}
