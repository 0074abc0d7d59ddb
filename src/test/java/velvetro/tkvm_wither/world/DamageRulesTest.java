package velvetro.tkvm_wither.world;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.neoforged.fml.loading.StandInHost;

import velvetro.tkvm_wither.attacks.AbstractWitherAttack;
import velvetro.tkvm_wither.attacks.TackleAttack;
import velvetro.tkvm_wither.util.IWitherData;

/**
 * The damage rules of TkvmWitherEvents and LivingEntityDeathMixin, hit by hit. Nothing ticks, so no
 * goal moves the withers or starts an attack between hits.
 */
class DamageRulesTest {
    static StandInHost host;
    static DamageSources sources;

    @BeforeAll
    static void start(@TempDir Path dir) throws Exception {
        host = StandInHost.start(dir);
        sources = host.level.damageSources();
    }

    /** A wither past its countdown, 30 blocks in front of the player (who faces +z). */
    static WitherBoss wither() {
        WitherBoss w = EntityType.WITHER.create(host.level);
        w.moveTo(0.5, StandInHost.FLOOR_Y + 1, 30.5, 0, 0);
        w.setInvulnerableTicks(0);
        host.level.addFreshEntity(w);
        return w;
    }

    /** A hit after the hurt cooldown; returns the health lost. */
    static float hit(LivingEntity target, DamageSource source, float amount) {
        target.invulnerableTime = 0;
        float before = target.getHealth();
        target.hurt(source, amount);
        return before - target.getHealth();
    }

    /** An attack that allows a stun when asked. */
    static AbstractWitherAttack attack(WitherBoss w, boolean stun) {
        return new AbstractWitherAttack(w) {
            @Override public boolean canTriggerStun() { return stun; }
            @Override protected int windupDuration() { return 100; }
            @Override protected int executeDuration() { return 100; }
            @Override protected int recoverDuration() { return 100; }
        };
    }

    @Test
    void windupShieldCancelsHitsAndAPlayersHitStunsWhenTheAttackAllows() {
        WitherBoss w = wither();
        IWitherData data = (IWitherData) w;
        data.tkvm$setWindupShield(true);
        data.tkvm$setCurrentAttack(attack(w, false));
        host.level.soundCounts.clear();
        assertEquals(0.0F, hit(w, sources.playerAttack(host.player), 10.0F));
        assertEquals(1, host.level.soundCounts.get("minecraft:item.shield.block"));
        assertEquals(1, host.level.soundCounts.get("minecraft:entity.zombie.attack_iron_door"));
        assertFalse(data.tkvm$isStunned(), "attack allows no stun");

        data.tkvm$setCurrentAttack(attack(w, true));
        hit(w, sources.generic(), 10.0F);
        assertFalse(data.tkvm$isStunned(), "no player");
        data.tkvm$setStunImmunityTicks(10);
        hit(w, sources.playerAttack(host.player), 10.0F);
        assertFalse(data.tkvm$isStunned(), "stun immunity");
        data.tkvm$setStunImmunityTicks(0);
        assertEquals(0.0F, hit(w, sources.playerAttack(host.player), 10.0F));
        assertTrue(data.tkvm$isStunned());
    }

    @Test
    void phaseTwoShieldLetsOnlyInvulnerabilityBypassingDamageThrough() {
        WitherBoss w = wither();
        w.addTag("tkvm_phase_two_invulnerable");
        assertEquals(0.0F, hit(w, sources.playerAttack(host.player), 10.0F));
        assertEquals(10.0F, hit(w, sources.fellOutOfWorld(), 10.0F));
    }

    @Test
    void witherCannotHurtItsMinions() {
        WitherBoss w = wither();
        WitherBoss minion = wither();
        minion.addTag("tkvm_wither_minion");
        assertEquals(0.0F, hit(minion, sources.mobAttack(w), 10.0F));
        assertEquals(0.0F, hit(minion, sources.witherSkull(minion, w), 10.0F));
        assertEquals(10.0F, hit(minion, sources.playerAttack(host.player), 10.0F));
    }

    @Test
    void blockedBodyHitStunsForSixtyTicksButNotDuringATackle() {
        WitherBoss w = wither();
        IWitherData data = (IWitherData) w;
        host.player.setBlocking(true);
        data.tkvm$setCurrentAttack(new TackleAttack(w) {
            @Override public boolean canTriggerStun() { return true; }
        });
        hit(host.player, sources.mobAttack(w), 4.0F);
        assertFalse(data.tkvm$isStunned(), "tackle");

        data.tkvm$setCurrentAttack(attack(w, true));
        host.player.setBlocking(false);
        hit(host.player, sources.mobAttack(w), 4.0F);
        assertFalse(data.tkvm$isStunned(), "not blocking");
        host.player.setBlocking(true);
        assertEquals(0.0F, hit(host.player, sources.mobAttack(w), 4.0F));
        assertTrue(data.tkvm$isStunned());
        assertEquals(60, data.tkvm$getStunTicks());
        host.player.setBlocking(false);
    }

    @Test
    void deathIsHeldAtOneHealthUntilAllowed() {
        WitherBoss w = wither();
        hit(w, sources.playerAttack(host.player), 10000.0F);
        assertEquals(1.0F, w.getHealth());
        assertTrue(w.getTags().contains("tkvm_death_pending"));
        assertTrue(w.isAlive());

        w.addTag("tkvm_death_sequence_invulnerable");
        assertEquals(0.0F, hit(w, sources.playerAttack(host.player), 10.0F));
        w.removeTag("tkvm_death_sequence_invulnerable");
        w.addTag("tkvm_death_allowed");
        hit(w, sources.playerAttack(host.player), 10.0F);
        assertFalse(w.isAlive());
    }
}
