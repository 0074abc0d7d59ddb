// Stand-in for NeoForge's (FML's) ConfigTracker, written for this mod's calls: keeps the registered
// configs and loads them from TOML files with night-config, writing defaults and corrections back.
package net.neoforged.fml.config;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.file.FileNotFoundAction;
import com.electronwill.nightconfig.core.io.ParsingMode;
import com.electronwill.nightconfig.core.io.WritingMode;
import com.electronwill.nightconfig.toml.TomlFormat;
import com.electronwill.nightconfig.toml.TomlParser;
import com.electronwill.nightconfig.toml.TomlWriter;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

/** The registered configs, by file name (registering the same file again replaces it). */
public class ConfigTracker {
    public static final ConfigTracker INSTANCE = new ConfigTracker();

    private final Map<String, ModConfig> configs = new LinkedHashMap<>();

    public synchronized void trackConfig(ModConfig config) {
        configs.put(config.getFileName(), config);
    }

    /**
     * Loads every registered config of this type from configDir. An absent file is written with
     * the defaults; a file with values put back to their defaults is written again.
     */
    public synchronized void loadConfigs(ModConfig.Type type, Path configDir) {
        for (ModConfig config : configs.values()) {
            if (config.getType() == type) {
                load(config, configDir.resolve(config.getFileName()));
            }
        }
    }

    private static void load(ModConfig config, Path file) {
        CommentedConfig data = TomlFormat.newConfig(LinkedHashMap::new);
        boolean exists = Files.exists(file);
        if (exists) {
            new TomlParser().parse(file, data, ParsingMode.REPLACE, FileNotFoundAction.THROW_ERROR);
        }
        if (config.getSpec().load(data) || !exists) {
            try {
                Files.createDirectories(file.toAbsolutePath().getParent());
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            new TomlWriter().write(data, file, WritingMode.REPLACE);
        }
    }
}
