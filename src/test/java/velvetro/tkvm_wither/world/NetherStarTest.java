/*
 * Kills a wither 30 blocks above the floor and follows the nether star it drops. It checks the
 * star's glow, where it comes to rest at once, its bobbing over 120 ticks and one end rod particle
 * per tick.
 */
package velvetro.tkvm_wither.world;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.AABB;
import net.neoforged.fml.loading.StandInHost;

/** TkvmWitherEvents.onStarJoin and onLevelTick: the star a wither drops when it dies. */
class NetherStarTest {
    @Test
    void starGlowsSettlesAboveTheGroundAndBobs(@TempDir Path dir) throws Exception {
        StandInHost host = StandInHost.start(dir);
        host.player.setCreative(true);
        WitherBoss w = EntityType.WITHER.create(host.level);
        w.moveTo(0.5, StandInHost.FLOOR_Y + 30, 0.5, 0, 0);
        w.setInvulnerableTicks(0);
        host.level.addFreshEntity(w);
        w.addTag("tkvm_death_allowed");
        // No tick runs between the kill and the checks below, so they read the star's state
        // straight after the death.
        w.hurt(w.damageSources().genericKill(), 10000.0F);

        // Takes the first item entity in a column 10 wide around the wither's x and z, spanning
        // heights 0 to 200.
        ItemEntity star = host.level.getEntitiesOfClass(ItemEntity.class, new AABB(-5, 0, -5, 5, 200, 5)).get(0);
        assertTrue(star.getItem().is(Items.NETHER_STAR));
        assertTrue(star.hasGlowingTag());
        // FLOOR_Y + 1 is the floor's surface, so the star rests 1.5 above the ground rather than
        // 30 up where the wither died.
        double rest = StandInHost.FLOOR_Y + 1 + 1.5;
        assertEquals(rest, star.getY(), 1e-9);

        int endRods = host.level.particleCounts.getOrDefault("end_rod", 0);
        double minY = rest, maxY = rest;
        for (int i = 0; i < 120; i++) {
            host.tick();
            minY = Math.min(minY, star.getY());
            maxY = Math.max(maxY, star.getY());
        }
        // The bob swings it from its rest up to 0.6 above and back.
        assertTrue(minY > rest - 0.05 && maxY < rest + 0.65 && maxY - minY > 0.4, minY + " to " + maxY);
        assertEquals(endRods + 120, host.level.particleCounts.get("end_rod"));
        // The star is left in the level while the dead wither is gone.
        assertTrue(!star.isRemoved() && w.isRemoved());
    }
}
