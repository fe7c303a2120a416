// Stand-in for the Bukkit API: runs tasks by server ticks.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.java.JavaPlugin;

public class BukkitScheduler {

	private record Task(int id, Runnable runnable, long due, long period) {
	}

	private final List<Task> tasks = new ArrayList<>();
	private long currentTick;
	private int lastId;

	public void scheduleSyncDelayedTask(JavaPlugin plugin, Runnable task, long delay) {
		scheduleSyncRepeatingTask(plugin, task, delay, 0);
	}

	public int scheduleSyncRepeatingTask(JavaPlugin plugin, Runnable task, long delay, long period) {
		tasks.add(new Task(++lastId, task, currentTick + Math.max(delay, 1), period));
		return lastId;
	}

	public void cancelTask(int id) {
		tasks.removeIf(task -> task.id() == id);
	}

	public void tick() {
		currentTick++;
		for (Task task : new ArrayList<>(tasks)) {
			if (task.due() == currentTick) {
				tasks.remove(task);
				// A period of 0 runs the task only once here, whereas CraftBukkit repeats such a
				// task every tick.
				if (task.period() > 0) {
					tasks.add(new Task(task.id(), task.runnable(), currentTick + task.period(), task.period()));
				}
				task.runnable().run();
			}
		}
	}
}
