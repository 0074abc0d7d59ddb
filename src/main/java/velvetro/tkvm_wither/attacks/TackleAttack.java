/*
 * Runs a Wither boss charge attack across windup, execute and recover phases, setting the Wither's
 * velocity and rotation each tick and publishing pose and stun flags through data. During windup
 * the Wither faces its target and strafes around it at a speed that depends on distance and power
 * state. Entering execute fixes one dash velocity toward the target's centre, and each execute
 * tick breaks blocks in the swept box, checks for a wall crash and hits living entities ahead. A
 * wall crash, a shield block or reaching the distance limit ends the dash, and when powered
 * handleComboLogic restarts windup for up to five dashes. hitShield, set by a wall crash or a
 * shield block, selects the longer recovery, the stun on entering recovery and the stun immunity
 * granted in onStop.
 */
package velvetro.tkvm_wither.attacks;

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
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec2;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.EventHooks;

import velvetro.tkvm_wither.config.ModConfig;
import velvetro.tkvm_wither.init.ModSounds;
import velvetro.tkvm_wither.util.CameraShakeUtils;
import velvetro.tkvm_wither.util.PositionUtils;

/**
 * Spinning tackle charge.
 *
 * Windup: The Wither faces its target while strafing around it.
 * Execute: Straight-line dash at the target, breaking blocks in its path.
 *
 * Hitting a wall or a shield-blocking player stuns the Wither during recovery.
 * When powered, the Wither chains up to five dashes and can be blocked up to three times.
 */
public class TackleAttack extends AbstractWitherAttack {

    /**
     * Fixed for the whole dash when execute is entered; faceVelocity, obliteratePath and
     * checkCollision all read it, so they agree on the dash direction.
     */
    private Vec3 dashVelocity = Vec3.ZERO;
    private Vec3 startPos     = Vec3.ZERO;
    /**
     * Null until a dash starts; tickExecute compares against it to measure how far the Wither
     * actually moved since the previous tick.
     */
    private Vec3 lastTickPos  = null;
    /**
     * Set by a wall crash, by an unpowered shield block or by the third powered block; it selects
     * the crashed recovery length, the stun and the stun immunity.
     */
    private boolean hitShield = false;

    /**
     * Set when a dash ends against a player, so tickExecute runs the combo logic on that same tick
     * and keeps the bounce velocity checkCollision just applied.
     */
    private boolean forceStopDash = false;
    /**
     * Reset only in onStart and onStop, not between combo dashes, so the three-block limit counts
     * across the whole powered chain.
     */
    private int blocksPerformed = 0;
    private int combosPerformed = 0;

    /**
     * Either 1 or -1; it picks which side the Wither strafes toward in windup and which side it
     * bounces off a player.
     */
    private int flankDirection = 1;
    private int sweepChangeTimer = 0;

    /**
     * Holds the entities already resolved in the current dash so each is hit or blocked at most
     * once; it is cleared whenever execute is entered.
     */
    private final Set<UUID> hitThisDash = new HashSet<>();

    public TackleAttack(WitherBoss wither) {
        super(wither);
    }

    @Override protected int windupDuration()  { return ModConfig.TACKLE_WINDUP.get(); }
    @Override protected int executeDuration() { return ModConfig.TACKLE_EXECUTE.get(); }
    /**
     * Read while hitShield is already decided, so a crash or block yields the crashed recovery
     * length and a normal dash ending yields the normal one.
     */
    @Override protected int recoverDuration() {
        return hitShield
            ? ModConfig.TACKLE_RECOVER_CRASHED.get()
            : ModConfig.TACKLE_RECOVER_NORMAL.get();
    }

    @Override
    protected void onStart() {
        data.tkvm$setCurrentAttack(this);
        hitShield = false;
        forceStopDash = false;
        blocksPerformed = 0;
        combosPerformed = 0;
        lastTickPos = null;
        hitThisDash.clear();

        // The first strafe side is random, and the first reroll comes after 25 to 49 ticks.
        flankDirection = wither.getRandom().nextBoolean() ? 1 : -1;
        sweepChangeTimer = 25 + wither.getRandom().nextInt(25);

        data.tkvm$setSpinning(false);
        data.tkvm$setSpinTilt(0.0f);
        data.tkvm$setYawOffset(0.0f);
        data.tkvm$setRollOffset(0.0f);
        // The windup pose tilts pitch by -25; entering execute and onStop both return it to 0.
        data.tkvm$setPitchOffset(-25.0f);
        data.tkvm$setWindupShield(true);

        wither.level().playSound(null, wither.getX(), wither.getY(), wither.getZ(),
            SoundEvents.WITHER_AMBIENT, SoundSource.HOSTILE, 3.0f, 2.0f);
    }

    @Override
    protected void tickWindup() {
        LivingEntity target = wither.getTarget();
        // Without a target there is nothing to circle or aim at, so the attack ends at once.
        if (target == null) { forceFinish(); return; }

        faceTowards(target);

        Vec3 toTarget = target.position().subtract(wither.position());
        Vec3 awayDir;
        // When the Wither sits almost exactly on its target, the target offset has no usable
        // direction, so the reverse of the look vector stands in for it.
        if (toTarget.lengthSqr() < 0.01) {
            Vec3 look = wither.getLookAngle();
            awayDir = new Vec3(-look.x, 0.0, -look.z).normalize();
        } else {
            awayDir = new Vec3(-toTarget.x, 0.0, -toTarget.z).normalize();
        }

        sweepChangeTimer--;
        // Rerolling the strafe side keeps the orbit unpredictable; later intervals run 30 to 59
        // ticks, longer than the first one.
        if (sweepChangeTimer <= 0) {
            flankDirection = wither.getRandom().nextBoolean() ? 1 : -1;
            sweepChangeTimer = 30 + wither.getRandom().nextInt(30);
        }

        double currentDist = wither.distanceTo(target);
        // Rotating awayDir by 90 degrees gives the sideways direction: for awayDir (1,0,0) this is
        // (0,0,1) times flankDirection.
        Vec3 strafeDir = new Vec3(-awayDir.z, 0.0, awayDir.x).scale(flankDirection);
        // A sine bob with a period of about 42 ticks (2π / 0.15) and an amplitude of 0.4 adds
        // vertical motion to the strafe.
        double verticalJitter = Math.sin(this.phaseTicks * 0.15) * 0.4;

        Vec3 moveDir;
        double maxSpeed;

        if (wither.isPowered()) {
            double retreatSpeedP2 = ModConfig.TACKLE_RETREAT_SPEED_P2.get();
            double orbitSpeedP2   = ModConfig.TACKLE_ORBIT_SPEED_P2.get();
            // Inside 15 blocks the move mixes backing away with strafing at the retreat speed;
            // farther out it mostly orbits.
            if (currentDist < 15.0) {
                moveDir  = awayDir.scale(0.8).add(strafeDir.scale(1.2)).add(0.0, verticalJitter, 0.0).normalize();
                maxSpeed = retreatSpeedP2;
            } else {
                // At range the powered orbit carries a small negative away component (-0.2), so it
                // drifts slightly toward the target while circling.
                moveDir  = strafeDir.scale(1.2).add(awayDir.scale(-0.2)).add(0.0, verticalJitter * 0.6, 0.0).normalize();
                maxSpeed = orbitSpeedP2;
            }
        } else {
            double retreatSpeed = ModConfig.TACKLE_RETREAT_SPEED.get();
            if (currentDist < 15.0) {
                moveDir  = awayDir.scale(0.7).add(strafeDir.scale(1.0)).add(0.0, verticalJitter, 0.0).normalize();
                maxSpeed = retreatSpeed;
            } else {
                moveDir  = awayDir.scale(0.1).add(strafeDir.scale(1.2)).add(0.0, verticalJitter * 0.4, 0.0).normalize();
                // The unpowered orbit speed is a fixed 0.8 rather than a config value.
                maxSpeed = 0.8;
            }
        }

        // The audible tell plays 10 ticks before the dash: with a 40-tick windup it sounds at tick
        // 30, and a windup under 10 ticks clamps it to tick 0.
        int tellTick = Math.max(0, windupDuration() - 10);
        if (this.phaseTicks == tellTick && wither.level() instanceof ServerLevel server) {
            wither.level().playSound(null, wither.getX(), wither.getY(), wither.getZ(),
                SoundEvents.WITHER_HURT, SoundSource.HOSTILE, 2.0f, 1.8f);
        }

        // The direction is unit length, so every axis scales to maxSpeed, and a constant 0.05 is
        // added to the vertical part.
        wither.setDeltaMovement(moveDir.x * maxSpeed, (moveDir.y * maxSpeed) + 0.05, moveDir.z * maxSpeed);

        // The flap sound plays every fourth tick while the Wither is moving.
        if (maxSpeed > 0.0 && this.phaseTicks % 4 == 0) {
            wither.level().playSound(null, wither.getX(), wither.getY(), wither.getZ(),
                SoundEvents.PHANTOM_FLAP, SoundSource.HOSTILE, 2.0f, 1.5f);
        }

        wither.hasImpulse = true;
    }

    @Override
    protected void onPhaseEnter(AttackPhase newPhase) {
        if (newPhase == AttackPhase.EXECUTE) {
            // The windup shield flag is cleared before the target check, so it is also off when
            // the attack ends here for lack of a target.
            data.tkvm$setWindupShield(false);
            LivingEntity target = wither.getTarget();
            if (target == null) { forceFinish(); return; }

            data.tkvm$setPitchOffset(0.0f);
            data.tkvm$setSpinning(true);
            data.tkvm$setSpinTilt(-90.0f);

            hitThisDash.clear();
            forceStopDash = false;

            startPos = wither.position();
            // Seeding lastTickPos with the start point makes the first stall check measure from
            // where the dash began.
            lastTickPos = startPos;

            double speed = wither.isPowered()
                ? ModConfig.TACKLE_DASH_SPEED_P2.get()
                : ModConfig.TACKLE_DASH_SPEED_P1.get();

            // Aiming from body centre to body centre tilts the dash up or down to match the height
            // difference between the two entities.
            Vec3 startCenter  = wither.position().add(0.0, wither.getBbHeight() / 2.0, 0.0);
            Vec3 targetCenter = target.position().add(0.0, target.getBbHeight() / 2.0, 0.0);

            Vec3 diff = targetCenter.subtract(startCenter);
            if (diff.lengthSqr() < 0.01) diff = wither.getLookAngle();

            // The direction is normalized before scaling, so speed is exact: a difference of
            // (3,0,4) with speed 2 gives (1.2,0,1.6).
            dashVelocity = diff.normalize().scale(speed);

            wither.level().playSound(null, wither.getX(), wither.getY(), wither.getZ(),
                SoundEvents.WITHER_SHOOT, SoundSource.HOSTILE, 4.0f, 0.5f);

        } else if (newPhase == AttackPhase.RECOVER) {
            data.tkvm$setSpinning(false);
            data.tkvm$setPitchOffset(0.0f);

            // Only a crash or a block stuns; a dash that simply runs out of distance recovers
            // without a stun.
            if (hitShield) {
                data.tkvm$setStunned(true);
                data.tkvm$setDizzy(false);

                wither.level().playSound(null, wither.getX(), wither.getY(), wither.getZ(),
                    SoundEvents.SHIELD_BLOCK, SoundSource.HOSTILE, 3.0f, 0.6f);
            }
        }
    }

    @Override
    protected void tickExecute() {
        // Blocks in the swept box are cleared before velocity is applied, so this tick's movement
        // meets an opened path.
        obliteratePath();
        wither.setDeltaMovement(dashVelocity);
        wither.hasImpulse = true;
        faceVelocity();
        checkCollision();
        // A blocked hit may already have moved the attack into recovery.
        if (phase != AttackPhase.EXECUTE) return;

        // The first ticks of a dash are exempt, and a crash needs both a horizontal collision and
        // less than about 0.32 blocks of horizontal movement (squared distance 0.1).
        if (this.phaseTicks > 2 && lastTickPos != null) {
            double horizDistMovedSq = (wither.getX() - lastTickPos.x) * (wither.getX() - lastTickPos.x)
                                    + (wither.getZ() - lastTickPos.z) * (wither.getZ() - lastTickPos.z);
            if (wither.horizontalCollision && horizDistMovedSq < 0.1) {
                hitShield = true;
                wither.setDeltaMovement(Vec3.ZERO);
                wither.level().playSound(null, wither.getX(), wither.getY(), wither.getZ(),
                    SoundEvents.ZOMBIE_ATTACK_IRON_DOOR,
                    SoundSource.HOSTILE, 4.0f, 0.5f);
                if (wither.level() instanceof ServerLevel server) {
                    CameraShakeUtils.triggerAreaShake(server,
                        wither.getX(), wither.getY(), wither.getZ(), 1.0F, 8.0);
                }
                skipToNextPhase();
                return;
            }
        }

        // Updated only when no crash is found, so the next tick measures the movement of this tick
        // alone.
        lastTickPos = wither.position();

        double limit = wither.isPowered()
            ? ModConfig.TACKLE_MAX_DIST_P2.get()
            : ModConfig.TACKLE_MAX_DIST_P1.get();

        // Distance is measured in a straight line from startPos. When forceStopDash ended the
        // dash, the bounce velocity is kept; otherwise the Wither is halted before the combo
        // decision.
        if (forceStopDash || wither.position().distanceTo(startPos) > limit) {
            if (!forceStopDash) wither.setDeltaMovement(Vec3.ZERO);
            handleComboLogic();
        }
    }

    private void obliteratePath() {
        if (!ModConfig.TACKLE_BREAKS_BLOCKS.get()) return;
        // Both the mod config and the platform's griefing check must allow block breaking.
        if (!EventHooks.canEntityGrief(wither.level(), wither)) return;

        AABB pathBox = wither.getBoundingBox().expandTowards(dashVelocity).inflate(0.5);

        LivingEntity target = wither.getTarget();
        // Blocks below the target's feet, or below the Wither's own feet without a target, are
        // never broken: a target at y 64.3 with a box bottom of 62.1 starts the scan at y 64.
        double floorLimitY = target != null ? target.getY() : wither.getY();

        int minX = Mth.floor(pathBox.minX), minY = Math.max(Mth.floor(pathBox.minY), Mth.floor(floorLimitY)), minZ = Mth.floor(pathBox.minZ);
        int maxX = Mth.floor(pathBox.maxX), maxY = Mth.floor(pathBox.maxY), maxZ = Mth.floor(pathBox.maxZ);

        boolean brokeBlocks = false;
        for (int x = minX; x <= maxX; x++) {
            for (int y = minY; y <= maxY; y++) {
                for (int z = minZ; z <= maxZ; z++) {
                    BlockPos pos = new BlockPos(x, y, z);
                    BlockState state = wither.level().getBlockState(pos);

                    // Only solid, collidable blocks are considered, and each must still pass the
                    // Wither's destroy rule and the entity block-break event before it is removed
                    // without drops.
                    if (!state.isAir() && !state.getCollisionShape(wither.level(), pos).isEmpty()) {
                        if (WitherBoss.canDestroy(state)) {
                            if (EventHooks.onEntityDestroyBlock(wither, pos, state)) {
                                wither.level().destroyBlock(pos, false, wither);
                                brokeBlocks = true;
                            }
                        }
                    }
                }
            }
        }
        if (brokeBlocks) wither.level().levelEvent(null, 1022, wither.blockPosition(), 0);
    }

    private void faceVelocity() {
        // Near-zero velocities are skipped, since their angle would be meaningless.
        if (dashVelocity.lengthSqr() > 0.01) {
            double horizontalDistance = Math.sqrt((dashVelocity.x * dashVelocity.x) + (dashVelocity.z * dashVelocity.z));
            // atan2 gives the heading angle from the +X axis, and subtracting 90 converts it to
            // entity yaw, so a velocity of (0,0,1) gives yaw 0. A rising dash gives negative
            // pitch.
            float dashYaw   = (float) (Mth.atan2(dashVelocity.z, dashVelocity.x) * (180F / Math.PI)) - 90.0F;
            float dashPitch = (float) -(Mth.atan2(dashVelocity.y, horizontalDistance) * (180F / Math.PI));
            wither.setYRot(dashYaw);
            wither.setYBodyRot(dashYaw);
            wither.setYHeadRot(dashYaw);
            wither.setXRot(dashPitch);
        }
    }

    private void faceTowards(LivingEntity target) {
        Vec2 rot = PositionUtils.rotationToFace(wither.getEyePosition(), target.getEyePosition());
        wither.setYRot(rot.y);
        wither.setYBodyRot(rot.y);
        wither.setYHeadRot(rot.y);
        wither.setXRot(rot.x);
    }

    @Override
    protected void tickRecover() {
        Vec3 currentVel = wither.getDeltaMovement();
        if (hitShield) {
            // A stunned Wither halves its horizontal speed every tick and is pushed down at 0.2,
            // so it sinks while dazed.
            wither.setDeltaMovement(currentVel.x * 0.5, -0.2, currentVel.z * 0.5);
            wither.hasImpulse = true;
        } else {
            // Normal recovery decays all motion by 0.7 per tick, so after three ticks about 34% of
            // the speed is left.
            wither.setDeltaMovement(currentVel.scale(0.7));
        }
    }

    /**
     * Sets the phase fields directly, so the next windup counts from zero against the current game
     * time.
     */
    private void restartWindupForCombo() {
        this.phase = AttackPhase.WINDUP;
        this.phaseTicks = 0;
        this.phaseStartGameTime = wither.level().getGameTime();

        flankDirection = wither.getRandom().nextBoolean() ? 1 : -1;
        sweepChangeTimer = 25 + wither.getRandom().nextInt(25);

        data.tkvm$setPitchOffset(-25.0f);
        // Unlike onStart, combo windups keep the spin visual on.
        data.tkvm$setSpinning(true);
        data.tkvm$setSpinTilt(0.0f);

        wither.level().playSound(null, wither.getX(), wither.getY(), wither.getZ(),
            SoundEvents.WITHER_AMBIENT, SoundSource.HOSTILE, 3.0f, 1.0f + (combosPerformed * 0.2f));
    }

    // ─── Collision checks ─────────────────────────────────────────────────────

    private void checkCollision() {
        // The powered and unpowered hitboxes are inflated by different config sizes around the
        // Wither's box swept along the dash.
        double size = wither.isPowered()
            ? ModConfig.TACKLE_COLLISION_SIZE_P2.get()
            : ModConfig.TACKLE_COLLISION_SIZE_P1.get();

        AABB hitBox =
            wither.getBoundingBox().expandTowards(dashVelocity).inflate(size);

        List<LivingEntity> entities = wither.level().getEntitiesOfClass(
            LivingEntity.class, hitBox, e -> e != wither);

        float globalMultiplier = ModConfig.GLOBAL_DAMAGE_MULTIPLIER.get().floatValue();

        Vec3 dashDir = dashVelocity.normalize();

        for (LivingEntity e : entities) {
            if (hitThisDash.contains(e.getUUID())) continue;

            // Only entities roughly ahead of the dash are hit
            Vec3 toEntity = e.position().subtract(wither.position()).normalize();
            // A dot product of 0.2 between unit vectors means about 78 degrees either side of the
            // dash direction; anything farther around, or behind, is ignored.
            if (dashDir.dot(toEntity) < 0.2) continue;

            // Force iframes off to bypass debounce shield
            if (e instanceof Player) {
                // Players lose their invulnerability window every tick so the dash always lands;
                // repeat hits are stopped by hitThisDash instead. Other mobs still inside their
                // window are skipped.
                e.invulnerableTime = 0;
            } else {
                if (e.invulnerableTime > 0) continue;
            }

            // 1. APPLY DAMAGE
            float baseDamage = wither.isPowered()
                ? ModConfig.TACKLE_DAMAGE_P2.get().floatValue()
                : ModConfig.TACKLE_DAMAGE_P1.get().floatValue();

            var damageSource = wither.damageSources().mobAttack(wither);
            boolean isCreativePlayer = (e instanceof Player p && p.getAbilities().invulnerable);
            boolean success = e.hurt(damageSource, baseDamage * globalMultiplier);

            // Players with the invulnerable ability get no knockback or block handling and are
            // never added to hitThisDash, so they are re-checked every tick.
            if (isCreativePlayer) continue;

            // 2. RESOLVE TRUE HIT vs SHIELD BLOCK
            boolean tookTrueHit = success && (e.hurtTime > 0);

            // A hurt call that succeeds and leaves hurtTime above zero counts as a landed hit; any
            // other result for a player takes the blocked branch.
            if (tookTrueHit) {
                hitThisDash.add(e.getUUID());
                e.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 20, 1));

                // ── SMOOTH ENTITY KNOCKBACK ──
                double strength = wither.isPowered()
                    ? ModConfig.TACKLE_KNOCKBACK_P2.get()
                    : ModConfig.TACKLE_KNOCKBACK_P1.get();

                Vec3 knock = e.position().subtract(wither.position()).normalize().scale(strength);
                // Vertical lift is 30% of the strength: a strength of 2 gives 2 horizontally away
                // from the Wither and 0.6 upward.
                e.setDeltaMovement(knock.x, strength * 0.3, knock.z);

                // ── CUSTOM HEAVY IMPACT AUDIO & CAMERA SHAKE ──
                wither.level().playSound(null, e.getX(), e.getY(), e.getZ(),
                    ModSounds.WITHER_IMPACT_LIGHT.get(),
                    SoundSource.HOSTILE, 10.0f, 0.8f);
                if (wither.level() instanceof ServerLevel server) {
                    CameraShakeUtils.triggerAreaShake(server,
                        e.getX(), e.getY(), e.getZ(), 1.2F, 6.0);
                }

                // ── PLAYER IMPULSE CONTROL ──
                if (e instanceof Player p) {
                    // Marking the player as hurt makes the new velocity apply to them, and
                    // forceStopDash ends the dash on this tick.
                    p.hurtMarked = true;
                    forceStopDash = true;

                    // Bounce the Wither back and sideways off the player
                    Vec3 bounceDir = wither.position().subtract(p.position()).normalize();
                    Vec3 bounceStrafe = new Vec3(-bounceDir.z, 0.0, bounceDir.x).scale(flankDirection);
                    // The bounce leans more sideways (1.1) than back (0.9) and lifts the Wither by
                    // 0.4.
                    wither.setDeltaMovement((bounceDir.x * 0.9) + (bounceStrafe.x * 1.1), 0.4, (bounceDir.z * 0.9) + (bounceStrafe.z * 1.1));
                    wither.hasImpulse = true;
                }

            } else {
                // ── HIT A SHIELD / BLOCKED ──
                if (e instanceof Player player) {
                    hitThisDash.add(player.getUUID());

                    Vec3 bounceDir = wither.position().subtract(player.position()).normalize();
                    Vec3 bounceStrafe = new Vec3(-bounceDir.z, 0.0, bounceDir.x).scale(flankDirection);

                    // When unpowered, any block ends the dash into a stunned recovery.
                    if (!wither.isPowered()) {
                        // ── PHASE 1: HIT SHIELD ──
                        wither.setDeltaMovement((bounceDir.x * 0.6) + (bounceStrafe.x * 0.8), 0.2, (bounceDir.z * 0.6) + (bounceStrafe.z * 0.8));
                        wither.hasImpulse = true;

                        faceTowards(player);
                        hitShield = true;

                        wither.level().playSound(null, player.getX(), player.getY(), player.getZ(),
                            SoundEvents.SHIELD_BLOCK, SoundSource.PLAYERS, 4f, 0.8f);

                        skipToNextPhase();
                    } else {
                        // ── PHASE 2: HIT SHIELD MULTI-HIT COMBO ──
                        wither.setPos(wither.getX() + bounceDir.x * 0.5, wither.getY(), wither.getZ() + bounceDir.z * 0.5);

                        faceTowards(player);
                        blocksPerformed++;

                        wither.level().playSound(null, player.getX(), player.getY(), player.getZ(),
                            SoundEvents.SHIELD_BLOCK, SoundSource.PLAYERS, 4f, 0.5f + (blocksPerformed * 0.2f));

                        if (wither.level() instanceof ServerLevel server) {
                            server.sendParticles(ParticleTypes.EXPLOSION,
                                player.getX(), player.getY() + 1.0, player.getZ(), 2, 0.1, 0.1, 0.1, 0.05);
                            CameraShakeUtils.triggerAreaShake(server,
                                player.getX(), player.getY(), player.getZ(), 0.6f, 4.0);
                        }

                        // The third block within a chain stuns; earlier blocks end only the
                        // current dash, which still counts toward the five-dash combo limit.
                        if (blocksPerformed >= 3) {
                            hitShield = true;
                            skipToNextPhase();
                        } else {
                            forceStopDash = true;
                            wither.setDeltaMovement((bounceDir.x * 1.0) + (bounceStrafe.x * 1.2), 0.4, (bounceDir.z * 1.0) + (bounceStrafe.z * 1.2));
                            wither.hasImpulse = true;
                        }
                    }

                    // Only one blocking player is handled per tick
                    return;
                }
            }
        }
    }

    private void handleComboLogic() {
        // Unpowered dashes and any dash that ended in a crash or block go straight to recovery.
        if (!wither.isPowered() || hitShield) {
            skipToNextPhase(); return;
        }
        combosPerformed++;
        // combosPerformed counts finished dashes, so windup restarts after dashes one to four and
        // the fifth dash ends the chain.
        if (combosPerformed >= 5) {
            skipToNextPhase(); return;
        }
        restartWindupForCombo();
    }

    @Override
    protected void onStop() {
        data.tkvm$setSpinning(false);
        data.tkvm$setSpinTilt(-90.0f);
        data.tkvm$setPitchOffset(0.0f);
        data.tkvm$setYawOffset(0.0f);
        data.tkvm$setRollOffset(0.0f);

        blocksPerformed = 0;
        hitThisDash.clear();
        data.tkvm$setWindupShield(false);

        data.tkvm$setStunned(false);
        data.tkvm$setDizzy(false);

        // Stun immunity is granted only after a crash or block, which is the only case that stuns.
        if (hitShield) {
            data.tkvm$setStunImmunityTicks(ModConfig.STUNNED_IMMUNITY.get());
        }
    }
}
