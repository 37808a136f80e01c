// Stand-in for the Spigot API type of the same name: only what CytaTro calls.
// Here it creates the plugin's main class and calls onEnable / onDisable.
package org.bukkit.plugin.java;

import java.io.File;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.plugin.PluginDescriptionFile;

public final class JavaPluginLoader {

    private JavaPluginLoader() {}

    public static JavaPlugin create(Server server, PluginDescriptionFile description, File dataFolder,
                                    ClassLoader classLoader, Logger logger) throws ReflectiveOperationException {
        Class<?> main = Class.forName(description.getMain(), true, classLoader);
        JavaPlugin plugin = (JavaPlugin) main.getDeclaredConstructor().newInstance();
        plugin.init(server, description, dataFolder, classLoader, logger);
        return plugin;
    }

    public static void enable(JavaPlugin plugin) {
        plugin.onEnable();
        plugin.setEnabled(true);
    }

    public static void disable(JavaPlugin plugin) {
        if (!plugin.isEnabled()) return;
        plugin.setEnabled(false);
        plugin.onDisable();
    }
}
