/*
 * Runs each attack alone and measures what it did. For each Attack constant, the test sets that
 * attack's weight to 1 and spawns a wither 8 blocks off on each horizontal axis. It ticks the host
 * until the first attack picked gives way, recording player damage and speed, the wither's travel,
 * the blocks broken and the payload classes the player received. One test checks the full effect.
 * The other repeats the run with the attack's block-breaking flag off, then with mob griefing off,
 * and expects no blocks broken.
 */
package velvetro.tkvm_wither.attacks;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Supplier;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.EnumSource;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.phys.Vec3;

import velvetro.tkvm_wither.config.ModConfig;
import velvetro.tkvm_wither.network.packet.ChargeFlashPacket;
import velvetro.tkvm_wither.network.packet.ChargeVortexPacket;
import velvetro.tkvm_wither.network.packet.ClientboundShakeCameraPacket;
import velvetro.tkvm_wither.network.packet.CrescentSweepParticlePacket;
import velvetro.tkvm_wither.network.packet.SlamFlashPacket;
import velvetro.tkvm_wither.network.packet.SlamImpactParticlePacket;
import velvetro.tkvm_wither.network.packet.SlamTelegraphPacket;
import velvetro.tkvm_wither.util.IWitherData;

/**
 * Each attack, the only one with a weight, picked and run by WitherCombatGoal against the player on
 * the flat world (shipped values otherwise, unpowered wither).
 */
class AttackEffectsTest {
    /**
     * As a static field, one temp directory is shared by every test in the class and is ready
     * before start runs.
     */
    @TempDir
    static Path dir;
    static FightFixture fight;

    /**
     * Each constant gives the attack class, the suffix that follows "weight" in its config key,
     * its block-breaking key, the damage it should deal and the payload classes it must send.
     */
    enum Attack {
        /**
         * The damage is a supplier, so the config is read only when the assertion runs, after the
         * run has applied its config.
         */
        TACKLE(TackleAttack.class, "Tackle", "tackleBreaksBlocks", ModConfig.TACKLE_DAMAGE_P1::get,
                ClientboundShakeCameraPacket.class),
        CRESCENT_SWEEP(CrescentSweepAttack.class, "CrescentSweep", "crescentSweepBreaksBlocks", ModConfig.CRESCENT_DAMAGE::get,
                CrescentSweepParticlePacket.class, ClientboundShakeCameraPacket.class),
        UPPERCUT(UppercutAttack.class, "Uppercut", "uppercutBreaksBlocks", ModConfig.UPPERCUT_ATTACK_DAMAGE::get,
                CrescentSweepParticlePacket.class, ClientboundShakeCameraPacket.class),
        SLAM(SlamAttack.class, "Slam", "slamBreaksBlocks", ModConfig.SLAM_COLLISION_DAMAGE_P1::get,
                SlamTelegraphPacket.class, SlamFlashPacket.class, SlamImpactParticlePacket.class, ClientboundShakeCameraPacket.class),
        CHARGE_EXPLOSION(ChargeExplosionAttack.class, "ChargeExplosion", "chargeBreaksBlocks", ModConfig.CHARGE_DAMAGE_P1::get,
                ChargeVortexPacket.class, ChargeFlashPacket.class, ClientboundShakeCameraPacket.class);

        final Class<? extends AbstractWitherAttack> type;
        final String weight;
        final String breaksBlocks;
        final Supplier<Double> damage;
        /**
         * List.of turns the varargs into an unmodifiable list.
         */
        final List<Class<?>> payloads;

        Attack(Class<? extends AbstractWitherAttack> type, String weight, String breaksBlocks, Supplier<Double> damage, Class<?>... payloads) {
            this.type = type;
            this.weight = weight;
            this.breaksBlocks = breaksBlocks;
            this.damage = damage;
            this.payloads = List.of(payloads);
        }
    }

    /**
     * Holds the measured damage, the peak player speed, the greatest distance the wither got from
     * its spawn, the blocks broken during this run only, and the distinct payload classes.
     */
    record Run(AbstractWitherAttack attack, double damage, double playerSpeed, double witherTravel, int blocksBroken, Set<Class<?>> payloads) {
    }

    @BeforeAll
    static void start() throws Exception {
        fight = new FightFixture(dir);
    }

    /** Runs the first attack the goal picks to its end (or until another attack takes over). */
    private static Run run(Attack attack, String blockBreaking) throws Exception {
        // For TACKLE the first string is "weightTackle = 1". The second string is the
        // block-breaking section, empty for shipped values.
        fight.config("weight" + attack.weight + " = 1", blockBreaking);
        ServerPlayer player = fight.player();
        WitherBoss wither = fight.wither(8, 8);
        Vec3 spawn = wither.position();
        // The counter is read before the run starts, so only this run's breaks are counted.
        int broken = fight.host.level.blocksBroken;
        AbstractWitherAttack first = null;
        double playerSpeed = 0, travel = 0;
        // The loop ticks until an attack has been picked and then keeps going while that same
        // instance stays current, with a cap of 400 ticks. Example: if the attack is picked on
        // tick 2 and cleared on tick 90, the loop ends there.
        for (int t = 0; t < 400 && (first == null || ((IWitherData) wither).tkvm$getCurrentAttack() == first); t++) {
            fight.host.tick();
            // This is read after the tick, so first is the first non-null attack the goal sets.
            if (first == null) first = ((IWitherData) wither).tkvm$getCurrentAttack();
            playerSpeed = Math.max(playerSpeed, player.getDeltaMovement().length());
            travel = Math.max(travel, wither.position().distanceTo(spawn));
        }
        // The wither is removed so the next run's wither fights alone.
        wither.discard();
        Set<Class<?>> payloads = new HashSet<>();
        player.receivedPayloads.forEach(p -> payloads.add(p.getClass()));
        // Damage is 1000 minus the current health, so it is right only if the player starts each
        // run at 1000 health.
        return new Run(first, 1000.0 - player.getHealth(), playerSpeed, travel, fight.host.level.blocksBroken - broken, payloads);
    }

    @ParameterizedTest
    @EnumSource(Attack.class)
    void reachesItsEffect(Attack attack) throws Exception {
        Run run = run(attack, "");
        assertInstanceOf(attack.type, run.attack);
        assertTrue(run.attack.isFinished());
        // An attack that never moves the wither more than 5 blocks fails here.
        assertTrue(run.witherTravel > 5.0, () -> "wither moved " + run.witherTravel);
        // The damage must match the configured value to within 0.001.
        assertEquals(attack.damage.get(), run.damage, 1e-3);
        assertTrue(run.playerSpeed > 0.25, () -> "player pushed at " + run.playerSpeed);
        // containsAll allows other payloads as well, as long as every listed one arrived.
        assertTrue(run.payloads.containsAll(attack.payloads), () -> "payloads " + run.payloads);
        assertTrue(run.blocksBroken > 0);
    }

    @ParameterizedTest
    @EnumSource(Attack.class)
    void breaksNoBlocksWithoutItsFlagOrMobGriefing(Attack attack) throws Exception {
        // This builds a TOML section; for SLAM it reads "[Block_Breaking]" then "slamBreaksBlocks
        // = false".
        Run flagOff = run(attack, "[Block_Breaking]\n" + attack.breaksBlocks + " = false\n");
        Run noGriefing = fight.withoutMobGriefing(() -> run(attack, ""));
        for (Run run : List.of(flagOff, noGriefing)) {
            assertInstanceOf(attack.type, run.attack);
            assertTrue(run.attack.isFinished());
            assertEquals(0, run.blocksBroken);
        }
    }
}
