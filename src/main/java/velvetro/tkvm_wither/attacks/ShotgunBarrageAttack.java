/*
 * Runs a shotgun attack as a loop of two sub-phases inside an open-ended execute stage. STRAFE
 * slides sideways around the target while drifting toward a point 3 blocks above it. LOCK_ON
 * brakes, jitters and aims, then fires a spread of straight skulls and kicks the wither back with
 * recoil. The loop repeats until totalShots shots, then skipToNextPhase starts recovery; a lost
 * target ends it through forceFinish. internalTicks, shotsFired, strafeDir and the pose offsets
 * are the shared state, reset in onStart and released in onStop.
 */
package velvetro.tkvm_wither.attacks;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec2;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.EventHooks;

import velvetro.tkvm_wither.config.ModConfig;
import velvetro.tkvm_wither.entity.MagicWitherSkull;
import velvetro.tkvm_wither.network.ModMessages;
import velvetro.tkvm_wither.network.packet.SkullFireVisualsPacket;
import velvetro.tkvm_wither.util.PositionUtils;

/**
 * Shotgun barrage: the wither alternates between strafing around the target
 * and locking on to fire a spread of skulls, getting pushed back by recoil
 * after each shot.
 */
public class ShotgunBarrageAttack extends AbstractWitherAttack {

    private enum SubPhase {
        STRAFE, LOCK_ON
    }

    /**
     * Fixed per instance; with the defaults each shot takes 10 + 6 = 16 execute ticks, 64 for four
     * shots.
     */
    private final int strafeTime;
    private final int lockTime;
    private final int totalShots;

    private SubPhase currentSubPhase = SubPhase.STRAFE;
    private int shotsFired = 0;
    /**
     * Ticks in the current sub-phase, incremented before the checks in tickExecute, so it reads 1
     * on a sub-phase's first tick.
     */
    private int internalTicks = 0;
    /**
     * +1 or −1: which side of the target the strafe moves toward, and the sign of the 25-degree
     * roll tilt.
     */
    private int strafeDir = 1;

    public ShotgunBarrageAttack(WitherBoss wither) {
        this(wither, 10, 6, 4); // Strafe 10t, Lock 6t, Fire 4x
    }

    public ShotgunBarrageAttack(WitherBoss wither, int strafeTime, int lockTime, int totalShots) {
        super(wither);
        this.strafeTime = strafeTime;
        this.lockTime = lockTime;
        this.totalShots = totalShots;
    }

    @Override
    protected int windupDuration() {
        return 5;
    }

    @Override
    protected int executeDuration() {
        return Integer.MAX_VALUE;
    } // Ended from inside tickExecute

    @Override
    protected int recoverDuration() {
        return ModConfig.SHOTGUN_RECOVER.get();
    }

    @Override
    protected void onStart() {
        shotsFired = 0;
        internalTicks = 0;
        // Counters and direction are reset here because the instance keeps them in fields between
        // runs.
        strafeDir = wither.getRandom().nextBoolean() ? 1 : -1;
        currentSubPhase = SubPhase.STRAFE;

        data.tkvm$lockAllMovement(true);
        data.tkvm$setHoverLocked(true);
        data.tkvm$setPitchOffset(0.0F);
        data.tkvm$setYawOffset(0.0F);
        data.tkvm$setRollOffset(strafeDir * 25.0F); // Tilted during strafe
    }

    @Override
    protected void tickExecute() {
        LivingEntity target = wither.getTarget();
        if (target == null) {
            // No target ends the attack at once, before internalTicks advances.
            forceFinish();
            return;
        }

        internalTicks++;

        // True only on the firing tick, so the pitch reset at the end skips that tick and the
        // recoil pose shows for one tick.
        boolean shotFired = false;

        if (currentSubPhase == SubPhase.STRAFE) {
            handleStrafe(target);
            // Play cocking pump sound at the end of the strafe
            if (internalTicks >= strafeTime) {
                playPumpSound(1.8F); // High pitch pump!
                currentSubPhase = SubPhase.LOCK_ON;
                internalTicks = 0;
                data.tkvm$setRollOffset(0.0F);
            }
        }

        else if (currentSubPhase == SubPhase.LOCK_ON) {
            handleLockOn(target);
            // Integer division puts the mid-lock pump at tick 3 of the default 6; with lockTime 1
            // it would need tick 0, which internalTicks never holds here.
            if (internalTicks == lockTime / 2) {
                playPumpSound(2.0F); // Higher pitched pump halfway through the lock
            }
            if (internalTicks >= lockTime) {
                fireShotgun(target);
                shotFired = true;
                shotsFired++;

                // Below totalShots the loop restarts at STRAFE with a 40% chance of reversing and
                // a matching roll; the last shot calls skipToNextPhase instead.
                if (shotsFired < totalShots) {
                    // Back to strafing for the next shot
                    currentSubPhase = SubPhase.STRAFE;
                    internalTicks = 0;
                    if (wither.getRandom().nextFloat() < 0.40f)
                        strafeDir *= -1; // Flip direction towards unpredictable strafe pattern!
                    data.tkvm$setRollOffset(strafeDir * 25.0F);
                } else {
                    skipToNextPhase();
                }
            }
        }

        // Reset the recoil pitch on the tick after a shot
        if (!shotFired && data.tkvm$getPitchOffset() != 0.0F) {
            data.tkvm$setPitchOffset(0.0F);
        }
    }

    private void handleStrafe(LivingEntity target) {
        // sideDir turns the target direction 90 degrees in the horizontal plane, flipped by
        // strafeDir. Because toTarget is normalized in 3D, a target far above or below shrinks the
        // sideways speed, to none when straight overhead or beneath.
        Vec3 toTarget = target.position().subtract(wither.position()).normalize();
        Vec3 sideDir = new Vec3(-toTarget.z, 0, toTarget.x).scale(strafeDir);
        // Hover a few blocks above the target
        double verticalPull = (target.getY() + 3.0 - wither.getY()) * 0.15;
        // The vertical term closes 15% of the gap each tick, e.g. wither at y 70 and target at y
        // 60 gives (63 − 70) × 0.15 = −1.05; sideways speed is at most 1.2.
        Vec3 movement = new Vec3(sideDir.x * 1.2, verticalPull, sideDir.z * 1.2);
        wither.setDeltaMovement(movement);

        proactiveBlockBreaking(movement, ModConfig.SHOTGUN_BREAKS_BLOCKS.get());
        faceTowards(target);
    }

    /**
     * Called every lock-on tick. Scaling by 0.30 leaves about 0.3^6 ≈ 0.07% of the entry speed
     * after the default six ticks, and the jitter moves the position directly, outside the
     * velocity, by up to ±0.1 horizontally and ±0.05 vertically.
     */
    private void handleLockOn(LivingEntity target) {
        // Slow down sharply while aiming
        wither.setDeltaMovement(wither.getDeltaMovement().scale(0.30));
        faceTowards(target);

        // Slight shaking while locked on
        wither.setPos(wither.getX() + (wither.getRandom().nextDouble() - 0.5) * 0.2,
                wither.getY() + (wither.getRandom().nextDouble() - 0.5) * 0.1,
                wither.getZ() + (wither.getRandom().nextDouble() - 0.5) * 0.2);
    }

    private void playPumpSound(float pistonPitch) {
        wither.level().playSound(null, wither.getX(), wither.getY(), wither.getZ(),
                SoundEvents.PISTON_CONTRACT, SoundSource.HOSTILE, 5.0F, pistonPitch);
        wither.level().playSound(null, wither.getX(), wither.getY(), wither.getZ(),
                SoundEvents.WITHER_SKELETON_HURT, SoundSource.HOSTILE, 5.0F, 0.1F);
        wither.level().playSound(null, wither.getX(), wither.getY(), wither.getZ(),
                SoundEvents.WITHER_SKELETON_DEATH, SoundSource.HOSTILE, 5.0F, 0.1F);
        wither.level().playSound(null, wither.getX(), wither.getY(), wither.getZ(),
                SoundEvents.WITHER_SKELETON_STEP, SoundSource.HOSTILE, 5.0F, 0.1F);
    }

    private void fireShotgun(LivingEntity target) {
        wither.level().playSound(null, wither.getX(), wither.getY(), wither.getZ(),
                SoundEvents.WITHER_SHOOT, SoundSource.HOSTILE, 5.0F, 2.0F);
        wither.level().playSound(null, wither.getX(), wither.getY(), wither.getZ(),
                SoundEvents.WITHER_BREAK_BLOCK, SoundSource.HOSTILE, 5.0F, 0.1F);
        wither.level().playSound(null, wither.getX(), wither.getY(), wither.getZ(),
                SoundEvents.GENERIC_EXPLODE, SoundSource.HOSTILE, 5.0F, 0.5F);

        // Recoil pushes the wither away from where it is looking
        Vec3 recoilDir = wither.getLookAngle().scale(-1.0).normalize();
        // Recoil adds 1.2 opposite the look direction onto the current, nearly braked velocity,
        // and the same vector sizes the block-clearing box.
        Vec3 recoilVelocity = wither.getDeltaMovement().add(recoilDir.scale(1.2));
        wither.setDeltaMovement(recoilVelocity);
        wither.hasImpulse = true;

        proactiveBlockBreaking(recoilVelocity, ModConfig.SHOTGUN_BREAKS_BLOCKS.get());

        data.tkvm$setPitchOffset(-25.0F); // Hard snap up visual backlash

        // Only the server spawns skulls and sends the tracer packet, one per shot along the
        // unspread baseDir; the sounds, recoil and pitch snap above do not depend on this check.
        if (wither.level() instanceof ServerLevel server) {
            // --- GRIEF HOOK check ---
            Level.ExplosionInteraction interaction = ModConfig.SHOTGUN_BREAKS_BLOCKS.get()
                    && EventHooks.canEntityGrief(server, wither)
                            ? Level.ExplosionInteraction.MOB
                            : Level.ExplosionInteraction.NONE;

            Vec3 shootPos = wither.position().add(0, 2.5, 0);
            Vec3 baseDir = target.getEyePosition().subtract(shootPos).normalize();

            int skullsPerShot = ModConfig.SHOTGUN_SKULLS_PER_SHOT.get();
            double skullSpread = ModConfig.SHOTGUN_SKULL_SPREAD.get();
            double skullSpeed = ModConfig.SHOTGUN_SKULL_SPEED.get();

            float baseDamage = ModConfig.SHOTGUN_DAMAGE.get().floatValue();
            float globalMultiplier = ModConfig.GLOBAL_DAMAGE_MULTIPLIER.get().floatValue();
            float finalDamage = baseDamage * globalMultiplier;

            float explosionRadius = ModConfig.SHOTGUN_EXPLOSION_RADIUS.get().floatValue();
            boolean causesFire = ModConfig.SHOTGUN_CAUSES_FIRE.get();

            for (int i = 0; i < skullsPerShot; i++) {
                // Each axis gets a uniform offset within ±skullSpread/2 before renormalizing, e.g.
                // spread 0.3 adds up to ±0.15, about 8.5 degrees off the aim on one axis.
                Vec3 dir = baseDir.add(
                        (wither.getRandom().nextDouble() - 0.5) * skullSpread,
                        (wither.getRandom().nextDouble() - 0.5) * skullSpread,
                        (wither.getRandom().nextDouble() - 0.5) * skullSpread).normalize();

                Vec3 velocity = dir.scale(skullSpeed);

                MagicWitherSkull skull = new MagicWitherSkull(
                        server, wither,
                        velocity.x, velocity.y, velocity.z,
                        finalDamage,
                        explosionRadius,
                        causesFire, interaction);

                // Linear mode so the skull travels in a straight line
                skull.setLinearMode(true);
                skull.setCustomGravity(0f); // No gravity drop
                // Depth is forced to 0 when the shotgun may not break blocks, whatever
                // SHOTGUN_DRILL_DEPTH holds.
                skull.setDrillDepth(ModConfig.SHOTGUN_BREAKS_BLOCKS.get() ? ModConfig.SHOTGUN_DRILL_DEPTH.get() : 0);

                server.addFreshEntity(skull);
            }

            // Sync high-quality glowing tracer visuals
            ModMessages.sendToTracking(new SkullFireVisualsPacket(
                    shootPos.x, shootPos.y, shootPos.z,
                    baseDir.x, baseDir.y, baseDir.z, wither.isPowered()), wither);
        }
    }

    /**
     * Same rule as in PhaseTwoTransition: a box 1.5 times the velocity ahead with 0.5 padding. It
     * skips air, blocks the vanilla wither cannot break and vetoed positions, and drops nothing.
     * It returns early on the client or when config or mob griefing forbids.
     */
    private void proactiveBlockBreaking(Vec3 velocity, boolean configAllows) {
        if (wither.level().isClientSide || !configAllows || !EventHooks.canEntityGrief(wither.level(), wither))
            return;
        AABB shredZone = wither.getBoundingBox().expandTowards(velocity.scale(1.5)).inflate(0.5);
        BlockPos.betweenClosedStream(shredZone).forEach(pos -> {
            BlockState state = wither.level().getBlockState(pos);
            if (!state.isAir() && WitherBoss.canDestroy(state) && EventHooks.onEntityDestroyBlock(wither, pos, state))
                wither.level().destroyBlock(pos, false, wither);
        });
    }

    /**
     * Yaw, body yaw and head yaw get the same angle so none lags the aim; rotationToFace's y is
     * used as yaw and x as pitch.
     */
    private void faceTowards(LivingEntity target) {
        Vec2 rot = PositionUtils.rotationToFace(wither.getEyePosition(), target.getEyePosition());
        wither.setYRot(rot.y);
        wither.setYBodyRot(rot.y);
        wither.setYHeadRot(rot.y);
        wither.setXRot(rot.x);
    }

    @Override
    protected void tickRecover() {
        // tickExecute no longer runs, so the last shot's recoil pitch is reset here.
        data.tkvm$setPitchOffset(0.0F);
        // Halving each tick bleeds off the last recoil, e.g. 1.2 falls to 0.15 after three ticks.
        wither.setDeltaMovement(wither.getDeltaMovement().scale(0.5));
    }

    @Override
    protected void onStop() {
        // Runs whichever sub-phase the attack stopped in, so every lock and offset is reset
        // unconditionally.
        data.tkvm$lockAllMovement(false);
        data.tkvm$setHoverLocked(false);
        data.tkvm$setPitchOffset(0.0F);
        data.tkvm$setYawOffset(0.0F);
        data.tkvm$setRollOffset(0.0F);
    }
}
