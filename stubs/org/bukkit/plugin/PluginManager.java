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
        List<Handler> handlers = new ArrayList<>();
        for (Listener listener : listeners) {
            // Public methods only, unlike Bukkit, which also registers non-public @EventHandler
            // methods declared on the listener's class.
            for (Method method : listener.getClass().getMethods()) {
                EventHandler annotation = method.getAnnotation(EventHandler.class);
                if (annotation != null && method.getParameterTypes()[0].isInstance(event)) {
                    handlers.add(new Handler(annotation, listener, method));
                }
            }
        }
        handlers.sort(Comparator.comparing(h -> h.annotation().priority()));
        for (Handler h : handlers) {
            boolean cancelled = event instanceof Cancellable c && c.isCancelled();
            if (!(cancelled && h.annotation().ignoreCancelled())) invoke(h.method(), h.listener(), event);
        }
    }

    private record Handler(EventHandler annotation, Listener listener, Method method) {}

    private static void invoke(Method method, Object listener, Object event) {
        try {
            method.invoke(listener, event);
        } catch (InvocationTargetException e) {
            // Rethrown here, unlike Bukkit, which logs a handler's exception and goes on.
            throw e.getCause() instanceof RuntimeException r ? r : new IllegalStateException(e.getCause());
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
