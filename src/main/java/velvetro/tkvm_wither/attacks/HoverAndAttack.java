/*
 * Runs a hovering ranged attack that has only an execute phase, whose length comes from the
 * config. Each execute tick it faces the target and builds a horizontal move from two parts. One
 * is a side-to-side noise sweep; the other is a tether that holds an orbit distance. It steers
 * height toward a bobbing band above the target and blends the result into the current velocity.
 * It breaks blocks in its path and sets a body roll. A burst state machine fires homing skulls
 * from its three heads, driven by shootCooldown, burstShotsRemaining and currentHeadIndex. When
 * the wither is powered (phase two), it moves faster, orbits farther, sweeps wider and fires
 * longer bursts.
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
import velvetro.tkvm_wither.network.ModMessages;
import velvetro.tkvm_wither.network.packet.SkullFireVisualsPacket;
import velvetro.tkvm_wither.util.PositionUtils;

public class HoverAndAttack extends AbstractWitherAttack {

    // A unique offset for this specific wither's noise patterns
    private final double noiseOffset;

    /**
     * Ticks left before the next shooting decision, which either fires a shot or arms a new burst.
     */
    private int shootCooldown;
    /**
     * Shots still to fire in the current burst; zero means the next decision arms a new burst.
     */
    private int burstShotsRemaining;
    /**
     * Keeps counting up; only its value mod 3 picks a head.
     */
    private int currentHeadIndex;

    public HoverAndAttack(WitherBoss wither) {
        super(wither);
        // Give each wither a different noise wavelength starting point
        this.noiseOffset = wither.getRandom().nextDouble() * 100.0;
    }

    /**
     * With zero windup and zero recover, the attack is execute only.
     */
    @Override protected int windupDuration() { return 0; }
    @Override protected int executeDuration() { return ModConfig.HOVER_DURATION.get(); }
    @Override protected int recoverDuration() { return 0; }

    @Override
    protected void onStart() {
        boolean phaseTwo = wither.isPowered();
        int base = phaseTwo ? ModConfig.HOVER_BURST_COOLDOWN_BASE_P2.get() : ModConfig.HOVER_BURST_COOLDOWN_BASE_P1.get();
        int variance = phaseTwo ? ModConfig.HOVER_BURST_COOLDOWN_VAR_P2.get() : ModConfig.HOVER_BURST_COOLDOWN_VAR_P1.get();
        // nextInt needs a positive bound, hence the guard. With base 20 and variance 10, the first
        // decision comes after 20 to 29 ticks.
        this.shootCooldown = base + (variance > 0 ? wither.getRandom().nextInt(variance) : 0);
        this.burstShotsRemaining = 0;

        data.tkvm$setPitchOffset(0f);
        data.tkvm$setYawOffset(0f);
        data.tkvm$setRollOffset(0f);
    }

    @Override
    protected void tickExecute() {
        LivingEntity target = wither.getTarget();
        if (target == null) {
            // Ends the attack early when there is no target; the return keeps the null target out
            // of the code below.
            forceFinish();
            return;
        }

        boolean phaseTwo = wither.isPowered();

        // 1. ROTATION
        // Calculate the exact rotation needed to face the target
        Vec2 targetRot = PositionUtils.rotationToFace(wither.getEyePosition(), target.getEyePosition());

        // Force-set the rotations on the body, head and pitch
        wither.setYRot(targetRot.y);
        wither.setYBodyRot(targetRot.y);
        wither.setYHeadRot(targetRot.y);
        wither.setXRot(targetRot.x);

        // 2. COMBINED BRAIN: Noise + Tether + Weight
        Vec3 currentPos = wither.position();
        Vec3 targetPos = target.position();
        Vec3 toTarget = new Vec3(targetPos.x - currentPos.x, 0, targetPos.z - currentPos.z).normalize();
        // toTarget turned 90 degrees in the horizontal plane, so the buzz moves the wither across
        // the line to the target. If the wither is straight above the target, both vectors are
        // zero.
        Vec3 sideDir = new Vec3(-toTarget.z, 0, toTarget.x);

        // Double-wave noise using the unique noiseOffset per wither
        double time = wither.tickCount + noiseOffset;
        double finalBuzz;

        // The sweep stays within ±6.5 in phase two and ±5.0 in phase one.
        if (phaseTwo) {
            // Layered frequencies
            double primarySweep = Math.sin(time * 0.07) * 4.5;
            double drift = Math.cos(time * 0.025) * 2.0;
            finalBuzz = primarySweep + drift;
        } else {
            double primarySweep = Math.sin(time * 0.045) * 3.5;
            double drift = Math.cos(time * 0.015) * 1.5;
            finalBuzz = primarySweep + drift;
        }

        double dist = currentPos.distanceTo(targetPos);
        // Increase orbital radius so they stay further back
        double orbitDist = phaseTwo
                ? ModConfig.HOVER_ORBIT_DISTANCE_P2.get() + 6.0
                : ModConfig.HOVER_ORBIT_DISTANCE_P1.get();

        double tetherForce;
        // The force is negative when too close, pushing away, and positive when too far, pulling
        // in; the gain is higher on the close side. With an orbit of 10, a distance of 6 and phase
        // one: (6 − 10) × 0.08 = −0.32.
        if (dist < orbitDist) {
            tetherForce = (dist - orbitDist) * (phaseTwo ? 0.12 : 0.08);
        } else {
            tetherForce = (dist - orbitDist) * (phaseTwo ? 0.08 : 0.05);
        }

        Vec3 buzzVector = sideDir.scale(finalBuzz);
        Vec3 tetherVector = toTarget.scale(tetherForce);

        double speedMultiplier = phaseTwo ? ModConfig.HOVER_MOVE_SPEED_P2.get() : ModConfig.HOVER_MOVE_SPEED_P1.get();
        Vec3 combinedMove = buzzVector.add(tetherVector).scale(speedMultiplier);

        // 3. VERTICAL DYNAMIC
        double baseY = target.getY();
        // verticalWave is between 0.0 and 1.0
        double verticalWave = (Math.sin(wither.tickCount * 0.04) + 1.0) / 2.0;
        // Keep them floating above the player
        double dynamicHeight = phaseTwo ? 1.5 + verticalWave * 2.5 : 2.5 + verticalWave * 3.0;
        // With verticalWave at 0.5 in phase one, the wither aims 2.5 + 1.5 = 4 blocks above the
        // target, ±0.3 of bob. The wave uses tickCount alone, while the bob uses the offset time.
        double targetY = baseY + dynamicHeight + Math.sin(time * 0.05) * 0.3;

        // A proportional pull of 20% of the gap each tick: being 4 blocks too low gives 0.8 up. Y
        // is set directly, not blended.
        double yVel = (targetY - wither.getY()) * 0.2;

        // 4. APPLY FINAL VELOCITY
        Vec3 currentVel = wither.getDeltaMovement();
        // Each tick closes 12% (phase one) or 18% (phase two) of the gap to the wanted horizontal
        // speed: from x 0 toward 1, the speed becomes 0.12. This gives the hover inertia.
        double lerpFactor = phaseTwo ? 0.18 : 0.12;
        wither.setDeltaMovement(
                Mth.lerp(lerpFactor, currentVel.x, combinedMove.x),
                yVel,
                Mth.lerp(lerpFactor, currentVel.z, combinedMove.z)
        );
        wither.hasImpulse = true;

        // 5. BLOCK BREAKING
        proactiveBlockBreaking(wither.getDeltaMovement(), ModConfig.HOVER_BREAKS_BLOCKS.get());

        // 6. BODY ROLL (Aesthetic shoulder roll only, no pitch shimmy)
        if (phaseTwo) {
            // Roll changes only on every fourth phase tick and holds its value in between.
            if (phaseTicks % 4 == 0) {
                data.tkvm$setRollOffset((float) (finalBuzz * 2.5));
            }
        } else {
            if (phaseTicks % 4 == 0) {
                data.tkvm$setRollOffset((float) (finalBuzz * 4.0));
            }
        }

        // 7. SHOOTING
        if (shootCooldown > 0) {
            shootCooldown--;
        } else {
            if (burstShotsRemaining > 0) {
                // Heads fire in turn from a random start; a start of 2 fires 2, 0, 1.
                spawnCustomSkull(target, currentHeadIndex % 3, phaseTwo);
                currentHeadIndex++;
                burstShotsRemaining--;
                shootCooldown = phaseTwo ? 1 + wither.getRandom().nextInt(2) : 2 + wither.getRandom().nextInt(2);
            } else {
                burstShotsRemaining = phaseTwo ? 3 + wither.getRandom().nextInt(5) : 1 + wither.getRandom().nextInt(4);
                currentHeadIndex = wither.getRandom().nextInt(3);
                int base = phaseTwo ? ModConfig.HOVER_BURST_COOLDOWN_BASE_P2.get() : ModConfig.HOVER_BURST_COOLDOWN_BASE_P1.get();
                int variance = phaseTwo ? ModConfig.HOVER_BURST_COOLDOWN_VAR_P2.get() : ModConfig.HOVER_BURST_COOLDOWN_VAR_P1.get();
                shootCooldown = base + (variance > 0 ? wither.getRandom().nextInt(variance) : 0);
            }
        }
    }

    private void proactiveBlockBreaking(Vec3 velocity, boolean configAllows) {
        // Runs only on the server, only when the config allows it and mob griefing permits this
        // wither.
        if (wither.level().isClientSide() || !configAllows || !EventHooks.canEntityGrief(wither.level(), wither)) return;
        // The box reaches 1.5 ticks of movement ahead, with a 0.5 margin all round.
        AABB shredZone = wither.getBoundingBox().expandTowards(velocity.scale(1.5)).inflate(0.5);
        BlockPos.betweenClosedStream(shredZone).forEach(pos -> {
            BlockState state = wither.level().getBlockState(pos);
            // Skips air and blocks with no collision shape. WitherBoss.canDestroy filters blocks
            // the wither may not break, and onEntityDestroyBlock lets event listeners veto;
            // destroyBlock with false drops no items.
            if (!state.isAir() && !state.getCollisionShape(wither.level(), pos).isEmpty() &&
                    WitherBoss.canDestroy(state)) {
                if (EventHooks.onEntityDestroyBlock(wither, pos, state)) {
                    wither.level().destroyBlock(pos, false, wither);
                }
            }
        });
    }
    private void spawnCustomSkull(LivingEntity target, int headIndex, boolean phaseTwo) {
        if (wither.level().isClientSide()) return;

        // Physical head positions
        double sideOffset = (headIndex == 1) ? -1.3 : (headIndex == 2) ? 1.3 : 0.0;
        double heightOffset = (headIndex == 0) ? 2.5 : 2.0;

        Vec3 headPos = PositionUtils.getOffsetPos(
                wither.position().add(0, heightOffset, 0),
                sideOffset, 0, 0.5,
                wither.getXRot(), wither.getYRot()
        );

        // Aim for the target's eyes
        Vec3 baseDir = target.getEyePosition().subtract(headPos).normalize();

        // Spawn position is forward of the Wither's head based on config setting
        Vec3 spawnPos = headPos.add(baseDir.scale(ModConfig.HOVER_SPAWN_FORWARD_OFFSET.get()));
        double spawnX = spawnPos.x;
        double spawnY = spawnPos.y;
        double spawnZ = spawnPos.z;

        // Uses speed from config
        double skullSpeed = phaseTwo ? ModConfig.HOVER_SKULL_SPEED_P2.get() : ModConfig.HOVER_SKULL_SPEED_P1.get();

        // Damage scaled by the global multiplier
        float baseDamage = phaseTwo ? ModConfig.HOVER_DAMAGE_P2.get().floatValue() : ModConfig.HOVER_DAMAGE_P1.get().floatValue();
        float globalMultiplier = ModConfig.GLOBAL_DAMAGE_MULTIPLIER.get().floatValue();
        float finalDamage = baseDamage * globalMultiplier;
        // Small random aim jitter, wider in Phase 2
        double spread = phaseTwo ? 0.05 : 0.03;
        // Each axis is nudged by up to ±spread/2; renormalizing keeps the skull speed exactly
        // skullSpeed.
        Vec3 normalizedDir = baseDir.add(
                (wither.getRandom().nextFloat() - 0.5) * spread,
                (wither.getRandom().nextFloat() - 0.5) * spread,
                (wither.getRandom().nextFloat() - 0.5) * spread
        ).normalize();

        Vec3 finalVelocity = normalizedDir.scale(skullSpeed);

        // Respect both the specific attack config AND the global protection for mob grief
        Level.ExplosionInteraction interaction = (ModConfig.HOVER_BREAKS_BLOCKS.get() && EventHooks.canEntityGrief(wither.level(), wither))
                ? Level.ExplosionInteraction.MOB
                : Level.ExplosionInteraction.NONE;
        // Skull settings from the Hover configs
        float explosionPower = ModConfig.HOVER_SKULL_EXPLOSION_POWER.get().floatValue();
        boolean causesFire = ModConfig.HOVER_SKULL_CAUSES_FIRE.get();
        boolean causesSplash = ModConfig.HOVER_SKULL_CAUSES_SPLASH.get();
        float splashRadius = ModConfig.HOVER_SKULL_SPLASH_RADIUS.get().floatValue();

        // Built with zero velocity; position and velocity are set explicitly below.
        CustomWitherSkull skull = new CustomWitherSkull(
                wither.level(), wither, 0.0, 0.0, 0.0,
                finalDamage, explosionPower, causesFire, interaction, causesSplash, splashRadius

        );
        skull.setIgnoreVanillaDrag(true); // Disable vanilla projectile drag
        skull.setCustomGravity(0.0f); // No gravity

        skull.setPos(spawnX, spawnY, spawnZ);
        skull.setDeltaMovement(finalVelocity);

        // HOMING
        // Pass the target and curvature strength into the entity
        float homingStrength = phaseTwo ? ModConfig.HOVER_SKULL_HOMING_STRENGTH_P2.get().floatValue() : ModConfig.HOVER_SKULL_HOMING_STRENGTH_P1.get().floatValue();
        skull.setHomingTarget(target, homingStrength);

        // Added to the world only after speed, gravity and homing are configured.
        wither.level().addFreshEntity(skull);

        ModMessages.sendToTracking(
                new SkullFireVisualsPacket(spawnX, spawnY, spawnZ, normalizedDir.x, normalizedDir.y, normalizedDir.z, phaseTwo),
                wither
        );

        // Loud at volume 5, with a pitch between 0.8 and 1.2.
        wither.level().playSound(null, spawnX, spawnY, spawnZ,
                SoundEvents.WITHER_SHOOT, SoundSource.HOSTILE, 5.0F, 0.8F + wither.getRandom().nextFloat() * 0.4F);
    }

    @Override
    protected void onStop() {
        // Clears the roll set during execute, along with the other offsets.
        data.tkvm$setPitchOffset(0f);
        data.tkvm$setYawOffset(0f);
        data.tkvm$setRollOffset(0f);
    }
}
