/*
 * Runs a wither attack that slams down on its target, possibly several times in a row. In windup
 * the wither rises toward an apex, capped by the target's height plus an offset and by the nearest
 * ceiling, while steering toward where the target is predicted to be. In execute it hangs in place
 * while still tracking, then drops straight down and damages anything it passes. The drop ends
 * when it reaches the target's feet height, lands on the ground or times out. Each landing fires
 * one ground impact, and then either windup restarts or the attack moves to recover. onStop undoes
 * the movement locks, gravity change and rotation offsets that onStart and onPhaseEnter set.
 */
package velvetro.tkvm_wither.attacks;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec2;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.EventHooks;

import velvetro.tkvm_wither.config.ModConfig;
import velvetro.tkvm_wither.init.ModSounds;
import velvetro.tkvm_wither.network.ModMessages;
import velvetro.tkvm_wither.network.packet.SlamFlashPacket;
import velvetro.tkvm_wither.network.packet.SlamImpactParticlePacket;
import velvetro.tkvm_wither.network.packet.SlamTelegraphPacket;
import velvetro.tkvm_wither.util.CameraShakeUtils;
import velvetro.tkvm_wither.util.PositionUtils;

/**
 * Wither Slam (Smash) — three phases:
 * <ul>
 *   <li><b>Windup</b>: rise toward apex height above target while tracking it, telegraph ground marker.</li>
 *   <li><b>Execute</b>: brief hang while tracking, then a downward plunge that damages anything in its path.</li>
 *   <li><b>Recover</b>: stationary pause.</li>
 * </ul>
 * Several slams can be chained before recovering; the count and timings differ
 * between the normal and powered phase.
 */
public class SlamAttack extends AbstractWitherAttack {

    /** Vertical clearance (blocks) maintained below the nearest ceiling during windup rise. */
    private static final double APEX_CEILING_MARGIN = 2.0;

    /**
     * Impact point after performImpactSequence has snapped the wither to ground height; only
     * triggerImpact reads it.
     */
    private double impactX, impactY, impactZ;
    /**
     * Makes sure each slam produces exactly one impact; it is cleared in onStart and again
     * whenever a chained slam restarts windup.
     */
    private boolean hasImpacted = false;
    /**
     * Number of impacts in this attack so far. With a maximum of 3, the first and second impacts
     * restart windup and the third moves on to recover.
     */
    private int slamCount = 0;

    public SlamAttack(WitherBoss wither) { super(wither); }

    // ═════════════════════════════════════════════════════════════════
    //  TIMING
    // ═════════════════════════════════════════════════════════════════

    @Override protected int windupDuration() {
        // Each duration and the slam speed read the powered (P2) or normal (P1) config value on
        // every call, so the wither switching to powered changes them mid-attack.
        return wither.isPowered()
                ? ModConfig.SLAM_WINDUP_P2.get()
                : ModConfig.SLAM_WINDUP_P1.get();
    }

    @Override protected int executeDuration() {
        return wither.isPowered()
                ? ModConfig.SLAM_EXECUTE_P2.get()
                : ModConfig.SLAM_EXECUTE_P1.get();
    }

    @Override protected int recoverDuration() {
        return wither.isPowered()
                ? ModConfig.SLAM_RECOVER_P2.get()
                : ModConfig.SLAM_RECOVER_P1.get();
    }

    /**
     * The sign of this value is used as is for the plunge's vertical velocity. Fall-time estimates
     * use only its magnitude.
     */
    private double slamSpeed() {
        return wither.isPowered()
                ? ModConfig.SLAM_VELOCITY_P2.get()
                : ModConfig.SLAM_VELOCITY_P1.get();
    }

    // ═════════════════════════════════════════════════════════════════
    //  START
    // ═════════════════════════════════════════════════════════════════

    @Override protected void onStart() {
        // Resets per-attack state so a restarted attack begins with no slams counted.
        hasImpacted = false;
        slamCount = 0;

        // Locks keep other movement logic away while this attack sets velocity itself. Starting
        // from zero velocity means the first smoothed tracking step covers only the smoothing
        // fraction of the ideal velocity.
        data.tkvm$lockAllMovement(true);
        data.tkvm$setHoverLocked(true);
        wither.setDeltaMovement(Vec3.ZERO);

        // Windup tilt. Execute changes it to -90 and recover to 0.
        data.tkvm$setPitchOffset(-20.0f);
        data.tkvm$setYawOffset(0.0f);
        data.tkvm$setRollOffset(0.0f);

        wither.level().playSound(null, wither.getX(), wither.getY(), wither.getZ(),
                SoundEvents.WITHER_AMBIENT, SoundSource.HOSTILE, 4.0f, 0.4f);
    }

    // ═════════════════════════════════════════════════════════════════
    //  WINDUP
    // ═════════════════════════════════════════════════════════════════

    @Override protected void tickWindup() {
        LivingEntity target = wither.getTarget();
        // With no target, windup ends the whole attack, whereas execute only skips ahead to
        // recover.
        if (target == null) { forceFinish(); return; }

        // Windup is left one tick early. With a duration of 30, the phase changes as soon as
        // phaseTicks reaches 29, and the wither does not move on that tick.
        if (phaseTicks >= windupDuration() - 1) {
            skipToNextPhase();
            return;
        }

        // Takes the lower of the two heights. For a target at Y 64 with an offset of 12 and a
        // ceiling at 72, the results are 76 and 70, so the apex is 70.
        double apexY = Math.min(
                target.getY() + ModConfig.SLAM_APEX_HEIGHT_OFFSET.get(),
                findCeilingY() - APEX_CEILING_MARGIN);

        double slamSpeed = slamSpeed();
        // The estimate always uses the full offset, even when the ceiling has lowered the apex. An
        // offset of 12 and a speed of -3 give 4 ticks, and adding the normal hang of 12 gives a
        // lead of 16 ticks. The hang times here must match those in tickExecute.
        double estimatedFallTicks = ModConfig.SLAM_APEX_HEIGHT_OFFSET.get() / Math.abs(slamSpeed);
        int hangTime = wither.isPowered() ? 8 : 12;
        double totalLeadTicks = estimatedFallTicks + hangTime;

        // A powered wither leads further, corrects harder and moves faster. tickExecute repeats
        // the same values.
        double predictionScalar = wither.isPowered() ? 1.5 : 1.2;
        double snapStrength     = wither.isPowered() ? 0.7 : 0.5;
        double maxSpeed         = wither.isPowered() ? 2.5 : 1.8;

        Vec3 tracked = computeTrackingVelocity(target, totalLeadTicks, predictionScalar,
                snapStrength, maxSpeed, 0.3);
        double smoothedVx = tracked.x;
        double smoothedVz = tracked.z;

        // Spreads the remaining climb over the remaining ticks; the minimum of 1 keeps the divisor
        // from reaching zero. Climbing 10 blocks in 5 ticks gives 2 per tick. The clamp limits
        // climbing to 5 per tick and sinking to 2 per tick.
        int ticksLeft = Math.max(1, windupDuration() - phaseTicks);
        double distanceToApex = apexY - wither.getY();
        double requiredVerticalSpeed = distanceToApex / ticksLeft; 
        double verticalSpeed = Mth.clamp(requiredVerticalSpeed, -2.0, 5.0);

        // When blocked sideways, the wither keeps rising at least 0.6 per tick and halves its
        // horizontal speed so it climbs over the obstacle.
        if (wither.horizontalCollision) {
            verticalSpeed = Math.max(verticalSpeed, 0.6); 
            smoothedVx *= 0.5;
            smoothedVz *= 0.5;
        }

        Vec3 moveVec = new Vec3(smoothedVx, verticalSpeed, smoothedVz);
        wither.setDeltaMovement(moveVec);
        // Flags the velocity as changed so it is synced.
        wither.hasImpulse = true;
        // Blocks are carved only from the wither's feet up, so the rise does not dig into the
        // ground beneath it.
        carvePath(moveVec, wither.getY());

        // The ground telegraph is re-sent every other tick.
        if (phaseTicks % 2 == 0) {
            spawnGroundIndicator();
        }
    }

    // ═════════════════════════════════════════════════════════════════
    //  PHASE TRANSITIONS
    // ═════════════════════════════════════════════════════════════════

    @Override protected void onPhaseEnter(AttackPhase newPhase) {
        if (newPhase == AttackPhase.EXECUTE) {
            // The flash packet is sent only from the server. Gravity is turned off so that the
            // zero vertical speed during the hang holds the wither's altitude. Pitch -90 points
            // the wither straight down.
            if (!wither.level().isClientSide) {
                ModMessages.sendToTracking(new SlamFlashPacket(wither.getX(), wither.getY()+1.0, wither.getZ()), wither);
            }
            wither.level().playSound(null, wither.getX(), wither.getY(), wither.getZ(),
                    ModSounds.SLAM_ATTACK.get(), SoundSource.HOSTILE, 5.0f,
                    wither.isPowered() ? 1.1f : 0.9f);
            wither.level().playSound(null, wither.getX(), wither.getY(), wither.getZ(),
                    SoundEvents.WITHER_DEATH, SoundSource.HOSTILE, 5.0f, 1.8f);
            wither.setNoGravity(true);
            data.tkvm$setPitchOffset(-90.0f);
        } else if (newPhase == AttackPhase.RECOVER) {
            // Both are undone in onStop, and pitch is also reset when a chained slam restarts.
            data.tkvm$setDizzy(true);
            data.tkvm$setPitchOffset(0.0f);
        }
    }

    // ═════════════════════════════════════════════════════════════════
    //  EXECUTE
    // ═════════════════════════════════════════════════════════════════

    @Override protected void tickExecute() {
        LivingEntity target = wither.getTarget();
        if (target == null) {
            skipToNextPhase();
            return;
        }

        // The target's feet height is both the plunge's stopping height and the lowest level
        // carvePath may dig.
        double floorY = target.getY();
        double slamSpeed = slamSpeed();

        int hangTime = wither.isPowered() ? 8 : 12;
        
        double predictionScalar = wither.isPowered() ? 1.5 : 1.2;
        double snapStrength     = wither.isPowered() ? 0.7 : 0.5;
        double maxTrackSpeed    = wither.isPowered() ? 2.5 : 1.8;
        
        double estimatedFallTicks = ModConfig.SLAM_APEX_HEIGHT_OFFSET.get() / Math.abs(slamSpeed);

        // The hang lasts from tick 0 through tick hangTime inclusive. The lead shrinks as the hang
        // runs out: with a hang of 12 and a fall of 4, it is 16 ticks at tick 0 and 4 ticks at
        // tick 12.
        if (phaseTicks <= hangTime) { 
            double leadTicks = (hangTime - phaseTicks) + estimatedFallTicks;

            // During the hang time the wither only tracks the target horizontally;
            // terrain carving happens during the plunge below.
            Vec3 tracked = computeTrackingVelocity(target, leadTicks, predictionScalar,
                    snapStrength, maxTrackSpeed, 0.35);

            wither.setDeltaMovement(tracked.x, 0.0, tracked.z);
            wither.hasImpulse = true;

            if (phaseTicks % 2 == 0) {
                spawnGroundIndicator();
            }
            return;
        }

        // The plunge is purely vertical, so horizontal aim is fixed where the hang left it.
        Vec3 slamVec = new Vec3(0, slamSpeed, 0);
        wither.setDeltaMovement(slamVec);
        wither.hasImpulse = true;
        carvePath(slamVec, floorY);

        if (phaseTicks % 2 == 0) {
            spawnGroundIndicator();
        }

        double size = wither.isPowered()
                ? ModConfig.SLAM_COLLISION_SIZE_P2.get()
                : ModConfig.SLAM_COLLISION_SIZE_P1.get();
        // Victims are searched on every plunge tick in the wither's box, widened by the configured
        // size horizontally and by 2 vertically.
        List<LivingEntity> victims = wither.level().getEntitiesOfClass(LivingEntity.class,
                wither.getBoundingBox().inflate(size, 2.0, size),
                e -> e != wither);

        float globalMultiplier = ModConfig.GLOBAL_DAMAGE_MULTIPLIER.get().floatValue();
        
        for (LivingEntity victim : victims) {
            float baseDamage = wither.isPowered()
                    ? ModConfig.SLAM_COLLISION_DAMAGE_P2.get().floatValue()
                    : ModConfig.SLAM_COLLISION_DAMAGE_P1.get().floatValue();
                    
            victim.hurt(wither.damageSources().mobAttack(wither), baseDamage * globalMultiplier);
            // Victims get the plunge speed as their vertical velocity so they are carried down,
            // and they get Slowness with amplifier 1 for 100 ticks.
            victim.setDeltaMovement(
                    victim.getDeltaMovement().x, slamSpeed, victim.getDeltaMovement().z);
            victim.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 100, 1));
        }

        // The +40 tick buffer is a safety net in case the ground or target height
        // is never reached.
        boolean reachedTargetY = wither.getY() <= floorY + 0.2;
        // With an execute duration of 20 and a hang of 12, the timeout is at 72 ticks.
        boolean hitGround = wither.onGround();
        int timeoutLimit = executeDuration() + hangTime + 40;

        // Any one of the three conditions ends the plunge.
        if (reachedTargetY || hitGround || phaseTicks >= timeoutLimit) {
            performImpactSequence(target);
            slamCount++;
            
            int maxSlams = wither.isPowered()
                    ? ModConfig.SLAM_MAX_SLAMS_P2.get()
                    : ModConfig.SLAM_MAX_SLAMS_P1.get();
                    
            // A chained slam resets the phase fields directly instead of calling skipToNextPhase.
            // It also restores gravity and the windup pitch itself.
            if (slamCount < maxSlams) {
                phase = AttackPhase.WINDUP;
                phaseTicks = 0;
                phaseStartGameTime = wither.level().getGameTime();
                hasImpacted = false;
                
                wither.setNoGravity(false);
                data.tkvm$setPitchOffset(-20.0f);
                
                wither.level().playSound(null, wither.getX(), wither.getY(), wither.getZ(),
                        SoundEvents.WITHER_AMBIENT, SoundSource.HOSTILE, 4.0f, 0.4f);
            } else {
                skipToNextPhase();
            }
        }
    }

    /**
     * Computes an anticipatory horizontal velocity that steers the wither toward
     * the position the target <em>will</em> occupy after {@code leadTicks} ticks,
     * clamped to {@code maxSpeed} and blended with the current velocity for smoothing.
     */
    private Vec3 computeTrackingVelocity(LivingEntity target, double leadTicks,
            double predictionScalar, double snapStrength, double maxSpeed,
            double smoothing) {
        // Returns only horizontal velocity, and it turns the wither to face the predicted point as
        // a side effect. Example: target speed 0.3 in x, lead 16 and scalar 1.2 give an offset of
        // 5.76, which is under the 8-block cap. With dx 10 and snap 0.5, the ideal speed is 10 ×
        // 0.5 + 0.3 = 5.3, which is clamped to 1.8. A smoothing of 0.3 then moves 30% of the way
        // from the current velocity toward it.
        Vec3 targetVel = target.getDeltaMovement();
        
        double offsetX = targetVel.x * leadTicks * predictionScalar;
        double offsetZ = targetVel.z * leadTicks * predictionScalar;
        
        // Cap the prediction offset so fast-moving targets don't produce an
        // exaggerated lead.
        final double MAX_PREDICTION_OFFSET = 8.0;
        double offsetLength = Math.sqrt(offsetX * offsetX + offsetZ * offsetZ);
        if (offsetLength > MAX_PREDICTION_OFFSET) {
            offsetX = offsetX / offsetLength * MAX_PREDICTION_OFFSET;
            offsetZ = offsetZ / offsetLength * MAX_PREDICTION_OFFSET;
        }

        double predictedX = target.getX() + offsetX;
        double predictedZ = target.getZ() + offsetZ;

        faceTowardsVec(new Vec3(predictedX, target.getEyeY(), predictedZ));

        double dx = predictedX - wither.getX();
        double dz = predictedZ - wither.getZ();

        double idealVx = dx * snapStrength + targetVel.x;
        double idealVz = dz * snapStrength + targetVel.z;

        double horizSpeedSq = idealVx * idealVx + idealVz * idealVz;
        if (horizSpeedSq > maxSpeed * maxSpeed) {
            double scale = maxSpeed / Math.sqrt(horizSpeedSq);
            idealVx *= scale;
            idealVz *= scale;
        }

        Vec3 currentVel = wither.getDeltaMovement();
        double smoothedVx = Mth.lerp(smoothing, currentVel.x, idealVx);
        double smoothedVz = Mth.lerp(smoothing, currentVel.z, idealVz);

        return new Vec3(smoothedVx, 0.0, smoothedVz);
    }

    /**
     * Scans upward from the wither's own block to the build limit and returns the first block with
     * a collision shape. If none is found it returns the build limit.
     */
    private double findCeilingY() {
        Level level = wither.level();
        BlockPos.MutableBlockPos pos = wither.blockPosition().mutable();
        int startY = pos.getY();
        int maxY = level.getMaxBuildHeight();

        for (int y = startY; y < maxY; y++) {
            pos.setY(y);
            BlockState state = level.getBlockState(pos);
            if (!state.isAir() && !state.getCollisionShape(level, pos).isEmpty()) {
                return y;
            }
        }
        return maxY;
    }

    /**
     * Runs only on the server, only when the config allows it, and only when the griefing check
     * passes. The zone is the bounding box stretched 3 blocks along the motion, or straight down
     * when the speed is at most 0.1, and then grown by 1. Blocks below floorLimitY are never
     * removed. Air, blocks without collision, blocks canDestroy rejects and blocks the destroy
     * event denies are all skipped. Removed blocks drop nothing.
     */
    private void carvePath(Vec3 velocity, double floorLimitY) {
        if (wither.level().isClientSide || !ModConfig.SLAM_BREAKS_BLOCKS.get()) return;
        if (!EventHooks.canEntityGrief(wither.level(), wither)) return;
        
        Vec3 carveDir = velocity.lengthSqr() > 0.01 ? velocity.normalize().scale(3.0) : new Vec3(0, -3.0, 0);
        AABB shredZone = wither.getBoundingBox().expandTowards(carveDir).inflate(1.0);
        
        int floorLimit = Mth.floor(floorLimitY); 

        BlockPos.betweenClosedStream(shredZone).forEach(pos -> {
            if (pos.getY() < floorLimit) return; 

            BlockState state = wither.level().getBlockState(pos);
            if (state.isAir()) return;
            
            if (state.getCollisionShape(wither.level(), pos).isEmpty()) return;
            if (!WitherBoss.canDestroy(state)) return;
            
            if (EventHooks.onEntityDestroyBlock(wither, pos, state)) {
                wither.level().destroyBlock(pos, false, wither);
            }
        });
    }

    /**
     * The marker sits under the wither's current x/z at the target's feet height, falling back to
     * the floor height when there is no target.
     */
    private void spawnGroundIndicator() {
        if (wither.level().isClientSide) return;

        LivingEntity target = wither.getTarget();
        double groundY = target != null ? target.getY() : data.tkvm$findFloorY();

        float radius = wither.isPowered() ?
                ModConfig.SLAM_IMPACT_RADIUS_P2.get().floatValue() :
                ModConfig.SLAM_IMPACT_RADIUS_P1.get().floatValue();

        // Derived from the attack's running tick count and passed unchanged to the telegraph
        // packet.
        double timeOffset = totalTicks * 0.15;

        ModMessages.sendToTracking(
                new SlamTelegraphPacket(wither.getX(), groundY, wither.getZ(), radius, timeOffset),
                wither);
    }

    /**
     * The guard blocks a second impact within the same slam. The wither is moved to the ground
     * height and stopped before the impact coordinates are recorded.
     */
    private void performImpactSequence(LivingEntity target) {
        if (hasImpacted) return;
        hasImpacted = true;

        double finalY = target != null ? target.getY() : data.tkvm$findFloorY();
        wither.setPos(wither.getX(), finalY, wither.getZ());
        wither.setDeltaMovement(0, 0, 0);

        impactX = wither.getX();
        impactY = wither.getY();
        impactZ = wither.getZ();
        triggerImpact();
    }

    @Override protected void tickRecover() {
        // Holds the wither still on every recover tick.
        wither.setDeltaMovement(Vec3.ZERO);
    }

    // ═════════════════════════════════════════════════════════════════
    //  GROUND IMPACT
    // ═════════════════════════════════════════════════════════════════

    /**
     * Triggers the slam impact effect at the recorded position, which was
     * snapped to ground level (target feet Y or measured floor Y) in
     * performImpactSequence.
     */
    private void triggerImpact() {
        if (wither.level().isClientSide) return;
        ServerLevel server = (ServerLevel) wither.level();

        float impactRadius = wither.isPowered()
                ? ModConfig.SLAM_IMPACT_RADIUS_P2.get().floatValue()
                : ModConfig.SLAM_IMPACT_RADIUS_P1.get().floatValue();
        double shockwaveRadius = wither.isPowered()
                ? ModConfig.SLAM_SHOCKWAVE_RADIUS_P2.get()
                : ModConfig.SLAM_SHOCKWAVE_RADIUS_P1.get();

        wither.level().playSound(null, impactX, impactY, impactZ,
                ModSounds.WITHER_IMPACT_HEAVY.get(), SoundSource.HOSTILE, 5.0f, 0.6f);

        // ExplosionInteraction.NONE means the explosion breaks no blocks. Block removal happens
        // only in the loop below, under the same config and griefing checks used by carvePath.
        wither.level().explode(wither, impactX, impactY + 0.5, impactZ,
                impactRadius, Level.ExplosionInteraction.NONE);

        if (ModConfig.SLAM_BREAKS_BLOCKS.get() && EventHooks.canEntityGrief(server, wither)) {
            // The loop scans a square of half-width ceil(radius) and only the layers one block
            // below to two blocks above the center. A block is removed only if its center lies
            // within the radius. A radius of 3.5 gives a loop from -4 to 4, with a distance limit
            // of 12.25 squared.
            int r = Mth.ceil(impactRadius);
            BlockPos centerPos = BlockPos.containing(impactX, impactY, impactZ);
            for (int dx = -r; dx <= r; dx++)
                for (int dz = -r; dz <= r; dz++)
                    for (int dy = -1; dy <= 2; dy++) {
                        BlockPos pos = centerPos.offset(dx, dy, dz);
                        if (pos.distToCenterSqr(impactX, impactY, impactZ)
                                <= impactRadius * impactRadius) {
                            BlockState state = server.getBlockState(pos);
                            if (WitherBoss.canDestroy(state)
                                    && EventHooks.onEntityDestroyBlock(wither, pos, state)) {
                                server.destroyBlock(pos, false, wither);
                            }
                        }
                    }
        }

        float globalMultiplier = ModConfig.GLOBAL_DAMAGE_MULTIPLIER.get().floatValue();
        
        // The shockwave searches a box around the wither, not a sphere. Each hit pushes the entity
        // horizontally away from the wither at 1.8, or 2.5 when powered, and lifts it by 0.8.
        for (LivingEntity e : wither.level().getEntitiesOfClass(
                LivingEntity.class, wither.getBoundingBox().inflate(shockwaveRadius))) {
            if (e != wither) {
                float baseDamage = wither.isPowered()
                        ? ModConfig.SLAM_SHOCKWAVE_DAMAGE_P2.get().floatValue()
                        : ModConfig.SLAM_SHOCKWAVE_DAMAGE_P1.get().floatValue();
                        
                e.hurt(wither.damageSources().mobAttack(wither), baseDamage * globalMultiplier);
                Vec3 knock = e.position().subtract(wither.position()).normalize()
                        .scale(wither.isPowered() ? 2.5 : 1.8);
                e.setDeltaMovement(knock.x, 0.8, knock.z);
            }
        }

        // Shakes cameras within 60 blocks, more strongly when powered.
        float shakeIntensity = wither.isPowered() ? 3.0f : 2.0f;
        CameraShakeUtils.triggerAreaShake(server, impactX, impactY, impactZ,
                shakeIntensity, 60.0);

        // Particles are raised one block above the snapped impact height.
        double visualY = impactY + 1.0;
        ModMessages.sendToTracking(
                new SlamImpactParticlePacket(impactX, visualY, impactZ, impactRadius, wither.isPowered()),
                wither);
    }

    // ═════════════════════════════════════════════════════════════════
    //  HELPERS
    // ═════════════════════════════════════════════════════════════════

    /**
     * Rotates the wither's body, head and view directly to face the
     * specified position.
     */
    private void faceTowardsVec(Vec3 targetPos) {
        // The yaw from rot.y is applied to the body, head and view alike; the pitch comes from
        // rot.x, measured from the wither's eye position.
        Vec2 rot = PositionUtils.rotationToFace(wither.getEyePosition(), targetPos);

        wither.setYRot(rot.y);
        wither.setYBodyRot(rot.y);
        wither.setYHeadRot(rot.y);
        wither.setXRot(rot.x);
    }

    // ═════════════════════════════════════════════════════════════════
    //  STOP
    // ═════════════════════════════════════════════════════════════════

    @Override protected void onStop() {
        // Restores everything onStart and onPhaseEnter changed, including the dizzy flag and the
        // gravity turned off in execute.
        wither.setNoGravity(false);

        data.tkvm$lockAllMovement(false);
        data.tkvm$setHoverLocked(false);
        data.tkvm$setDizzy(false);

        data.tkvm$setPitchOffset(0.0f);
        data.tkvm$setYawOffset(0.0f);
        data.tkvm$setRollOffset(0.0f);
    }
}
