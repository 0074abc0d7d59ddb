package velvetro.tkvm_wither.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.minecraft.client.ParticleStatus;
import net.neoforged.fml.loading.StandInHost;

import velvetro.tkvm_wither.network.ModMessages;
import velvetro.tkvm_wither.network.packet.AshStormStartPacket;

/** The post-death ash storm started by AshStormStartPacket, spawned on the LocalPlayer's ticks. */
class AshStormParticlesTest {
    @Test
    void ashStormAddsClientParticlesUnlessMinimal(@TempDir Path dir) throws Exception {
        StandInHost host = StandInHost.start(dir);
        Map<String, Integer> particles = host.minecraft.level.particleCounts;
        ModMessages.sendToPlayer(new AshStormStartPacket(100), host.player);
        host.tick();
        assertEquals(Map.of("large_smoke", 6, "smoke", 10), particles);

        host.minecraft.options.particles().set(ParticleStatus.MINIMAL);
        particles.clear();
        host.tick();
        assertTrue(particles.isEmpty(), () -> "particles " + particles);
    }
}
