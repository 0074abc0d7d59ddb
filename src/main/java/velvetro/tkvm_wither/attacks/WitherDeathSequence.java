/*
 * Scripts a wither boss's death as a sequence of timed phases. When it starts, the boss becomes
 * invulnerable, its movement and gravity are frozen, and its position is saved as the origin.
 * During windup it jitters in place. During execute it dashes at random inside a box above the
 * origin while firing skulls, and in the last configured ticks it rises straight up. Recover sets
 * off one large explosion and sends an ash storm packet. onStop then clears every flag and kills
 * the boss. The dash fields carry state from tick to tick and are reset in onStart. Block breaking
 * needs both the config switch and the griefing hook.
 */
package velvetro.tkvm_wither.attacks;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.EventHooks;

import velvetro.tkvm_wither.config.ModConfig;
import velvetro.tkvm_wither.entity.MagicWitherSkull;
import velvetro.tkvm_wither.network.ModMessages;
import velvetro.tkvm_wither.network.packet.AshStormStartPacket;
import velvetro.tkvm_wither.util.CameraShakeUtils;

public class WitherDeathSequence extends AbstractWitherAttack {

    /**
     * Counts the ticks since the current dash was chosen. A new dash is picked once this reaches
     * currentDashMaxTicks.
     */
    private int dashTicks = 0;
    private int currentDashMaxTicks = 0;
    /**
     * ZERO means no dash is active, so the first execute tick always picks a target.
     */
    private Vec3 dashVelocity = Vec3.ZERO;
    /**
     * Captured once in onStart. Dash targets and the rise ceiling are measured from it rather than
     * from the moving boss.
     */
    private Vec3 deathOrigin = Vec3.ZERO;

    public WitherDeathSequence(WitherBoss wither) {
        super(wither);
    }

    @Override
    protected int windupDuration() {
        return ModConfig.DEATH_WINDUP_TIME.get();
    }

    @Override
    protected int executeDuration() {
        return ModConfig.DEATH_DESPERATION_TIME.get();
    }

    @Override
    protected int recoverDuration() {
        return ModConfig.DEATH_RECOVER.get();
    }

    @Override
    public boolean isInterruptible() {
        return false;
    }

    @Override
    public boolean canBeUsedInPhaseTwo() {
        return true;
    }

    @Override
    protected void onStart() {
        data.tkvm$setInDeathSequence(true);

        // The resistance lasts exactly the three phase lengths combined, for example 40 + 200 + 20
        // = 260 ticks. Amplifier 4 is Resistance V, which cancels all damage that resistance
        // applies to.
        int totalDuration = ModConfig.DEATH_WINDUP_TIME.get() + ModConfig.DEATH_DESPERATION_TIME.get() + ModConfig.DEATH_RECOVER.get();
        wither.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, totalDuration, 4, false, false));

        // This tag and the invulnerable flag are undone together in onStop.
        wither.addTag("tkvm_death_sequence_invulnerable");
        wither.setInvulnerable(true);

        data.tkvm$lockAllMovement(true);
        data.tkvm$setHoverLocked(true);
        wither.setNoGravity(true);

        // Clears any leftover pose offsets so the windup starts from a neutral orientation.
        data.tkvm$setPitchOffset(0);
        data.tkvm$setYawOffset(0);
        data.tkvm$setRollOffset(0);
        
        // Resetting these lets a reused instance start fresh. Because dashVelocity is ZERO, the
        // first dash tick is forced to choose a new target.
        dashTicks = 0;
        currentDashMaxTicks = 0;
        dashVelocity = Vec3.ZERO;
        deathOrigin = wither.position();

        wither.level().playSound(null, wither.getX(), wither.getY(), wither.getZ(), SoundEvents.WITHER_HURT, SoundSource.HOSTILE, 6.0F, 0.4F);
        wither.level().playSound(null, wither.getX(), wither.getY(), wither.getZ(), SoundEvents.WITHER_AMBIENT, SoundSource.HOSTILE, 5.0F, 0.3F);
    }

    @Override
    protected void tickWindup() {
        // Each axis moves by a uniform amount in [-0.2, 0.2) blocks per tick. setPos moves the
        // boss directly with no velocity, so the shaking is a small random walk.
        double jitterX = (wither.getRandom().nextDouble() - 0.5) * 0.4;
        double jitterY = (wither.getRandom().nextDouble() - 0.5) * 0.4;
        double jitterZ = (wither.getRandom().nextDouble() - 0.5) * 0.4;
        wither.setPos(wither.getX() + jitterX, wither.getY() + jitterY, wither.getZ() + jitterZ);
    }

    @Override
    protected void tickExecute() {
        int desperationTime = ModConfig.DEATH_DESPERATION_TIME.get();
        int ascensionTicks = ModConfig.DEATH_ASCENSION_TICKS.get();
        // For example, with desperation 200 and ascension 40, phaseTicks 170 gives 30 ticks
        // remaining, which selects the rise branch.
        int ticksRemaining = desperationTime - phaseTicks;

        // The last ascensionTicks of the phase: rise straight up; before that: random dashes around the origin
        if (ticksRemaining <= ascensionTicks) {
            double maxRiseHeight = ModConfig.DEATH_MAX_RISE_HEIGHT.get();
            double riseSpeed = ModConfig.DEATH_RISE_SPEED.get();
            double riseCeiling = deathOrigin.y + maxRiseHeight;
            
            // With origin y 64 and a max height of 20, the ceiling is 84. Once the boss reaches
            // it, its velocity is zero and it hovers there.
            boolean atCeiling = wither.getY() >= riseCeiling;
            Vec3 riseVelocity = atCeiling ? Vec3.ZERO : new Vec3(0, riseSpeed, 0);
            wither.setDeltaMovement(riseVelocity);
            wither.hasImpulse = true;
            
            data.tkvm$setPitchOffset(-90f);
            // Roll grows by 5 degrees each tick while the pitch points straight up, so the boss
            // corkscrews as it climbs.
            data.tkvm$setRollOffset(totalTicks * 5f);
            data.tkvm$setYawOffset(0f);
            
            // The rise velocity is passed in, so at the ceiling only the inflated box around the
            // body is cleared.
            proactiveBlockBreaking(riseVelocity, ModConfig.DEATH_SEQUENCE_BREAKS_BLOCKS.get());
            
            if (wither.level() instanceof ServerLevel server) {
                server.sendParticles(ParticleTypes.LARGE_SMOKE, wither.getX(), wither.getY(), wither.getZ(), 15, 0.5, 0.1, 0.5, 0.1);
                
                if (phaseTicks % 10 == 0) {
                    wither.level().playSound(null, wither.getX(), wither.getY(), wither.getZ(), SoundEvents.WITHER_SHOOT, SoundSource.HOSTILE, 4.0F, 0.5F); 
                    CameraShakeUtils.triggerAreaShake(server, wither.getX(), wither.getY(), wither.getZ(), 1.0F, 15.0);
                }
            }
        } else {
            dashTicks++;
            
            // A new dash is chosen when none exists, when the current one has run its ticks, or
            // when the boss hits something.
            if (dashVelocity.equals(Vec3.ZERO) || dashTicks >= currentDashMaxTicks || wither.horizontalCollision || wither.verticalCollision) {
                Vec3 trackingCenter = this.deathOrigin;
                double boxRadius = ModConfig.DEATH_BOX_RADIUS_XZ.get();
                
                // X and Z fall within the origin plus or minus boxRadius, and Y falls 15 to 30
                // blocks above the origin. For example, radius 10 gives X in origin ±10.
                double targetX = trackingCenter.x + (wither.getRandom().nextDouble() - 0.5) * (boxRadius * 2.0);
                double targetY = trackingCenter.y + 15.0 + wither.getRandom().nextDouble() * 15.0;
                double targetZ = trackingCenter.z + (wither.getRandom().nextDouble() - 0.5) * (boxRadius * 2.0);
                
                Vec3 targetPos = new Vec3(targetX, targetY, targetZ);
                double distanceToTarget = wither.position().distanceTo(targetPos);
                double actualDashDistance = Math.min(distanceToTarget, ModConfig.DEATH_MAX_DASH_DIST.get());
                
                double dashSpeed = ModConfig.DEATH_DASH_SPEED.get();
                dashVelocity = targetPos.subtract(wither.position()).normalize().scale(dashSpeed);
                // The dash length is the capped distance divided by speed, truncated. For example,
                // a 30-block target with max 20 and speed 2 gives 10 ticks. If the target is
                // closer than one tick of travel, the result is 0 and the next tick picks again.
                currentDashMaxTicks = (int) (actualDashDistance / dashSpeed);
                dashTicks = 0;

                wither.level().playSound(null, wither.getX(), wither.getY(), wither.getZ(), SoundEvents.GENERIC_EXPLODE, SoundSource.HOSTILE, 3.0F, 1.2F);
                wither.level().playSound(null, wither.getX(), wither.getY(), wither.getZ(), SoundEvents.WITHER_BREAK_BLOCK, SoundSource.HOSTILE, 2.0F, 0.5F);
                
                if (wither.level() instanceof ServerLevel server) {
                    CameraShakeUtils.triggerAreaShake(server, wither.getX(), wither.getY(), wither.getZ(), 1.5F, 20.0);
                }
            }

            // Setting the velocity again every tick holds the dash at a constant speed for its
            // whole length.
            wither.setDeltaMovement(this.dashVelocity);
            wither.hasImpulse = true;
            
            applyChaoticSpin();
            proactiveBlockBreaking(this.dashVelocity, ModConfig.DEATH_SEQUENCE_BREAKS_BLOCKS.get());
        }

        if (wither.level() instanceof ServerLevel server) {
            // The pained sound plays every 25 phase ticks, and only before the ascension starts.
            if (phaseTicks % 25 == 0 && ticksRemaining > ascensionTicks) {
                float pitch = 0.3f + wither.getRandom().nextFloat() * 0.4f;
                wither.level().playSound(null, wither.getX(), wither.getY(), wither.getZ(), SoundEvents.WITHER_HURT, SoundSource.HOSTILE, 4.0F, pitch);
            }

            // About 85% of dash ticks fire a skull, and roughly a fifth of those also shake the
            // camera.
            if (ticksRemaining > ascensionTicks && wither.getRandom().nextFloat() < 0.85f) {
                fireLeakingSkull(server);
                if (wither.getRandom().nextFloat() < 0.2f) {
                    CameraShakeUtils.triggerAreaShake(server, wither.getX(), wither.getY(), wither.getZ(), 0.5F, 15.0);
                }
            }
        }
    }
    
    private void applyChaoticSpin() {
        // Each offset is a product of a slow sine and cosine scaled to ±720 degrees. For example,
        // sin(0.005·t) repeats about every 1257 ticks, so the tumbling drifts smoothly instead of
        // snapping.
        float chaosYaw = (float) (Math.sin(this.totalTicks * 0.005) * Math.cos(this.totalTicks * 0.008) * 720.0);
        float chaosPitch = (float) (Math.cos(this.totalTicks * 0.006) * Math.sin(this.totalTicks * 0.009) * 720.0);
        float chaosRoll = (float) (Math.sin(this.totalTicks * 0.004) * Math.cos(this.totalTicks * 0.007) * 720.0);
        
        data.tkvm$setYawOffset(chaosYaw);
        data.tkvm$setPitchOffset(chaosPitch);
        data.tkvm$setRollOffset(chaosRoll);
    }
    
    private void proactiveBlockBreaking(Vec3 velocity, boolean configAllows) {
        // Clients, the config switch and the griefing hook can each veto all breaking for this
        // tick.
        if (wither.level().isClientSide || !configAllows || !EventHooks.canEntityGrief(wither.level(), wither)) return;

        // The box is stretched 1.5 ticks of travel ahead and then padded half a block on every
        // side. For example, velocity (0, 0.5, 0) raises its top by 0.75 plus 0.5.
        AABB shredZone = wither.getBoundingBox().expandTowards(velocity.scale(1.5)).inflate(0.5);
        
        BlockPos.betweenClosedStream(shredZone).forEach(pos -> {
            BlockState state = wither.level().getBlockState(pos);
            // Air is skipped, blocks the wither may not destroy are kept, and the per-block event
            // may cancel each break.
            if (!state.isAir() && WitherBoss.canDestroy(state) && EventHooks.onEntityDestroyBlock(wither, pos, state)) {
                // The false argument makes broken blocks drop nothing.
                wither.level().destroyBlock(pos, false, wither);
            }
        });
    }
    
    private void fireLeakingSkull(ServerLevel server) {
        // Skulls spawn within ±1.5 blocks of the boss on each axis, centred one block above its
        // feet.
        double spawnX = wither.getX() + (wither.getRandom().nextDouble() - 0.5) * 3.0;
        double spawnY = wither.getY() + 1.0 + (wither.getRandom().nextDouble() - 0.5) * 3.0;
        double spawnZ = wither.getZ() + (wither.getRandom().nextDouble() - 0.5) * 3.0;
        
        Vec3 randomDir = new Vec3(
            wither.getRandom().nextDouble() - 0.5, 
            wither.getRandom().nextDouble() - 0.5, 
            wither.getRandom().nextDouble() - 0.5
        ).normalize();
        
        // The launch speed is between 1.0 and 3.5 along the normalized random direction.
        double speed = 1.0 + wither.getRandom().nextDouble() * 2.5; 
        double vx = randomDir.x * speed;
        double vy = randomDir.y * speed;
        double vz = randomDir.z * speed;

        // Skull explosions break blocks only when both the config switch and the griefing hook
        // allow it. Otherwise they damage without breaking terrain.
        Level.ExplosionInteraction interaction = ModConfig.DEATH_SEQUENCE_BREAKS_BLOCKS.get() && EventHooks.canEntityGrief(wither.level(), wither)
                ? Level.ExplosionInteraction.MOB : Level.ExplosionInteraction.NONE;

        float baseDamage = ModConfig.DEATH_SKULL_DAMAGE.get().floatValue();
        float globalMultiplier = ModConfig.GLOBAL_DAMAGE_MULTIPLIER.get().floatValue();
        float blastPower = ModConfig.DEATH_SKULL_BLAST_POWER.get().floatValue();
        boolean causesFire = ModConfig.DEATH_SKULL_CAUSES_FIRE.get();

        float customGravityBase = ModConfig.DEATH_SKULL_GRAVITY.get().floatValue();

        // Dynamically constructing the Magic Skull for Death Sequence
        MagicWitherSkull skull = new MagicWitherSkull(
                wither.level(),
                wither,
                vx, vy, vz,
                baseDamage * globalMultiplier,
                blastPower,
                causesFire,
                interaction
        );
        skull.setLinearMode(true);
        // A random extra of up to 0.04 on the base gravity makes skulls arc differently from each
        // other.
        skull.setCustomGravity(customGravityBase + (wither.getRandom().nextFloat() * 0.04f));
        skull.setPos(spawnX, spawnY, spawnZ);
        skull.setHeavyArtillery(true);

        wither.level().addFreshEntity(skull);

        server.sendParticles(ParticleTypes.EXPLOSION, spawnX, spawnY, spawnZ, 1, 0.2, 0.2, 0.2, 0.0);
        
        float dynamicPitch = 0.5F + wither.getRandom().nextFloat() * 1.5F;
        wither.level().playSound(null, spawnX, spawnY, spawnZ, SoundEvents.WITHER_SHOOT, SoundSource.HOSTILE, 1.5F, dynamicPitch);
    }

    @Override
    protected void tickRecover() {
        // Motion is zeroed on every recover tick so the boss hangs where the rise ended.
        wither.setDeltaMovement(0, 0, 0);
        
        // This runs only on the tick where phaseTicks is 0, so the explosion happens once.
        if (phaseTicks == 0) {
            data.tkvm$setPitchOffset(-90f);
            data.tkvm$setRollOffset(0f);
            triggerFinalExplosion();
        }
    }

    private void triggerFinalExplosion() {
        Level level = wither.level();
        
        Level.ExplosionInteraction interaction = ModConfig.DEATH_SEQUENCE_BREAKS_BLOCKS.get() && EventHooks.canEntityGrief(level, wither)
                ? Level.ExplosionInteraction.MOB : Level.ExplosionInteraction.NONE;
        
        float finalPower = ModConfig.DEATH_FINAL_EXPLOSION_POWER.get().floatValue();
        boolean finalFire = ModConfig.DEATH_FINAL_EXPLOSION_FIRE.get();
                
        // The blast is centred one block above the boss's feet and uses the same griefing rule as
        // the skulls.
        level.explode(wither, wither.getX(), wither.getY() + 1.0D, wither.getZ(), finalPower, finalFire, interaction);
        
        level.playSound(null, wither.getX(), wither.getY(), wither.getZ(), SoundEvents.WITHER_DEATH, SoundSource.HOSTILE, 8.0F, 0.6F);
        level.playSound(null, wither.getX(), wither.getY(), wither.getZ(), SoundEvents.GENERIC_EXPLODE, SoundSource.HOSTILE, 6.0F, 0.4F);
        level.playSound(null, wither.getX(), wither.getY(), wither.getZ(), SoundEvents.ELDER_GUARDIAN_DEATH, SoundSource.HOSTILE, 5.0F, 0.5F);

        if (level instanceof ServerLevel server) {
            CameraShakeUtils.triggerAreaShake(server, wither.getX(), wither.getY(), wither.getZ(), 4.0F, 50.0);
            
            // Particles are sent to each player in the level with the force flag set, so the burst
            // is visible beyond the normal particle range.
            for (ServerPlayer player : server.players()) {
                server.sendParticles(player, ParticleTypes.EXPLOSION_EMITTER, true, wither.getX(), wither.getY() + 1.0D, wither.getZ(), 5, 2.0, 2.0, 2.0, 0.0);
                server.sendParticles(player, ParticleTypes.FLASH, true, wither.getX(), wither.getY() + 1.0D, wither.getZ(), 3, 0.0, 0.0, 0.0, 0.0);
                server.sendParticles(player, ParticleTypes.SOUL_FIRE_FLAME, true, wither.getX(), wither.getY() + 1.0D, wither.getZ(), 300, 2.0, 2.0, 2.0, 0.5);
                server.sendParticles(player, ParticleTypes.LARGE_SMOKE, true, wither.getX(), wither.getY() + 1.0D, wither.getZ(), 200, 3.0, 3.0, 3.0, 0.3);
            }
            
            int cloudDuration = ModConfig.DEATH_CLOUD_DURATION.get();
            // Only players within 64 blocks in this dimension receive the ash storm and its
            // duration.
            ModMessages.sendToNear(new AshStormStartPacket(cloudDuration), wither.getX(), wither.getY(), wither.getZ(), 64.0, server.dimension());
        }
    }

    @Override
    protected void onStop() {
        wither.removeTag("tkvm_death_sequence_invulnerable");
        wither.removeTag("tkvm_death_pending");
        
        wither.removeEffect(MobEffects.DAMAGE_RESISTANCE);
        wither.setInvulnerable(false);
        wither.setNoGravity(false);
        
        data.tkvm$lockAllMovement(false);
        data.tkvm$setHoverLocked(false);
        data.tkvm$setPitchOffset(0);
        data.tkvm$setYawOffset(0);
        data.tkvm$setRollOffset(0);
        
        // Invulnerability and resistance are removed before this point. Without that order, the
        // final hit below would be blocked and the boss would survive the sequence.
        wither.addTag("tkvm_death_allowed");
        if (wither.isAlive()) {
            // Float.MAX_VALUE ensures the generic hit kills the boss whatever its remaining
            // health. The isAlive check avoids hurting a boss that is already dead.
            wither.hurt(wither.damageSources().generic(), Float.MAX_VALUE);
        }
    }
}
