// Stand-in for org.bukkit.scheduler.BukkitRunnable: a task that can cancel itself.
package org.bukkit.scheduler;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;

public abstract class BukkitRunnable implements Runnable {
    private BukkitScheduler.Task task;

    public void runTaskLater(JavaPlugin plugin, long delay) {
        // Bukkit throws if already scheduled; this stub schedules again.
        task = Bukkit.getScheduler().schedule(plugin, this, delay, 0);
    }

    public void runTaskTimer(JavaPlugin plugin, long delay, long period) {
        task = Bukkit.getScheduler().schedule(plugin, this, delay, period);
    }

    public void cancel() {
        task.cancelled = true;
    }
}
