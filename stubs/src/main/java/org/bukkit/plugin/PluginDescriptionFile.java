// Stand-in for the Spigot API type of the same name: only what CytaTro calls.
package org.bukkit.plugin;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;

/** plugin.yml: name, version, main class, commands with their aliases, permissions' defaults. */
public class PluginDescriptionFile {

    private final String name;
    private final String version;
    private final String main;
    private final Map<String, List<String>> commands = new LinkedHashMap<>();
    private final Map<String, String> permissionDefaults = new LinkedHashMap<>();

    /** Read as plain maps: permission names hold dots, which a configuration would take for paths. */
    public PluginDescriptionFile(InputStream stream) {
        Map<String, Object> yaml = new Yaml(new SafeConstructor(new LoaderOptions())).load(stream);
        name    = String.valueOf(yaml.get("name"));
        version = String.valueOf(yaml.getOrDefault("version", ""));
        main    = String.valueOf(yaml.get("main"));
        map(yaml.get("commands")).forEach((cmd, value) -> {
            List<String> aliases = new ArrayList<>();
            if (map(value).get("aliases") instanceof List<?> list) list.forEach(a -> aliases.add(String.valueOf(a)));
            commands.put(cmd, aliases);
        });
        map(yaml.get("permissions")).forEach((perm, value) ->
                permissionDefaults.put(perm, String.valueOf(map(value).getOrDefault("default", "op")).toLowerCase()));
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> map(Object value) {
        return value instanceof Map ? (Map<String, Object>) value : Map.of();
    }

    public PluginDescriptionFile(String name, String version, String main) {
        this.name = name; this.version = version; this.main = main;
    }

    public String getName() { return name; }
    public String getVersion() { return version; }
    public String getMain() { return main; }
    /** Command names with their aliases. */
    public Map<String, List<String>> getCommandAliases() { return commands; }
    /** Permission names with their default: true, false, op or not op. */
    public Map<String, String> getPermissionDefaults() { return permissionDefaults; }
}
