// Stand-in for org.bukkit.event.Cancellable: a cancelled event's action is undone.
package org.bukkit.event;

public interface Cancellable {
    boolean isCancelled();

    void setCancelled(boolean cancelled);
}
