/*
 * Tests how WitherCombatGoal picks attacks as the host runs it. One fixture and one temp directory
 * are shared by all three tests. Each test writes its weights and cooldowns, spawns withers, ticks
 * the host, then reads each wither's current attack through IWitherData and discards the wither.
 * The tests check picks in proportion to the weights, attacks that are picked only while powered,
 * and that the same attack never comes twice in a row and each respects its cooldown.
 */
package velvetro.tkvm_wither.attacks;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.minecraft.world.entity.boss.wither.WitherBoss;

import velvetro.tkvm_wither.util.IWitherData;

/** WitherCombatGoal's choice of the next attack, as the host runs the goal. */
class AttackSelectionTest {
    @TempDir
    static Path dir;
    static FightFixture fight;

    @BeforeAll
    static void start() throws Exception {
        fight = new FightFixture(dir);
    }

    /**
     * Returns null while the wither has no attack running.
     */
    private static AbstractWitherAttack attack(WitherBoss wither) {
        return ((IWitherData) wither).tkvm$getCurrentAttack();
    }

    @Test
    void picksInProportionToTheWeights() throws Exception {
        // A 3 to 1 weighting, so each pick is a tackle with probability 0.75.
        fight.config("weightTackle = 3\nweightUppercut = 1", "");
        fight.player();
        List<WitherBoss> withers = new ArrayList<>();
        // All 200 withers stand 10 blocks from the origin, at an angle of i radians.
        for (int i = 0; i < 200; i++) withers.add(fight.wither(10 * Math.cos(i), 10 * Math.sin(i)));
        // One tick gives each wither's goal exactly one pick.
        fight.host.tick();
        // The standard deviation is the square root of 200 × 0.75 × 0.25, which is about 6.1, so a
        // margin of 30 is about 4.9 of them.
        int tackles = 0;
        for (WitherBoss wither : withers) {
            if (attack(wither) instanceof TackleAttack) tackles++;
            else assertInstanceOf(UppercutAttack.class, attack(wither));
            wither.discard();
        }
        // 150 expected; 120 to 180 is five standard deviations either way.
        assertTrue(tackles >= 120 && tackles <= 180, "tackles " + tackles);
    }

    @Test
    void shotgunAndSprinklerOnlyWhilePowered() throws Exception {
        fight.config("weightShotgun = 1\nweightSprinkler = 1", "");
        fight.player();
        WitherBoss unpowered = fight.wither(8, 8);
        WitherBoss powered = fight.wither(-8, 8);
        ((IWitherData) powered).tkvm$forcePhaseTwo();
        // Phase two is forced and health set to 200 before the tick, so that tick's pick can fall
        // on the powered-only attacks.
        powered.setHealth(200.0F);
        fight.host.tick();
        assertTrue(attack(powered) instanceof ShotgunBarrageAttack || attack(powered) instanceof SprinklerAttack, "" + attack(powered));
        powered.discard();
        // Every weight the unpowered wither may use is 0: it picks nothing, and the goal goes on.
        for (int t = 0; t < 40; t++) {
            fight.host.tick();
            assertNull(attack(unpowered));
        }
        // The goal still targets the player even though it has no attack to pick.
        assertEquals(fight.host.player, unpowered.getTarget());
        unpowered.discard();
    }

    @Test
    void neverTheAttackJustUsedAndEachWaitsItsCooldown() throws Exception {
        // The sweep waits 300 ticks between uses and the uppercut has no cooldown.
        fight.config("weightCrescentSweep = 1\nweightUppercut = 1\ncooldownCrescentSweep = 300\ncooldownUppercut = 0", "");
        fight.player();
        WitherBoss wither = fight.wither(8, 8);
        List<Class<?>> picks = new ArrayList<>();
        List<Integer> sweepTicks = new ArrayList<>();
        AbstractWitherAttack last = null;
        // The loop stops after the third sweep start, with a cap of 1000 ticks.
        for (int t = 0; t < 1000 && sweepTicks.size() < 3; t++) {
            fight.host.tick();
            AbstractWitherAttack now = attack(wither);
            // A new instance, or a change from null to an attack, counts as a pick; ticks with the
            // same attack running are skipped.
            if (now != null && now != last) {
                picks.add(now.getClass());
                if (now instanceof CrescentSweepAttack) sweepTicks.add(t);
            }
            last = now;
        }
        wither.discard();
        assertEquals(3, sweepTicks.size(), "picks " + picks);
        // The uppercut has no cooldown, but is never picked twice in a row: between sweeps the
        // wither waits with only weights of 0 left to pick from.
        for (int i = 1; i < picks.size(); i++) assertNotEquals(picks.get(i - 1), picks.get(i), "picks " + picks);
        // Sweeps starting at ticks a, a + 300 and a + 600 give gaps of exactly 300, so a sweep
        // starts on the tick its cooldown ends.
        assertEquals(List.of(300, 300), List.of(sweepTicks.get(1) - sweepTicks.get(0), sweepTicks.get(2) - sweepTicks.get(1)));
    }
}
