/*
 * Checks that a hit well past the wither's max health is held off and leaves it alive at 1 health
 * with a pending-death tag. It then ticks the fight until the wither is removed, recording each
 * attack the combat goal runs. The death sequence must be the only attack. It must end with one
 * explosion of the configured final power, an ash-storm payload sent to the nearby player only,
 * removal after the death animation and one nether star on the ground.
 */
package velvetro.tkvm_wither.attacks;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Explosion;

import velvetro.tkvm_wither.config.ModConfig;
import velvetro.tkvm_wither.network.packet.AshStormStartPacket;
import velvetro.tkvm_wither.util.IWitherData;

/** Lethal damage held off by LivingEntityDeathMixin, then WitherDeathSequence run by WitherCombatGoal. */
class DeathSequenceTest {
    @Test
    void heldDeathPlaysOutThenTheWitherDiesAndDropsItsStar(@TempDir Path dir) throws Exception {
        FightFixture fight = new FightFixture(dir);
        ServerPlayer player = fight.player();
        // A second player placed 100 blocks off along x, so the ash storm's reach can be checked:
        // it must reach the near player and not this one.
        ServerPlayer farPlayer = new ServerPlayer(fight.host.level);
        farPlayer.moveTo(player.getX() + 100, player.getY(), player.getZ());
        fight.host.level.addFreshEntity(farPlayer);
        WitherBoss wither = fight.wither(8, 8);
        DamageSource hit = fight.host.level.damageSources().playerAttack(player);
        // Damage of max health plus 100 is lethal by a wide margin, so the alive-and-tagged check
        // that follows shows the death was held rather than avoided.
        wither.hurt(hit, wither.getMaxHealth() + 100);
        assertTrue(wither.isAlive() && wither.getTags().contains("tkvm_death_pending"));
        assertEquals(1.0F, wither.getHealth());

        // At 1 health the wither is also below half: the death sequence goes before phase two.
        Set<AbstractWitherAttack> attacks = new LinkedHashSet<>();
        // The loop is capped at 400 ticks. The set keeps each attack instance once, in the order
        // first seen.
        for (int t = 0; t < 400 && !wither.isRemoved(); t++) {
            fight.host.tick();
            if (((IWitherData) wither).tkvm$getCurrentAttack() != null) attacks.add(((IWitherData) wither).tkvm$getCurrentAttack());
            // Tick 100 falls inside the held death, when a further hit must be refused and leave
            // health at 1.
            if (t == 100) {
                assertFalse(wither.hurt(hit, 50.0F));
                assertEquals(1.0F, wither.getHealth());
            }
        }
        assertEquals(List.of(WitherDeathSequence.class), attacks.stream().map(Object::getClass).toList());
        // Only explosions whose direct source is the wither itself are counted.
        List<Explosion> own = fight.host.level.explosions.stream().filter(e -> e.getDirectSourceEntity() == wither).toList();
        assertEquals(1, own.size());
        assertEquals(ModConfig.DEATH_FINAL_EXPLOSION_POWER.get(), own.get(0).radius(), 1e-6);
        assertTrue(player.receivedPayloads.stream().anyMatch(AshStormStartPacket.class::isInstance));
        assertFalse(farPlayer.receivedPayloads.stream().anyMatch(AshStormStartPacket.class::isInstance));
        // A death time of at least 20 shows the wither went through its death animation before
        // removal.
        assertTrue(wither.isRemoved() && wither.deathTime >= 20);
        // The search box is grown 64 blocks around the wither's last box, so a star that was flung
        // or scattered is still found.
        assertEquals(1, fight.host.level.getEntitiesOfClass(ItemEntity.class, wither.getBoundingBox().inflate(64), i -> i.getItem().is(Items.NETHER_STAR)).size());
    }
}
