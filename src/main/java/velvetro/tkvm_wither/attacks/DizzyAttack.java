/*
 * Stuns the wither in place for a timed dizzy spell, then releases it with a burst that throws
 * nearby players outward. On start it locks movement, turns the dizzy flag on, clears the rotation
 * offsets and plays a low hurt sound. Windup makes it sink slowly and streams star visuals to
 * watching players. Execute damps its speed, and entering recover lifts it and triggers the
 * knockback. onStop undoes every flag so the wither is not left locked or dizzy.
 */
package velvetro.tkvm_wither.attacks;

import java.util.List;

import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

import velvetro.tkvm_wither.config.ModConfig;
import velvetro.tkvm_wither.network.ModMessages;
import velvetro.tkvm_wither.network.packet.DizzyStarsPacket;
import velvetro.tkvm_wither.network.packet.WindPushVisualsPacket;

public class DizzyAttack extends AbstractWitherAttack {

    public DizzyAttack(WitherBoss wither) {
        super(wither);
    }

    @Override
    protected int windupDuration() { return ModConfig.DIZZY_WINDUP.get(); }

    @Override
    protected int executeDuration() { return ModConfig.DIZZY_EXECUTE.get(); }

    @Override
    protected int recoverDuration() { return ModConfig.DIZZY_RECOVER.get(); }

    @Override
    protected void onStart() {
        data.tkvm$lockAllMovement(true);
        data.tkvm$setDizzy(true);
        // Stun is cleared explicitly, so the attack starts dizzy but never stunned, whatever state
        // an earlier attack left.
        data.tkvm$setStunned(false);

        // Reset rotation cleanly
        data.tkvm$setPitchOffset(0f);
        data.tkvm$setYawOffset(0f);
        data.tkvm$setRollOffset(0f);

        wither.level().playSound(null, wither.getX(), wither.getY(), wither.getZ(),
                SoundEvents.WITHER_HURT, SoundSource.HOSTILE, 1.5f, 0.5f);
    }

    @Override
    protected void tickWindup() {
        // The velocity is overwritten each tick rather than added to, so the wither sinks at a
        // steady 0.1 blocks per tick.
        wither.setDeltaMovement(0, -0.1, 0);

        // Dizzy stars particle effect, driven by the current phase tick
        if (!wither.level().isClientSide()) {
            // Sent only from the server side, to players tracking the wither.
            ModMessages.sendToTracking(
                    new DizzyStarsPacket(wither.getX(), wither.getY(), wither.getZ(), this.phaseTicks),
                    wither
            );
        }
    }

    @Override
    protected void onPhaseEnter(AttackPhase newPhase) {
        if (newPhase == AttackPhase.RECOVER) {
            data.tkvm$setDizzy(false);
            if (!wither.level().isClientSide()) {
                ModMessages.sendToTracking(
                        new WindPushVisualsPacket(wither.getX(), wither.getY(), wither.getZ()),
                        wither
                );
            }
            // Lifts the wither by 0.4 once, as recovery begins; hasImpulse marks the velocity
            // change so it is synced.
            wither.setDeltaMovement(0, 0.4, 0);
            wither.hasImpulse = true;
        }

    }

    @Override
    protected void tickExecute() {
        // Speed decays geometrically: a leftover downward 0.1 becomes 0.08, then 0.064, and so on.
        wither.setDeltaMovement(wither.getDeltaMovement().multiply(0.8, 0.8, 0.8));
    }

    @Override
    protected void tickRecover() {
        wither.setDeltaMovement(0, -0.05, 0);

        // Only ticks where phaseTicks is at most 5 push players; later recovery ticks just sink.
        if (this.phaseTicks <= 5) {
            if (!wither.level().isClientSide) {
                List<Player> nearby = wither.level().getEntitiesOfClass(
                        Player.class,
                        wither.getBoundingBox().inflate(9.0)
                );

                for (Player player : nearby) {
                    Vec3 toPlayer = player.position().subtract(wither.position());

                    // 1. Base horizontal direction to push outward
                    Vec3 pushDir = new Vec3(toPlayer.x, 0, toPlayer.z).normalize().scale(3.0);

                    // 2. Set vertical velocity
                    // Launch them upward while phaseTicks <= 2, otherwise keep their current vertical speed
                    double yVelocity = (this.phaseTicks <= 2) ? 0.9 : player.getDeltaMovement().y;

                    player.setDeltaMovement(pushDir.x, yVelocity, pushDir.z);
                    // hurtMarked makes the server send the new velocity to the player's client;
                    // without it the push would not show on the client.
                    player.hurtMarked = true;
                }
            }
        }
    }

    @Override
    protected void onStop() {
        data.tkvm$setDizzy(false);
        data.tkvm$lockAllMovement(false);
        data.tkvm$setPitchOffset(0f);
        data.tkvm$setYawOffset(0f);
        data.tkvm$setRollOffset(0f);
    }
}
