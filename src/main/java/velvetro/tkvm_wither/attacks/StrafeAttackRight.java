/*
 * Runs a strafing attack in which the wither circles its target, steering toward a configured
 * distance while hovering at a varying height above the floor. It banks during windup and execute
 * and levels out for recovery. During execute it also fires homing skulls and breaks blocks in its
 * path. Phase 1 and phase 2 (isPowered) differ in strafe speed, fire rate, skull type, damage,
 * speed and homing strength.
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

public class StrafeAttackRight extends AbstractWitherAttack {

    public StrafeAttackRight(WitherBoss wither) { super(wither); }

    @Override protected int windupDuration() { return ModConfig.STRAFE_WINDUP.get(); }
    @Override protected int executeDuration() { return ModConfig.STRAFE_EXECUTE.get(); }
    @Override protected int recoverDuration() { return ModConfig.STRAFE_RECOVER.get(); }

    @Override
    protected void onStart() {
        // A negative roll banks the body for the whole strafe; recovery and onStop set it back to
        // zero.
        data.tkvm$setRollOffset(-35.0F);
        data.tkvm$setPitchOffset(0.0F);
        data.tkvm$setYawOffset(0.0F);
    }

    @Override
    protected void tickWindup() {
        applyOrganicStrafe(1.0);
    }

    @Override
    protected void onPhaseEnter(AttackPhase newPhase) {
        // Only recovery levels the roll, so windup and execute keep the bank set in onStart.
        if (newPhase == AttackPhase.RECOVER) data.tkvm$setRollOffset(0.0F);
    }

    @Override
    protected void tickExecute() {
        applyOrganicStrafe(1.0);
        breakBlocks();

        var target = wither.getTarget();
        // The chosen rate must be nonzero, because the modulo below would throw on zero.
        int currentFireRate = wither.isPowered() ? ModConfig.STRAFE_FIRE_RATE_P2.get() : ModConfig.STRAFE_FIRE_RATE_P1.get();

        // A skull spawns whenever phaseTicks is a multiple of the rate, so a rate of 10 fires on
        // ticks 0, 10, 20 and so on. Head index 2 puts it on the right side.
        if (target != null && phaseTicks % currentFireRate == 0) {
            spawnHomingSkull(target, 2);
        }
    }

    @Override
    protected void tickRecover() {
        Vec3 curVel = wither.getDeltaMovement();
        // Horizontal speed is multiplied by 0.6 each recovery tick, so 1.0 becomes 0.6, then 0.36,
        // then 0.216. Vertical speed is left alone.
        wither.setDeltaMovement(curVel.x * 0.6, curVel.y, curVel.z * 0.6);
    }

    /**
     * sideSign sets which way the wither strafes and is 1.0 at both call sites. With no target it
     * returns before writing velocity, so the previous motion carries on.
     */
    private void applyOrganicStrafe(double sideSign) {
        var target = wither.getTarget();
        if (target == null) return;

        Vec2 rot = PositionUtils.rotationToFace(wither.getEyePosition(), target.getEyePosition());
        wither.setYRot(rot.y);
        wither.setYBodyRot(rot.y);
        wither.setYHeadRot(rot.y);
        wither.setXRot(rot.x);

        double idealDist = ModConfig.STRAFE_IDEAL_DIST.get();
        double forwardSpeed = ModConfig.STRAFE_FORWARD_SPEED.get();
        double distError = wither.distanceTo(target) - idealDist;
        // Thrust is 10% of the distance error, clamped to the configured forward speed. At 10
        // blocks too far the raw thrust is 1.0, and with a forward speed of 0.5 it is cut to 0.5.
        // If the wither is too close, the thrust is negative and pulls it back.
        double thrustZ = Mth.clamp(distError * 0.1, -forwardSpeed, forwardSpeed);

        double currentStrafeSpeed = wither.isPowered() ? ModConfig.STRAFE_SPEED_P2.get() : ModConfig.STRAFE_SPEED_P1.get();
        // The strafe speed times sideSign and the thrust go in as offsets from the origin, using
        // the wither's current pitch and yaw. So the result is a velocity relative to the facing
        // set just above.
        Vec3 strafeVec = PositionUtils.getOffsetPos(Vec3.ZERO, currentStrafeSpeed * sideSign, 0, thrustZ, wither.getXRot(), wither.getYRot());

        // Slowly oscillate hover height above the floor, with a small fast bob on top
        double floorY = data.tkvm$findFloorY();
        double verticalWave = (Math.sin(wither.tickCount * 0.04) + 1.0) / 2.0;
        // verticalWave runs from 0 to 1, so the hover height stays between 1.5 and 8.0 blocks
        // above the floor. The faster sine adds up to plus or minus 0.3 more.
        double dynamicHeight = 1.5 + (verticalWave * 6.5);
        double targetY = floorY + dynamicHeight + (Math.sin(wither.tickCount * 0.15) * 0.3);
        // Vertical speed is 20% of the remaining gap, so a target 5 blocks higher gives 1.0 up and
        // slows as the wither closes in.
        double yVel = (targetY - wither.getY()) * 0.2;

        double moveX = strafeVec.x;
        double moveZ = strafeVec.z;

        if (wither.horizontalCollision) {
            // When blocked sideways, the wither climbs at 0.6 or more and moves at half horizontal
            // speed, so it can get over the obstacle.
            yVel = Math.max(yVel, 0.6);
            moveX *= 0.5;
            moveZ *= 0.5;
        }

        wither.setDeltaMovement(moveX, yVel, moveZ);
        wither.hasImpulse = true;
    }

    private void spawnHomingSkull(LivingEntity target, int headIndex) {
        // Spawning and the visuals packet only happen on the server side.
        if (wither.level().isClientSide) return;

        // Any index other than 1 gives the right-hand offset of +1.3.
        double sideOffset = (headIndex == 1) ? -1.3 : 1.3;
        Vec3 spawnPos = PositionUtils.getOffsetPos(wither.position().add(0, 2.2, 0), sideOffset, 0, 0.5, wither.getXRot(), wither.getYRot());
        Vec3 baseDir = target.getEyePosition().subtract(spawnPos).normalize();

        // Skull explosions only affect blocks when both the strafe config and the mob-griefing
        // event allow it. Otherwise they use NONE.
        Level.ExplosionInteraction interaction = ModConfig.STRAFE_BREAKS_BLOCKS.get() && EventHooks.canEntityGrief(wither.level(), wither)
                ? Level.ExplosionInteraction.MOB
                : Level.ExplosionInteraction.NONE;
        float explosionPower = ModConfig.STRAFE_EXPLOSION_POWER.get().floatValue();
        boolean causesFire = ModConfig.STRAFE_CAUSES_FIRE.get();
        float globalMultiplier = ModConfig.GLOBAL_DAMAGE_MULTIPLIER.get().floatValue();
        float homingStrength = wither.isPowered() ? ModConfig.STRAFE_SKULL_HOMING_STRENGTH_P2.get().floatValue() : ModConfig.STRAFE_SKULL_HOMING_STRENGTH_P1.get().floatValue();

        if (wither.isPowered()) {
            float damageP2 = ModConfig.STRAFE_DAMAGE_P2.get().floatValue() * globalMultiplier;
            double speedP2 = ModConfig.STRAFE_SKULL_SPEED_P2.get();

            // The constructor gets a zero direction; position and velocity are set afterwards from
            // spawnPos and baseDir.
            MagicWitherSkull magicSkull = new MagicWitherSkull(wither.level(), wither, 0, 0, 0, damageP2, explosionPower, causesFire, interaction);
            magicSkull.setLinearMode(true);
            magicSkull.setCustomGravity(0.0f);

            magicSkull.setPos(spawnPos.x, spawnPos.y, spawnPos.z);
            magicSkull.setDeltaMovement(baseDir.scale(speedP2));
            magicSkull.setHomingTarget(target, homingStrength);

            wither.level().addFreshEntity(magicSkull);
            wither.level().playSound(null, spawnPos.x, spawnPos.y, spawnPos.z, SoundEvents.WITHER_SHOOT, SoundSource.HOSTILE, 4.0F, 1.8F);

        } else {
            float damageP1 = ModConfig.STRAFE_DAMAGE_P1.get().floatValue() * globalMultiplier;
            double speedP1 = ModConfig.STRAFE_SKULL_SPEED_P1.get();
            boolean causesSplash = ModConfig.STRAFE_CAUSES_SPLASH.get();
            float splashRadius = ModConfig.STRAFE_SPLASH_RADIUS.get().floatValue();

            CustomWitherSkull customSkull = new CustomWitherSkull(wither.level(), wither, 0, 0, 0, damageP1, explosionPower, causesFire, interaction, causesSplash, splashRadius);
            customSkull.setIgnoreVanillaDrag(true);
            customSkull.setCustomGravity(0.0f);

            customSkull.setPos(spawnPos.x, spawnPos.y, spawnPos.z);
            customSkull.setDeltaMovement(baseDir.scale(speedP1));
            customSkull.setHomingTarget(target, homingStrength);

            wither.level().addFreshEntity(customSkull);
            wither.level().playSound(null, spawnPos.x, spawnPos.y, spawnPos.z, SoundEvents.WITHER_SHOOT, SoundSource.HOSTILE, 4.0F, 1.3F);
        }

        // The packet carries the spawn point, the unit aim direction and the phase flag to clients
        // tracking the wither.
        ModMessages.sendToTracking(
                new SkullFireVisualsPacket(spawnPos.x, spawnPos.y, spawnPos.z, baseDir.x, baseDir.y, baseDir.z, wither.isPowered()),
                wither
        );
    }

    private void breakBlocks() {
        if (wither.level().isClientSide || !ModConfig.STRAFE_BREAKS_BLOCKS.get() || !EventHooks.canEntityGrief(wither.level(), wither)) return;

        // The box is stretched along 1.5 ticks of current velocity and padded by 0.5, so it clears
        // blocks just ahead of the wither's motion.
        AABB shredZone = wither.getBoundingBox()
                .expandTowards(wither.getDeltaMovement().scale(1.5))
                .inflate(0.5);

        BlockPos.betweenClosedStream(shredZone).forEach(pos -> {
            BlockState state = wither.level().getBlockState(pos);
            // Air, blocks with no collision shape and blocks that WitherBoss.canDestroy rejects
            // are skipped. Each remaining block also needs the destroy-block event to allow it,
            // and it breaks without drops.
            if (!state.isAir() && !state.getCollisionShape(wither.level(), pos).isEmpty() && WitherBoss.canDestroy(state)) {
                if (EventHooks.onEntityDestroyBlock(wither, pos, state)) {
                    wither.level().destroyBlock(pos, false, wither);
                }
            }
        });
    }

    @Override
    protected void onStop() {
        data.tkvm$setRollOffset(0.0F);
        data.tkvm$setPitchOffset(0.0F);
        data.tkvm$setYawOffset(0.0F);
    }
}
