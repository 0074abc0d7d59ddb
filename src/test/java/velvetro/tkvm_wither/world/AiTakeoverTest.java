/*
 * Checks how a wither chooses targets. Its move control and navigation are replaced as soon as it
 * joins, and a wither tagged as a minion is never kept as its target. Once the player can be
 * targeted, the wither takes the player only after its invulnerability countdown, and
 * WitherCombatGoal is then running.
 */
package velvetro.tkvm_wither.world;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.neoforged.fml.loading.StandInHost;

import velvetro.tkvm_wither.ai.TkvmMoveControl;
import velvetro.tkvm_wither.ai.TkvmNavigation;
import velvetro.tkvm_wither.ai.WitherCombatGoal;

/** TkvmWitherEvents.onWitherJoin: the wither's controls, goals and guarded target goals. */
class AiTakeoverTest {
    @Test
    void targetsThePlayerAfterTheCountdownAndNeverAMinion(@TempDir Path dir) throws Exception {
        StandInHost host = StandInHost.start(dir);
        host.player.getAttribute(Attributes.MAX_HEALTH).setBaseValue(1000.0);
        host.player.setHealth(1000.0F);
        // A creative player is not a valid target, so the minion is the only other living thing it
        // could choose.
        host.player.setCreative(true);
        // A minion as a map maker would summon one: vanilla's target goal would pick any living thing.
        WitherBoss minion = EntityType.WITHER.create(host.level);
        minion.addTag("tkvm_wither_minion");
        minion.moveTo(0.5, 70, 10.5, 0, 0);
        host.level.addFreshEntity(minion);

        WitherBoss w = EntityType.WITHER.create(host.level);
        w.moveTo(8.5, StandInHost.FLOOR_Y + 1, 8.5, 0, 0);
        w.makeInvulnerable();
        host.level.addFreshEntity(w);
        // Checked straight after joining, before any tick has run.
        assertInstanceOf(TkvmMoveControl.class, w.getMoveControl());
        assertInstanceOf(TkvmNavigation.class, w.getNavigation());

        while (w.getInvulnerableTicks() > 0) host.tick();
        for (int i = 0; i < 20; i++) host.tick();
        assertNull(w.getTarget());
        w.setTarget(minion);
        host.tick();
        // Even a target that is set directly is cleared within one tick.
        assertNull(w.getTarget(), "set by another path");

        minion.discard();
        host.player.setCreative(false);
        // A fresh 40-tick countdown: 30 ticks in it is still running, and 20 more ticks, 50 in
        // all, take it past its end.
        w.setInvulnerableTicks(40);
        for (int i = 0; i < 30; i++) host.tick();
        assertNull(w.getTarget(), "during the countdown");
        for (int i = 0; i < 20; i++) host.tick();
        assertEquals(host.player, w.getTarget());
        assertTrue(w.goalSelector.getRunningGoals().stream().anyMatch(g -> g instanceof WitherCombatGoal));
    }
}
