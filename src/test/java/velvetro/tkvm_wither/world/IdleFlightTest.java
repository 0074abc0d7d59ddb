/*
 * Runs a wither that has no target for 1200 ticks after its countdown. Over the last 800 of those
 * ticks it checks that the wither travels, keeps within a hover height band and turns its head.
 */
package velvetro.tkvm_wither.world;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.loading.StandInHost;

/**
 * Without a target (the player in creative) the wither wanders and hovers: WitherWanderGoal,
 * WitherIdleLookGoal, the hover pushes, TkvmMoveControl and TkvmNavigation.
 */
class IdleFlightTest {
    @Test
    void wandersAndHoversAboveTheFloor(@TempDir Path dir) throws Exception {
        StandInHost host = StandInHost.start(dir);
        host.player.setCreative(true);
        WitherBoss w = EntityType.WITHER.create(host.level);
        w.moveTo(0.5, StandInHost.FLOOR_Y + 1, 0.5, 0, 0);
        w.makeInvulnerable();
        host.level.addFreshEntity(w);
        while (w.getInvulnerableTicks() > 0) host.tick();

        // The spawn sequence leaves it high up; it sinks to hover 6 above the floor's surface.
        Vec3 start = w.position();
        // Seeded with extremes so that the first sample sets each bound.
        double minY = Double.MAX_VALUE, maxY = -Double.MAX_VALUE, farthest = 0;
        float minHead = Float.MAX_VALUE, maxHead = -Float.MAX_VALUE;
        for (int t = 0; t < 1200; t++) {
            host.tick();
            // The first 400 ticks are left for the descent, before anything is measured.
            if (t < 400) continue;
            minY = Math.min(minY, w.getY());
            maxY = Math.max(maxY, w.getY());
            // Measures horizontal distance only, from where the wither stood when its countdown
            // ended.
            farthest = Math.max(farthest, w.position().subtract(start).horizontalDistance());
            minHead = Math.min(minHead, w.getYHeadRot());
            maxHead = Math.max(maxHead, w.getYHeadRot());
        }
        assertTrue(farthest > 20, "wandered " + farthest);
        // FLOOR_Y + 1 is the surface, so 6 above it is FLOOR_Y + 7, and the band allows 2 either
        // way.
        assertTrue(minY > StandInHost.FLOOR_Y + 5 && maxY < StandInHost.FLOOR_Y + 9, minY + " to " + maxY);
        // The head yaw must range over more than 90 degrees during the 800 measured ticks.
        assertTrue(maxHead - minHead > 90, "looked around " + minHead + " to " + maxHead);
    }
}
