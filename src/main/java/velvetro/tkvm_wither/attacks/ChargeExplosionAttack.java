/*
 * A charging dash attack. During windup the wither backs away from or drifts off from its target,
 * shaking harder over time and sending vortex effect packets. Once the minimum charge time and
 * distance are met, it freezes for a tell with a flash and sounds. Execute dashes in a straight
 * line fixed on phase entry, damaging and knocking back the target when the swept hitbox touches
 * it, and ends on a hit, when blocked, or past a maximum distance. Recover damps speed and pulls
 * the wither toward a height above the target. Blocks in the path break when the config and grief
 * checks allow it. Powered withers use the P2 config values.
 */
package velvetro.tkvm_wither.attacks;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec2;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.EventHooks;

import velvetro.tkvm_wither.config.ModConfig;
import velvetro.tkvm_wither.init.ModSounds;
import velvetro.tkvm_wither.network.ModMessages;
import velvetro.tkvm_wither.network.packet.ChargeFlashPacket;
import velvetro.tkvm_wither.network.packet.ChargeVortexPacket;
import velvetro.tkvm_wither.util.CameraShakeUtils;
import velvetro.tkvm_wither.util.PositionUtils;

public class ChargeExplosionAttack extends AbstractWitherAttack {
    private Vec3 dashVelocity = Vec3.ZERO;
    private Vec3 startPos = Vec3.ZERO;

    /**
     * isTriggered switches windup from backing off to the frozen tell. tellTicks counts the
     * tickWindup calls made during that freeze.
     */
    private boolean isTriggered = false;
    private int tellTicks = 0;

    public ChargeExplosionAttack(WitherBoss wither) {
        super(wither);
    }

    @Override
    protected int windupDuration() {
        // Leaves room for the full freeze after a trigger as late as the backup limit. A normal
        // freeze ends through skipToNextPhase; if the base timer runs out first, the attack still
        // advances to execute.
        return ModConfig.CHARGE_MAX_BACKUP_TICKS.get() + ModConfig.CHARGE_TELL_FREEZE_TICKS.get();
    }

    @Override
    protected int executeDuration() {
        return wither.isPowered() ? ModConfig.CHARGE_EXECUTE_P2.get() : ModConfig.CHARGE_EXECUTE_P1.get();
    }

    @Override
    protected int recoverDuration() {
        return wither.isPowered() ? ModConfig.CHARGE_RECOVER_P2.get() : ModConfig.CHARGE_RECOVER_P1.get();
    }

    @Override
    protected void onStart() {
        isTriggered = false;
        tellTicks = 0;
        data.tkvm$setSpinning(true);
        data.tkvm$setSpinTilt(-15.0f);
        data.tkvm$setPitchOffset(-35.0f);
        data.tkvm$setYawOffset(0.0f);  // Reset yaw so head is cleanly aligned
        data.tkvm$setRollOffset(0.0f);
        data.tkvm$setWindupShield(true);

        wither.level().playSound(null, wither.getX(), wither.getY(), wither.getZ(),
                SoundEvents.WITHER_AMBIENT, SoundSource.HOSTILE, 2.5f, 0.4f);
    }

    @Override
    protected void tickWindup() {
        LivingEntity target = wither.getTarget();
        if (target == null) {
            forceFinish();
            return;
        }

        faceTowards(target);

        if (isTriggered) {
            wither.setDeltaMovement(Vec3.ZERO);

            // Hold the pose! No head thrusting. Just freeze and tell.
            int targetFlashTick = Math.max(0, ModConfig.CHARGE_TELL_FREEZE_TICKS.get() - ModConfig.CHARGE_FLASH_TICKS.get());
            if (tellTicks == targetFlashTick) {
                if (!wither.level().isClientSide) {
                    Vec3 chest = wither.position().add(0, wither.getBbHeight() / 2.0, 0);
                    ModMessages.sendToTracking(new ChargeFlashPacket(chest.x, chest.y, chest.z), wither);
                }
                wither.level().playSound(null, wither.getX(), wither.getY(), wither.getZ(), SoundEvents.GENERIC_EXPLODE, SoundSource.HOSTILE, 5.0f, 0.8f);
                wither.level().playSound(null, wither.getX(), wither.getY(), wither.getZ(), SoundEvents.WITHER_DEATH, SoundSource.HOSTILE, 3.0f, 2.0f);
            }

            tellTicks++;

            if (tellTicks >= ModConfig.CHARGE_TELL_FREEZE_TICKS.get()) {
                skipToNextPhase();
            }
            return;
        }

        double distance = wither.distanceTo(target);
        // When too close, the wither is pushed away at 0.6 horizontal speed with a small lift and
        // clears blocks in its way. Otherwise it drifts back at 0.05 while rising slightly.
        if (distance < ModConfig.CHARGE_MIN_DIST.get()) {
            Vec3 away = wither.position().subtract(target.position()).normalize();
            wither.setDeltaMovement(away.x * 0.6, 0.08, away.z * 0.6);
            wither.hasImpulse = true;
            breakBlocksForWindup();
        } else {
            Vec3 toTarget = target.position().subtract(wither.position()).normalize();
            wither.setDeltaMovement(toTarget.x * -0.05, 0.08, toTarget.z * -0.05);
            wither.hasImpulse = true;
        }

        // Example: CHARGE_MIN_TICKS is 40 and phaseTicks is 20, so progress is 0.5 and intensity
        // is 0.325, giving each axis a jitter within ±0.1625.
        double chargeProgress = Math.min(1.0, (double) phaseTicks / ModConfig.CHARGE_MIN_TICKS.get());
        double shakeIntensity = 0.15 + (chargeProgress * 0.35);
        double jitterX = (wither.getRandom().nextDouble() - 0.5) * shakeIntensity;
        double jitterY = (wither.getRandom().nextDouble() - 0.5) * shakeIntensity;
        double jitterZ = (wither.getRandom().nextDouble() - 0.5) * shakeIntensity;
        // Teleports directly on top of the delta movement set above, so the shake does not depend
        // on physics.
        wither.setPos(wither.getX() + jitterX, wither.getY() + jitterY, wither.getZ() + jitterZ);

        // --- VFX Packet Integration ---
        if (!wither.level().isClientSide) {
            Vec3 chest = wither.position().add(0, wither.getBbHeight() / 2.0, 0);
            ModMessages.sendToTracking(new ChargeVortexPacket(chest.x, chest.y, chest.z, wither.isPowered()), wither);
        }

        // The trigger needs both enough charge time and enough distance. If neither has happened
        // by the backup limit, the attack ends.
        if (phaseTicks >= ModConfig.CHARGE_MIN_TICKS.get() && distance >= ModConfig.CHARGE_MIN_DIST.get()) {
            isTriggered = true;
        } else if (phaseTicks >= ModConfig.CHARGE_MAX_BACKUP_TICKS.get()) {
            forceFinish();
        }
    }

    @Override
    protected void onPhaseEnter(AttackPhase newPhase) {
        // The dash direction is fixed here, from the wither's center to the target's center, and
        // is reused unchanged for the whole execute phase.
        if (newPhase == AttackPhase.EXECUTE) {
            data.tkvm$setWindupShield(false);

            LivingEntity target = wither.getTarget();
            // stop() sets FINISHED, so the base tick returns before tickExecute can run with no
            // dash set up.
            if (target == null) {
                forceFinish();
                return;
            }

            data.tkvm$setPitchOffset(0.0f);
            data.tkvm$setSpinning(true);
            data.tkvm$setSpinTilt(-90.0f);

            startPos = wither.position();
            Vec3 witherCenter = wither.position().add(0, wither.getBbHeight() * 0.5, 0);
            Vec3 targetCenter = target.position().add(0, target.getBbHeight() * 0.5, 0);
            
            // Apply config speed
            double dashSpeed = wither.isPowered() ? ModConfig.CHARGE_DASH_SPEED_P2.get() : ModConfig.CHARGE_DASH_SPEED_P1.get();
            // Example: a speed of 2 means the wither moves 2 blocks per tick toward where the
            // target was at this moment.
            dashVelocity = targetCenter.subtract(witherCenter).normalize().scale(dashSpeed);

            wither.level().playSound(null, wither.getX(), wither.getY(), wither.getZ(),
                    ModSounds.CHARGE_ATTACK.get(), SoundSource.HOSTILE, 5.0f, wither.isPowered() ? 1.1f : 0.9f);

            if(!wither.level().isClientSide) CameraShakeUtils.triggerAreaShake((ServerLevel) wither.level(), wither.getX(), wither.getY(), wither.getZ(), 1.0F, 10.0);

        } else if (newPhase == AttackPhase.RECOVER) {
            data.tkvm$setSpinning(false);
            wither.setDeltaMovement(Vec3.ZERO);
        }
    }

    @Override
    protected void tickExecute() {
        faceVelocity();
        breakBlocksForExecute();

        double size = wither.isPowered() ? ModConfig.CHARGE_COLLISION_SIZE_P2.get() : ModConfig.CHARGE_COLLISION_SIZE_P1.get();
        // Built before moving, so the box covers the space crossed this tick plus the configured
        // margin.
        AABB sweptHitBox = wither.getBoundingBox().expandTowards(dashVelocity).inflate(size);

        Vec3 prevPos = wither.position();
        wither.move(MoverType.SELF, dashVelocity);
        wither.setDeltaMovement(dashVelocity);
        wither.hasImpulse = true;

        double expectedSpeed = wither.isPowered() ? ModConfig.CHARGE_DASH_SPEED_P2.get() : ModConfig.CHARGE_DASH_SPEED_P1.get();

        // Blocked: moved less than expected, so end the dash
        if (wither.position().distanceToSqr(prevPos) < (expectedSpeed * expectedSpeed) * 0.5) {
            skipToNextPhase();
            return;
        }

        LivingEntity target = wither.getTarget();

        double dynamicMaxDistance = ModConfig.CHARGE_MAX_DIST.get();
        if (target != null) {
            // When the wither is more than 5 blocks below the target, the shorter abort distance
            // caps the dash.
            if (wither.getY() < target.getY() - 5.0) {
                dynamicMaxDistance = ModConfig.CHARGE_ABORT_DIST.get(); // Close the trap!
            }
        }

        if (target != null && sweptHitBox.intersects(target.getBoundingBox())) {
            // Clears the hurt cooldown so the hit lands even if the target was just damaged.
            target.invulnerableTime = 0;
            float baseDamage = wither.isPowered() ? ModConfig.CHARGE_DAMAGE_P2.get().floatValue() : ModConfig.CHARGE_DAMAGE_P1.get().floatValue();
            float globalMultiplier = ModConfig.GLOBAL_DAMAGE_MULTIPLIER.get().floatValue();

            if (target instanceof Player) {
                wither.level().playSound(null, target.getX(), target.getY(), target.getZ(), ModSounds.WITHER_IMPACT_HEAVY.get(), SoundSource.PLAYERS, 10.0f, 0.5f);
            } else {
                wither.level().playSound(null, target.getX(), target.getY(), target.getZ(), ModSounds.WITHER_IMPACT_HEAVY.get(), SoundSource.HOSTILE, 10.0f, 0.5f);
            }

            if(!wither.level().isClientSide) CameraShakeUtils.triggerAreaShake((ServerLevel) wither.level(), target.getX(), target.getY(), target.getZ(), 2.0F, 10.0);
            
            target.hurt(wither.damageSources().mobAttack(wither), baseDamage * globalMultiplier);

            // Slowness at amplifier 1 lasts 100 ticks.
            target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 100, 1));

            double strength = wither.isPowered() ? ModConfig.CHARGE_KNOCKBACK_P2.get() : ModConfig.CHARGE_KNOCKBACK_P1.get();
            Vec3 knock = target.position().subtract(wither.position()).normalize().scale(strength);
            // Knockback points horizontally from the wither to the target, with lift equal to 20%
            // of the strength.
            target.setDeltaMovement(knock.x, strength * 0.2, knock.z);

            // Marks the player so the new velocity is sent to their client.
            if (target instanceof Player p) p.hurtMarked = true;

            skipToNextPhase();
            return;
        }

        // Distance is measured from where the dash began, not along the path it travelled.
        if (wither.position().distanceTo(startPos) > dynamicMaxDistance) {
            skipToNextPhase();
        }
    }

    @Override
    protected void tickRecover() {
        Vec3 curVel = wither.getDeltaMovement();
        LivingEntity target = wither.getTarget();
        // Height is based on the target when there is one, otherwise on the floor below, and aims
        // 3 blocks above the hover height.
        double baseFloorY = target != null ? target.getY() : data.tkvm$findFloorY();

        double targetHoverY = data.tkvm$getHoverTargetY(baseFloorY, wither.tickCount) + 3.0;

        // Example: a gap of 10 gives 1.5, clamped to 1.2. Descent is limited to -0.2 per tick.
        double upwardPull = (targetHoverY - wither.getY()) * 0.15;
        upwardPull = Mth.clamp(upwardPull, -0.2, 1.2);

        wither.setDeltaMovement(curVel.x * 0.7, upwardPull, curVel.z * 0.7);
        wither.hasImpulse = true;

        breakBlocksForWindup();
    }

    private void breakBlocksForWindup() {
        if (wither.level().isClientSide) return;
        // The box extends along current motion, grows by 0.5, and reaches 1.5 higher to clear room
        // above the body.
        AABB pathBox = wither.getBoundingBox().expandTowards(wither.getDeltaMovement()).inflate(0.5).expandTowards(0, 1.5, 0);
        executeBlockBreak(pathBox);
    }

    private void breakBlocksForExecute() {
        if (wither.level().isClientSide) return;
        AABB pathBox = wither.getBoundingBox().expandTowards(dashVelocity).inflate(0.5).expandTowards(0, 1.5, 0);
        executeBlockBreak(pathBox);
    }

    private void executeBlockBreak(AABB pathBox) {
        // Only blocks that have a collision shape and pass the wither's destroy check are broken,
        // and each one can still be vetoed by the destroy event. They are removed without drops.
        if (ModConfig.CHARGE_BREAKS_BLOCKS.get() && EventHooks.canEntityGrief(wither.level(), wither)) {
            BlockPos.betweenClosedStream(pathBox).forEach(pos -> {
                BlockState state = wither.level().getBlockState(pos);
                if (!state.isAir() && !state.getCollisionShape(wither.level(), pos).isEmpty() && WitherBoss.canDestroy(state)) {
                    if (EventHooks.onEntityDestroyBlock(wither, pos, state)) {
                        wither.level().destroyBlock(pos, false, wither);
                    }
                }
            });
        }
    }

    private void faceTowards(LivingEntity target) {
        Vec2 rot = PositionUtils.rotationToFace(wither.getEyePosition(), target.getEyePosition());
        wither.setYRot(rot.y);
        wither.setYBodyRot(rot.y);
        wither.setYHeadRot(rot.y);
        wither.setXRot(rot.x);
    }

    private void faceVelocity() {
        // Skips near-zero vectors, whose angle is unreliable.
        if (dashVelocity.lengthSqr() > 0.01) {
            // Turns atan2 into the entity's yaw convention. Example: velocity (0,0,1) gives 90°,
            // minus 90 equals 0.
            float dashYaw = (float) (Mth.atan2(dashVelocity.z, dashVelocity.x) * (180.0F / Math.PI)) - 90.0F;
            wither.setYRot(dashYaw);
            wither.setYBodyRot(dashYaw);
            wither.setYHeadRot(dashYaw);
        }
    }

    @Override
    protected void onStop() {
        // Clears the charge pose for any way the attack ends, including forceFinish during windup.
        data.tkvm$setSpinning(false);
        data.tkvm$setSpinTilt(-90.0f);
        data.tkvm$setPitchOffset(0.0f);
        data.tkvm$setYawOffset(0.0f);
        data.tkvm$setRollOffset(0.0f);
        data.tkvm$setWindupShield(false);
    }
}
