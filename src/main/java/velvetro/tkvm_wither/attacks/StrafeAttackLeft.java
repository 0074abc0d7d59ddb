/*
 * Keeps the wither facing its target while it slides sideways (side sign −1) and holds a
 * configured distance, and moves its height along a slow sine wave above the floor. Windup and
 * execute both drive this movement, so the boss is already moving before it shoots. During
 * execute, each tick it also breaks the blocks along its path and fires a homing skull every
 * fire-rate ticks. When powered, it switches to faster magic skulls with separate damage, speed,
 * rate and homing values. The roll bank set in onStart is cleared when recover starts and again in
 * onStop, and recover brakes the horizontal speed.
 */
package velvetro.tkvm_wither.attacks;

import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec2;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.EventHooks;

import velvetro.tkvm_wither.config.ModConfig;
import velvetro.tkvm_wither.entity.CustomWitherSkull;
import velvetro.tkvm_wither.entity.MagicWitherSkull;
import velvetro.tkvm_wither.network.ModMessages;
import velvetro.tkvm_wither.network.packet.SkullFireVisualsPacket;
import velvetro.tkvm_wither.util.PositionUtils;

/**
 * Keeps no fields of its own; every tick recomputes everything from config, the current target and
 * data.
 */
public class StrafeAttackLeft extends AbstractWitherAttack {

    public StrafeAttackLeft(WitherBoss wither) {
        super(wither);
    }

    @Override
    protected int windupDuration() { return ModConfig.STRAFE_WINDUP.get(); }

    @Override
    protected int executeDuration() { return ModConfig.STRAFE_EXECUTE.get(); }

    @Override
    protected int recoverDuration() { return ModConfig.STRAFE_RECOVER.get(); }

    @Override
    protected void onStart() {
        // Initial Bank: Left Up (+35)
        data.tkvm$setRollOffset(35.0f);
        // Pitch and yaw offsets stay flat so only the roll bank shows.
        data.tkvm$setPitchOffset(0.0f);
        data.tkvm$setYawOffset(0.0f);
    }

    @Override
    protected void tickWindup() {
        // Same movement as execute, so the strafe is already underway when firing starts.
        applyOrganicStrafe(-1.0);
    }

    @Override
    protected void onPhaseEnter(AttackPhase newPhase) {
        // Levels the roll as soon as recover begins; onStop also clears it, in case the attack
        // ends another way.
        if (newPhase == AttackPhase.RECOVER) {
            // Level out when starting to recover
            data.tkvm$setRollOffset(0.0f);
        }
    }

    @Override
    protected void tickExecute() {
        applyOrganicStrafe(-1.0);
        // Runs after applyOrganicStrafe, so the shred box uses the velocity set on this same tick.
        breakBlocks();
        LivingEntity target = wither.getTarget();

        // Used as a modulus below, so this value must be a positive number of ticks.
        int currentFireRate = wither.isPowered() ? ModConfig.STRAFE_FIRE_RATE_P2.get() :ModConfig.STRAFE_FIRE_RATE_P1.get();

        // Fires whenever phaseTicks is a multiple of the rate, e.g. a rate of 10 fires on every
        // tenth execute tick.
        if (target != null && phaseTicks % currentFireRate == 0) {
            // Always head index 1, which places the shot at the −1.3 side offset.
            spawnHomingSkull(target, 1);
        }
    }

    @Override
    protected void tickRecover() {
        Vec3 curVel = wither.getDeltaMovement();
        // Keeps 60% of horizontal speed each tick (after 5 ticks about 8% is left); vertical speed
        // is left alone.
        wither.setDeltaMovement(curVel.x * 0.6, curVel.y, curVel.z * 0.6);
    }

    private void applyOrganicStrafe(double sideSign) {
        LivingEntity target = wither.getTarget();
        // With no target no velocity is set, so last tick's motion carries on.
        if (target == null) return;

        // 1. Face the player
        Vec2 rot = PositionUtils.rotationToFace(wither.getEyePosition(), target.getEyePosition());
        wither.setYRot(rot.y);
        wither.setYBodyRot(rot.y);
        wither.setYHeadRot(rot.y);
        wither.setXRot(rot.x);

        // 2. Calculate Distance Management
        double idealDist = ModConfig.STRAFE_IDEAL_DIST.get();
        double forwardSpeed = ModConfig.STRAFE_FORWARD_SPEED.get();
        double distError = wither.distanceTo(target) - idealDist;
        // Proportional thrust: ideal 12, distance 20 gives error 8 and 0.8, clamped to a forward
        // speed such as 0.5; when too close the sign flips and it backs off.
        double thrustZ = Mth.clamp(distError * 0.1, -forwardSpeed, forwardSpeed);

        // 3. Generate Directional Movement
        double currentStrafeSpeed = wither.isPowered() ?
                ModConfig.STRAFE_SPEED_P2.get() : ModConfig.STRAFE_SPEED_P1.get();

        // Sideways strafe plus forward/back thrust in the wither's local space
        Vec3 strafeVec = PositionUtils.getOffsetPos(
                Vec3.ZERO,
                currentStrafeSpeed * sideSign,
                0.0,
                thrustZ,
                wither.getXRot(),
                wither.getYRot()
        );

        // 4. Vertical Management (Rolling Wave with Physics Force)
        double floorY = data.tkvm$findFloorY();

        // Sine mapped from -1..1 to a 0.0 to 1.0 interpolation curve
        double verticalWave = (Math.sin(wither.tickCount * 0.04) + 1.0) / 2.0;

        // Height above the floor swings from 1.5 to 8.0 over about 157 ticks (2π / 0.04).
        double dynamicHeight = 1.5 + (verticalWave * 6.5);

        // The height flutter (0.15 frequency tweaks the sway peaks slightly)
        double heightSway = Math.sin(wither.tickCount * 0.15) * 0.3;

        // Adds a faster ±0.3 flutter on top of the slow wave.
        double targetY = floorY + dynamicHeight + heightSway;

        // Closes 20% of the height gap per tick, e.g. 5 blocks low gives 1.0 upward.
        double yVel = (targetY - wither.getY()) * 0.2;

        // Velocity is set directly here, so the wall check is applied manually
        double moveX = strafeVec.x;
        double moveZ = strafeVec.z;

        if (wither.horizontalCollision) {
            // When blocked sideways it rises at least 0.6 per tick, and horizontal speed is halved
            // to climb over the obstacle.
            yVel = Math.max(yVel, 0.6); // Physics-based pop-up force
            moveX *= 0.5;
            moveZ *= 0.5;
        }

        // Apply the combined sanitized velocity
        wither.setDeltaMovement(moveX, yVel, moveZ);
        // Marks the velocity as changed, since it was set directly.
        wither.hasImpulse = true;
    }

    private void spawnHomingSkull(LivingEntity target, int headIndex) {
        if (wither.level().isClientSide) return;

        // Index 1 spawns at −1.3 sideways and any other index at +1.3, 2.2 up and 0.5 forward in
        // the boss's local frame.
        double sideOffset = headIndex == 1 ? -1.3 : 1.3;
        Vec3 spawnPos = PositionUtils.getOffsetPos(
                wither.position().add(0, 2.2, 0), sideOffset, 0.0, 0.5, wither.getXRot(), wither.getYRot());

        // Unit vector from the muzzle to the target's eyes; each branch scales it by its own
        // speed.
        Vec3 baseDir = target.getEyePosition().subtract(spawnPos).normalize();

        // Same gate as breakBlocks: the config flag plus the mob-griefing check.
        Level.ExplosionInteraction interaction = (ModConfig.STRAFE_BREAKS_BLOCKS.get() && EventHooks.canEntityGrief(wither.level(), wither))
                ? Level.ExplosionInteraction.MOB : Level.ExplosionInteraction.NONE;

        float explosionPower = ModConfig.STRAFE_EXPLOSION_POWER.get().floatValue();
        boolean causesFire = ModConfig.STRAFE_CAUSES_FIRE.get();
        float globalMultiplier = ModConfig.GLOBAL_DAMAGE_MULTIPLIER.get().floatValue();

        // Determine homing strength based on phase
        float homingStrength = wither.isPowered() ?
                ModConfig.STRAFE_SKULL_HOMING_STRENGTH_P2.get().floatValue() :
                ModConfig.STRAFE_SKULL_HOMING_STRENGTH_P1.get().floatValue();

        // ==========================================
        // PHASE 2: MagicWitherSkull
        // ==========================================
        if (wither.isPowered()) {
            // Phase-two damage scaled by the global multiplier.
            float damageP2 = ModConfig.STRAFE_DAMAGE_P2.get().floatValue() * globalMultiplier;
            double speedP2 = ModConfig.STRAFE_SKULL_SPEED_P2.get();

            // Built with zero velocity; the real position and velocity are set after construction.
            MagicWitherSkull magicSkull = new MagicWitherSkull(wither.level(), wither, 0, 0, 0,
                    damageP2, explosionPower, causesFire, interaction);

            // THE FLAGS
            magicSkull.setLinearMode(true);

            // Lock gravity to 0 so it flies straight
            magicSkull.setCustomGravity(0.0f);
            magicSkull.setPos(spawnPos.x, spawnPos.y, spawnPos.z);
            // Initial speed along the aim line; homing then steers it with the phase-two strength.
            magicSkull.setDeltaMovement(baseDir.scale(speedP2));
            magicSkull.setHomingTarget(target, homingStrength);

            wither.level().addFreshEntity(magicSkull);
            wither.level().playSound(null, spawnPos.x, spawnPos.y, spawnPos.z, SoundEvents.WITHER_SHOOT, SoundSource.HOSTILE, 4.0F, 1.8F);

        } else {
            // ==========================================
            // PHASE 1: Standard Logic (CustomWitherSkull)
            // ==========================================
            float damageP1 = ModConfig.STRAFE_DAMAGE_P1.get().floatValue() * globalMultiplier;
            // Phase-one values, including splash, which only the custom skull takes.
            double speedP1 = ModConfig.STRAFE_SKULL_SPEED_P1.get();
            boolean causesSplash = ModConfig.STRAFE_CAUSES_SPLASH.get();
            float splashRadius = ModConfig.STRAFE_SPLASH_RADIUS.get().floatValue();

            CustomWitherSkull customSkull = new CustomWitherSkull(wither.level(), wither, 0, 0, 0,
                    damageP1, explosionPower, causesFire, interaction, causesSplash, splashRadius);

            // THE FLAGS
            customSkull.setIgnoreVanillaDrag(true); // Skip vanilla drag slowdown
            customSkull.setCustomGravity(0.0f); // Lock gravity to 0 for straight flight

            customSkull.setPos(spawnPos.x, spawnPos.y, spawnPos.z);
            customSkull.setDeltaMovement(baseDir.scale(speedP1));

            customSkull.setHomingTarget(target, homingStrength);

            wither.level().addFreshEntity(customSkull);
            wither.level().playSound(null, spawnPos.x, spawnPos.y, spawnPos.z, SoundEvents.WITHER_SHOOT, SoundSource.HOSTILE, 4.0F, 1.3F);
        }

        // Send fire visuals to tracking clients
        ModMessages.sendToTracking(new SkullFireVisualsPacket(
                spawnPos.x, spawnPos.y, spawnPos.z,
                baseDir.x, baseDir.y, baseDir.z,
                wither.isPowered()
        ), wither);
    }

    private void breakBlocks() {
        // Runs on the server only, and only when the config flag and mob griefing both allow it.
        if (wither.level().isClientSide || !ModConfig.STRAFE_BREAKS_BLOCKS.get() || !EventHooks.canEntityGrief(wither.level(), wither)) return;

        // Example: velocity (0.6, 0, 0) stretches the box 0.9 ahead, then the box grows by 0.5 on
        // every side.
        AABB shredZone = wither.getBoundingBox()
                .expandTowards(wither.getDeltaMovement().scale(1.5))
                .inflate(0.5);

        BlockPos.betweenClosedStream(shredZone).forEach(pos -> {
            BlockState state = wither.level().getBlockState(pos);
            // Skips air, blocks with no collision shape, and blocks the wither may not destroy.
            if (!state.isAir() && !state.getCollisionShape(wither.level(), pos).isEmpty() && WitherBoss.canDestroy(state)) {
                // The entity-destroy event can veto each block one at a time.
                if (EventHooks.onEntityDestroyBlock(wither, pos, state)) {
                    // Passing false removes the block without drops.
                    wither.level().destroyBlock(pos, false, wither);
                }
            }
        });
    }

    @Override
    protected void onStop() {
        // Resets all three offsets so the next attack starts from a level body.
        data.tkvm$setRollOffset(0.0f);
        data.tkvm$setPitchOffset(0.0f);
        data.tkvm$setYawOffset(0.0f);
    }
}
