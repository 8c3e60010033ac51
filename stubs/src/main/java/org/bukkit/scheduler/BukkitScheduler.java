// Stand-in for org.bukkit.scheduler.BukkitScheduler: tasks run only when the server is told to tick.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.java.JavaPlugin;

public class BukkitScheduler {
    private final List<Task> tasks = new ArrayList<>();
    private long currentTick;

    static class Task {
        final JavaPlugin plugin;
        final Runnable runnable;
        final long period;
        long due;
        boolean cancelled;

        Task(JavaPlugin plugin, Runnable runnable, long due, long period) {
            this.plugin = plugin;
            this.runnable = runnable;
            this.due = due;
            this.period = period;
        }
    }

    /**
     * A delay of 0 runs on the next tick, as a delay of 1 does; a period of 0 runs once. As in
     * Bukkit, a disabled plugin, one in its onDisable too, cannot schedule.
     */
    Task schedule(JavaPlugin plugin, Runnable runnable, long delay, long period) {
        if (!plugin.isEnabled()) {
            throw new IllegalStateException("a disabled plugin cannot schedule tasks");
        }
        Task task = new Task(plugin, runnable, currentTick + Math.max(1, delay), period);
        tasks.add(task);
        return task;
    }

    public void runTaskLater(JavaPlugin plugin, Runnable runnable, long delay) {
        schedule(plugin, runnable, delay, 0);
    }

    public void runTaskTimer(JavaPlugin plugin, Runnable runnable, long delay, long period) {
        schedule(plugin, runnable, delay, period);
    }

    /** There are no other threads here: an asynchronous task runs on the tick like the others. */
    public void runTaskTimerAsynchronously(JavaPlugin plugin, Runnable runnable, long delay, long period) {
        schedule(plugin, runnable, delay, period);
    }

    public void cancelTasks(JavaPlugin plugin) {
        for (Task task : tasks) {
            task.cancelled |= task.plugin == plugin;
        }
        tasks.removeIf(task -> task.cancelled);
    }

    /** One tick: the tasks that are due run in the order they were scheduled. */
    public void tick() {
        currentTick++;
        for (Task task : new ArrayList<>(tasks)) {
            if (!task.cancelled && task.due <= currentTick) {
                task.runnable.run();
                task.due += task.period;
                task.cancelled |= task.period <= 0;
            }
        }
        tasks.removeIf(task -> task.cancelled);
    }
}
