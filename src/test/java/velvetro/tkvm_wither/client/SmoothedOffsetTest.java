/*
 * Sets pitch, yaw and roll offsets on the server wither and checks how the client copy eases
 * toward them over two ticks, both at each tick and halfway between ticks.
 */
package velvetro.tkvm_wither.client;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.neoforged.fml.loading.StandInHost;

import velvetro.tkvm_wither.util.IWitherData;

/** On the client the wither's offsets follow the synced values 20% a tick, interpolated between ticks. */
class SmoothedOffsetTest {
    @Test
    void clientOffsetsEaseTowardTheSyncedValues(@TempDir Path dir) throws Exception {
        StandInHost host = StandInHost.start(dir);
        WitherBoss wither = EntityType.WITHER.create(host.level);
        wither.moveTo(8.5, StandInHost.FLOOR_Y + 1, 8.5, 0.0F, 0.0F);
        wither.makeInvulnerable();
        host.level.addFreshEntity(wither);
        host.tick();
        IWitherData server = (IWitherData) wither;
        // The client copy is looked up by the server entity's id after the first tick has run.
        IWitherData client = (IWitherData) host.minecraft.level.getEntity(wither.getId());

        server.tkvm$setPitchOffset(10.0F);
        server.tkvm$setYawOffset(-20.0F);
        server.tkvm$setRollOffset(5.0F);
        // After one tick each offset covers a fifth of the gap from zero, so pitch is 0.2 × 10 =
        // 2.0.
        host.tick();
        assertEquals(2.0F, client.tkvm$getPitchOffset(), 1e-4F);
        host.tick();
        // The second tick closes a fifth of what remains: pitch 2 + 0.2 × 8 = 3.6, yaw −4 + 0.2 ×
        // (−16) = −7.2, roll 1 + 0.2 × 4 = 1.8.
        assertEquals(3.6F, client.tkvm$getPitchOffset(), 1e-4F);
        assertEquals(-7.2F, client.tkvm$getYawOffset(), 1e-4F);
        assertEquals(1.8F, client.tkvm$getRollOffset(), 1e-4F);
        // At partial tick 0.5 each offset is the mean of its last two values, so pitch is (2.0 +
        // 3.6) / 2 = 2.8.
        assertEquals(2.8F, client.tkvm$getPitchOffset(0.5F), 1e-4F);
        assertEquals(-5.6F, client.tkvm$getYawOffset(0.5F), 1e-4F);
        assertEquals(1.4F, client.tkvm$getRollOffset(0.5F), 1e-4F);
    }
}
