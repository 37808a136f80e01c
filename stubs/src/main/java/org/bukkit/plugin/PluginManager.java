// Stand-in for the Spigot API type of the same name: only what CytaTro calls.
// A class here: it holds the plugins, their listeners and their permissions' defaults itself.
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;

public class PluginManager {

    private record Handler(Listener listener, Method method, int priority) {}

    private final Map<String, Plugin> plugins = new LinkedHashMap<>();
    private final List<Handler> handlers = new ArrayList<>();
    private final Map<String, String> permissionDefaults = new LinkedHashMap<>();

    public void addPlugin(Plugin plugin) {
        plugins.put(plugin.getName(), plugin);
        permissionDefaults.putAll(plugin.getDescription().getPermissionDefaults());
    }

    public Plugin getPlugin(String name) { return plugins.get(name); }

    public String getPermissionDefault(String permission) { return permissionDefaults.get(permission); }

    /**
     * The plugin argument is ignored, so registering works before the plugin is enabled, where
     * Spigot throws.
     */
    public void registerEvents(Listener listener, Plugin plugin) {
        for (Method method : listener.getClass().getMethods()) {
            EventHandler eh = method.getAnnotation(EventHandler.class);
            if (eh == null || method.getParameterCount() != 1 || !Event.class.isAssignableFrom(method.getParameterTypes()[0])) continue;
            handlers.add(new Handler(listener, method, eh.priority().ordinal()));
        }
        // Stable: within one priority, handlers run in the order they were registered.
        handlers.sort(Comparator.comparingInt(Handler::priority));
    }

    public void callEvent(Event event) {
        for (Handler h : new ArrayList<>(handlers)) {
            if (!h.method.getParameterTypes()[0].isInstance(event)) continue;
            try {
                h.method.invoke(h.listener, event);
            } catch (InvocationTargetException e) {
                // A handler's exception stops dispatch and reaches the caller here; Spigot logs it
                // and runs the remaining handlers.
                throw new RuntimeException("Could not pass " + event.getClass().getSimpleName() + " to "
                        + h.listener.getClass().getSimpleName(), e.getCause());
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
