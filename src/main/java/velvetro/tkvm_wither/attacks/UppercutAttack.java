/*
 * Drives a wither boss melee attack in three phases: a chase and pull-back, an execute phase that
 * moves the boss along a six-point quintic Bezier arc from its start position up past the target,
 * and a recovery. onPhaseEnter fixes the arc's control points and sweep length when execute
 * begins. tickExecute then moves the boss along the arc each tick, while processSweepHitbox
 * damages entities and carves blocks along the blade. A powered wither follows the sweep with a
 * charged downward slam that ends in triggerImpact's explosion and shockwave. The hit set, pitch
 * offset and windup flags are shared across phases and reset in onStart and onStop.
 */
package velvetro.tkvm_wither.attacks;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec2;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.EventHooks;

import velvetro.tkvm_wither.config.ModConfig;
import velvetro.tkvm_wither.network.ModMessages;
import velvetro.tkvm_wither.network.packet.CrescentSweepParticlePacket;
import velvetro.tkvm_wither.network.packet.SlamImpactParticlePacket;
import velvetro.tkvm_wither.network.packet.SlamTelegraphPacket;
import velvetro.tkvm_wither.util.CameraShakeUtils;
import velvetro.tkvm_wither.util.PositionUtils;

/**
 * Uses phaseTicks and data inherited from AbstractWitherAttack; each phase hook below reads or
 * writes that shared state.
 */
public class UppercutAttack extends AbstractWitherAttack {

    /**
     * UUIDs of entities already damaged in the current strike, so the sweep hits each entity at
     * most once; the slam clears the set once so sweep victims can be struck again.
     */
    private final Set<UUID> hitEntities = new HashSet<>();
    private Vec3 anchorPos;
    private Vec3 forwardDir;
    private Vec3 lastTickPos;
    /**
     * Pitch offset read at the start of each execute tick, before runDynamicSweep overwrites it,
     * so processSweepHitbox can interpolate the blade from last tick's angle to this one.
     */
    private float lastPitchOffset; // Track for smooth particle interpolation

    /**
     * Control points of the sweep curve, rebuilt by calculateControlPoints on each entry to
     * execute; the curve starts exactly at controlPoint0 and ends exactly at controlPoint5.
     */
    private Vec3 controlPoint0, controlPoint1, controlPoint2, controlPoint3, controlPoint4, controlPoint5;
    /**
     * Number of execute ticks the sweep lasts; replaced by calculateConstantVelocityTicks when
     * execute begins.
     */
    private int currentMaxSweepTicks = 6;

    /**
     * Separates the chase part of the windup phase from the pull-back; currentWindupTicks counts
     * only pull-back ticks, because the chase can end at any phaseTicks.
     */
    private boolean isWindingUp = false;
    private int currentWindupTicks = 0;
    /**
     * Guards triggerImpact so the explosion and shockwave happen at most once per attack.
     */
    private boolean hasSlammed = false;

    /**
     * Blocks kept between the arc's peak and the first solid block above the target.
     */
    private static final double UPPERCUT_PEAK_CEILING_MARGIN = 2.0;

    public UppercutAttack(WitherBoss wither) {
        super(wither);
    }

    @Override
    protected int windupDuration() {
        // The sum covers the longest possible chase followed by the full pull-back; tickWindup
        // normally ends the phase itself with skipToNextPhase.
        return ModConfig.UPPERCUT_MAX_CHASE_TICKS.get() + ModConfig.UPPERCUT_WINDUP_TICKS.get();
    }

    @Override
    protected int recoverDuration() {
        return ModConfig.UPPERCUT_RECOVER.get();
    }

    @Override
    protected int executeDuration() {
        // The sweep normally ends much sooner through skipToNextPhase, so these values act as a
        // cap; a powered wither gets room for the slam charge plus up to 100 ticks of falling,
        // after which tickExecute forces the impact.
        if (wither.isPowered()) {
            return 200 + ModConfig.UPPERCUT_SLAM_DELAY.get() + 100;
        }
        return 200;
    }

    /**
     * Evaluates a degree-five Bezier curve in Bernstein form with weights 1, 5, 10, 10, 5, 1; t =
     * 0 returns p0 and t = 1 returns p5, while p1 to p4 only pull the curve toward them. At t =
     * 0.5 each basis term is its weight over 32, so p2 and p3 each contribute 10/32.
     */
    private Vec3 quinticBezier(float t, Vec3 p0, Vec3 p1, Vec3 p2, Vec3 p3, Vec3 p4, Vec3 p5) {
        float u = 1.0F - t;
        float u2 = u * u;
        float u3 = u2 * u;
        float u4 = u3 * u;
        float u5 = u4 * u;

        float t2 = t * t;
        float t3 = t2 * t;
        float t4 = t3 * t;
        float t5 = t4 * t;

        Vec3 pos = p0.scale(u5);
        pos = pos.add(p1.scale(5 * u4 * t));
        pos = pos.add(p2.scale(10 * u3 * t2));
        pos = pos.add(p3.scale(10 * u2 * t3));
        pos = pos.add(p4.scale(5 * u * t4));
        pos = pos.add(p5.scale(t5));

        return pos;
    }

    @Override
    protected void onStart() {
        // Reset per-attack state so a reused instance starts clean.
        hitEntities.clear();
        lastTickPos = null;
        isWindingUp = false;
        currentWindupTicks = 0;
        hasSlammed = false;

        // Movement and hover stay locked for the whole attack because the phases set position and
        // velocity directly; onStop releases both locks.
        data.tkvm$lockAllMovement(true);
        data.tkvm$setHoverLocked(true);

        data.tkvm$setPitchOffset(0.0F);
        data.tkvm$setYawOffset(0.0F);
        data.tkvm$setRollOffset(0.0F);
        lastPitchOffset = 0.0F;

        wither.level().playSound(null, wither.getX(), wither.getY(), wither.getZ(),
                SoundEvents.WITHER_AMBIENT, SoundSource.HOSTILE, 2.5F, 0.6F);
    }

    @Override
    protected void tickWindup() {
        LivingEntity target = wither.getTarget();
        // Losing the target ends the attack early instead of chasing nothing.
        if (target == null) {
            forceFinish();
            return;
        }

        // Track the player while dashing
        faceTowardsLerp(target, 0.3F);

        double distToPlayer = wither.distanceTo(target);

        // Chase until within trigger distance or until the chase time limit; the switch to
        // pull-back takes effect in the same tick, so the block below runs immediately.
        if (!isWindingUp) {
            if (distToPlayer <= ModConfig.UPPERCUT_TRIGGER_DIST.get() ||
                    phaseTicks >= ModConfig.UPPERCUT_MAX_CHASE_TICKS.get()) {
                isWindingUp = true;
            } else {
                // Aim at the target's mid-height rather than its feet, so the dash climbs or dives
                // to chest level.
                Vec3 targetChest = target.position().add(0, target.getBbHeight() * 0.5, 0);
                Vec3 moveDir = targetChest.subtract(wither.position()).normalize();

                // Speed grows with distance and is capped at 1.6 blocks per tick: at 5 blocks it
                // is 5*0.15+0.3 = 1.05, and from about 8.7 blocks on the cap applies.
                double approachSpeed = Math.min(1.6, distToPlayer * 0.15 + 0.3);

                double moveX = moveDir.x * approachSpeed;
                double moveY = moveDir.y * approachSpeed;
                double moveZ = moveDir.z * approachSpeed;

                // When blocked sideways, force at least 0.6 upward and halve horizontal speed so
                // the boss rises over the obstacle instead of pressing into it.
                if (wither.horizontalCollision) {
                    moveY = Math.max(moveY, 0.6);
                    moveX *= 0.5;
                    moveZ *= 0.5;
                }

                Vec3 finalMove = new Vec3(moveX, moveY, moveZ);
                wither.setDeltaMovement(finalMove);
                wither.hasImpulse = true;

                if (!wither.level().isClientSide) {
                    // Clears blocks ahead of the dash, using the boss's current Y as the floor so
                    // the ground beneath it stays.
                    carvePath(finalMove, wither.getY(), ModConfig.UPPERCUT_BREAKS_BLOCKS.get());
                }
            }
        }

        if (isWindingUp) {
            currentWindupTicks++;

            // Bleed off a quarter of the dash momentum each tick while pulling back.
            wither.setDeltaMovement(wither.getDeltaMovement().scale(0.75));
            wither.hasImpulse = true;

            int windupTicks = ModConfig.UPPERCUT_WINDUP_TICKS.get();
            // Pull-back progress in 0..1; Math.max avoids division by zero when the windup is
            // configured as 0 ticks. The sine ease-out moves fast at first: halfway, sin(pi/4) is
            // about 0.71, so pitch is already about -35.
            float t = Math.min(1.0F, (float) currentWindupTicks / Math.max(1, windupTicks));
            float easeOut = (float) Math.sin((t * Math.PI) / 2.0);

            // 0 -> -50.0 (Smooth jolt backward)
            data.tkvm$setPitchOffset(Mth.lerp(easeOut, 0.0F, -50.0F));

            // Hands control to execute, whose onPhaseEnter builds the sweep from the current
            // position.
            if (currentWindupTicks >= windupTicks) {
                skipToNextPhase();
            }
        }
    }

    @Override
    protected void onPhaseEnter(AttackPhase newPhase) {
        // Only the execute transition needs setup; the arc is frozen here and is not recomputed if
        // the target moves.
        if (newPhase == AttackPhase.EXECUTE) {
            lastTickPos = wither.position();
            anchorPos = wither.position();

            LivingEntity target = wither.getTarget();
            if (target != null) {
                // Flattened to a horizontal unit vector; a target directly above or below leaves a
                // near-zero vector, so the look direction is used instead.
                forwardDir = target.position().subtract(anchorPos)
                        .multiply(1.0, 0.0, 1.0).normalize();
                if (forwardDir.lengthSqr() < 0.001) {
                    forwardDir = wither.getLookAngle().multiply(1.0, 0.0, 1.0).normalize();
                }
            } else {
                forwardDir = wither.getLookAngle().multiply(1.0, 0.0, 1.0).normalize();
            }

            // Control points must exist before the tick count is derived from the curve's length.
            calculateControlPoints();
            currentMaxSweepTicks = calculateConstantVelocityTicks();

            wither.level().playSound(null, wither.getX(), wither.getY(), wither.getZ(),
                    SoundEvents.PLAYER_ATTACK_SWEEP, SoundSource.HOSTILE, 2.0F, 0.2F);

            wither.level().playSound(null, wither.getX(), wither.getY(), wither.getZ(),
                    SoundEvents.ENDER_DRAGON_FLAP, SoundSource.HOSTILE, 15.0F, 0.5F);
        }
    }

    @Override
    protected void tickExecute() {
        // Capture last tick's pitch before runDynamicSweep writes the new one.
        lastPitchOffset = data.tkvm$getPitchOffset();

        // The sweep runs for ticks 0 through currentMaxSweepTicks; later ticks belong to the slam
        // or end the phase.
        if (phaseTicks <= currentMaxSweepTicks) {
            //  Calculate how strongly the Wither should track the player.
            // Decays to 1% by the end of the swing, leaving the final slash locked in place!
            float sweepProgress = (float) phaseTicks / Math.max(1, currentMaxSweepTicks - 1);
            // Halfway through, the factor is 0.1, so the turn lerp there is 0.06, against 0.6 on
            // the first tick.
            float trackingFalloff = (float) Math.pow(0.01, sweepProgress);

            if (wither.getTarget() != null) {
                // Wither naturally tracks the player, but with a capped turn speed
                faceTowardsLerp(wither.getTarget(), 0.6F * trackingFalloff);
            }

            // The hitbox runs before setPos, so during it the wither still stands at last tick's
            // position, which also sets the block-carving floor.
            Vec3 targetPos = runDynamicSweep(phaseTicks, currentMaxSweepTicks);
            processSweepHitbox(phaseTicks, currentMaxSweepTicks);

            // Position is set directly each tick with zero velocity, so physics cannot drift the
            // boss off the curve.
            wither.setPos(targetPos.x, targetPos.y, targetPos.z);
            wither.setDeltaMovement(Vec3.ZERO);
            lastTickPos = targetPos;

        } else {
            // Unpowered withers leave execute on the first tick after the sweep; powered ones
            // charge for slamDelay ticks and then fall.
            if (wither.isPowered()) {

                // overtime is 1 on the first tick past the sweep.
                int overtime = phaseTicks - currentMaxSweepTicks;
                int slamDelay = ModConfig.UPPERCUT_SLAM_DELAY.get();

                if (overtime <= slamDelay) {
                    // --- PRECISE OMNI-DIRECTIONAL LOCK-ON ---
                    LivingEntity target = wither.getTarget();
                    if (target != null) {
                        // Snap to face the player on both X and Z axes
                        faceTowardsLerp(target, 0.8F);

                        // Calculate precise tracking velocity to drag him horizontally
                        double dx = target.getX() - wither.getX();
                        double dz = target.getZ() - wither.getZ();

                        // Velocity is proportional to the horizontal gap, so the boss closes a
                        // fixed fraction of it each tick: with tracking 0.2 and a 10-block gap it
                        // moves 2 blocks this tick.
                        double tracking = ModConfig.UPPERCUT_SLAM_TRACKING.get() * 2.0;
                        wither.setDeltaMovement(new Vec3(dx * tracking, 0.0, dz * tracking));
                        wither.hasImpulse = true;
                    } else {
                        // Lock position completely if he lost aggro
                        wither.setDeltaMovement(Vec3.ZERO);
                    }

                    // Runs from 1/slamDelay up to 1; this branch is only reached when slamDelay is
                    // at least 1, since overtime starts at 1.
                    float chargeProgress = (float) overtime / slamDelay;

                    // Continues the spin from the sweep's final 310 degrees; 450 is 90 plus a full
                    // turn, matching the 90 set when the slam engages.
                    data.tkvm$setPitchOffset(Mth.lerp(chargeProgress, 310.0F, 450.0F));

                    // Refresh the ground telegraph every other tick.
                    if (phaseTicks % 2 == 0) spawnGroundIndicator();

                    if (wither.level() instanceof ServerLevel server) {
                        // Random points in a 6-block cube around the body; with a count of 0,
                        // sendParticles treats the offsets as a direction scaled by speed, so each
                        // particle drifts toward the body centre.
                        double px = wither.getX() + (wither.getRandom().nextDouble() - 0.5) * 6.0;
                        double py = wither.getY() + 1.5 + (wither.getRandom().nextDouble() - 0.5) * 6.0;
                        double pz = wither.getZ() + (wither.getRandom().nextDouble() - 0.5) * 6.0;

                        Vec3 centerFace = wither.position().add(0, 1.5, 0);
                        Vec3 suckDir = centerFace.subtract(px, py, pz).normalize().scale(0.15);

                        server.sendParticles(ParticleTypes.SMOKE, px, py, pz, 0, suckDir.x, suckDir.y, suckDir.z, 0.1);
                        server.sendParticles(ParticleTypes.ASH, px, py, pz, 0, suckDir.x, suckDir.y, suckDir.z, 0.1);

                        if (overtime == 1) {
                            // Reset the hit set so the slam can strike targets already hit by the sweep
                            hitEntities.clear();

                            server.playSound(null, wither.getX(), wither.getY(), wither.getZ(),
                                    SoundEvents.WITHER_AMBIENT, SoundSource.HOSTILE, 4.0F, 0.1F);
                        }
                        // Final charge tick.
                        if (overtime == slamDelay) {
                            server.playSound(null, wither.getX(), wither.getY(), wither.getZ(),
                                    SoundEvents.WITHER_DEATH, SoundSource.HOSTILE, 5.0F, 1.8F);
                        }
                    }

                } else {
                    // --- ENGAGED: Ruthless Punch to the Floor ---
                    double slamVelocity = ModConfig.UPPERCUT_SLAM_VELOCITY.get();
                    // Purely vertical velocity; its sign and size come from config.
                    Vec3 slamVec = new Vec3(0.0, slamVelocity, 0.0);
                    wither.setDeltaMovement(slamVec);
                    wither.hasImpulse = true;

                    data.tkvm$setPitchOffset(90.0F);

                    LivingEntity target = wither.getTarget();
                    // Floor for both carving and the stop check: the target's feet if there is a
                    // target, otherwise the floor reported by the data accessor.
                    double floorY = target != null ? target.getY() : data.tkvm$findFloorY();

                    if (!wither.level().isClientSide) {
                        carvePath(slamVec, floorY, ModConfig.UPPERCUT_SLAM_BREAKS_BLOCKS.get());

                        // Entities within 2 blocks of the falling body take collision damage once
                        // each, tracked through the same hit set.
                        List<LivingEntity> victims = wither.level().getEntitiesOfClass(LivingEntity.class,
                                wither.getBoundingBox().inflate(2.0, 2.0, 2.0),
                                e -> e != wither && e.isAlive());

                        float globalMultiplier = ModConfig.GLOBAL_DAMAGE_MULTIPLIER.get().floatValue();

                        for (LivingEntity victim : victims) {
                            if (!hitEntities.contains(victim.getUUID())) {
                                hitEntities.add(victim.getUUID());

                                float collisionDmg = ModConfig.UPPERCUT_SLAM_COLLISION_DMG.get().floatValue();
                                victim.hurt(wither.damageSources().mobAttack(wither), collisionDmg * globalMultiplier);

                                // Victims get the slam's vertical speed so they travel with the
                                // boss.
                                victim.setDeltaMovement(victim.getDeltaMovement().x, slamVelocity, victim.getDeltaMovement().z);
                                victim.hasImpulse = true;
                            }
                        }
                    }

                    // The fall ends on reaching 0.2 above the floor, on landing or hitting
                    // something it did not carve, or when execute time runs out.
                    boolean reachedTargetY = wither.getY() <= (floorY + 0.2);
                    boolean hitUnbreakable = wither.onGround() || wither.verticalCollision;

                    // The hasSlammed guard keeps any second call from exploding again.
                    if (reachedTargetY || hitUnbreakable || phaseTicks >= executeDuration() - 1) {
                        triggerImpact();
                        skipToNextPhase();
                    }
                }
            } else {
                // Ends execute right after the sweep.
                skipToNextPhase();
            }
        }
    }

    /**
     * Tunable block smashing: Breaks blocks along the punch trajectory vector.
     */
    private void carvePath(Vec3 velocity, double floorLimitY, boolean breaksBlocks) {
        // Blocks are broken only server-side, only when the given flag is on, and only if the
        // mob-griefing hook allows.
        if (wither.level().isClientSide || !breaksBlocks) return;
        if (!EventHooks.canEntityGrief(wither.level(), wither)) return;

        //  Carve a tighter sliver so we don't flatten the arena.
        Vec3 moveDir = velocity.lengthSqr() > 0.01 ? velocity.normalize() : new Vec3(0, -1, 0);
        // Velocities of 0.1 blocks per tick or less carve straight down; otherwise the bounding
        // box is stretched 3 blocks along the travel direction and then grown by 0.5 on every
        // side.
        Vec3 carveDir = moveDir.scale(3.0);

        // Slight inflate to make room for the Wither's frame
        AABB shredZone = wither.getBoundingBox().expandTowards(carveDir).inflate(0.5);

        // Blocks below the floor limit are left intact
        int floorLimit = Mth.floor(floorLimitY);

        // Blocks below floorLimit are kept; only blocks with a collision shape that the wither may
        // destroy, and that the destroy hook permits, are removed, without drops.
        BlockPos.betweenClosedStream(shredZone).forEach(pos -> {
            if (pos.getY() < floorLimit) return;

            BlockState state = wither.level().getBlockState(pos);
            if (!state.isAir() && !state.getCollisionShape(wither.level(), pos).isEmpty()) {
                if (WitherBoss.canDestroy(state) && EventHooks.onEntityDestroyBlock(wither, pos, state)) {
                    wither.level().destroyBlock(pos, false, wither);
                }
            }
        });
    }

    private void spawnGroundIndicator() {
        // The telegraph is sent only from the server, to players tracking the wither.
        if (wither.level().isClientSide) return;

        LivingEntity target = wither.getTarget();
        double groundY = target != null ? target.getY() : data.tkvm$findFloorY();

        // Time value passed to clients, advancing 0.15 per tick.
        double timeOffset = wither.tickCount * 0.15;

        // 60% of the impact explosion radius
        float radius = ModConfig.UPPERCUT_IMPACT_RADIUS.get().floatValue() * 0.6f;

        // The circle sits at the wither's X and Z and at the same floor height the slam stops at.
        ModMessages.sendToTracking(new SlamTelegraphPacket(wither.getX(), groundY, wither.getZ(), radius, timeOffset), wither);
    }

    private void triggerImpact() {
        // Set before anything else so repeat calls in the same or later ticks return at once.
        if (hasSlammed) return;
        hasSlammed = true;

        // Stop the fall on both client and server.
        wither.setDeltaMovement(0.0, 0.0, 0.0);

        if (wither.level().isClientSide) return;

        ServerLevel server = (ServerLevel) wither.level();
        double impactX = wither.getX();
        double impactY = wither.getY();
        double impactZ = wither.getZ();

        server.playSound(null, impactX, impactY, impactZ, SoundEvents.GENERIC_EXPLODE,
                SoundSource.HOSTILE, 5.0F, 0.6F);

        // The explosion damages terrain as a mob explosion only when the general uppercut
        // block-breaking flag and mob griefing both allow it; otherwise it leaves blocks intact.
        Level.ExplosionInteraction interaction =
                ModConfig.UPPERCUT_BREAKS_BLOCKS.get() && EventHooks.canEntityGrief(server, wither)
                        ? Level.ExplosionInteraction.MOB
                        : Level.ExplosionInteraction.NONE;

        // 60% of the impact explosion radius
        float impactRadius = ModConfig.UPPERCUT_IMPACT_RADIUS.get().floatValue() * 0.6f;

        // Centred half a block above the boss's feet, with 0.6 times the configured radius: a
        // radius of 5 gives 3.
        server.explode(wither, impactX, impactY + 0.5, impactZ,
                impactRadius, interaction);

        double shockwaveRadius = ModConfig.UPPERCUT_SHOCKWAVE_RADIUS.get() * 0.6f;
        float shockwaveDmg = ModConfig.UPPERCUT_SHOCKWAVE_DMG.get().floatValue();

        // Global damage multiplier for AOE damage
        float globalMultiplier = ModConfig.GLOBAL_DAMAGE_MULTIPLIER.get().floatValue();

        // The shockwave area is the bounding box grown by the scaled radius, a box rather than a
        // sphere, so its corners reach farther than the radius.
        for (LivingEntity e : server.getEntitiesOfClass(LivingEntity.class,
                wither.getBoundingBox().inflate(shockwaveRadius))) {
            if (e != wither) {
                e.hurt(wither.damageSources().indirectMagic(wither, wither), shockwaveDmg * globalMultiplier);
                // Knockback uses the horizontal part of a 2.5-long vector pointing away from the
                // boss, plus 0.8 up; an entity at the boss's exact position gets no horizontal
                // push.
                Vec3 knock = e.position().subtract(wither.position()).normalize().scale(2.5);
                e.setDeltaMovement(knock.x, 0.8, knock.z);
            }
        }

        CameraShakeUtils.triggerAreaShake(server, impactX, impactY, impactZ, 3.0F, 60.0);

        // Impact particles go to tracking clients.
        ModMessages.sendToTracking(new SlamImpactParticlePacket(impactX, impactY + 1.0, impactZ, impactRadius, true), wither);
    }

    /**
     * Shapes the arc: it starts at the anchor, pulls back 2 and up 3, dives toward 3 short of and
     * 3 below the target, passes 2 below it, then rises 1 past it to 12 and 30 above. Without a
     * target, the arc is built around a point 6 blocks ahead.
     */
    private void calculateControlPoints() {
        LivingEntity target = wither.getTarget();
        Vec3 targetPos = target != null ? target.position() : anchorPos.add(forwardDir.scale(6));

        this.controlPoint0 = anchorPos;
        this.controlPoint1 = anchorPos.add(forwardDir.scale(-2)).add(0, 3, 0);
        this.controlPoint2 = targetPos.add(forwardDir.scale(-3)).add(0, -3, 0);
        this.controlPoint3 = targetPos.add(0, -2, 0);

        Vec3 rawP4 = targetPos.add(forwardDir.scale(1)).add(0, 12, 0);
        Vec3 rawP5 = targetPos.add(forwardDir.scale(1)).add(0, 30, 0);

        double ceilingY = findCeilingY(targetPos);
        // The peak limit is 2 below the first solid block above the target, but never lower than 1
        // above controlPoint3; with the target at Y 64 and a ceiling at 70 the limit is 68, so P4
        // drops from 76 and P5 from 94 to 68.
        double maxPeakY = Math.max(controlPoint3.y + 1, ceilingY - UPPERCUT_PEAK_CEILING_MARGIN);

        this.controlPoint4 = new Vec3(rawP4.x, Math.min(rawP4.y, maxPeakY), rawP4.z);
        this.controlPoint5 = new Vec3(rawP5.x, Math.min(rawP5.y, maxPeakY), rawP5.z);
    }

    /**
     * Scans upward from the block containing fromPos, that block included, and returns the Y of
     * the first non-air block with a collision shape, or the build limit if there is none.
     */
    private double findCeilingY(Vec3 fromPos) {
        Level level = this.wither.level();
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos(
                Mth.floor(fromPos.x), Mth.floor(fromPos.y), Mth.floor(fromPos.z));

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
     * Approximates arc length with 12 chords, which slightly underestimate the true length, then
     * divides by the phase-dependent sweep speed: a 36-block arc at 3 blocks per tick gives 12
     * ticks, never fewer than the configured minimum.
     */
    private int calculateConstantVelocityTicks() {
        double arcLength = 0.0;
        Vec3 prev = controlPoint0;
        int segments = 12;

        for (int i = 1; i <= segments; i++) {
            float t = (float) i / segments;
            Vec3 curr = quinticBezier(t, controlPoint0, controlPoint1, controlPoint2,
                    controlPoint3, controlPoint4, controlPoint5);
            arcLength += prev.distanceTo(curr);
            prev = curr;
        }

        double velocity = wither.isPowered()
                ? ModConfig.UPPERCUT_P2_SWEEP_VELOCITY.get()
                : ModConfig.UPPERCUT_P1_SWEEP_VELOCITY.get();

        int ticks = (int) Math.ceil(arcLength / velocity);
        return Math.max(ModConfig.UPPERCUT_MIN_SWEEP_TICKS.get(), ticks);
    }

    private Vec3 runDynamicSweep(int localTick, int maxTicks) {
        // The curve parameter reaches 1 at tick maxTicks-1 and stays clamped there for the final
        // tick.
        float t = (float) localTick / Math.max(1, maxTicks - 1);
        t = Mth.clamp(t, 0.0f, 1.0f);

        Vec3 pos = quinticBezier(t, controlPoint0, controlPoint1, controlPoint2, controlPoint3, controlPoint4, controlPoint5);
        // Pitch spins from the windup's -50 through a full turn to 310, in step with the curve
        // position.
        data.tkvm$setPitchOffset(Mth.lerp(t, -50.0f, 310.0f));
        return pos;
    }

    /**
     * Returns the blade tip for a curve parameter and pitch: a 3.2-long arm hanging from a pivot
     * 1.75 above the curve point, rotated by pitch about X and by body yaw about Y, then shifted
     * forward horizontally by the configured offset. At pitch 0 the tip is 3.2 below the pivot; at
     * 180 it is 3.2 above.
     */
    private Vec3 getBladeTip(float exactT, float pitch) {
        Vec3 checkPos = quinticBezier(exactT, controlPoint0, controlPoint1, controlPoint2, controlPoint3, controlPoint4, controlPoint5);

        Vec3 tailLocal = new Vec3(0.0, -3.2, 0.0);
        Vec3 tailWorldOffset = tailLocal
                .xRot(pitch * ((float) Math.PI / 180f))
                .yRot(-wither.yBodyRot * ((float) Math.PI / 180f));

        Vec3 pivot = checkPos.add(0.0, 1.75, 0.0);
        Vec3 tailTip = pivot.add(tailWorldOffset);

        Vec3 forwardOffsetVec = wither.getLookAngle().multiply(1, 0, 1).normalize().scale(ModConfig.UPPERCUT_BLADE_OFFSET.get());

        return tailTip.add(forwardOffsetVec);
    }

    /**
     * Sweeps the blade from last tick's curve parameter and pitch to this tick's in 24 substeps,
     * so a fast blade cannot skip over an entity between ticks.
     */
    private void processSweepHitbox(int currentTick, int maxDuration) {
        if (!(wither.level() instanceof ServerLevel server)) return;

        float prevPitch = lastPitchOffset;
        float currPitch = data.tkvm$getPitchOffset();

        // At tick 0, prevT clamps up to 0, so the first tick covers 0 to 1/maxDuration.
        float prevT = (float) (currentTick - 1) / maxDuration;
        float currT = (float) currentTick / maxDuration;

        prevT = Mth.clamp(prevT, 0f, 1f);
        currT = Mth.clamp(currT, 0f, 1f);

        int substeps = 24;
        List<Vec3> curvePoints = new ArrayList<>(substeps);

        Vec3 forwardOffsetVec = wither.getLookAngle().multiply(1, 0, 1).normalize().scale(ModConfig.UPPERCUT_BLADE_OFFSET.get());

        double activeStart = ModConfig.UPPERCUT_ACTIVE_FRAME_START.get();
        double activeEnd = ModConfig.UPPERCUT_ACTIVE_FRAME_END.get();
        double bladeThickness = ModConfig.UPPERCUT_BLADE_THICKNESS.get();
        double bladeReach = ModConfig.UPPERCUT_BLADE_REACH.get();

        float globalDamageMultiplier = ModConfig.GLOBAL_DAMAGE_MULTIPLIER.get().floatValue();

        for (int i = 1; i <= substeps; i++) {
            float lerpAmt = (float) i / substeps;
            float exactT = Mth.lerp(lerpAmt, prevT, currT);
            float lerpPitch = Mth.lerp(lerpAmt, prevPitch, currPitch);

            Vec3 tailTip = getBladeTip(exactT, lerpPitch);
            // Every substep's tip feeds the particle trail, even outside the active window.
            curvePoints.add(tailTip);

            // Damage applies only while the curve parameter lies within the configured active
            // window.
            if (exactT < activeStart || exactT > activeEnd) continue;

            Vec3 checkPos = quinticBezier(exactT, controlPoint0, controlPoint1, controlPoint2, controlPoint3, controlPoint4, controlPoint5);
            // The hitbox spans from this pivot to the tip, padded by bladeThickness on X and Z and
            // by bladeReach on Y.
            Vec3 pivot = checkPos.add(0.0, 1.75, 0.0).add(forwardOffsetVec);

            AABB poleHitBox = new AABB(
                    Math.min(pivot.x, tailTip.x) - bladeThickness, Math.min(pivot.y, tailTip.y) - bladeReach, Math.min(pivot.z, tailTip.z) - bladeThickness,
                    Math.max(pivot.x, tailTip.x) + bladeThickness, Math.max(pivot.y, tailTip.y) + bladeReach, Math.max(pivot.z, tailTip.z) + bladeThickness
            );

            for (LivingEntity entity : server.getEntitiesOfClass(LivingEntity.class, poleHitBox, e -> e != wither && e.isAlive())) {

                if (entity instanceof Player p && (p.isCreative() || p.isSpectator())) continue;
                if (hitEntities.contains(entity.getUUID())) continue;

                // Marked before any damage, so a blocked or failed hit still uses up this entity's
                // one sweep hit.
                hitEntities.add(entity.getUUID());

                boolean isSafelyBlocking = false;
                // Counts as blocked only if the shield user faces the wither: a positive dot
                // product means the view points toward it.
                if (entity.isBlocking()) {
                    Vec3 viewVector = entity.getViewVector(1.0F).normalize();
                    Vec3 toWither = wither.position().subtract(entity.position()).normalize();
                    if (viewVector.dot(toWither) > 0.0) isSafelyBlocking = true;
                }

                if (isSafelyBlocking) {
                    server.playSound(null, entity.getX(), entity.getY(), entity.getZ(), SoundEvents.SHIELD_BLOCK, SoundSource.PLAYERS, 1.0F, 0.8F + wither.getRandom().nextFloat() * 0.4F);
                    Vec3 push = wither.getLookAngle().normalize();
                    entity.setDeltaMovement(push.x * 0.5, 0.5, push.z * 0.5);
                    entity.hasImpulse = true;
                    continue;
                }

                // Clearing the invulnerability counters lets the hit land even right after other
                // damage.
                entity.invulnerableTime = 0;
                entity.hurtTime = 0;

                float baseDamage = ModConfig.UPPERCUT_ATTACK_DAMAGE.get().floatValue();
                boolean hurt = entity.hurt(wither.damageSources().mobAttack(wither), baseDamage * globalDamageMultiplier);

                if (hurt) {
                    Vec3 push = wither.getLookAngle().normalize();
                    entity.setDeltaMovement(push.x * 0.6, ModConfig.UPPERCUT_LAUNCH_VELOCITY.get(), push.z * 0.6);
                    entity.hasImpulse = true;

                    CameraShakeUtils.triggerAreaShake(server, entity.getX(), entity.getY(), entity.getZ(), 1.5F, 6.0);
                    server.playSound(null, entity.getX(), entity.getY(), entity.getZ(), SoundEvents.IRON_GOLEM_DAMAGE, SoundSource.HOSTILE, 2.0F, 0.6F);
                }
            }
        }

        // The same tunable block carving applied along the blade arc
        if (ModConfig.UPPERCUT_BREAKS_BLOCKS.get() && EventHooks.canEntityGrief(server, wither)) {

            // The carving box covers both of this tick's blade tips, grown by 2 in every
            // direction.
            Vec3 prevBladeTip = getBladeTip(prevT, prevPitch);
            Vec3 currentBladeTip = getBladeTip(currT, currPitch);

            AABB carvingBox = new AABB(
                    Math.min(prevBladeTip.x, currentBladeTip.x) - 2.0, Math.min(prevBladeTip.y, currentBladeTip.y) - 2.0, Math.min(prevBladeTip.z, currentBladeTip.z) - 2.0,
                    Math.max(prevBladeTip.x, currentBladeTip.x) + 2.0, Math.max(prevBladeTip.y, currentBladeTip.y) + 2.0, Math.max(prevBladeTip.z, currentBladeTip.z) + 2.0
            );

            //  Set the dynamic floor for sweeping as well
            int floorLimit = Mth.floor(wither.getY());

            // The floor is the wither's Y from last tick, since setPos runs after this method;
            // blocks below it stay.
            for (BlockPos pos : BlockPos.betweenClosed(
                    Mth.floor(carvingBox.minX), Mth.floor(carvingBox.minY), Mth.floor(carvingBox.minZ),
                    Mth.floor(carvingBox.maxX), Mth.floor(carvingBox.maxY), Mth.floor(carvingBox.maxZ))) {

                if (pos.getY() < floorLimit) continue;

                BlockState state = server.getBlockState(pos);
                if (!state.isAir() && !state.getCollisionShape(server, pos).isEmpty()) {
                    if (WitherBoss.canDestroy(state) && EventHooks.onEntityDestroyBlock(wither, pos, state)) {
                        server.destroyBlock(pos, false, wither);
                    }
                }
            }
        }

        // Trail particles are sent on every sweep tick, whether or not anything was hit.
        ModMessages.sendToTracking(new CrescentSweepParticlePacket(curvePoints), wither);
    }

    @Override
    protected void tickRecover() {
        // Progress reaches 1 one tick before recovery ends; the cubic ease-out is fast early: at t
        // = 0.5 it gives 1 - 0.125 = 0.875.
        float t = Math.min(1.0F, (float) phaseTicks / Math.max(1, recoverDuration() - 1));
        float easeOut = 1.0F - (float) Math.pow(1.0F - t, 3);

        if (!wither.isPowered()) {
            // Glides in a straight line from the arc's end back to the anchor while the pitch
            // finishes the turn from 310 to 360, which equals 0.
            Vec3 returnPos = controlPoint5.lerp(anchorPos, easeOut);
            wither.setPos(returnPos.x, returnPos.y, returnPos.z);

            data.tkvm$setPitchOffset(Mth.lerp(t, 310.0F, 360.0F));

        } else {
            // After a slam, the powered wither is held still and dizzy while straightening from 90
            // to 0; onStop clears the dizzy flag.
            wither.setDeltaMovement(Vec3.ZERO);
            data.tkvm$setDizzy(true);
            data.tkvm$setPitchOffset(Mth.lerp(t, 90.0F, 0.0F));
        }
    }

    /**
     * Smoothly interpolates the Wither's rotation towards a target.
     */
    private void faceTowardsLerp(LivingEntity target, float lerpFactor) {
        // Yaw uses rotLerp, which takes the shorter way around the 180/-180 wrap, while pitch uses
        // a plain lerp. Body and head yaw are set too, since getBladeTip reads yBodyRot.
        Vec2 rot = PositionUtils.rotationToFace(wither.getEyePosition(), target.getEyePosition());
        float newYRot = Mth.rotLerp(lerpFactor, wither.getYRot(), rot.y);
        float newXRot = Mth.lerp(lerpFactor, wither.getXRot(), rot.x);

        wither.setYRot(newYRot);
        wither.setYBodyRot(newYRot);
        wither.setYHeadRot(newYRot);
        wither.setXRot(newXRot);
    }

    @Override
    protected void onStop() {
        // Undo the locks and flags set in onStart and in the powered recovery.
        data.tkvm$lockAllMovement(false);
        data.tkvm$setHoverLocked(false);
        data.tkvm$setDizzy(false);
        data.tkvm$setPitchOffset(0.0F);
        hitEntities.clear();
        lastTickPos = null;
        isWindingUp = false;
        currentWindupTicks = 0;
        hasSlammed = false;
    }
}
