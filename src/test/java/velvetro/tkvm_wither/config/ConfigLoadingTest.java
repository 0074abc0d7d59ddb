package velvetro.tkvm_wither.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.file.FileNotFoundAction;
import com.electronwill.nightconfig.toml.TomlParser;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.neoforged.bus.api.BusBuilder;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.config.ConfigTracker;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Loads the mod's COMMON config as the host does: a ModContainer, registerConfig as in the mod's
 * constructor, then ConfigTracker. The spec is static and shared, so every case loads its own file.
 */
class ConfigLoadingTest {
    private static final net.neoforged.fml.config.ModConfig.Type COMMON = net.neoforged.fml.config.ModConfig.Type.COMMON;

    /** Joins the mod's config as the loader does and loads it from dir; returns the file. */
    private static Path load(Path dir) {
        ModContainer container = new ModContainer("tkvm_wither", BusBuilder.builder().build());
        container.registerConfig(COMMON, ModConfig.SPEC);
        ConfigTracker.INSTANCE.loadConfigs(COMMON, dir);
        return dir.resolve("tkvm_wither-common.toml");
    }

    private static CommentedConfig read(Path file) {
        return new TomlParser().parse(file, FileNotFoundAction.THROW_ERROR);
    }

    @Test
    void missingFileIsWrittenWithDefaults(@TempDir Path dir) {
        Path file = load(dir);
        assertEquals(500.0, ModConfig.WITHER_MAX_HEALTH.get());
        assertTrue(Files.exists(file));
        CommentedConfig written = read(file);
        assertEquals(500.0, written.<Double>get("General_Stats.witherMaxHealth"));
        assertEquals(100, written.<Integer>get("AI_Behavior.cooldownSlam"));
        assertEquals(true, written.get("Block_Breaking.phaseTwoTransitionBreaksBlocks"));
        assertEquals(20.0, written.<Double>get("Attacks.Death_Sequence.Damage_Settings.finalExplosionPower"));
        assertTrue(written.getComment("General_Stats.witherMaxHealth").startsWith("Maximum health of the custom Wither"));
    }

    @Test
    void valueInFileIsLoaded(@TempDir Path dir) throws IOException {
        Files.writeString(dir.resolve("tkvm_wither-common.toml"), "[General_Stats]\nwitherMaxHealth = 750.0\n\n"
            + "[Attacks.Slam.Timing_And_Mechanics]\nwindupP1 = 7\n");
        load(dir);
        assertEquals(750.0, ModConfig.WITHER_MAX_HEALTH.get());
        assertEquals(7, ModConfig.SLAM_WINDUP_P1.get());
        assertEquals(80, ModConfig.TURRET_WINDUP_P1.get());
        assertEquals(1.0, ModConfig.GLOBAL_DAMAGE_MULTIPLIER.get());
    }

    @Test
    void invalidValueIsPutBackToDefault(@TempDir Path dir) throws IOException {
        Path file = Files.writeString(dir.resolve("tkvm_wither-common.toml"), "[General_Stats]\nwitherMaxHealth = -5.0\n"
            + "globalDamageMultiplier = 2.0\n\n[AI_Behavior]\ncooldownSlam = \"soon\"\n");
        load(dir);
        assertEquals(500.0, ModConfig.WITHER_MAX_HEALTH.get());
        assertEquals(100, ModConfig.COOLDOWN_SLAM.get());
        assertEquals(2.0, ModConfig.GLOBAL_DAMAGE_MULTIPLIER.get());
        CommentedConfig rewritten = read(file);
        assertEquals(500.0, rewritten.<Double>get("General_Stats.witherMaxHealth"));
        assertEquals(100, rewritten.<Integer>get("AI_Behavior.cooldownSlam"));
        assertEquals(2.0, rewritten.<Double>get("General_Stats.globalDamageMultiplier"));
    }
}
