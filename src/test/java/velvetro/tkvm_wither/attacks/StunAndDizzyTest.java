/*
 * Checks that setting a stun or dizzy flag on a wither mid-tackle swaps the tackle for a status
 * attack that runs exactly its configured windows and then clears itself. It also checks that a
 * tackle into a raised shield causes a stun. One fixture is configured once: the tackle is the
 * only weighted attack, and both status attacks get short windows. The parameterized case counts
 * the ticks its status attack stays current, then checks cleared flags, the player's push and the
 * payloads sent. The shield case turns the player toward the wither every tick and compares sound
 * counts from before and after.
 */
package velvetro.tkvm_wither.attacks;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.EnumSource;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.boss.wither.WitherBoss;

import velvetro.tkvm_wither.network.packet.DizzyStarsPacket;
import velvetro.tkvm_wither.network.packet.WindPushVisualsPacket;
import velvetro.tkvm_wither.util.IWitherData;
import velvetro.tkvm_wither.util.PositionUtils;

/**
 * A stun or dizzy spell set on the wither mid-attack: WitherCombatGoal swaps the running tackle for
 * StunnedAttack or DizzyAttack, which runs its configured windows, throws the player off and ends.
 */
class StunAndDizzyTest {
    @TempDir
    static Path dir;
    /**
     * Shared by every case in the class. Static, as the BeforeAll method that fills it must be.
     */
    static FightFixture fight;

    enum Spell { STUNNED, DIZZY }

    @BeforeAll
    static void start() throws Exception {
        fight = new FightFixture(dir);
        // Short windows keep the runs brief. Stunned totals 10 + 30 + 6 = 46 ticks and dizzy
        // totals 12 + 8 + 6 = 26, the counts checked after the loop.
        fight.config("weightTackle = 1", "[Attacks.Stunned.Timing_And_Mechanics]\nwindup = 10\nexecuteP1 = 30\nrecoverP1 = 6\n\n"
                + "[Attacks.Dizzy.Timing_And_Mechanics]\nwindup = 12\nexecute = 8\nrecover = 6\n");
    }

    @ParameterizedTest
    @EnumSource(Spell.class)
    void takesOverTheAttackRunsItsWindowsAndEnds(Spell spell) {
        ServerPlayer player = fight.player();
        WitherBoss wither = fight.wither(8, 8);
        IWitherData data = (IWitherData) wither;
        // With the tackle as the only weighted attack, the first tick is expected to start it.
        fight.host.tick();
        AbstractWitherAttack tackle = data.tkvm$getCurrentAttack();
        assertInstanceOf(TackleAttack.class, tackle);

        // The flag is set between ticks, and the next tick must make the goal swap attacks.
        if (spell == Spell.STUNNED) data.tkvm$setStunned(true);
        else data.tkvm$setDizzy(true);
        fight.host.tick();
        AbstractWitherAttack status = data.tkvm$getCurrentAttack();
        assertEquals(spell == Spell.STUNNED ? StunnedAttack.class : DizzyAttack.class, status.getClass());
        // The replaced tackle must be marked finished, not left running alongside the status
        // attack.
        assertTrue(tackle.isFinished());

        int ticks = 0;
        boolean landed = false;
        double push = 0;
        // The 200-tick cap stops a status attack that never ends from hanging the test.
        while (data.tkvm$getCurrentAttack() == status && ticks < 200) {
            fight.host.tick();
            ticks++;
            // The OR keeps the flag true once the wither has touched ground on any tick.
            landed |= wither.onGround();
            // Keeps the largest horizontal speed the player reached over the whole run.
            push = Math.max(push, player.getDeltaMovement().horizontalDistance());
        }
        // Removed so the shared level carries no wither into the next case.
        wither.discard();
        // Stunned must last 10 + 30 + 6 = 46 ticks and dizzy 12 + 8 + 6 = 26, each counted from
        // the tick after the swap.
        assertEquals(spell == Spell.STUNNED ? 10 + 30 + 6 : 12 + 8 + 6, ticks);
        assertTrue(status.isFinished());
        assertNull(data.tkvm$getCurrentAttack());
        // Ending the status attack must clear both the stunned flag and the dizzy flag.
        assertFalse(data.tkvm$isStunned() || data.tkvm$isDizzy());
        assertTrue(push >= 2.9, "player pushed at " + push);
        assertTrue(player.receivedPayloads.stream().anyMatch(p -> p instanceof WindPushVisualsPacket));
        if (spell == Spell.STUNNED) {
            assertTrue(landed, "grounded while stunned");
            // A stunned wither lands, so regaining no-gravity shows it went back to flying when
            // the stun ended.
            assertTrue(wither.isNoGravity(), "flying again");
            // Immunity left running after the stun ends.
            assertTrue(data.tkvm$getStunImmunityTicks() > 0);
        } else {
            assertTrue(player.receivedPayloads.stream().anyMatch(p -> p instanceof DizzyStarsPacket));
        }
    }

    /** The way into a stun in a fight: a tackle that meets the player's raised shield. */
    @Test
    void aTackleOnARaisedShieldStunsTheWither() {
        ServerPlayer player = fight.player();
        WitherBoss wither = fight.wither(8, 8);
        IWitherData data = (IWitherData) wither;
        // The map is read again after the loop, so these baselines let the later checks count only
        // this case's sounds.
        Map<String, Integer> sounds = fight.host.level.soundCounts;
        int shieldSounds = sounds.getOrDefault("minecraft:item.shield.block", 0);
        int crashSounds = sounds.getOrDefault("minecraft:entity.zombie.attack_iron_door", 0);
        player.setBlocking(true);
        AbstractWitherAttack tackle = null;
        for (int t = 0; t < 200 && !(data.tkvm$getCurrentAttack() instanceof StunnedAttack); t++) {
            // Turned toward the wither's eyes every tick, so the shield faces the tackle wherever
            // the wither moves.
            player.setYRot(PositionUtils.rotationToFace(player.getEyePosition(), wither.getEyePosition()).y);
            fight.host.tick();
            // The first attack seen is kept, so the check below covers the attack that met the
            // shield.
            if (tackle == null) tackle = data.tkvm$getCurrentAttack();
        }
        player.setBlocking(false);
        wither.discard();
        assertInstanceOf(TackleAttack.class, tackle);
        assertInstanceOf(StunnedAttack.class, data.tkvm$getCurrentAttack());
        // Full health shows the blocked tackle dealt no damage.
        assertEquals(1000.0F, player.getHealth());
        // A shield-block sound must have played during the run.
        assertTrue(sounds.get("minecraft:item.shield.block") > shieldSounds);
        assertEquals(crashSounds, sounds.getOrDefault("minecraft:entity.zombie.attack_iron_door", 0), "not a crash into a wall");
    }
}
