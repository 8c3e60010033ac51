// Stand-in for org.bukkit.plugin.PluginManager: registers listeners and fires events at them.
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public class PluginManager {
    private final List<Listener> listeners = new ArrayList<>();
    private final List<Method> handlers = new ArrayList<>();

    public void registerEvents(Listener listener, JavaPlugin plugin) {
        // Only public methods count here; Bukkit also registers the class's private handlers.
        for (Method method : listener.getClass().getMethods()) {
            if (method.isAnnotationPresent(EventHandler.class) && method.getParameterCount() == 1) {
                listeners.add(listener);
                handlers.add(method);
            }
        }
    }

    /** Calls each handler whose parameter takes this event, and answers whether the event is still allowed. */
    public boolean callEvent(Event event) {
        for (int i = 0; i < handlers.size(); i++) {
            if (handlers.get(i).getParameterTypes()[0].isInstance(event)) {
                try {
                    handlers.get(i).invoke(listeners.get(i), event);
                } catch (IllegalAccessException | InvocationTargetException e) {
                    // Bukkit logs a failing handler and continues; here it throws.
                    throw new IllegalStateException("event handler failed: " + handlers.get(i), e);
                }
            }
        }
        return !event.isCancelled();
    }
}
