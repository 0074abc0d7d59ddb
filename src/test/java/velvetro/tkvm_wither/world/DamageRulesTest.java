package velvetro.tkvm_wither.world;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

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

import velvetro.tkvm_wither.attacks.SlamAttack;
import velvetro.tkvm_wither.util.IWitherData;

/**
 * The damage rules of TkvmWitherEvents and LivingEntityDeathMixin, hit by hit. Nothing ticks, so no
 * goal moves the withers or starts an attack between hits.
 */
class DamageRulesTest {
    /**
     * One shared host. Each test spawns its own wither, so the withers' state does not carry over
     * between tests.
     */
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
        // Countdown already over, so the wither takes damage at once.
        w.setInvulnerableTicks(0);
        host.level.addFreshEntity(w);
        return w;
    }

    /** A hit after the hurt cooldown; returns the health lost. */
    static float hit(LivingEntity target, DamageSource source, float amount) {
        // Nothing ticks here, so without this reset the hurt cooldown would swallow every hit
        // after the first.
        target.invulnerableTime = 0;
        float before = target.getHealth();
        target.hurt(source, amount);
        return before - target.getHealth();
    }

    @Test
    void windupShieldCancelsAPlayersHitWithoutAStun() {
        WitherBoss w = wither();
        IWitherData data = (IWitherData) w;
        data.tkvm$setWindupShield(true);
        data.tkvm$setCurrentAttack(new SlamAttack(w));
        // Cleared so that the counts of 1 belong to this hit alone.
        host.level.soundCounts.clear();
        assertEquals(0.0F, hit(w, sources.playerAttack(host.player), 10.0F));
        assertEquals(1, host.level.soundCounts.get("minecraft:item.shield.block"));
        assertEquals(1, host.level.soundCounts.get("minecraft:entity.zombie.attack_iron_door"));
        assertFalse(data.tkvm$isStunned());
    }

    @Test
    void phaseTwoShieldLetsOnlyInvulnerabilityBypassingDamageThrough() {
        WitherBoss w = wither();
        w.addTag("tkvm_phase_two_invulnerable");
        assertEquals(0.0F, hit(w, sources.playerAttack(host.player), 10.0F));
        // Out-of-world damage bypasses invulnerability and lands in full.
        assertEquals(10.0F, hit(w, sources.fellOutOfWorld(), 10.0F));
    }

    @Test
    void witherCannotHurtItsMinions() {
        // The rule goes by the tag alone. A wither already takes nothing from a wither, so the
        // tagged minion here is the player.
        WitherBoss w = wither();
        host.player.addTag("tkvm_wither_minion");
        assertEquals(0.0F, hit(host.player, sources.mobAttack(w), 10.0F));
        assertEquals(0.0F, hit(host.player, sources.witherSkull(w, w), 10.0F));
        host.player.removeTag("tkvm_wither_minion");
        // The same hit without the tag lands in full, so the zeros above come from the tag alone.
        assertEquals(10.0F, hit(host.player, sources.mobAttack(w), 10.0F));
    }

    @Test
    void bodyHitThatAPlayerBlocksDoesNotStun() {
        WitherBoss w = wither();
        IWitherData data = (IWitherData) w;
        host.player.setBlocking(true);
        data.tkvm$setCurrentAttack(new SlamAttack(w));
        // The wither stands in front of the blocking player, so this hit is blocked.
        hit(host.player, sources.mobAttack(w), 4.0F);
        assertFalse(data.tkvm$isStunned());
        // No stun was set at all, not merely one that has already ended.
        assertEquals(0, data.tkvm$getStunTicks());
        host.player.setBlocking(false);
    }
}
