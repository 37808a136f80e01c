// Stand-in for the Spigot API type of the same name: a configuration that can be read from and written to text.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.bukkit.configuration.MemorySection;

public abstract class FileConfiguration extends MemorySection {
    private FileConfiguration defaults;

    /** The values that contains(path) also sees, as JavaPlugin.reloadConfig attaches the jar's config.yml. */
    public void setDefaults(FileConfiguration defaults) { this.defaults = defaults; }

    @Override
    public boolean contains(String path) {
        return contains(path, false);
    }

    /** With ignoreDefault, only a value set in this configuration counts. */
    public boolean contains(String path, boolean ignoreDefault) {
        return super.contains(path) || !ignoreDefault && defaults != null && defaults.contains(path);
    }

    public abstract String saveToString();

    /** Replaces the contents with the parsed text; throws IllegalArgumentException on invalid input. */
    public abstract void loadFromString(String contents);

    public void save(File file) throws IOException {
        File parent = file.getAbsoluteFile().getParentFile();
        if (parent != null) {
            Files.createDirectories(parent.toPath());
        }
        Files.writeString(file.toPath(), saveToString(), StandardCharsets.UTF_8);
    }
}
