// Stand-in for org.bukkit.event.Event. It also holds the cancelled flag that Cancellable events expose.
package org.bukkit.event;

public abstract class Event {
    private boolean cancelled;

    public boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }
}
