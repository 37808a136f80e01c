// Stand-in for the Spigot API type of the same name: a FileConfiguration stored as YAML (through snakeyaml).
package org.bukkit.configuration.file;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.MemorySection;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;
import org.yaml.snakeyaml.error.YAMLException;

public class YamlConfiguration extends FileConfiguration {
    @Override
    public String saveToString() {
        Object data = toPlain(this);
        if (((Map<?, ?>) data).isEmpty()) {
            return "";
        }
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        options.setIndent(2);
        options.setAllowUnicode(true);
        return new Yaml(options).dump(data);
    }

    @Override
    public void loadFromString(String contents) {
        Object data;
        try {
            data = new Yaml(new SafeConstructor(new LoaderOptions())).load(contents);
        } catch (YAMLException e) {
            // Bukkit's loadFromString throws the checked InvalidConfigurationException; this stub
            // throws IllegalArgumentException instead.
            throw new IllegalArgumentException("Invalid YAML: " + e.getMessage(), e);
        }
        if (data != null && !(data instanceof Map)) {
            throw new IllegalArgumentException("YAML top level is not a mapping");
        }
        for (String key : getKeys(false)) {
            set(key, null);
        }
        if (data != null) {
            fill(this, (Map<?, ?>) data);
        }
    }

    public static YamlConfiguration loadConfiguration(File file) {
        try (Reader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
            return loadConfiguration(reader);
        } catch (IOException e) {
            return new YamlConfiguration();
        }
    }

    public static YamlConfiguration loadConfiguration(Reader reader) {
        YamlConfiguration config = new YamlConfiguration();
        StringBuilder text = new StringBuilder();
        try (BufferedReader in = new BufferedReader(reader)) {
            char[] buf = new char[4096];
            for (int n; (n = in.read(buf)) >= 0; ) {
                text.append(buf, 0, n);
            }
            config.loadFromString(text.toString());
        } catch (IOException e) {
            return new YamlConfiguration();
        } catch (IllegalArgumentException e) {
            // Bukkit logs invalid YAML at SEVERE through its logger; this stub prints one line to
            // standard error, with runs of whitespace collapsed.
            System.err.println("Could not load YAML configuration: " + e.getMessage().replaceAll("\\s+", " "));
            return new YamlConfiguration();
        }
        return config;
    }

    private static void fill(ConfigurationSection section, Map<?, ?> data) {
        for (Map.Entry<?, ?> e : data.entrySet()) {
            String key = String.valueOf(e.getKey());
            if (e.getValue() instanceof Map<?, ?> child) {
                section.set(key, new MemorySection());
                fill(section.getConfigurationSection(key), child);
            } else {
                section.set(key, e.getValue());
            }
        }
    }

    private static Object toPlain(Object value) {
        if (value instanceof ConfigurationSection section) {
            Map<String, Object> map = new LinkedHashMap<>();
            for (String key : section.getKeys(false)) {
                map.put(key, toPlain(section.get(key)));
            }
            return map;
        }
        if (value instanceof Map<?, ?> source) {
            Map<Object, Object> map = new LinkedHashMap<>();
            for (Map.Entry<?, ?> e : source.entrySet()) {
                map.put(e.getKey(), toPlain(e.getValue()));
            }
            return map;
        }
        if (value instanceof List<?> source) {
            List<Object> list = new ArrayList<>();
            for (Object o : source) {
                list.add(toPlain(o));
            }
            return list;
        }
        return value;
    }
}
