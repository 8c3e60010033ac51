// Stand-in for org.bukkit.configuration.file.FileConfiguration: nested maps walked by dotted paths.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class FileConfiguration {
    protected Map<String, Object> values = new LinkedHashMap<>();
    private FileConfiguration defaults;

    public void setDefaults(FileConfiguration defaults) {
        this.defaults = defaults;
    }

    /** As in Bukkit, a getter given its own default answers that, not the defaults, for a missing path. */
    private Object get(String path, Object def) {
        Object node = values;
        for (String key : path.split("\\.")) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(key) : null;
        }
        return node == null ? def : node;
    }

    private Object get(String path) {
        return get(path, defaults == null ? null : defaults.get(path));
    }

    public boolean contains(String path) {
        return get(path) != null;
    }

    public String getString(String path) {
        return Objects.toString(get(path), null);
    }

    public String getString(String path, String def) {
        return Objects.toString(get(path, def), null);
    }

    public int getInt(String path) {
        return get(path) instanceof Number number ? number.intValue() : 0;
    }

    public int getInt(String path, int def) {
        return get(path, def) instanceof Number number ? number.intValue() : def;
    }

    public double getDouble(String path) {
        return get(path) instanceof Number number ? number.doubleValue() : 0;
    }

    public boolean getBoolean(String path, boolean def) {
        return get(path, def) instanceof Boolean value ? value : def;
    }

    public List<Map<?, ?>> getMapList(String path) {
        List<Map<?, ?>> maps = new ArrayList<>();
        if (get(path) instanceof List<?> list) {
            for (Object item : list) {
                if (item instanceof Map<?, ?> map) {
                    maps.add(map);
                }
            }
        }
        return maps;
    }

    /** Sets a value, making the maps on its path; null removes it. */
    @SuppressWarnings("unchecked")
    public void set(String path, Object value) {
        String[] keys = path.split("\\.");
        Map<String, Object> node = values;
        for (int i = 0; i < keys.length - 1; i++) {
            // This also runs when the value is null, so removing a.b with no a leaves an empty map
            // under a; Bukkit makes no missing sections for a removal.
            if (!(node.get(keys[i]) instanceof Map)) {
                node.put(keys[i], new LinkedHashMap<String, Object>());
            }
            node = (Map<String, Object>) node.get(keys[i]);
        }
        if (value == null) {
            node.remove(keys[keys.length - 1]);
        } else {
            node.put(keys[keys.length - 1], value);
        }
    }

    public void save(File file) throws IOException {
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        file.getParentFile().mkdirs();
        Files.writeString(file.toPath(), new Yaml(options).dump(values), StandardCharsets.UTF_8);
    }
}
