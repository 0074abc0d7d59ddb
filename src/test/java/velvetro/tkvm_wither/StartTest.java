/*
 * Starts the host in a JUnit temp directory and checks the loaded mod's id, its written config
 * file and the health default. It also checks the registry entries, the clientbound payload count
 * and the event subscribers the host found. The registry counts keep only ids in the mod's
 * namespace.
 */
package velvetro.tkvm_wither;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.fml.loading.StandInHost;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

import velvetro.tkvm_wither.config.ModConfig;
import velvetro.tkvm_wither.init.ModEntities;
import velvetro.tkvm_wither.init.ModSounds;

/** The start: the host loads the mod as NeoForge does, and everything it registers resolves. */
class StartTest {
    @Test
    void hostLoadsTheMod(@TempDir Path dir) throws Exception {
        // The config check below looks under dir, so the host writes its files there.
        StandInHost host = StandInHost.start(dir);

        assertEquals(Tkvm_wither.MODID, host.modId);
        assertTrue(Files.exists(dir.resolve("config/tkvm_wither-common.toml")));
        assertEquals(500.0, ModConfig.WITHER_MAX_HEALTH.get());
        // Only ids in the mod's namespace are counted, so the 2 entity types and 9 sounds exclude
        // every vanilla entry.
        assertEquals(2, count(BuiltInRegistries.ENTITY_TYPE.entries().keySet()));
        assertEquals(9, count(BuiltInRegistries.SOUND_EVENT.entries().keySet()));
        // This count is not filtered by namespace, so any other registered payload would change
        // 14.
        assertEquals(14, NetworkRegistry.PLAY_TO_CLIENT.size());
        assertEquals(ModEntities.MAGIC_WITHER_SKULL.get(), BuiltInRegistries.ENTITY_TYPE.get(ModEntities.MAGIC_WITHER_SKULL.getId()));
        assertEquals("tkvm_wither:phase_2_loop", ModSounds.PHASE_2_LOOP.get().getLocation().toString());
        assertTrue(host.subscribers.contains("velvetro.tkvm_wither.events.TkvmWitherEvents"));
        assertTrue(host.subscribers.contains("velvetro.tkvm_wither.client.ClientShakeHandler"));
    }

    /**
     * Counts the ids whose namespace equals the mod id; an empty iterable gives 0.
     */
    private static long count(Iterable<ResourceLocation> ids) {
        long n = 0;
        for (ResourceLocation id : ids) if (id.getNamespace().equals(Tkvm_wither.MODID)) n++;
        return n;
    }
}
