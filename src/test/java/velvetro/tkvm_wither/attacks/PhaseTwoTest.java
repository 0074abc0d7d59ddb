/*
 * Drives a wither through its half-health transition and checks what follows, then checks that
 * healing back above half resets it. Both cases share one fixture, configured once so the shotgun
 * barrage is the only weighted attack, and each case moves to a fresh region through player(). The
 * first case ticks through the whole transition plus 60 ticks. At the midpoint it tests the shield
 * and counts the wither's magic skulls. The second case sets the phase-two markers by hand, then
 * drops health below half again to see the transition restart.
 */
package velvetro.tkvm_wither.attacks;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.boss.wither.WitherBoss;

import velvetro.tkvm_wither.config.ModConfig;
import velvetro.tkvm_wither.entity.MagicWitherSkull;
import velvetro.tkvm_wither.network.packet.PhaseTwoAuraPacket;
import velvetro.tkvm_wither.util.IWitherData;

/**
 * The phase-two transition that WitherCombatGoal runs when the wither drops to half health. The
 * shotgun barrage, a phase-two attack, is the only attack with a weight.
 */
class PhaseTwoTest {
    @TempDir
    static Path dir;
    /**
     * Static, as the BeforeAll method that fills it must be.
     */
    static FightFixture fight;

    @BeforeAll
    static void start() throws Exception {
        fight = new FightFixture(dir);
        // An empty second argument adds no other tables, so all other settings keep their shipped
        // values.
        fight.config("weightShotgun = 1", "");
    }

    @Test
    void halfHealthRunsTheTransitionOnceThenPoweredAttacksJoin() {
        ServerPlayer player = fight.player();
        WitherBoss wither = fight.wither(8, 8);
        DamageSource hit = fight.host.level.damageSources().playerAttack(player);
        // One hit of half the max health plus 10, enough to cross the half-health mark; the health
        // left is recorded next.
        wither.hurt(hit, wither.getMaxHealth() / 2 + 10);
        float health = wither.getHealth();
        // The transition lasts the sum of its three configured windows. The loop runs 60 ticks
        // past it so the first powered attack has time to start.
        int transition = ModConfig.TRANSITION_RISE_TIME.get() + ModConfig.TRANSITION_STORM_TIME.get() + ModConfig.TRANSITION_RECOVER.get();
        Set<AbstractWitherAttack> attacks = new LinkedHashSet<>();
        int skulls = 0;
        for (int t = 0; t < transition + 60; t++) {
            fight.host.tick();
            if (((IWitherData) wither).tkvm$getCurrentAttack() != null) attacks.add(((IWitherData) wither).tkvm$getCurrentAttack());
            // The midpoint uses integer division, so an odd total rounds down.
            if (t == transition / 2) {
                // The shield holds through the transition.
                assertTrue(wither.getTags().contains("tkvm_phase_two_invulnerable"));
                assertFalse(wither.hurt(hit, 50.0F));
                assertEquals(health, wither.getHealth());
                // Only skulls owned by this wither within 40 blocks count, taken at the midpoint
                // while the transition is still running.
                skulls = fight.host.level.getEntitiesOfClass(MagicWitherSkull.class, wither.getBoundingBox().inflate(40), s -> s.getOwner() == wither).size();
            }
        }
        // The transition must run exactly once and come before the barrage; the set keeps
        // first-seen order.
        assertEquals(List.of(PhaseTwoTransition.class, ShotgunBarrageAttack.class), attacks.stream().map(Object::getClass).toList());
        assertTrue(skulls > 0);
        assertTrue(player.receivedPayloads.stream().anyMatch(PhaseTwoAuraPacket.class::isInstance));
        assertTrue(wither.getTags().contains("tkvm_phase2_complete"));
        // Both the shield tag and the entity's own invulnerable flag must be off once the
        // transition ends.
        assertFalse(wither.getTags().contains("tkvm_phase_two_invulnerable") || wither.isInvulnerable());
    }

    @Test
    void healingAboveHalfClearsPhaseTwo() {
        fight.player();
        WitherBoss wither = fight.wither(8, 8);
        IWitherData data = (IWitherData) wither;
        // A wither past its phase two, healed back to full.
        wither.addTag("tkvm_phase2_complete");
        data.tkvm$setTriggeredPhaseTwo(true);
        // One tick is enough for the goal to clear both markers.
        fight.host.tick();
        assertFalse(wither.getTags().contains("tkvm_phase2_complete") || data.tkvm$getTriggeredPhaseTwo());
        wither.hurt(fight.host.level.damageSources().playerAttack(fight.host.player), wither.getMaxHealth() / 2 + 10);
        fight.host.tick();
        // The transition starting again on the next tick shows the clearing re-armed it.
        assertInstanceOf(PhaseTwoTransition.class, data.tkvm$getCurrentAttack());
    }
}
