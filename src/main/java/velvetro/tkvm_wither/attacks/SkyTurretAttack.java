/*
 * Wither attack that climbs above its target, hovers there and fires skulls, then eases back to
 * its normal hover height. Windup locks movement, rises toward a configured height above the
 * target while playing charge sounds that speed up, and at that height clears blocks once and
 * records an anchor. Execute holds the wither on that anchor with a damped spring and fires light
 * skulls from alternating heads on a tick interval, plus ballistic heavy skulls when powered. The
 * accumulator, clearing flag and anchor are per-run state that onStart resets, and onStop releases
 * the locks and offsets.
 */
package velvetro.tkvm_wither.attacks;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec2;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.EventHooks;

import velvetro.tkvm_wither.config.ModConfig;
import velvetro.tkvm_wither.entity.CustomWitherSkull;
import velvetro.tkvm_wither.entity.MagicWitherSkull;
import velvetro.tkvm_wither.network.ModMessages;
import velvetro.tkvm_wither.network.packet.HeavyMuzzleFlashPacket;
import velvetro.tkvm_wither.network.packet.SkullFireVisualsPacket;
import velvetro.tkvm_wither.network.packet.TurretChargePacket;
import velvetro.tkvm_wither.util.PositionUtils;

public class SkyTurretAttack extends AbstractWitherAttack {

    /**
     * Counts ticks since the last charge sound and keeps the fractional remainder, so sub-tick
     * intervals average out: at 1.5 ticks per sound the counter goes 1, 2 (fires, 0.5 left), 1.5
     * (fires, 0 left), giving two sounds every three ticks.
     */
    private float chargeSoundAccumulator = 0.0f;
    /**
     * Makes block clearing happen only once per run, on the first windup tick at or above the
     * firing height.
     */
    private boolean hasClearedArea = false;

    /**
     * Point the wither is pulled back to during execute; only its X and Z stay fixed, since Y is
     * rewritten every execute tick. Null until the firing height is reached or execute begins.
     */
    private Vec3 artilleryAnchor = null;

    /**
     * Phase lengths are in ticks and come from config, chosen by whether the wither is powered.
     */
    public SkyTurretAttack(WitherBoss wither) { super(wither); }

    @Override protected int windupDuration()  { return wither.isPowered() ? ModConfig.TURRET_WINDUP_P2.get()  : ModConfig.TURRET_WINDUP_P1.get(); }
    @Override protected int executeDuration() { return wither.isPowered() ? ModConfig.TURRET_EXECUTE_P2.get() : ModConfig.TURRET_EXECUTE_P1.get(); }
    @Override protected int recoverDuration() { return wither.isPowered() ? ModConfig.TURRET_RECOVER_P2.get() : ModConfig.TURRET_RECOVER_P1.get(); }

    @Override
    protected void onStart() {
        // Resetting here keeps state from an earlier run out of this one; a leftover true flag
        // would skip the clearing step.
        chargeSoundAccumulator = 0.0f;
        hasClearedArea = false;
        artilleryAnchor = null;

        // Movement and hover are locked here and unlocked in onStop; zeroed velocity makes the
        // climb start from rest.
        data.tkvm$lockAllMovement(true);
        data.tkvm$setHoverLocked(true);
        wither.setDeltaMovement(Vec3.ZERO);

        data.tkvm$setPitchOffset(0f);
        data.tkvm$setYawOffset(0f);
        data.tkvm$setRollOffset(0f);
    }

    @Override
    protected void tickWindup() {
        LivingEntity target = wither.getTarget();
        // Each phase aims and positions against the target, so losing it ends the attack at once.
        if (target == null) {
            forceFinish();
            return;
        }

        faceTowards(target);

        // Charge sounds speed up as the windup progresses
        float progress = (float) phaseTicks / windupDuration();
        // With progress 0 a sound plays every 12 ticks, at 0.5 every 6.75 ticks, and near the end
        // every 1.5 ticks.
        float ticksPerSound = Mth.lerp(progress, 12.0f, 1.5f);

        chargeSoundAccumulator += 1.0f;
        if (chargeSoundAccumulator >= ticksPerSound) {
            chargeSoundAccumulator -= ticksPerSound;
            wither.level().playSound(null, wither.getX(), wither.getY(), wither.getZ(),
                    SoundEvents.ZOMBIE_ATTACK_WOODEN_DOOR, SoundSource.HOSTILE, 5.0F, 0.6F);

            wither.level().playSound(null, wither.getX(), wither.getY(), wither.getZ(),
                    SoundEvents.WITHER_SKELETON_DEATH, SoundSource.HOSTILE, 5.0F, 0.6F);

            // The charge packet is sent only from the server, to clients tracking the wither,
            // centred two blocks above it.
            if (!wither.level().isClientSide()) {
                Vec3 center = wither.position().add(0, 2.0, 0);
                ModMessages.sendToTracking(new TurretChargePacket(center.x, center.y, center.z), wither);
            }
        }

        // Recomputed every tick so the climb height follows the target's current feet height.
        double targetAltitudeY = target.getY() + ModConfig.TURRET_ARTILLERY_HEIGHT.get();

        if (wither.getY() < targetAltitudeY) {
            // Upward speed is the remaining gap times 0.1 (0.2 when powered), clamped to 0.1..0.8.
            // An unpowered gap of 5 gives 0.5; a gap of 0.5 gives 0.05, raised to 0.1 so the
            // wither never stalls just short. The pitch tilt marks the climb.
            wither.setDeltaMovement(0.0, Mth.clamp((targetAltitudeY - wither.getY()) * (wither.isPowered() ? 0.2 : 0.1), 0.1, 0.8), 0.0);
            if (data.tkvm$getPitchOffset() != -15.0f) {
                data.tkvm$setPitchOffset(-15.0f);
            }
        } else {
            if (!hasClearedArea) {
                // On first arrival, space is cleared and the current position becomes the anchor
                // that execute holds.
                clearArtillerySpace();
                hasClearedArea = true;
                artilleryAnchor = wither.position();
            }
            // While waiting out the windup at height, a small vertical bob of at most 0.05 per
            // tick replaces the climb.
            wither.setDeltaMovement(0.0, Math.sin(wither.tickCount * 0.2) * 0.05, 0.0);
            if (data.tkvm$getPitchOffset() != 0f) {
                data.tkvm$setPitchOffset(0f);
            }
        }
    }

    private void clearArtillerySpace() {
        // Clearing needs both the config switch and the grief check; if either fails, no sound or
        // particle plays either.
        if (!ModConfig.SKY_TURRET_BREAKS_BLOCKS.get()) return;
        if (!EventHooks.canEntityGrief(wither.level(), wither)) return;

        // Scans a cube of side 2r+1 centred one block above the wither; radius 2 checks 125
        // positions.
        BlockPos center = wither.blockPosition().above();
        int clearingRadius = ModConfig.TURRET_CLEARING_RADIUS.get();

        for (int x = -clearingRadius; x <= clearingRadius; x++) {
            for (int y = -clearingRadius; y <= clearingRadius; y++) {
                for (int z = -clearingRadius; z <= clearingRadius; z++) {
                    BlockPos pos = center.offset(x, y, z);
                    BlockState state = wither.level().getBlockState(pos);
                    // Only blocks with a collision shape that the wither may destroy, and that the
                    // destroy event allows, are broken; false means no drops.
                    if (!state.isAir() && !state.getCollisionShape(wither.level(), pos).isEmpty()) {
                        if (WitherBoss.canDestroy(state)) {
                            if (EventHooks.onEntityDestroyBlock(wither, pos, state)) {
                                wither.level().destroyBlock(pos, false, wither);
                            }
                        }
                    }
                }
            }
        }

        // The blast sound and particle play whenever the early checks pass, even if nothing was
        // broken.
        wither.level().playSound(null, wither.getX(), wither.getY(), wither.getZ(),
                SoundEvents.GENERIC_EXPLODE, SoundSource.HOSTILE, 3.0F, 1.0F);
        if (wither.level() instanceof ServerLevel server) {
            server.sendParticles(ParticleTypes.EXPLOSION_EMITTER, wither.getX(), wither.getY() + 1.0, wither.getZ(), 1, 0, 0, 0, 0);
        }
    }

    @Override
    protected void onPhaseEnter(AttackPhase newPhase) {
        if (newPhase == AttackPhase.EXECUTE) {
            // Fallback anchor for when windup ended before the firing height was reached.
            if (artilleryAnchor == null) artilleryAnchor = wither.position();
        }
        else if (newPhase == AttackPhase.RECOVER) {
            // Recovery tilts the pitch, which stays until onStop resets it.
            data.tkvm$setPitchOffset(15.0f);
        }
    }

    @Override
    protected void tickExecute() {
        LivingEntity target = wither.getTarget();
        if (target == null) {
            forceFinish();
            return;
        }

        faceTowards(target);

        Vec3 currentPos = wither.position();

        double airBobbing = Math.sin(wither.tickCount * 0.3) * 0.15;
        // Anchor height tracks the target plus a bob of at most 0.15 blocks with a period of about
        // 21 ticks.
        double dynamicTargetY = target.getY() + ModConfig.TURRET_ARTILLERY_HEIGHT.get() + airBobbing;

        // Keeping X and Z fixed lets firing recoil shove the wither sideways while the spring
        // draws it back to the same spot.
        artilleryAnchor = new Vec3(artilleryAnchor.x, dynamicTargetY, artilleryAnchor.z);

        Vec3 toAnchor = artilleryAnchor.subtract(currentPos);
        Vec3 currentVelocity = wither.getDeltaMovement();

        // Damped spring pulling the wither back to its anchor
        double springForce = 0.16;
        double velocityDamper = 0.82;

        // Velocity gains 0.16 of the offset and then keeps 0.82 of the total. With the anchor 2
        // blocks away from rest, the next step is (0 + 0.32) * 0.82 = 0.2624, and the damping
        // makes any overshoot die out.
        double nextX = (currentVelocity.x + (toAnchor.x * springForce)) * velocityDamper;
        double nextY = (currentVelocity.y + (toAnchor.y * springForce)) * velocityDamper;
        double nextZ = (currentVelocity.z + (toAnchor.z * springForce)) * velocityDamper;

        wither.setDeltaMovement(nextX, nextY, nextZ);
        wither.hasImpulse = true;

        boolean shotFired = false;

        if (wither.isPowered()) {
            int lightInterval = ModConfig.TURRET_LIGHT_INTERVAL_P2.get();
            int heavyInterval = ModConfig.TURRET_HEAVY_INTERVAL_P2.get();

            // Light and heavy shots use separate intervals and can both fire on one tick. The head
            // index cycles with each light shot: with interval 4, ticks 4, 8 and 12 give heads 1,
            // 2 and 0.
            if (phaseTicks % lightInterval == 0) {
                fireBurstSkull(target, (phaseTicks / lightInterval) % 3, false);
                shotFired = true;
            }

            if (phaseTicks % heavyInterval == 0) {
                fireBurstSkull(target, 0, true);
                shotFired = true;
            }
        } else {
            int interval = ModConfig.TURRET_FIRE_INTERVAL_P1.get();
            if (phaseTicks % interval == 0) {
                fireBurstSkull(target, (phaseTicks / interval) % 3, false);
                shotFired = true;
            }
        }

        // The pitch set by a shot lasts only until the next tick without a shot, giving a one-tick
        // kick.
        if (!shotFired && data.tkvm$getPitchOffset() != 0f) {
            data.tkvm$setPitchOffset(0f);
        }
    }

    @Override
    protected void tickRecover() {
        LivingEntity target = wither.getTarget();
        if (target != null) faceTowards(target);

        // Without a target, the hover height is based on the floor below instead; descent speed is
        // the gap times 0.1 or 0.2, clamped to ±1.
        double baseFloorY = (target != null) ? target.getY() : data.tkvm$findFloorY();
        double targetHoverY = data.tkvm$getHoverTargetY(baseFloorY, wither.tickCount);
        double speedFactor = wither.isPowered() ? 0.2 : 0.1;
        wither.setDeltaMovement(0.0,
                Mth.clamp((targetHoverY - wither.getY()) * speedFactor, -1.0, 1.0),
                0.0);
    }

    private void fireBurstSkull(LivingEntity target, int headIndex, boolean isHeavy) {
        // Skulls, packets and sounds are produced only on the server.
        if (wither.level().isClientSide()) return;

        // Head 0 fires from the centre, and heads 1 and 2 shift the spawn point 1.3 to either
        // side.
        double sideOffset = (headIndex == 1) ? -1.3 : (headIndex == 2 ? 1.3 : 0.0);
        Vec3 spawnPos = PositionUtils.getOffsetPos(
                wither.position().add(0, 1.5, 0), sideOffset, 0.0, 0.5,
                wither.getXRot(), wither.getYRot());

        // Aims at the vertical middle of the target's bounding box.
        Vec3 targetSpot = target.position().add(0, target.getBbHeight() / 2.0, 0);

        // Damage, blast power and radius each come from the heavy, powered-light or unpowered
        // config value, and damage is scaled by the global multiplier, e.g. 8 * 1.5 = 12. Only
        // light skulls use hurtRadius.
        float baseDamage = isHeavy ? ModConfig.TURRET_DAMAGE_P2_HEAVY.get().floatValue() :
                (wither.isPowered() ? ModConfig.TURRET_DAMAGE_P2_LIGHT.get().floatValue() : ModConfig.TURRET_DAMAGE_P1.get().floatValue());
        float globalMultiplier = ModConfig.GLOBAL_DAMAGE_MULTIPLIER.get().floatValue();
        float finalDamage = baseDamage * globalMultiplier;

        float blastPower = isHeavy ? ModConfig.TURRET_BLAST_POWER_P2_HEAVY.get().floatValue() :
                (wither.isPowered() ? ModConfig.TURRET_BLAST_POWER_P2_LIGHT.get().floatValue() : ModConfig.TURRET_BLAST_POWER_P1.get().floatValue());

        float hurtRadius = isHeavy ? ModConfig.TURRET_HURT_RADIUS_P2_HEAVY.get().floatValue() :
                (wither.isPowered() ? ModConfig.TURRET_HURT_RADIUS_P2_LIGHT.get().floatValue() : ModConfig.TURRET_HURT_RADIUS_P1.get().floatValue());

        boolean causesFire = ModConfig.TURRET_SKULL_CAUSES_FIRE.get();

        // Recoil pushes opposite to where the wither looks.
        Vec3 recoilDir = wither.getLookAngle().scale(-1.0).normalize();
        Vec3 dir = targetSpot.subtract(spawnPos).normalize();

        // Uses the same two conditions as block clearing to decide whether skull explosions may
        // break blocks.
        Level.ExplosionInteraction interaction = ModConfig.SKY_TURRET_BREAKS_BLOCKS.get() && EventHooks.canEntityGrief(wither.level(), wither)
                ? Level.ExplosionInteraction.MOB
                : Level.ExplosionInteraction.NONE;

        if (isHeavy) {
            data.tkvm$setPitchOffset(-35.0f);
            wither.setDeltaMovement(wither.getDeltaMovement().add(recoilDir.scale(0.85)));
            wither.hasImpulse = true;

            Vec3 diff = targetSpot.subtract(spawnPos);
            Vec3 horizontalDir = new Vec3(diff.x, 0, diff.z).normalize();
            // The aim point is pulled 2.5 blocks horizontally back toward the wither.
            double overshootCorrection = 2.5;

            Vec3 adjustedTarget = targetSpot.subtract(horizontalDir.scale(overshootCorrection));

            double distance = spawnPos.distanceTo(adjustedTarget);
            double launchPowerHeavy = ModConfig.TURRET_LAUNCH_POWER_P2_HEAVY.get();
            // Flight time is at least 22 ticks; a distance of 40 at launch power 2 gives 40 / 2 *
            // 1.6 = 32 ticks.
            double timeToImpact = Math.max(22.0, (distance / launchPowerHeavy) * 1.6);
            double customGravity = 0.05;

            // Ballistic launch velocity that lands on the target after timeToImpact ticks under customGravity
            double vx = (adjustedTarget.x - spawnPos.x) / timeToImpact;
            // Adds ½gT² so constant gravity brings the skull down on the aim point after T ticks:
            // with T = 22 and g = 0.05 that adds 12.1 blocks, or 0.55 per tick of upward speed.
            double vy = (adjustedTarget.y - spawnPos.y + 0.5 * customGravity * timeToImpact * timeToImpact) / timeToImpact;
            double vz = (adjustedTarget.z - spawnPos.z) / timeToImpact;

            MagicWitherSkull skull = new MagicWitherSkull(wither.level(), wither, vx, vy, vz, finalDamage, blastPower, causesFire, interaction);
            skull.setHeavyArtillery(true);
            skull.setLinearMode(true);
            skull.setCustomGravity((float) customGravity);
            skull.setPos(spawnPos.x, spawnPos.y, spawnPos.z);
            skull.setDeltaMovement(vx, vy, vz);
            wither.level().addFreshEntity(skull);

            ModMessages.sendToTracking(new HeavyMuzzleFlashPacket(spawnPos.x, spawnPos.y, spawnPos.z, vx, vy, vz), wither);

            wither.level().playSound(null, spawnPos.x, spawnPos.y, spawnPos.z, SoundEvents.WITHER_SHOOT, SoundSource.HOSTILE, 3.5f, 0.5f);
            wither.level().playSound(null, spawnPos.x, spawnPos.y, spawnPos.z, SoundEvents.ELDER_GUARDIAN_HURT, SoundSource.HOSTILE, 3.0f, 0.4f);
            wither.level().playSound(null, spawnPos.x, spawnPos.y, spawnPos.z, SoundEvents.GHAST_SHOOT, SoundSource.HOSTILE, 1.0f, 0.6f);

        } else {
            data.tkvm$setPitchOffset(-5.0f);
            wither.setDeltaMovement(wither.getDeltaMovement().add(recoilDir.scale(0.2)));
            wither.hasImpulse = true;

            double launchPower = wither.isPowered()
                    ? ModConfig.TURRET_LAUNCH_POWER_P2_LIGHT.get()
                    : ModConfig.TURRET_LAUNCH_POWER_P1.get();

            Vec3 initialVelocity = dir.scale(launchPower);

            // The skull is built with the unit direction; its real speed, direction times launch
            // power, is then set on the next lines.
            CustomWitherSkull skull = new CustomWitherSkull(wither.level(), wither, dir.x, dir.y, dir.z, finalDamage, blastPower, causesFire, interaction, true, hurtRadius);
            skull.setArtilleryEffects(true, wither.isPowered());
            skull.setIgnoreVanillaDrag(true);

            skull.setPos(spawnPos.x, spawnPos.y, spawnPos.z);
            skull.setDeltaMovement(initialVelocity);
            skull.setSmoothVelocity(dir.scale(launchPower), 0.15f);
            wither.level().addFreshEntity(skull);

            ModMessages.sendToTracking(new SkullFireVisualsPacket(spawnPos.x, spawnPos.y, spawnPos.z, dir.x, dir.y, dir.z, wither.isPowered()), wither);

            // Subtracting two random floats gives a pitch between 0.75 and 1.05 that clusters
            // around 0.9.
            float dynamicPitch = 0.9f + (wither.getRandom().nextFloat() - wither.getRandom().nextFloat()) * 0.15f;
            wither.level().playSound(null, spawnPos.x, spawnPos.y, spawnPos.z, SoundEvents.WITHER_SHOOT, SoundSource.HOSTILE, 1.5f, dynamicPitch);
            wither.level().playSound(null, spawnPos.x, spawnPos.y, spawnPos.z, SoundEvents.ELDER_GUARDIAN_HURT, SoundSource.HOSTILE, 1.0f, dynamicPitch * 1.2f);
        }
    }

    private void faceTowards(LivingEntity target) {
        // Body, head and entity yaw are set together so they agree; pitch aims at the target's
        // eyes.
        Vec2 rot = PositionUtils.rotationToFace(wither.getEyePosition(), target.getEyePosition());
        wither.setYRot(rot.y);
        wither.setYBodyRot(rot.y);
        wither.setYHeadRot(rot.y);
        wither.setXRot(rot.x);
    }

    @Override
    protected void onStop() {
        // Undoes the locks and rotation offsets set during the attack and drops the anchor.
        data.tkvm$lockAllMovement(false);
        data.tkvm$setHoverLocked(false);
        data.tkvm$setPitchOffset(0f);
        data.tkvm$setYawOffset(0f);
        data.tkvm$setRollOffset(0f);
        artilleryAnchor = null;
    }
}
