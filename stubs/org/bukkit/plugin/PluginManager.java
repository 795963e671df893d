// Stand-in for Bukkit's PluginManager (stubs/, not the real API): enabled plugins by name, and
// listeners whose @EventHandler methods are called in priority order.
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.bukkit.event.Cancellable;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public class PluginManager {

    private final Set<String> enabled = new HashSet<>();
    private final List<Listener> listeners = new ArrayList<>();

    public boolean isPluginEnabled(String name) {
        return enabled.contains(name);
    }

    /** Stand-in only: marks a plugin of that name as enabled. */
    public void enablePlugin(String name) {
        enabled.add(name);
    }

    public void registerEvents(Listener listener, JavaPlugin plugin) {
        listeners.add(listener);
    }

    public void callEvent(Object event) {
        List<Object[]> handlers = new ArrayList<>();
        for (Listener listener : listeners) {
            for (Method method : listener.getClass().getMethods()) {
                EventHandler handler = method.getAnnotation(EventHandler.class);
                if (handler != null && method.getParameterTypes()[0].isInstance(event)) {
                    handlers.add(new Object[] {handler, listener, method});
                }
            }
        }
        handlers.sort(Comparator.comparing(h -> ((EventHandler) h[0]).priority()));
        for (Object[] h : handlers) {
            boolean cancelled = event instanceof Cancellable c && c.isCancelled();
            if (!(cancelled && ((EventHandler) h[0]).ignoreCancelled())) invoke((Method) h[2], h[1], event);
        }
    }

    private static void invoke(Method method, Object listener, Object event) {
        try {
            method.invoke(listener, event);
        } catch (InvocationTargetException e) {
            throw e.getCause() instanceof RuntimeException r ? r : new IllegalStateException(e.getCause());
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
