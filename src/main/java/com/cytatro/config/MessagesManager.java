package com.cytatro.config;

import com.cytatro.CytaTro;

import java.io.File;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * The plugin's messages.yml. Call load() before getRaw.
 */
public class MessagesManager {

    private final CytaTro plugin;
    private FileConfiguration messages;

    public MessagesManager(CytaTro plugin) {
        this.plugin = plugin;
    }

    public void load() {
        // Written from the jar only when absent; keys the user's file lacks are merged back in.
        File file = new File(plugin.getDataFolder(), "messages.yml");
        if (!file.exists()) plugin.saveResource("messages.yml", false);
        messages = YamlConfiguration.loadConfiguration(file);
        ConfigManager.mergeDefaults(plugin, messages, "messages.yml");
    }

    /**
     * Never null: callers call replace on it, so a missing key gives a text that names the key.
     */
    public String getRaw(String key) {
        return messages.getString(key, "&cMissing message: " + key);
    }

    public String getPrefix() {
        return getRaw("prefix");
    }
}
