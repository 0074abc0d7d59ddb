// Stand-in for NeoForge's (FML's) ModConfig, written for this mod's calls: the config a mod
// registers, with its type, spec, mod id and file name.
package net.neoforged.fml.config;

import java.util.Locale;

import net.neoforged.neoforge.common.ModConfigSpec;

/** One registered config: its file is <modid>-<type>.toml in the config directory. */
public class ModConfig {
    /** When a config is loaded. The host loads COMMON at start; the mod uses no other. */
    public enum Type {
        COMMON, CLIENT, SERVER, STARTUP
    }

    private final Type type;
    private final ModConfigSpec spec;
    private final String fileName;

    public ModConfig(Type type, ModConfigSpec spec, String modId) {
        this.type = type;
        this.spec = spec;
        this.fileName = modId + "-" + type.name().toLowerCase(Locale.ROOT) + ".toml";
    }

    public Type getType() {
        return type;
    }

    public ModConfigSpec getSpec() {
        return spec;
    }

    public String getFileName() {
        return fileName;
    }
}
