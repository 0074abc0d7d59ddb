package velvetro.tkvm_wither.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.minecraft.client.ParticleStatus;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.neoforged.fml.loading.StandInHost;

import velvetro.tkvm_wither.network.ModMessages;
import velvetro.tkvm_wither.network.packet.AshStormStartPacket;
import velvetro.tkvm_wither.util.IWitherData;

/**
 * TkvmWitherClientEvents on the client's entity ticks: the post-death ash storm that
 * AshStormStartPacket starts, the arena around a powered wither and the death ash storm, each
 * scaled or skipped by the particles option.
 */
class ClientParticlesTest {
    @Test
    void clientParticlesFollowTheFightAndTheOption(@TempDir Path dir) throws Exception {
        StandInHost host = StandInHost.start(dir);
        Map<String, Integer> particles = host.minecraft.level.particleCounts;
        // One tick of an active storm yields exactly these counts.
        ModMessages.sendToPlayer(new AshStormStartPacket(100), host.player);
        host.tick();
        assertEquals(Map.of("large_smoke", 6, "smoke", 10), particles);

        // MINIMAL suppresses the storm's particles.
        host.minecraft.options.particles().set(ParticleStatus.MINIMAL);
        particles.clear();
        host.tick();
        assertTrue(particles.isEmpty(), () -> "particles " + particles);
        // A length of 0. The later counts hold no storm smoke, so the storm ends.
        ModMessages.sendToPlayer(new AshStormStartPacket(0), host.player);

        // A powered wither in its spawn countdown, so only the client's ticks add particles.
        WitherBoss wither = EntityType.WITHER.create(host.level);
        wither.moveTo(8.5, StandInHost.FLOOR_Y + 1, 8.5, 0.0F, 0.0F);
        wither.makeInvulnerable();
        host.level.addFreshEntity(wither);
        // Half health counts as powered for the arena particles.
        wither.setHealth(wither.getMaxHealth() / 2.0F);
        host.tick();
        particles.clear();
        // Only the client ticks here, so every particle counted comes from client code.
        host.minecraft.tick();
        assertTrue(particles.isEmpty(), () -> "particles " + particles);

        host.minecraft.options.particles().set(ParticleStatus.ALL);
        host.minecraft.tick();
        assertEquals(Map.of("large_smoke", 12, "smoke", 4, "ash", 15), particles);
        host.minecraft.options.particles().set(ParticleStatus.DECREASED);
        particles.clear();
        host.minecraft.tick();
        // DECREASED halves each count, rounding down: 12, 4, 15 become 6, 2, 7.
        assertEquals(Map.of("large_smoke", 6, "smoke", 2, "ash", 7), particles);

        // The death ash storm ignores the option.
        host.minecraft.options.particles().set(ParticleStatus.MINIMAL);
        ((IWitherData) wither).tkvm$setInDeathSequence(true);
        host.tick();
        particles.clear();
        host.minecraft.tick();
        // Under MINIMAL, the death storm's full counts still appear.
        assertEquals(Map.of("white_ash", 80, "ash", 40), particles);
    }
}
