// Stand-in for Paper 1.21's org.bukkit.plugin.PluginDescriptionFile: a plugin.yml, read with
// snakeyaml.
package org.bukkit.plugin;

import java.io.InputStream;
import java.util.Map;
import org.yaml.snakeyaml.Yaml;

public final class PluginDescriptionFile {
    private final Map<String, Object> data;

    public PluginDescriptionFile(InputStream stream) {
        data = new Yaml().load(stream);
    }

    public String getName() {
        // A missing key gives the text null here, whereas Bukkit rejects a plugin.yml lacking
        // name, version or main.
        return String.valueOf(data.get("name"));
    }

    public String getVersion() {
        return String.valueOf(data.get("version"));
    }

    public String getMain() {
        return String.valueOf(data.get("main"));
    }

    @SuppressWarnings("unchecked")
    public Map<String, Map<String, Object>> getCommands() {
        Object commands = data.get("commands");
        return commands == null ? Map.of() : (Map<String, Map<String, Object>>) commands;
    }
}
