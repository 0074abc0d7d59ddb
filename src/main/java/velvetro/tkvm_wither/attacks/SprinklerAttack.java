/*
 * Pins the wither in place with a flat body and spins it through three phases, with spinAngle
 * carried across all of them so the rotation never jumps. During windup the spin runs at the
 * windup speed and charge sounds speed up, and a ground ring marking the maximum radius is sent
 * once near the end. Execute keeps spinning and, every fire interval, launches a ring of
 * gravity-arcing skulls aimed at random floor points around the boss. Recover slows the spin to a
 * stop, and onStop undoes the movement lock that onStart set.
 */
package velvetro.tkvm_wither.attacks;

import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.EventHooks;

import velvetro.tkvm_wither.config.ModConfig;
import velvetro.tkvm_wither.entity.MagicWitherSkull;
import velvetro.tkvm_wither.network.ModMessages;
import velvetro.tkvm_wither.network.packet.SkullFireVisualsPacket;
import velvetro.tkvm_wither.network.packet.SlamTelegraphPacket;
import velvetro.tkvm_wither.network.packet.TurretChargePacket;

/**
 * Sprinkler Attack — Wither stays in place, spins, and rains
 * arcing skulls across a large area around itself, sprinkler-style.
 * <p>
 * Timing, spin, radius and damage values come from ModConfig (SPRINKLER_* fields).
 */
public class SprinklerAttack extends AbstractWitherAttack {

    /**
     * Yaw shared by windup, execute and recover, wrapped with % 360; fireVolley also uses it as
     * the base angle, so each ring of skulls turns with the body.
     */
    private float spinAngle;
    /**
     * Starts at 0, so the first execute tick decrements it to -1 and fires at once.
     */
    private int nextVolleyCooldown;
    /**
     * Ticks counted since the last charge sound; the leftover fraction carries over instead of
     * being dropped.
     */
    private float chargeSoundAccumulator = 0.0f;

    /**
     * Makes sure the ground telegraph is sent only once per run of the attack.
     */
    private boolean telegraphSent = false;

    public SprinklerAttack(WitherBoss wither) {
        super(wither);
        this.spinAngle = 0;
        this.nextVolleyCooldown = 0;
    }

    @Override
    protected int windupDuration() {return ModConfig.SPRINKLER_WINDUP.get();}

    @Override
    protected int executeDuration() {return ModConfig.SPRINKLER_EXECUTE.get();}

    @Override
    protected int recoverDuration() {return ModConfig.SPRINKLER_RECOVER.get();}

    @Override
    public boolean canBeUsedInPhaseTwo() {return true;}

    @Override
    protected void onStart() {
        // Every per-run field is reset here, so a reused instance starts the next run from
        // scratch.
        this.spinAngle = 0;
        this.nextVolleyCooldown = 0;
        this.chargeSoundAccumulator = 0.0f;

        this.telegraphSent = false;

        // Lock ALL movement for sprinkler — Wither must remain stationary
        data.tkvm$lockAllMovement(true);
        data.tkvm$setHoverLocked(true);
        // Clears any leftover velocity so the locked boss does not drift.
        wither.setDeltaMovement(Vec3.ZERO);

        // Flat body angle for sprinkler
        data.tkvm$setPitchOffset(0.0f);
        data.tkvm$setYawOffset(0.0f);
        data.tkvm$setRollOffset(0.0f);

        wither.level().playSound(null, wither.getX(), wither.getY(), wither.getZ(),
                SoundEvents.WITHER_AMBIENT, SoundSource.HOSTILE, 4.0F, 0.5F);
    }

    @Override
    protected void tickWindup() {
        float windupSpeed = ModConfig.SPRINKLER_WINDUP_SPIN_SPEED.get().floatValue();
        // Example: at 350 with speed 15 the sum is 365, and % 360 gives 5.
        spinAngle = (spinAngle + windupSpeed) % 360;
        wither.setYRot(spinAngle);
        wither.setYBodyRot(spinAngle);
        wither.setYHeadRot(spinAngle);

        // Runs from 0 toward 1 across windup; Math.max keeps a zero-length windup from dividing by
        // zero.
        float progress = (float) phaseTicks / Math.max(1, windupDuration());
        // The gap between sounds shrinks from 10 ticks to 2; at progress 0.5 it is 6 ticks.
        float ticksPerSound = Mth.lerp(progress, 10.0f, 2.0f);

        chargeSoundAccumulator += 1.0f;
        if (chargeSoundAccumulator >= ticksPerSound) {
            // Subtracting instead of zeroing keeps the remainder, e.g. 7 minus an interval of 6.5
            // leaves 0.5, so the average rate follows the curve.
            chargeSoundAccumulator -= ticksPerSound;
            wither.level().playSound(null, wither.getX(), wither.getY(), wither.getZ(),
                    SoundEvents.ZOMBIE_ATTACK_WOODEN_DOOR, SoundSource.HOSTILE, 4.0F, 0.5F);
            if (!wither.level().isClientSide) {
                Vec3 center = wither.position().add(0, 1.5, 0);
                ModMessages.sendToTracking(new TurretChargePacket(center.x, center.y, center.z), wither);
            }
        }

        // Config-driven telegraph sent at END of windup for sync
        if (!telegraphSent && phaseTicks >= windupDuration() - 1 && !wither.level().isClientSide) {
            // Set once phaseTicks reaches windupDuration() - 1, so the ring at floor level and
            // maxRadius shows up just as execute begins.
            telegraphSent = true;
            double maxRadius = ModConfig.SPRINKLER_MAX_RADIUS.get();
            double floorY = data.tkvm$findFloorY();
            ModMessages.sendToTracking(
                    new SlamTelegraphPacket(wither.getX(), floorY, wither.getZ(), (float) maxRadius, 0.0),
                    wither);
        }
    }

    @Override
    protected void onPhaseEnter(AttackPhase newPhase) {
        // One-time burst sounds, played only on the switch into execute.
        if (newPhase == AttackPhase.EXECUTE) {
            wither.level().playSound(null, wither.getX(), wither.getY(), wither.getZ(),
                    SoundEvents.WITHER_SHOOT, SoundSource.HOSTILE, 5.0F, 0.6F);
            wither.level().playSound(null, wither.getX(), wither.getY(), wither.getZ(),
                    SoundEvents.GENERIC_EXPLODE, SoundSource.HOSTILE, 3.0F, 0.8F);
        }
    }

    @Override
    protected void tickExecute() {
        float spinSpeed = ModConfig.SPRINKLER_SPIN_SPEED.get().floatValue();
        spinAngle = (spinAngle + spinSpeed) % 360;
        wither.setYRot(spinAngle);
        wither.setYBodyRot(spinAngle);
        wither.setYHeadRot(spinAngle);
        wither.setXRot(0); // Level pitch

        // Gentle vertical bob of at most 0.03 per tick, with a period of about 63 ticks (2π /
        // 0.1), applied as velocity while horizontal motion stays zero.
        double bob = Math.sin(wither.tickCount * 0.1) * 0.03;
        wither.setDeltaMovement(0, bob, 0);
        wither.hasImpulse = true;

        nextVolleyCooldown--;

        // With an interval of 5 the volleys land on execute ticks 1, 6, 11 and so on.
        if (nextVolleyCooldown <= 0) {
            fireVolley();
            nextVolleyCooldown = ModConfig.SPRINKLER_FIRE_INTERVAL.get();
        }
    }

    private void fireVolley() {
        // Skulls, packets and shot sounds are produced on the server only.
        if (wither.level().isClientSide) return;

        int headsPerVolley = ModConfig.SPRINKLER_HEADS_PER_VOLLEY.get();
        double minRadius = ModConfig.SPRINKLER_MIN_RADIUS.get();
        double maxRadius = ModConfig.SPRINKLER_MAX_RADIUS.get();
        double spawnHeight = ModConfig.SPRINKLER_SPAWN_HEIGHT.get();
        double baseFlightTime = ModConfig.SPRINKLER_FLIGHT_TIME.get();
        float baseGravity = ModConfig.SPRINKLER_GRAVITY.get().floatValue();

        float baseDamage = ModConfig.SPRINKLER_DAMAGE.get().floatValue();
        float globalMultiplier = ModConfig.GLOBAL_DAMAGE_MULTIPLIER.get().floatValue();
        // Example: base 8 with a global multiplier of 1.5 gives 12 per skull.
        float finalDamage = baseDamage * globalMultiplier;

        float blastPower = ModConfig.SPRINKLER_BLAST_POWER.get().floatValue();
        boolean causesFire = ModConfig.SPRINKLER_SKULL_CAUSES_FIRE.get();
        // Skulls break blocks only when both the config flag and the mob-griefing check allow it.
        Level.ExplosionInteraction interaction = (ModConfig.SPRINKLER_BREAKS_BLOCKS.get()
                && EventHooks.canEntityGrief(wither.level(), wither))
                ? Level.ExplosionInteraction.MOB : Level.ExplosionInteraction.NONE;

        double floorY = data.tkvm$findFloorY();
        // Spreads the heads evenly, e.g. 4 heads give 90° apart; with 0 heads the loop below never
        // runs.
        double angleStep = 360.0 / headsPerVolley;

        for (int i = 0; i < headsPerVolley; i++) {
            double headAngleDeg = spinAngle + (i * angleStep);
            double headAngleRad = Math.toRadians(headAngleDeg);

            // Uniform random distance between the minimum and maximum radius, picked per skull.
            double radius = minRadius + (wither.getRandom().nextDouble() * (maxRadius - minRadius));
            double spawnX = wither.getX(), spawnY = wither.getY() + spawnHeight, spawnZ = wither.getZ();
            double targetX = wither.getX() + Math.cos(headAngleRad) * radius;
            double targetY = floorY;
            double targetZ = wither.getZ() + Math.sin(headAngleRad) * radius;

            double dx = targetX - spawnX, dy = targetY - spawnY, dz = targetZ - spawnZ;
            // Flight time jittered by ±3 ticks, e.g. a base of 30 gives 27 to 33.
            double timeToImpact = baseFlightTime + (wither.getRandom().nextDouble() * 6.0 - 3.0);
            float customGravity = baseGravity + (wither.getRandom().nextFloat() * 0.02f - 0.01f);

            double vx = dx / timeToImpact, vz = dz / timeToImpact;
            // Solves dy = vy·t − ½·g·t² for vy, with constant horizontal speed covering dx and dz
            // in t ticks; e.g. dy −5, g 0.05, t 30 gives (−5 + 22.5) / 30 ≈ 0.583.
            double vy = (dy + 0.5 * customGravity * timeToImpact * timeToImpact) / timeToImpact;

            MagicWitherSkull skull = new MagicWitherSkull(wither.level(), wither, vx, vy, vz,
                    finalDamage, blastPower, causesFire, interaction);
            skull.setLinearMode(true);
            skull.setCustomGravity(customGravity);
            // Placed at the spawn point above the boss's own position, because the skull was built
            // from the wither.
            skull.setPos(spawnX, spawnY, spawnZ);
            skull.setHeavyArtillery(false);
            wither.level().addFreshEntity(skull);

            // Normalized launch direction, used only for the client muzzle effect.
            Vec3 dir = new Vec3(vx, vy, vz).normalize();
            ModMessages.sendToTracking(new SkullFireVisualsPacket(spawnX, spawnY, spawnZ, dir.x, dir.y, dir.z, true), wither);

            // Random pitch from 0.7 to 1.1 so a volley does not sound like one shot.
            float dynamicPitch = 0.7f + (wither.getRandom().nextFloat() * 0.4f);
            wither.level().playSound(null, spawnX, spawnY, spawnZ, SoundEvents.WITHER_SHOOT, SoundSource.HOSTILE, 2.5F, dynamicPitch);
        }
    }

    @Override
    protected void tickRecover() {
        float spinSpeed = ModConfig.SPRINKLER_SPIN_SPEED.get().floatValue();
        // Falls linearly from 1 to 0 over recover; halfway through, each tick adds only half of
        // spinSpeed.
        float decel = 1.0f - (float) phaseTicks / Math.max(1, recoverDuration());
        spinAngle = (spinAngle + spinSpeed * decel) % 360;
        wither.setYRot(spinAngle);
        wither.setYBodyRot(spinAngle);
        wither.setYHeadRot(spinAngle);
        // Holds the boss still while the spin winds down.
        wither.setDeltaMovement(Vec3.ZERO);
    }

    @Override
    protected void onStop() {
        // Full cleanup — turn movement back on and reset all hover/angle state
        data.tkvm$lockAllMovement(false);
        // Mirrors onStart: clears the locks and the angle offsets so other attacks get normal
        // movement back.
        data.tkvm$setHoverLocked(false);
        data.tkvm$setPitchOffset(0);
        data.tkvm$setYawOffset(0);
        data.tkvm$setRollOffset(0);
    }
}
