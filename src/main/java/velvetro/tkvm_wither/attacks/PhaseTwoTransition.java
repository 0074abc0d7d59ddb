/*
 * Runs the phase-two transition as three config-timed stages. onStart marks phase two, clears stun
 * and other attack flags, makes the wither invulnerable under a matching Resistance effect and
 * locks its movement. tickWindup then drives it straight up while clearing blocks in its path.
 * tickExecute holds it still and, on the server, fires randomized bursts of arcing skulls on a
 * random cooldown, and tickRecover keeps it still. All three stages set the spin yaw from the same
 * totalTicks formula, and onStop undoes the invulnerability, gravity, locks and offsets.
 */
package velvetro.tkvm_wither.attacks;

import net.minecraft.core.BlockPos;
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
import velvetro.tkvm_wither.network.packet.PhaseTwoAuraPacket;
import velvetro.tkvm_wither.network.packet.SkullFireVisualsPacket;

/**
 * Phase two transition: the wither rises while spinning, then hovers in place
 * lobbing bursts of arcing skulls around itself, and is invulnerable for the
 * whole sequence.
 */
public class PhaseTwoTransition extends AbstractWitherAttack {

    /**
     * Ticks left before the next burst, counted down only on the server in tickExecute. A value of
     * 0 fires on the next execute tick, and onStart resets it so each run opens with a burst.
     */
    private int nextSkullCooldown = 0;

    public PhaseTwoTransition(WitherBoss wither) {
        super(wither);
    }

    @Override
    protected int windupDuration() {
        return ModConfig.TRANSITION_RISE_TIME.get();
    }

    @Override
    protected int executeDuration() {
        return ModConfig.TRANSITION_STORM_TIME.get();
    }

    @Override
    protected int recoverDuration() {
        return ModConfig.TRANSITION_RECOVER.get();
    }

    @Override
    public boolean isInterruptible() {
        return false;
    } // CANNOT be stunned

    @Override
    public boolean canBeUsedInPhaseTwo() {
        return true;
    }

    @Override
    protected void onStart() {
        data.tkvm$setTriggeredPhaseTwo(true);

        // Clear any stun or other attack states
        data.tkvm$setStunned(false);
        data.tkvm$setStunTicks(0);
        data.tkvm$setDizzy(false);
        data.tkvm$setSpinning(false);
        data.tkvm$setWindupShield(false);

        // Sum of the three stage lengths, e.g. 40 + 100 + 20 = 160 ticks, so the Resistance lasts
        // the whole sequence; onStop removes it when the sequence ends.
        int totalDuration = ModConfig.TRANSITION_RISE_TIME.get() +
                ModConfig.TRANSITION_STORM_TIME.get() +
                ModConfig.TRANSITION_RECOVER.get();

        // Resistance V for the whole transition
        wither.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, totalDuration, 4, false, false));

        wither.addTag("tkvm_phase_two_invulnerable");
        wither.setInvulnerable(true);

        data.tkvm$lockAllMovement(true);
        data.tkvm$setHoverLocked(true);

        wither.setNoGravity(true); // Allow free physical rising
        data.tkvm$setPitchOffset(0); // Upright
        data.tkvm$setYawOffset(0);
        data.tkvm$setRollOffset(0);

        nextSkullCooldown = 0;

        wither.level().playSound(null, wither.getX(), wither.getY(), wither.getZ(),
                SoundEvents.WITHER_SPAWN, SoundSource.HOSTILE, 5.0F, 0.5F);
    }

    @Override
    protected void tickWindup() {
        Vec3 riseVelocity = new Vec3(0, ModConfig.TRANSITION_RISE_SPEED.get(), 0);
        wither.setDeltaMovement(riseVelocity);
        wither.hasImpulse = true;

        proactiveBlockBreaking(riseVelocity, ModConfig.TRANSITION_BREAKS_BLOCKS.get());

        // Yaw grows linearly with totalTicks, e.g. spin speed 15 gives 150 degrees at tick 10;
        // tickExecute and tickRecover use the same formula on the same counter.
        float currentSpin = totalTicks * ModConfig.TRANSITION_SPIN_SPEED.get().floatValue();
        data.tkvm$setYawOffset(currentSpin);

        // Packets go out only from the server, once per tick, to clients tracking the wither; the
        // flag is false during the rise and true in tickExecute.
        if (!wither.level().isClientSide) {
            ModMessages.sendToTracking(new PhaseTwoAuraPacket(wither.getX(), wither.getY() + 1.5, wither.getZ(), false),
                    wither);
        }
    }

    @Override
    protected void tickExecute() {
        // Zeroed every tick so the wither hovers at the height the windup reached.
        wither.setDeltaMovement(0, 0, 0);

        // Keep spinning while firing
        float currentSpin = totalTicks * ModConfig.TRANSITION_SPIN_SPEED.get().floatValue();
        data.tkvm$setYawOffset(currentSpin);

        if (!wither.level().isClientSide) {
            ModMessages.sendToTracking(new PhaseTwoAuraPacket(wither.getX(), wither.getY() + 1.5, wither.getZ(), true),
                    wither);

            // Lobbing mortars cooldown logic
            if (nextSkullCooldown <= 0) {
                int minBurst = ModConfig.TRANSITION_BURST_MIN.get();
                int maxBurst = ModConfig.TRANSITION_BURST_MAX.get();
                // Burst size is uniform in [minBurst, maxBurst], e.g. 3 and 6 give 3 + nextInt(4),
                // so 3 to 6 skulls. If max is below min, Math.max keeps the bound at 1 and every
                // burst is exactly minBurst.
                int burstCount = minBurst + wither.getRandom().nextInt(Math.max(1, maxBurst - minBurst + 1));

                // --- GRIEF HOOK: Determine whether explosions break blocks ---
                Level.ExplosionInteraction interaction = ModConfig.TRANSITION_BREAKS_BLOCKS.get()
                        && EventHooks.canEntityGrief(wither.level(), wither)
                                ? Level.ExplosionInteraction.MOB
                                : Level.ExplosionInteraction.NONE;

                // Damage and explosion interaction are computed once per burst and shared by all
                // its skulls, e.g. base 8 with multiplier 1.5 gives 12.
                float baseDamage = ModConfig.TRANSITION_SKULL_DAMAGE.get().floatValue();
                float globalMultiplier = ModConfig.GLOBAL_DAMAGE_MULTIPLIER.get().floatValue();
                float finalDamage = baseDamage * globalMultiplier;

                for (int b = 0; b < burstCount; b++) {
                    // Each skull lands on its own random heading, at a distance uniform between
                    // the two radius settings. It spawns scattered up to ±1.25 blocks on X and Z
                    // and ±0.75 around 1.5 above the wither's feet.
                    double angle = wither.getRandom().nextDouble() * Math.PI * 2;
                    // Landing radius from the transition config (min/max)
                    double minRadius = ModConfig.TRANSITION_SKULL_RADIUS_MIN.get();
                    double maxRadius = ModConfig.TRANSITION_SKULL_RADIUS_MAX.get();
                    double distance = minRadius + wither.getRandom().nextDouble() * (maxRadius - minRadius);

                    double spawnX = wither.getX() + (wither.getRandom().nextDouble() - 0.5) * 2.5;
                    double spawnY = wither.getY() + 1.5 + (wither.getRandom().nextDouble() - 0.5) * 1.5;
                    double spawnZ = wither.getZ() + (wither.getRandom().nextDouble() - 0.5) * 2.5;

                    // Pick a landing point around the wither
                    double targetX = wither.getX() + Math.cos(angle) * distance;
                    double targetY = wither.getY() - 1.0; // Target floor/low grounds
                    double targetZ = wither.getZ() + Math.sin(angle) * distance;

                    // Flight time varies by ±10 ticks so skulls land at different times
                    double dx = targetX - spawnX;
                    double dy = targetY - spawnY;
                    double dz = targetZ - spawnZ;
                    double timeToImpact = ModConfig.TRANSITION_SKULL_FLIGHT_TIME.get()
                            + (wither.getRandom().nextDouble() * 20.0 - 10.0);

                    // Randomize gravity drop per-skull so paths are unique
                    float customGravity = ModConfig.TRANSITION_SKULL_GRAVITY.get().floatValue()
                            + (wither.getRandom().nextFloat() * 0.060f - 0.020f);

                    // The random gravity term spans −0.020 to +0.040 around the configured value.
                    // vx and vz cover the horizontal gap evenly over timeToImpact ticks. vy solves
                    // dy = vy·t − ½·g·t², so a steady downward pull of customGravity brings the
                    // skull to targetY at the same time; e.g. dy = −2.5, g = 0.05, t = 40 gives vy
                    // = (−2.5 + 40) / 40 ≈ 0.94.
                    double vx = dx / timeToImpact;
                    double vz = dz / timeToImpact;
                    double vy = (dy + 0.5 * customGravity * timeToImpact * timeToImpact) / timeToImpact;

                    // Spawning custom magic skull
                    float blastPower = ModConfig.TRANSITION_SKULL_BLAST_POWER.get().floatValue();
                    boolean causesFire = ModConfig.TRANSITION_SKULL_CAUSES_FIRE.get();
                    MagicWitherSkull skull = new MagicWitherSkull(
                            wither.level(),
                            wither,
                            vx, vy, vz,
                            finalDamage,
                            blastPower,
                            causesFire,
                            interaction);

                    // The skull gets the same per-skull gravity used to solve vy, and setPos
                    // places it at the spawn point the velocity was computed from; changing either
                    // alone sends it off the planned arc.
                    skull.setLinearMode(true);
                    skull.setCustomGravity(customGravity);
                    skull.setPos(spawnX, spawnY, spawnZ);

                    skull.setHeavyArtillery(true);

                    wither.level().addFreshEntity(skull);

                    // Sync glowing volumetric tracer visual to clients
                    Vec3 dir = new Vec3(vx, vy, vz).normalize();
                    ModMessages.sendToTracking(new SkullFireVisualsPacket(
                            spawnX, spawnY, spawnZ, dir.x, dir.y, dir.z, true), wither);

                    // ─── MINIGUN RAPID-FIRE SOUNDS! ───
                    float dynamicPitch = 0.5F + wither.getRandom().nextFloat() * 0.6F;
                    wither.level().playSound(null, spawnX, spawnY, spawnZ, SoundEvents.WITHER_SHOOT,
                            SoundSource.HOSTILE, 4.0F, dynamicPitch);
                    wither.level().playSound(null, spawnX, spawnY, spawnZ, SoundEvents.ELDER_GUARDIAN_HURT,
                            SoundSource.HOSTILE, 2.5F,
                            dynamicPitch * 0.8F);
                }

                // Base cooldown plus random variation between bursts
                nextSkullCooldown = ModConfig.TRANSITION_FIRE_FREQ_BASE.get()
                        + wither.getRandom().nextInt(ModConfig.TRANSITION_FIRE_FREQ_VAR.get() + 1);
            } else {
                // Decremented only on ticks that do not fire, so a cooldown of N gives N quiet
                // ticks; base 10 with variation 5 gives 10 to 15.
                nextSkullCooldown--;
            }
        }
    }

    @Override
    protected void tickRecover() {
        wither.setDeltaMovement(0, 0, 0);
        float currentSpin = totalTicks * ModConfig.TRANSITION_SPIN_SPEED.get().floatValue();
        data.tkvm$setYawOffset(currentSpin);
    }

    private void proactiveBlockBreaking(Vec3 velocity, boolean configAllows) {
        if (wither.level().isClientSide || !configAllows || !EventHooks.canEntityGrief(wither.level(), wither))
            return;
        // The box covers the wither plus 1.5 times this tick's velocity in that direction, padded
        // 0.5 on every side; e.g. rising 0.3 per tick extends it 0.45 blocks up before the
        // padding.
        AABB shredZone = wither.getBoundingBox().expandTowards(velocity.scale(1.5)).inflate(0.5);
        BlockPos.betweenClosedStream(shredZone).forEach(pos -> {
            BlockState state = wither.level().getBlockState(pos);
            // Air is skipped, WitherBoss.canDestroy applies the vanilla wither's block rule, and
            // the destroy event can veto each position; destroyBlock with false drops no items.
            if (!state.isAir() && WitherBoss.canDestroy(state) && EventHooks.onEntityDestroyBlock(wither, pos, state)) {
                wither.level().destroyBlock(pos, false, wither);
            }
        });
    }

    @Override
    protected void onStop() {
        // Undoes onStart's invulnerability, Resistance, gravity, locks and pose offsets; the
        // cleared stun state and the phase-two flag are not restored.
        wither.removeTag("tkvm_phase_two_invulnerable");
        wither.removeEffect(MobEffects.DAMAGE_RESISTANCE); // Strip out buff
        wither.setInvulnerable(false);
        wither.setNoGravity(false);
        data.tkvm$lockAllMovement(false);
        data.tkvm$setHoverLocked(false);

        data.tkvm$setPitchOffset(0);
        data.tkvm$setYawOffset(0);
        data.tkvm$setRollOffset(0);
    }
}
