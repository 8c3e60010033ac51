// Stand-in for org.bukkit.plugin.java.JavaPlugin: the plugin's data folder, bundled files, config and commands.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

public abstract class JavaPlugin {
    private Server server;
    private File dataFolder;
    private Map<String, Command> commands;
    private Logger logger;
    private FileConfiguration config;
    private boolean enabled;

    /** Called by the server that loads the plugin, before onEnable. */
    public void init(Server server, String name, Map<String, Command> commands) {
        this.server = server;
        this.commands = commands;
        this.dataFolder = new File(server.folder, "plugins/" + name);
        this.logger = Logger.getAnonymousLogger();
        logger.setUseParentHandlers(false);
        logger.addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                server.print("[" + record.getLevel() + "] [" + name + "] " + record.getMessage());
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
    }

    /** Set by the server: true before onEnable, false before onDisable, as in Bukkit. */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void onEnable() {
    }

    public void onDisable() {
    }

    public Server getServer() {
        return server;
    }

    public Logger getLogger() {
        return logger;
    }

    public File getDataFolder() {
        return dataFolder;
    }

    public Command getCommand(String name) {
        return commands.get(name);
    }

    /** A file bundled with the plugin, or null. */
    public InputStream getResource(String name) {
        return getClass().getClassLoader().getResourceAsStream(name);
    }

    /** Copies a bundled file into the data folder, unless it is there already and replace is false. */
    public void saveResource(String name, boolean replace) {
        File file = new File(dataFolder, name);
        if (file.exists() && !replace) {
            return;
        }
        try (InputStream in = getResource(name)) {
            if (in == null) {
                throw new IllegalArgumentException("The plugin holds no " + name);
            }
            dataFolder.mkdirs();
            Files.write(file.toPath(), in.readAllBytes());
        } catch (IOException e) {
            logger.severe("Could not save " + name + ": " + e.getMessage());
        }
    }

    public void saveDefaultConfig() {
        saveResource("config.yml", false);
    }

    public FileConfiguration getConfig() {
        if (config == null) {
            reloadConfig();
        }
        return config;
    }

    /** Reads config.yml from the data folder, with the bundled copy answering what it lacks. */
    public void reloadConfig() {
        config = YamlConfiguration.loadConfiguration(new File(dataFolder, "config.yml"));
        InputStream bundled = getResource("config.yml");
        if (bundled != null) {
            config.setDefaults(YamlConfiguration.loadConfiguration(new InputStreamReader(bundled, StandardCharsets.UTF_8)));
        }
    }

    public void saveConfig() {
        try {
            getConfig().save(new File(dataFolder, "config.yml"));
        } catch (IOException e) {
            logger.severe("Could not save config.yml: " + e.getMessage());
        }
    }
}
