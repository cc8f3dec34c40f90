/*
 * Loads and saves named YAML configurations in the data folder of the plugin registered as
 * "Report", using BungeeCord's YAML provider. Both methods resolve the name through getFile. Both
 * log failures as warnings instead of throwing, so callers learn of a failed load only from the
 * null result and never learn of a failed save.
 */
package com.valtara.bungee.report.utils;

import java.io.File;
import java.io.IOException;
import java.util.logging.Level;

import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.config.Configuration;
import net.md_5.bungee.config.ConfigurationProvider;
import net.md_5.bungee.config.YamlConfiguration;

/**
 * YAML files in the plugin's data folder.
 */
public final class FileUtil {

    private FileUtil() {
    }

    /**
     * Empty when the file does not exist yet, null when it cannot be loaded (malformed YAML throws
     * an unchecked exception).
     */
    public static Configuration getConfiguration(String name) {
        File file = getFile(name);
        try {
            // A missing file is not created here; the caller gets a new Configuration with no keys
            // instead.
            return file.exists() ? ConfigurationProvider.getProvider(YamlConfiguration.class).load(file)
                    : new Configuration();
        } catch (IOException | RuntimeException e) {
            ProxyServer.getInstance().getLogger().log(Level.WARNING, "Could not load " + file, e);
            return null;
        }
    }

    public static void save(Configuration configuration, String name) {
        try {
            ConfigurationProvider.getProvider(YamlConfiguration.class).save(configuration, getFile(name));
        } catch (IOException e) {
            // The failure is only logged, so the caller cannot tell a failed save from a
            // successful one.
            ProxyServer.getInstance().getLogger().log(Level.WARNING, "Could not save " + name, e);
        }
    }

    private static File getFile(String name) {
        // getPlugin gives null when no plugin is named Report, and getDataFolder then throws a
        // NullPointerException.
        return new File(ProxyServer.getInstance().getPluginManager().getPlugin("Report").getDataFolder(), name);
    }
}
