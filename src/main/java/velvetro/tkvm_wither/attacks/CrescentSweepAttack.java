/*
 * Runs a wither boss through a scripted melee sweep in three phases. Windup first dashes toward an
 * anchor point and then cocks the body at the start of the arc. Execute places the wither along a
 * cubic Bézier arc each tick and sweeps a blade hitbox that damages entities, breaks blocks and
 * sends particle points. Recover glides it back to the anchor and unwinds the pose offsets. All
 * phases share anchorPos, lockedYaw and sweepDirection through transformToWorld. During execute,
 * lastYawOffset must be captured before runSweep overwrites the yaw offset, so that
 * processSweepHitbox can interpolate from the previous tick to the current one.
 */
package velvetro.tkvm_wither.attacks;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec2;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.EventHooks;

import velvetro.tkvm_wither.config.ModConfig;
import velvetro.tkvm_wither.network.ModMessages;
import velvetro.tkvm_wither.network.packet.CrescentSweepParticlePacket;
import velvetro.tkvm_wither.util.CameraShakeUtils;
import velvetro.tkvm_wither.util.PositionUtils;

public class CrescentSweepAttack extends AbstractWitherAttack {

    /**
     * UUIDs already struck in the current swing, so each entity takes at most one hit per swing;
     * cleared between combo swings and in onStart and onStop.
     */
    private final Set<UUID> hitEntities = new HashSet<>();

    private Vec3 anchorPos; // The spot behind the player the sweep arc is built around
    private float lockedYaw; // The horizontal angle from Anchor -> Player
    /**
     * Multiplies local X and every yaw and roll offset, mirroring the whole swing; picked at
     * random once per attack in onStart.
     */
    private int sweepDirection; // 1 = Right, -1 = Left

    /**
     * Yaw offset as it stood at the start of this execute tick, before runSweep writes the new
     * value; processSweepHitbox interpolates the blade between the two.
     */
    private float lastYawOffset;
    private float lastRollOffset;

    /**
     * Snapshot taken on entering RECOVER so tickRecover lerps from fixed values rather than from
     * offsets it overwrites every tick.
     */
    private Vec3 recoverStartPos;
    private float recoverStartYaw;
    private float recoverStartRoll;
    private float recoverStartPitch;

    /**
     * 0 before execute, then 1 to 3; swings 1 and 3 run the standard curve and swing 2 runs it
     * reversed.
     */
    private int currentSweepIndex = 0;
    /**
     * Runs from 1 to maxSwingTicks inside a swing; a value above the limit means the previous tick
     * drew the last frame.
     */
    private int swingTicks = 0;
    /**
     * While true, the wither holds the end pose of the finished swing between combo swings.
     */
    private boolean isPausing = false;
    private int pauseTicks = 0;

    /**
     * Windup starts in the dash sub-phase and switches to the telegraph once near the anchor or
     * after MAX_DASH_TICKS.
     */
    private boolean isApproaching = true;
    private int telegraphTicks = 0;

    // Tracking variables
    private final double OPTIMAL_SWEEP_DIST = 8.0;
    /**
     * windupDuration adds this to the configured windup, so the windup budget covers the dash cap
     * plus the telegraph length.
     */
    private final int MAX_DASH_TICKS = 20;

    public CrescentSweepAttack(WitherBoss wither) {
        super(wither);
    }

    @Override protected int windupDuration() { return MAX_DASH_TICKS + ModConfig.CRESCENT_WINDUP.get(); }
    @Override protected int recoverDuration() { return ModConfig.CRESCENT_RECOVER.get(); }

    /**
     * Fixed at 200; tickExecute calls skipToNextPhase itself once the last swing completes.
     */
    @Override protected int executeDuration() { return 200; }

    /**
     * Standard cubic Bézier formula to map points along the crescent swing arc.
     */
    private Vec3 cubicBezier(float t, Vec3 p0, Vec3 p1, Vec3 p2, Vec3 p3) {
        // The four weights u³, 3u²t, 3ut² and t³ sum to 1, so t=0 returns p0 and t=1 returns p3;
        // at t=0.5 they are 0.125, 0.375, 0.375 and 0.125.
        float u = 1.0f - t;
        float tt = t * t;
        float uu = u * u;
        float uuu = uu * u;
        float ttt = tt * t;

        Vec3 p = p0.scale(uuu);
        p = p.add(p1.scale(3 * uu * t));
        p = p.add(p2.scale(3 * u * tt));
        p = p.add(p3.scale(ttt));
        return p;
    }

    /**
     * Resets per-attack state and places the anchor OPTIMAL_SWEEP_DIST short of the target along
     * the horizontal yaw from the wither's eye to the target's eye, so it lies on the wither's
     * side of the target. Without a target it anchors at the wither's own position.
     */
    @Override
    protected void onStart() {
        hitEntities.clear();
        currentSweepIndex = 0;
        swingTicks = 0;
        isPausing = false;
        pauseTicks = 0;
        isApproaching = true;
        telegraphTicks = 0;

        LivingEntity target = wither.getTarget();
        if (target != null) {
            Vec2 rot = PositionUtils.rotationToFace(wither.getEyePosition(), target.getEyePosition());
            // Pitch 0 gives a horizontal unit vector, so the anchor keeps the target's Y.
            Vec3 forward = Vec3.directionFromRotation(0, rot.y).normalize();

            anchorPos = target.position().subtract(forward.scale(OPTIMAL_SWEEP_DIST));
            lockedYaw = rot.y;
        } else {
            anchorPos = wither.position();
            lockedYaw = wither.getYRot();
        }

        sweepDirection = wither.getRandom().nextBoolean() ? 1 : -1;

        // Offsets start at zero so the telegraph lerps from a neutral pose.
        data.tkvm$lockAllMovement(true);
        data.tkvm$setHoverLocked(true);

        data.tkvm$setPitchOffset(0f);
        data.tkvm$setYawOffset(0f);
        data.tkvm$setRollOffset(0f);

        lastYawOffset = 0f;
        lastRollOffset = 0f;

        playSound(SoundEvents.WITHER_AMBIENT, 2.5f, 0.8f);
    }

    /**
     * Without a target the attack ends. Otherwise each tick re-aims lockedYaw from the current
     * anchor to the target and moves the anchor 40% of the way to its ideal spot: a 10 block gap
     * shrinks to 6, then 3.6.
     */
    @Override
    protected void tickWindup() {
        LivingEntity target = wither.getTarget();
        if (target == null) { forceFinish(); return; }

        faceTowardsLerp(target, 0.4f);

        // Constantly calculate where the anchor SHOULD be based on the player's current location
        Vec3 targetPos = target.position();
        Vec2 rotToTarget = PositionUtils.rotationToFace(anchorPos, targetPos);
        lockedYaw = rotToTarget.y;

        Vec3 forwardToPlayer = Vec3.directionFromRotation(0, lockedYaw).normalize();
        Vec3 idealAnchor = targetPos.subtract(forwardToPlayer.scale(OPTIMAL_SWEEP_DIST));

        // Smoothly glide the anchor position towards the ideal player-centered anchor
        anchorPos = anchorPos.lerp(idealAnchor, 0.4);

        double distToAnchor = wither.position().distanceTo(anchorPos);

        // === APPROACHING PHASE: Close the gap fast ===
        if (isApproaching) {
            // Leaves the dash within 2 blocks of the anchor or once phaseTicks reaches 20,
            // whichever comes first.
            if (distToAnchor <= 2.0 || phaseTicks >= MAX_DASH_TICKS) {
                isApproaching = false;
                telegraphTicks = 0;
            } else {
                // Speed scales with distance so it slows down as it nears the anchor
                Vec3 dashDir = anchorPos.subtract(wither.position()).normalize();
                // Speed is 60% of the remaining distance, capped at 3.5: at 4 blocks it is 2.4 per
                // tick, and at 10 blocks it is held at 3.5.
                double dashSpeed = Math.min(distToAnchor * 0.6, 3.5);
                Vec3 finalMove = dashDir.scale(dashSpeed);

                // Slow down and lift up when blocked by a wall
                if (wither.horizontalCollision) {
                    // Against a wall the horizontal speed is halved and the vertical speed is
                    // raised to at least 0.6, so the wither climbs over.
                    finalMove = new Vec3(finalMove.x * 0.5, Math.max(finalMove.y, 0.6), finalMove.z * 0.5);
                }

                wither.setDeltaMovement(finalMove);
                wither.hasImpulse = true;

                proactiveBlockBreaking(finalMove, ModConfig.CRESCENT_SWEEP_BREAKS_BLOCKS.get());
                // The telegraph code below does not run on dash ticks.
                return; // Keep locked in the approach loop
            }
        }

        // === TELEGRAPH PHASE: Arrived at anchor, wind up the swing ===
        if (!isApproaching) {
            // windupLimit is at least 1, so the division is safe when the config is 0; t reaches 1
            // after windupLimit ticks.
            telegraphTicks++;
            int windupLimit = Math.max(1, ModConfig.CRESCENT_WINDUP.get());
            float t = Math.min(1.0f, (float) telegraphTicks / windupLimit);

            // Ease-out sine curve
            float easeOut = (float) Math.sin((t * Math.PI) / 2.0);

            // Starting coordinate on the local sweep curve
            Vec3 windupTarget = transformToWorld(getLocalCurvePosition(0f, true));

            // Jitter that builds up during the second half of the wind-up
            double jitterMultiplier = Math.max(0.0, t - 0.5) * 0.5;
            double jitterX = (wither.getRandom().nextDouble() - 0.5) * jitterMultiplier;
            double jitterY = (wither.getRandom().nextDouble() - 0.5) * jitterMultiplier;
            double jitterZ = (wither.getRandom().nextDouble() - 0.5) * jitterMultiplier;

            Vec3 desiredPos = windupTarget.add(jitterX, jitterY, jitterZ);
            Vec3 move = desiredPos.subtract(wither.position());

            // Clamp velocity so it can't teleport instantly if the player backed up during windup
            if (move.lengthSqr() > 9.0) {
                move = move.normalize().scale(3.0);
            }

            wither.setDeltaMovement(move);
            wither.hasImpulse = true;
            proactiveBlockBreaking(move, ModConfig.CRESCENT_SWEEP_BREAKS_BLOCKS.get());

            // Simulate the cock-back of the Wither's body with slight dip and tilt
            data.tkvm$setRollOffset(Mth.lerp(easeOut, 0f, 90f * sweepDirection));
            data.tkvm$setYawOffset(Mth.lerp(easeOut, 0f, -60f * sweepDirection));
            data.tkvm$setPitchOffset(Mth.lerp(easeOut, 0f, 15f));

            if (telegraphTicks >= windupLimit) {
                skipToNextPhase(); // Hand it off to Execute
            }
        }
    }

    /**
     * EXECUTE starts swing 1 with its sounds; RECOVER snapshots position and offsets for
     * tickRecover.
     */
    @Override
    protected void onPhaseEnter(AttackPhase newPhase) {
        if (newPhase == AttackPhase.EXECUTE) {
            currentSweepIndex = 1;
            swingTicks = 0;
            isPausing = false;
            pauseTicks = 0;
            playSound(SoundEvents.PLAYER_ATTACK_SWEEP, 2.0f, 0.4f);
            playSound(SoundEvents.ENDER_DRAGON_FLAP, 15.0f, 0.6f);
        }
        else if (newPhase == AttackPhase.RECOVER) {
            recoverStartPos = wither.position();
            recoverStartYaw = data.tkvm$getYawOffset();
            recoverStartRoll = data.tkvm$getRollOffset();
            recoverStartPitch = data.tkvm$getPitchOffset();
        }
    }

    @Override
    protected void tickExecute() {
        // Must run before runSweep, which overwrites the yaw offset that processSweepHitbox treats
        // as the current value.
        lastYawOffset = data.tkvm$getYawOffset();
        lastRollOffset = data.tkvm$getRollOffset();

        // A powered wither chains three swings; otherwise one swing ends the phase.
        boolean isPhaseTwo = wither.isPowered();
        Vec3 targetPos;

        // Capped at minimum 1 tick to avoid division by zero
        int maxSwingTicks = Math.max(1, ModConfig.CRESCENT_MIN_SWEEP_TICKS.get());

        if (isPausing) {
            pauseTicks++;
            // When the pause ends, swingTicks is set to 0 and the block below runs in the same
            // tick, raising it to 1, so the new swing draws its first frame immediately.
            if (pauseTicks >= ModConfig.CRESCENT_COMBO_PAUSE_TICKS.get()) {
                isPausing = false;
                currentSweepIndex++;
                swingTicks = 0;

                playSound(SoundEvents.PLAYER_ATTACK_SWEEP, 2.0f, 0.4f);
                playSound(SoundEvents.ENDER_DRAGON_FLAP, 15.0f, 0.6f);
            }
        }

        if (!isPausing) {
            swingTicks++;

            // Current swing finished
            if (swingTicks > maxSwingTicks) {
                // Normal mode finishes after Sweep 1, Phase 2 finishes after Sweep 3
                if (!isPhaseTwo || currentSweepIndex >= 3) {
                    skipToNextPhase();
                    return;
                } else {
                    hitEntities.clear(); // Reset immunity so the Wither can hit the player again

                    // --- THE PAUSE TRIGGER ---
                    int comboPause = ModConfig.CRESCENT_COMBO_PAUSE_TICKS.get();
                    if (comboPause > 0) {
                        isPausing = true;
                        pauseTicks = 0;
                        // Returning skips setPos, so the wither stays where the last frame left
                        // it.
                        return; // Skip the rest of this tick to freeze the Wither
                    }

                    // With no pause configured, the next swing starts at tick 1 within this same
                    // tick.
                    currentSweepIndex++;
                    swingTicks = 1;

                    playSound(SoundEvents.PLAYER_ATTACK_SWEEP, 2.0f, 0.4f);
                    playSound(SoundEvents.ENDER_DRAGON_FLAP, 15.0f, 0.6f);
                }
            }

            // Progress is 0 on tick 1 and 1 on the last tick; the falloff 0.01^progress gives 1,
            // then 0.1 halfway, then 0.01, so the facing lerp drops from 0.6 to 0.006 and aiming
            // freezes as the blade lands.
            float sweepProgress = (float) (swingTicks - 1) / Math.max(1, maxSwingTicks - 1);
            float trackingFalloff = (float) Math.pow(0.01, sweepProgress);

            if (wither.getTarget() != null) {
                faceTowardsLerp(wither.getTarget(), 0.6f * trackingFalloff);
            }

            // Swing 2 runs the curve backwards, so the combo goes across, back and across again.
            boolean isStandard = (currentSweepIndex == 1 || currentSweepIndex == 3);

            // runSweep has to come first because processSweepHitbox reads the yaw offset it just
            // wrote.
            targetPos = runSweep(swingTicks, maxSwingTicks, isStandard);
            processSweepHitbox(currentSweepIndex, swingTicks, maxSwingTicks, isStandard);

        } else {

            // While paused, the anchor keeps tracking the target at 30% per tick, and its Y eases
            // toward the target's feet, so the next swing re-centres on the target.
            if (wither.getTarget() != null) {
                faceTowardsLerp(wither.getTarget(), 0.6f);

                Vec3 targetFeet = wither.getTarget().position();
                lockedYaw = PositionUtils.rotationToFace(anchorPos, targetFeet).y;

                Vec3 forwardDir = Vec3.directionFromRotation(0, lockedYaw).normalize();
                Vec3 idealAnchor = targetFeet.add(forwardDir.scale(-OPTIMAL_SWEEP_DIST));

                double idealY = targetFeet.y;

                anchorPos = new Vec3(
                        Mth.lerp(0.3, anchorPos.x, idealAnchor.x),
                        Mth.lerp(0.3, anchorPos.y, idealY),
                        Mth.lerp(0.3, anchorPos.z, idealAnchor.z)
                );
            }

            // Pauses only follow swings 1 and 2, so true means swing 1 (standard end, yaw 240) and
            // false means swing 2 (reversed end, yaw -60).
            boolean wasStandard = (currentSweepIndex == 1);

            targetPos = transformToWorld(getLocalCurvePosition(1.0f, wasStandard));

            float yawEnd = wasStandard ? 240f : -60f;
            float roll = 90f;

            data.tkvm$setRollOffset(roll * sweepDirection);
            data.tkvm$setYawOffset(yawEnd * sweepDirection);
        }

        // Position is set directly every tick and velocity zeroed, so movement physics cannot
        // drift the wither off the curve.
        wither.setPos(targetPos.x, targetPos.y, targetPos.z);
        wither.setDeltaMovement(Vec3.ZERO);
    }

    /**
     * Generates local position along the Bézier curve.
     */
    private Vec3 getLocalCurvePosition(float t, boolean isStandard) {
        double width = ModConfig.CRESCENT_ARC_WIDTH.get();
        double pullback = ModConfig.CRESCENT_WINDUP_PULLBACK.get();

        // Chosen so the curve midpoint sits exactly OPTIMAL_SWEEP_DIST ahead. At t=0.5, z =
        // 0.25·(-pullback) + 0.75·controlZ = 8 and x = 0. With pullback 4, controlZ is 12.
        double controlZ = (OPTIMAL_SWEEP_DIST + 0.25 * pullback) / 0.75;

        Vec3 p0 = new Vec3(width, 0, -pullback);
        Vec3 p1 = new Vec3(width, 0, controlZ);
        Vec3 p2 = new Vec3(-width, 0, controlZ);
        Vec3 p3 = new Vec3(-width, 0, -pullback);

        // Reverse points if performing the opposite sweep
        if (!isStandard) {
            Vec3 temp0 = p0; p0 = p3; p3 = temp0; // swap start/end
            Vec3 temp1 = p1; p1 = p2; p2 = temp1; // swap mid controls
        }

        return cubicBezier(t, p0, p1, p2, p3);
    }

    /**
     * Converts a local curve position to world space around the anchor.
     */
    private Vec3 transformToWorld(Vec3 localPos) {
        // Mirror the arc by scaling local X by sweep direction
        double x = localPos.x * sweepDirection;

        // Rotate the local arc by the locked yaw
        Vec3 rotated = new Vec3(x, localPos.y, localPos.z).yRot(-lockedYaw * Mth.DEG_TO_RAD);

        // Local +Z points from the anchor toward the target along lockedYaw.
        return anchorPos.add(rotated);
    }

    /**
     * Moves along the sweep curve for the given tick and updates yaw and roll offsets.
     */
    private Vec3 runSweep(int localTick, int maxTicks, boolean isStandard) {
        // Progress through the current sweep
        float sweepProgress = (float)(localTick - 1) / Math.max(1, maxTicks - 1);
        // Clamped to 0..1. With maxTicks 5, ticks 1 to 5 give t = 0, 0.25, 0.5, 0.75 and 1.
        float t = Mth.clamp(sweepProgress, 0f, 1f);

        Vec3 pos = transformToWorld(getLocalCurvePosition(t, isStandard));

        float yawStart = isStandard ? -60f : 240f;
        float yawEnd = isStandard ? 240f : -60f;
        float roll = 90.0f;

        data.tkvm$setRollOffset(roll * sweepDirection);
        // Yaw offset sweeps 300 degrees, from -60 to 240 on a standard swing or 240 back to -60
        // reversed, scaled by sweepDirection; roll stays at 90.
        data.tkvm$setYawOffset(Mth.lerp(t, yawStart * sweepDirection, yawEnd * sweepDirection));

        return pos;
    }

    /**
     * Calculates the world position of the blade tip at the given point of the sweep.
     */
    private Vec3 getBladeTip(float exactT, boolean isStandard, float yaw) {
        // Tip = curve point raised 1.75, plus a 3.2 long tail vector, plus a forward offset along
        // lockedYaw.
        Vec3 checkPos = transformToWorld(getLocalCurvePosition(exactT, isStandard));
        float roll = 90.0f;
        float lerpRoll = roll * sweepDirection;

        // Tail offset rotated through roll, yaw offset, pitch and body yaw
        Vec3 tailLocal = new Vec3(0, -3.2, 0);

        // Rotation order matters: roll first, then yaw offset, pitch and body yaw last, which puts
        // the result in world space. For sweepDirection 1 the 90° roll turns (0,-3.2,0) into
        // (-3.2,0,0), laying the tail horizontal.
        Vec3 tailWorldOffset = tailLocal
                .zRot(lerpRoll * Mth.DEG_TO_RAD)
                .yRot(-yaw * Mth.DEG_TO_RAD)
                .xRot(wither.getXRot() * Mth.DEG_TO_RAD)
                .yRot(-wither.yBodyRot * Mth.DEG_TO_RAD);

        // Pivot point raised above the curve position
        Vec3 pivot = checkPos.add(0, 1.75, 0);
        Vec3 tailTip = pivot.add(tailWorldOffset);

        Vec3 forwardOffsetVec = Vec3.directionFromRotation(0, lockedYaw).scale(ModConfig.CRESCENT_BLADE_FORWARD_OFFSET.get());
        tailTip = tailTip.add(forwardOffsetVec);
        return tailTip;
    }

    /**
     * Checks hits along the blade path between the previous and current tick, breaks blocks and sends particles.
     */
    private void processSweepHitbox(int currentSweep, int localTick, int maxTicks, boolean isStandard) {
        // Hits, block breaking and packets happen only on the server.
        if (!(wither.level() instanceof ServerLevel server)) return;

        float prevYaw = lastYawOffset;
        float currYaw = data.tkvm$getYawOffset();

        // Curve progress of the previous and current tick
        float prevT = (float)(localTick - 2) / Math.max(1, maxTicks - 1);
        float currT = (float)(localTick - 1) / Math.max(1, maxTicks - 1);
        prevT = Mth.clamp(prevT, 0f, 1f);
        currT = Mth.clamp(currT, 0f, 1f);

        // Sampling starts at i=1, so the previous tick's end point, already its last sample, is
        // not drawn twice.
        int substeps = 24; // Interpolated blade positions per tick
        List<Vec3> curvePoints = new ArrayList<>(substeps);

        Vec3 forwardOffsetVec = Vec3.directionFromRotation(0, lockedYaw).scale(ModConfig.CRESCENT_BLADE_FORWARD_OFFSET.get());

        // Global damage multiplier
        float globalDamageMultiplier = ModConfig.GLOBAL_DAMAGE_MULTIPLIER.get().floatValue();

        for (int i = 1; i <= substeps; i++) {
            float lerpAmt = (float) i / substeps;
            float exactT = Mth.lerp(lerpAmt, prevT, currT);
            float lerpYaw = Mth.lerp(lerpAmt, prevYaw, currYaw);

            Vec3 tailTip = getBladeTip(exactT, isStandard, lerpYaw);
            curvePoints.add(tailTip);

            // Samples outside the configured active window still add particle points but deal no
            // damage.
            if (exactT < ModConfig.CRESCENT_ACTIVE_FRAME_START.get().floatValue() || exactT > ModConfig.CRESCENT_ACTIVE_FRAME_END.get().floatValue()) {
                continue;
            }

            Vec3 checkPos = transformToWorld(getLocalCurvePosition(exactT, isStandard));
            Vec3 pivot = checkPos.add(0, 1.75, 0).add(forwardOffsetVec);

            // Box spans the pole from raised pivot to tip, widened by the blade thickness
            // horizontally and by separate reach values downward and upward.
            AABB poleHitBox = new AABB(
                    Math.min(pivot.x, tailTip.x) - ModConfig.CRESCENT_BLADE_THICKNESS.get(),
                    Math.min(pivot.y, tailTip.y) - ModConfig.CRESCENT_BLADE_REACH_DOWN.get(),
                    Math.min(pivot.z, tailTip.z) - ModConfig.CRESCENT_BLADE_THICKNESS.get(),
                    Math.max(pivot.x, tailTip.x) + ModConfig.CRESCENT_BLADE_THICKNESS.get(),
                    Math.max(pivot.y, tailTip.y) + ModConfig.CRESCENT_BLADE_REACH_UP.get(),
                    Math.max(pivot.z, tailTip.z) + ModConfig.CRESCENT_BLADE_THICKNESS.get()
            );

            List<LivingEntity> targets = server.getEntitiesOfClass(LivingEntity.class, poleHitBox, e -> e != wither && e.isAlive());
            for (LivingEntity entity : targets) {

                // Creative and spectator players are skipped without being recorded, so they stay
                // hittable.
                if (entity instanceof Player player && (player.isCreative() || player.isSpectator())) {
                    continue;
                }
                if (hitEntities.contains(entity.getUUID())) continue;
                // Recorded before the shield check, so a blocked hit also uses up that entity's
                // one hit for the swing.
                hitEntities.add(entity.getUUID());

                boolean isSafelyBlocking = false;
                if (entity.isBlocking()) {
                    Vec3 viewVector = entity.getViewVector(1.0f).normalize();
                    Vec3 toWither = wither.position().subtract(entity.position()).normalize();
                    // A block counts only when the view vector and the direction to the wither
                    // have a positive dot product, meaning the wither is within 90 degrees of
                    // where the entity looks.
                    if (viewVector.dot(toWither) > 0.0D) {
                        isSafelyBlocking = true;
                    }
                }

                if (isSafelyBlocking) {
                    server.playSound(null, entity.getX(), entity.getY(), entity.getZ(),
                            SoundEvents.SHIELD_BLOCK, SoundSource.PLAYERS, 1.0f, 0.8f + wither.getRandom().nextFloat() * 0.4f);

                    // A blocked hit pushes 0.5 horizontally along lockedYaw and 0.2 upward, with
                    // no damage.
                    Vec3 push = Vec3.directionFromRotation(0, lockedYaw).normalize();
                    entity.setDeltaMovement(push.x * 0.5, 0.2, push.z * 0.5);
                    entity.hasImpulse = true;
                } else {
                    // Clear invulnerability frames so the hit always registers
                    entity.invulnerableTime = 0;
                    entity.hurtTime = 0;

                    DamageSource damageSource = wither.damageSources().mobAttack(wither);

                    // Apply Global Damage Multiplier to the strike
                    float baseDamage = ModConfig.CRESCENT_DAMAGE.get().floatValue();
                    // Example: base 20 with multiplier 1.5 deals 30.
                    float finalDamage = baseDamage * globalDamageMultiplier;

                    // Knockback, shake and sound apply only when hurt reports that damage was
                    // taken.
                    if (entity.hurt(damageSource, finalDamage)) {
                        Vec3 push = Vec3.directionFromRotation(0, lockedYaw).normalize();

                        // Powered combo sweeps before the last one knock back lightly; the final or single sweep launches
                        if (currentSweep != 3 && wither.isPowered()) {
                            entity.setDeltaMovement(push.x * (ModConfig.CRESCENT_LAUNCH_VELOCITY.get() * 0.3), 0.1, push.z * (ModConfig.CRESCENT_LAUNCH_VELOCITY.get() * 0.3));
                            CameraShakeUtils.triggerAreaShake(server, entity.getX(), entity.getY(), entity.getZ(), 0.5f, 3.0);
                        } else {
                            entity.setDeltaMovement(push.x * ModConfig.CRESCENT_LAUNCH_VELOCITY.get(), 0.15, push.z * ModConfig.CRESCENT_LAUNCH_VELOCITY.get());
                            CameraShakeUtils.triggerAreaShake(server, entity.getX(), entity.getY(), entity.getZ(), 1.0f, 6.0);
                        }
                        entity.hasImpulse = true;

                        server.playSound(null, entity.getX(), entity.getY(), entity.getZ(),
                                SoundEvents.IRON_GOLEM_DAMAGE, SoundSource.HOSTILE, 2.0f, 0.8f);
                    }
                }
            }
        }

        // Carves a box around the tip's move this tick, padded by 2 on every side, breaking only
        // blocks the wither may destroy and that the destroy event allows.
        if (ModConfig.CRESCENT_SWEEP_BREAKS_BLOCKS.get() && EventHooks.canEntityGrief(server, wither)) {
            // Box covering the blade tip's path between the previous and current tick
            Vec3 prevBladeTip = getBladeTip(prevT, isStandard, prevYaw);
            Vec3 currentBladeTip = getBladeTip(currT, isStandard, currYaw);

            AABB carvingBox = new AABB(
                    Math.min(prevBladeTip.x, currentBladeTip.x) - 2.0,
                    Math.min(prevBladeTip.y, currentBladeTip.y) - 2.0,
                    Math.min(prevBladeTip.z, currentBladeTip.z) - 2.0,
                    Math.max(prevBladeTip.x, currentBladeTip.x) + 2.0,
                    Math.max(prevBladeTip.y, currentBladeTip.y) + 2.0,
                    Math.max(prevBladeTip.z, currentBladeTip.z) + 2.0
            );

            for (BlockPos pos : BlockPos.betweenClosed(Mth.floor(carvingBox.minX), Mth.floor(carvingBox.minY), Mth.floor(carvingBox.minZ),
                    Mth.floor(carvingBox.maxX), Mth.floor(carvingBox.maxY), Mth.floor(carvingBox.maxZ))) {
                BlockState state = server.getBlockState(pos);
                if (WitherBoss.canDestroy(state) && EventHooks.onEntityDestroyBlock(wither, pos, state)) {
                    server.destroyBlock(pos, false, wither);
                }
            }
        }

        // Sent every execute tick with all 24 tip points, whether or not any sample was in the
        // active window.
        ModMessages.sendToTracking(new CrescentSweepParticlePacket(curvePoints), wither);
    }

    /**
     * Clears blocks just ahead of the wither during windup movement: the bounding box is stretched
     * by 1.5 times the velocity and padded by 0.5. A 3.5 per tick dash therefore clears 5.25
     * blocks ahead.
     */
    private void proactiveBlockBreaking(Vec3 velocity, boolean configAllows) {
        // Don't process if the level is client side or Griefing is disabled
        if (wither.level().isClientSide || !configAllows || !EventHooks.canEntityGrief(wither.level(), wither)) {
            return;
        }

        // 1. Define the "Shredding Zone" (Hitbox expanded by velocity to look ahead)
        AABB shredZone = wither.getBoundingBox()
                .expandTowards(velocity.scale(1.5)) // Look 1.5 ticks into the future
                .inflate(0.5);                      // Add a bit of room on all sides

        // 2. Iterate and Destroy
        BlockPos.betweenClosedStream(shredZone).forEach(pos -> {
            BlockState state = wither.level().getBlockState(pos);

            // Only blocks the Wither can normally destroy
            if (!state.isAir() && WitherBoss.canDestroy(state)) {

                // Fire the event to respect other protection mods
                if (EventHooks.onEntityDestroyBlock(wither, pos, state)) {
                    wither.level().destroyBlock(pos, false, wither);
                }
            }
        });
    }

    @Override
    protected void tickRecover() {
        int recoverTicksLimit = Math.max(1, ModConfig.CRESCENT_RECOVER.get());
        // recoverTicksLimit is at least 1, so t rises from 0 to 1 without dividing by zero.
        float t = Math.min(1.0f, (float) phaseTicks / recoverTicksLimit);

        // Example: t=0.5 gives 0.875, so most of the return happens early.
        float easeOut = 1.0f - (float)Math.pow(1.0f - t, 3.0); // Cubic ease out

        Vec3 returnPos = recoverStartPos.lerp(anchorPos, easeOut);
        wither.setPos(returnPos.x, returnPos.y, returnPos.z);

        // Yaw keeps turning toward a full ±360 in the direction of its sign, a whole turn that
        // matches zero yaw. A standard end of 240 goes to 360; a start of exactly 0 goes to -360.
        float targetYaw = recoverStartYaw > 0 ? 360f : -360f;
        data.tkvm$setYawOffset(Mth.lerp(t, recoverStartYaw, targetYaw));
        data.tkvm$setRollOffset(Mth.lerp(t, recoverStartRoll, 0f));
        data.tkvm$setPitchOffset(Mth.lerp(t, recoverStartPitch, 0f));
    }

    /**
     * Yaw uses rotLerp so it takes the shortest way around; pitch uses a plain lerp. Body and head
     * get the same yaw as the entity.
     */
    private void faceTowardsLerp(LivingEntity target, float lerpFactor) {
        Vec2 rot = PositionUtils.rotationToFace(wither.getEyePosition(), target.getEyePosition());
        float newYRot = Mth.rotLerp(lerpFactor, wither.getYRot(), rot.y);
        float newXRot = Mth.lerp(lerpFactor, wither.getXRot(), rot.x);
        wither.setYRot(newYRot);
        wither.setYBodyRot(newYRot);
        wither.setYHeadRot(newYRot);
        wither.setXRot(newXRot);
    }

    private void playSound(SoundEvent sound, float volume, float pitch) {
        // A null player sends the sound to every nearby player.
        wither.level().playSound(null, wither.getX(), wither.getY(), wither.getZ(), sound, SoundSource.HOSTILE, volume, pitch);
    }

    /**
     * Releases the movement and hover locks, zeroes the pose offsets and resets the same counters
     * onStart resets.
     */
    @Override
    protected void onStop() {
        data.tkvm$lockAllMovement(false);
        data.tkvm$setHoverLocked(false);
        data.tkvm$setPitchOffset(0f);
        data.tkvm$setYawOffset(0f);
        data.tkvm$setRollOffset(0f);
        hitEntities.clear();
        currentSweepIndex = 0;
        swingTicks = 0;
        isPausing = false;
        pauseTicks = 0;
        isApproaching = true;
        telegraphTicks = 0;
    }
}
