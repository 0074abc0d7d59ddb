/*
 * Follows a wither from its placement to just past the end of its countdown. It rises, darkens
 * nearby players, breaks the block above it only when mob griefing allows, sets the time of day,
 * and starts glowing with the max health taken from the config file. With its combat goal removed,
 * it then shows which damage it ignores, that it shoots no skulls, and that re-adding it keeps its
 * health.
 */
package velvetro.tkvm_wither.world;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.fml.loading.StandInHost;

import velvetro.tkvm_wither.ai.WitherCombatGoal;

/** WitherBossMixin's spawn sequence, from the placed wither to the end of its countdown. */
class SpawnSequenceTest {
    @Test
    void spawnSequence(@TempDir Path dir) throws Exception {
        Files.createDirectories(dir.resolve("config"));
        // Written before the host starts, since the config is loaded at start; the 321 shows up
        // later as the max health.
        Files.writeString(dir.resolve("config/tkvm_wither-common.toml"), "[General_Stats]\nwitherMaxHealth = 321.0\n");
        StandInHost host = StandInHost.start(dir);
        host.player.getAttribute(Attributes.MAX_HEALTH).setBaseValue(1000.0);
        host.player.setHealth(1000.0F);
        ServerPlayer far = new ServerPlayer(host.level);
        // 112 blocks from the wither at x 8.5, beyond the reach of the darkness.
        far.moveTo(120.5, StandInHost.FLOOR_Y + 1, 0.5);
        host.level.addFreshEntity(far);
        // A stone block three above the wither's feet, in its path as it rises.
        BlockPos above = new BlockPos(8, StandInHost.FLOOR_Y + 4, 8);
        host.level.setBlock(above, Blocks.STONE, 3);
        host.level.getGameRules().set(GameRules.RULE_MOBGRIEFING, false);

        WitherBoss w = EntityType.WITHER.create(host.level);
        w.moveTo(8.5, StandInHost.FLOOR_Y + 1, 8.5, 0, 0);
        w.makeInvulnerable();
        host.level.addFreshEntity(w);
        for (int i = 0; i < 8; i++) host.tick();
        assertTrue(w.getY() > StandInHost.FLOOR_Y + 1.2, "rises: " + w.getY());
        assertTrue(host.player.hasEffect(MobEffects.DARKNESS));
        assertFalse(far.hasEffect(MobEffects.DARKNESS), "112 blocks away");
        assertFalse(host.level.getBlockState(above).isAir(), "no mob griefing");

        host.level.getGameRules().set(GameRules.RULE_MOBGRIEFING, true);
        for (int i = 0; i < 8; i++) host.tick();
        assertTrue(host.level.getBlockState(above).isAir());

        while (w.getInvulnerableTicks() > 1) host.tick();
        // 18000 is midnight in day-time ticks.
        assertEquals(18000L, host.level.getDayTime());
        assertFalse(w.hasGlowingTag());
        host.tick();
        host.tick();
        assertTrue(w.hasGlowingTag());
        assertEquals(321.0F, w.getMaxHealth());

        // With the combat goal out of the way (its stop ends any attack and its shield), nothing
        // but the wither's own rules meets a hit. Vanilla's server AI would shoot a skull at its
        // target every 40 ticks; nothing shoots.
        w.goalSelector.removeAllGoals(g -> g instanceof WitherCombatGoal);
        float health = w.getHealth();
        // inWall damage is refused outright: hurt returns false and health is untouched, while
        // generic damage lands in full.
        assertFalse(w.hurt(host.level.damageSources().inWall(), 5.0F));
        assertEquals(health, w.getHealth());
        assertTrue(w.hurt(host.level.damageSources().generic(), 5.0F));
        assertEquals(health - 5.0F, w.getHealth());
        w.setTarget(host.player);
        host.level.soundCounts.clear();
        // 80 ticks span two of vanilla's 40-tick skull intervals.
        for (int i = 0; i < 80; i++) host.tick();
        assertEquals(host.player, w.getTarget());
        assertEquals(null, host.level.soundCounts.get("minecraft:entity.wither.shoot"));

        // Added again, as a reloaded chunk adds it, the damaged wither keeps its health.
        float damaged = w.getHealth();
        // Runs the join handling a second time on the same entity, and it must not reset the
        // damaged wither to full health.
        host.level.addFreshEntity(w);
        assertEquals(damaged, w.getHealth());
    }
}
