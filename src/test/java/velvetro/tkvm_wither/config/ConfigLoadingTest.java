/*
 * Writes a config file with two in-range values and one out-of-range value, starts the host, and
 * checks what the mod's config holds afterwards.
 */
package velvetro.tkvm_wither.config;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;

import net.neoforged.fml.loading.StandInHost;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The mod's COMMON config, registered by its own constructor and loaded by the host at the start. */
class ConfigLoadingTest {
    @Test
    void fileValuesAreLoadedAndOutOfRangeOnesPutBack(@TempDir Path dir) throws Exception {
        Path config = Files.createDirectories(dir.resolve("config"));
        // witherMaxHealth −5.0 lies outside its allowed range, while the other two keys hold valid
        // values.
        Files.writeString(config.resolve("tkvm_wither-common.toml"), "[General_Stats]\nwitherMaxHealth = -5.0\n"
            + "globalDamageMultiplier = 2.0\n\n[Attacks.Slam.Timing_And_Mechanics]\nwindupP1 = 7\n");
        StandInHost.start(dir);
        assertEquals(2.0, ModConfig.GLOBAL_DAMAGE_MULTIPLIER.get());
        assertEquals(7, ModConfig.SLAM_WINDUP_P1.get());
        // The file's −5.0 is not kept; the value reads 500.0 instead.
        assertEquals(500.0, ModConfig.WITHER_MAX_HEALTH.get());
    }
}
