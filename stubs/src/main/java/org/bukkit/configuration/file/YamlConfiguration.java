// Stand-in for org.bukkit.configuration.file.YamlConfiguration: YAML read with SnakeYAML.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

public class YamlConfiguration extends FileConfiguration {

    /** A missing or unreadable file gives an empty configuration. */
    public static YamlConfiguration loadConfiguration(File file) {
        try (Reader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
            return loadConfiguration(reader);
        } catch (IOException e) {
            return new YamlConfiguration();
        }
    }

    @SuppressWarnings("unchecked")
    public static YamlConfiguration loadConfiguration(Reader reader) {
        YamlConfiguration configuration = new YamlConfiguration();
        // Malformed YAML throws SnakeYAML's YAMLException here; Bukkit logs it and returns an
        // empty configuration.
        if (new Yaml().load(reader) instanceof Map<?, ?> map) {
            configuration.values = (Map<String, Object>) map;
        }
        return configuration;
    }
}
