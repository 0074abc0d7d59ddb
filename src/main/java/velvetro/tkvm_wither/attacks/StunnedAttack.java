/*
 * Runs a stun in which the wither drops to the ground under gravity and stays pinned there for the
 * execute phase. On recovery it sends a wind-push visual and shoves nearby players away. onStart
 * turns on the stun flags and movement locks, and onStop clears them and sets a configured
 * stun-immunity period. Execute and recover lengths depend on whether the wither is powered.
 */
package velvetro.tkvm_wither.attacks;

import java.util.List;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec2;
import net.minecraft.world.phys.Vec3;

import velvetro.tkvm_wither.config.ModConfig;
import velvetro.tkvm_wither.network.ModMessages;
import velvetro.tkvm_wither.network.packet.WindPushVisualsPacket;
import velvetro.tkvm_wither.util.PositionUtils;

public class StunnedAttack extends AbstractWitherAttack {
    /**
     * Makes the landing sound play once per stun, and onStart resets it for each new run.
     */
    private boolean hitGround = false;

    public StunnedAttack(WitherBoss wither) {
        super(wither);
    }

    @Override protected int windupDuration() { return ModConfig.STUNNED_WINDUP.get(); }
    @Override protected int executeDuration() { return wither.isPowered() ? ModConfig.STUNNED_EXECUTE_P2.get() : ModConfig.STUNNED_EXECUTE_P1.get(); }
    @Override protected int recoverDuration() { return wither.isPowered() ? ModConfig.STUNNED_RECOVER_P2.get() : ModConfig.STUNNED_RECOVER_P1.get(); }

    @Override
    protected void onStart() {
        hitGround = false;
        data.tkvm$setStunned(true);
        data.tkvm$setDizzy(false);
        data.tkvm$setSpinning(false);
        data.tkvm$setStunTicks(0);
        data.tkvm$setWindupShield(false);

        data.tkvm$setRotationLocked(true);
        data.tkvm$setHorizontalLocked(true);
        data.tkvm$setHoverLocked(true);
        data.tkvm$setPitchOffset(0.0F);
        data.tkvm$setYawOffset(0.0F);
        data.tkvm$setRollOffset(0.0F);

        wither.setNoGravity(false);
        wither.getNavigation().stop();

        Vec3 velocity = wither.getDeltaMovement();
        // Halves horizontal speed and forces a downward start of 0.2 so the fall begins at once.
        wither.setDeltaMovement(velocity.x * 0.5, -0.2, velocity.z * 0.5);
    }

    @Override
    protected void tickWindup() {
        LivingEntity target = wither.getTarget();
        if (target != null) faceTowards(target);

        if (!wither.onGround()) {
            Vec3 cur = wither.getDeltaMovement();
            // While airborne, each tick subtracts 0.08 from vertical speed and keeps 90% of
            // horizontal speed.
            wither.setDeltaMovement(cur.x * 0.9, cur.y - 0.08, cur.z * 0.9);
        }
    }

    @Override
    protected void onPhaseEnter(AttackPhase newPhase) {
        if (newPhase == AttackPhase.RECOVER) {
            if (!wither.level().isClientSide()) {
                ModMessages.sendToTracking(
                        new WindPushVisualsPacket(wither.getX(), wither.getY(), wither.getZ()),
                        wither
                );
            }
            // tickRecover sets velocity to zero on every recovery tick.
            wither.setDeltaMovement(0.0, 0.4, 0.0);
            wither.hasImpulse = true;
        }
    }

    @Override
    protected void tickExecute() {
        LivingEntity target = wither.getTarget();
        if (target != null) faceTowards(target);

        Vec3 cur = wither.getDeltaMovement();

        if (!wither.onGround()) {
            wither.setDeltaMovement(cur.x * 0.9, cur.y - 0.08, cur.z * 0.9);
        } else {
            // On the ground, vertical speed is zeroed and horizontal speed is halved each tick, so
            // sliding dies out quickly.
            wither.setDeltaMovement(cur.x * 0.5, 0.0, cur.z * 0.5);

            if (!hitGround) {
                hitGround = true;
                if (!wither.level().isClientSide()) {
                    wither.level().playSound(null, wither.getX(), wither.getY(), wither.getZ(), SoundEvents.ZOMBIE_ATTACK_IRON_DOOR, SoundSource.HOSTILE, 1.0F, 0.5F);
                }
            }
        }

        wither.hasImpulse = true;

        // A hurt sound plays every 10 phase ticks. Crit particles appear 2 blocks up, only when
        // the level is a ServerLevel.
        if (phaseTicks % 10 == 0) {
            wither.level().playSound(null, wither.getX(), wither.getY(), wither.getZ(), SoundEvents.WITHER_HURT, SoundSource.HOSTILE, 0.6F, 1.5F);
            if (wither.level() instanceof ServerLevel sl) {
                sl.sendParticles(ParticleTypes.CRIT, wither.getX(), wither.getY() + 2.0, wither.getZ(), 5, 0.5, 0.5, 0.5, 0.1);
            }
        }
    }

    @Override
    protected void tickRecover() {
        LivingEntity target = wither.getTarget();
        if (target != null) faceTowards(target);

        wither.setDeltaMovement(0.0, 0.0, 0.0);

        // Push nearby players away during the first few recovery ticks
        if (phaseTicks <= 5) {
            if (!wither.level().isClientSide()) {
                // The wither's box is grown by 9 blocks on every side, so the player scan covers a
                // box, not a sphere.
                List<Player> nearby = wither.level().getEntitiesOfClass(Player.class, wither.getBoundingBox().inflate(9.0));
                for (Player player : nearby) {
                    Vec3 toPlayer = player.position().subtract(wither.position());
                    // Only the horizontal direction is kept and scaled to 3.0. A player at the
                    // wither's exact x and z gets a zero vector, because Vec3.normalize returns
                    // zero for a near-zero length.
                    Vec3 pushDir = new Vec3(toPlayer.x, 0, toPlayer.z).normalize().scale(3.0);
                    // Players are launched upward at 0.9 for phase ticks 2 and below. For later
                    // push ticks their own vertical speed is kept.
                    double yVelocity = (phaseTicks <= 2) ? 0.9 : player.getDeltaMovement().y;
                    player.setDeltaMovement(pushDir.x, yVelocity, pushDir.z);
                    // Setting hurtMarked makes the server send the new velocity to that player's
                    // client.
                    player.hurtMarked = true;
                }
            }
        }
    }

    /**
     * Only yaw is turned toward the target, while pitch is left unchanged.
     */
    private void faceTowards(LivingEntity target) {
        Vec2 rot = PositionUtils.rotationToFace(wither.getEyePosition(), target.getEyePosition());
        wither.setYRot(rot.y);
        wither.setYBodyRot(rot.y);
        wither.setYHeadRot(rot.y);
    }

    @Override
    protected void onStop() {
        data.tkvm$setStunned(false);
        data.tkvm$setDizzy(false);
        // Stun immunity starts from the config value as the stun ends.
        data.tkvm$setStunImmunityTicks(ModConfig.STUNNED_IMMUNITY.get());

        // Restores no-gravity, which onStart had turned off for the fall.
        wither.setNoGravity(true);
        data.tkvm$lockAllMovement(false);
        data.tkvm$setHoverLocked(false);

        data.tkvm$setPitchOffset(0.0F);
        data.tkvm$setYawOffset(0.0F);
        data.tkvm$setRollOffset(0.0F);
    }
}
