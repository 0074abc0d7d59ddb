/*
 * A wither skull projectile whose flight and impact are set per shot. The constructor stores
 * damage, explosion and splash settings. The setters put gravity, render scale, drag cancelling
 * and homing into synched entity data, so both the client and the server steer the skull the same
 * way. The smooth-velocity target stays in plain fields on this instance only. Each tick runs the
 * base projectile step, then rebuilds the velocity: undo drag, add gravity, then steer toward the
 * homing target or else toward the target velocity, with speed kept. On impact the base hit is
 * applied, the server adds the explosion, effects and splash damage, and the skull is removed.
 */
package velvetro.tkvm_wither.entity;

import java.util.List;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundAddEntityPacket;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerEntity;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.WitherSkull;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import velvetro.tkvm_wither.init.ModEntities;
import velvetro.tkvm_wither.util.CameraShakeUtils;

public class CustomWitherSkull extends WitherSkull {

    /**
     * Subtracted from the vertical velocity every tick; 0 means no extra gravity.
     */
    private static final EntityDataAccessor<Float> DATA_GRAVITY = SynchedEntityData.defineId(CustomWitherSkull.class, EntityDataSerializers.FLOAT);
    /**
     * Kept in synched data so that clients receive it; nothing in this class reads it back.
     */
    private static final EntityDataAccessor<Float> DATA_RENDER_SCALE = SynchedEntityData.defineId(CustomWitherSkull.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Boolean> DATA_IGNORE_DRAG = SynchedEntityData.defineId(CustomWitherSkull.class, EntityDataSerializers.BOOLEAN);

    /**
     * The homing target is stored as an entity id, so each side can look it up with
     * level().getEntity; -1 means no target.
     */
    private static final EntityDataAccessor<Integer> DATA_HOMING_TARGET = SynchedEntityData.defineId(CustomWitherSkull.class, EntityDataSerializers.INT);
    /**
     * The lerp fraction used to blend toward the target each tick: 0 never turns and 1 snaps to
     * the target direction.
     */
    private static final EntityDataAccessor<Float> DATA_HOMING_STRENGTH = SynchedEntityData.defineId(CustomWitherSkull.class, EntityDataSerializers.FLOAT);

    /**
     * Damage dealt to each entity in the splash area; a value of 0 or less turns splash damage
     * off.
     */
    private float customDamage = 8.0F;
    private float explosionPower = 1.0F;
    private boolean causesFire = false;
    private Level.ExplosionInteraction explosionInteraction = Level.ExplosionInteraction.MOB;

    /**
     * Added to each side of the skull's bounding box to form the splash area, so 1.5 widens each
     * axis by 3 blocks.
     */
    private float splashRadius = 1.5F;
    private boolean causesSplashDamage = true;

    /**
     * Plain fields, so they exist only on the instance where setSmoothVelocity was called and are
     * not synced to clients.
     */
    private Vec3 targetVelocity = null;
    private float turnRate = 0.1F;

    /**
     * Counted by this class itself, so the skull is discarded on its 101st tick.
     */
    private int aliveTicks = 0;
    private static final int MAX_LIFETIME = 100;

    /**
     * The artillery flag adds a smoke trail and an impact sound; the shake flag is only read when
     * the artillery flag is set.
     */
    private boolean isLightArtillery = false;
    private boolean triggerShakeOnHit = false;

    public CustomWitherSkull(EntityType<? extends WitherSkull> type, Level level) {
        super(type, level);
    }

    /**
     * The three accel values become the starting velocity directly.
     */
    public CustomWitherSkull(Level level, LivingEntity shooter,
                             double accelX, double accelY, double accelZ,
                             float damage, float explosionPower, boolean causesFire, Level.ExplosionInteraction explosionInteraction,
                             boolean causesSplashDamage, float splashRadius) {
        super(ModEntities.CUSTOM_WITHER_SKULL.get(), level);
        this.setOwner(shooter);
        this.setDeltaMovement(accelX, accelY, accelZ);
        this.customDamage = damage;
        this.explosionPower = explosionPower;
        this.causesFire = causesFire;
        this.explosionInteraction = explosionInteraction;
        this.causesSplashDamage = causesSplashDamage;
        this.splashRadius = splashRadius;
    }

    public void setArtilleryEffects(boolean isArtillery, boolean triggerShake) {
        this.isLightArtillery = isArtillery;
        this.triggerShakeOnHit = triggerShake;
    }

    public void setRenderScale(float scale) { this.entityData.set(DATA_RENDER_SCALE, scale); }

    public void setCustomGravity(float gravity) {
        this.entityData.set(DATA_GRAVITY, gravity);
    }

    // --- Drag Override System ---
    public void setIgnoreVanillaDrag(boolean ignore) {
        this.entityData.set(DATA_IGNORE_DRAG, ignore);
    }

    public void setSmoothVelocity(Vec3 targetVel, float lerpSpeed) {
        this.targetVelocity = targetVel;
        this.turnRate = lerpSpeed;
    }

    public void setHomingTarget(LivingEntity target, float turnRate) {
        // Passing null clears homing by storing -1.
        this.entityData.set(DATA_HOMING_TARGET, target != null ? target.getId() : -1);
        this.entityData.set(DATA_HOMING_STRENGTH, turnRate);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder pBuilder) {
        super.defineSynchedData(pBuilder);
        // The defaults give no gravity, scale 1, normal drag and no homing.
        pBuilder.define(DATA_GRAVITY, 0.0F);
        pBuilder.define(DATA_RENDER_SCALE, 1.0F);
        pBuilder.define(DATA_IGNORE_DRAG, false);
        pBuilder.define(DATA_HOMING_TARGET, -1);
        pBuilder.define(DATA_HOMING_STRENGTH, 0.0F);
    }

    @Override
    public Packet<ClientGamePacketListener> getAddEntityPacket(ServerEntity serverEntity) {
        return new ClientboundAddEntityPacket(this, serverEntity);
    }

    @Override
    public void recreateFromPacket(ClientboundAddEntityPacket packet) {
        super.recreateFromPacket(packet);
        // Zeroing the acceleration on the client copy means the base step adds no push there, so
        // the client follows the synced velocity alone.
        this.accelerationPower = 0.0D;
    }

    /**
     * Returning true keeps explosions, including those of other skulls, from affecting this skull.
     */
    @Override
    public boolean ignoreExplosion(Explosion explosion) { return true; }
    /**
     * The skull can only be picked on the server side.
     */
    @Override
    public boolean isPickable() { return !this.level().isClientSide; }

    @Override
    public void tick() {
        // The base step can run onHit, which discards the skull, so the removed check stops any
        // further steering.
        super.tick();
        if (this.isRemoved()) return;

        if (this.isLightArtillery && this.level() instanceof ServerLevel serverLevel && this.isAlive()) {
            // Smoke Puff
            serverLevel.sendParticles(ParticleTypes.LARGE_SMOKE, this.getX(), this.getY() + 0.2D, this.getZ(), 1, 0.1D, 0.1D, 0.1D, 0.02D);
        }

        this.aliveTicks++;
        if (this.aliveTicks > MAX_LIFETIME) {
            this.discard();
            return;
        }

        // From here on, the velocity left by the base step is rebuilt and written back at the end.
        Vec3 vel = this.getDeltaMovement();

        // Data Retrieval
        boolean ignoreDrag = this.entityData.get(DATA_IGNORE_DRAG);
        float customGravity = this.entityData.get(DATA_GRAVITY);
        int targetId = this.entityData.get(DATA_HOMING_TARGET);
        float turnRate = this.entityData.get(DATA_HOMING_STRENGTH);

        // 1. Pre-Ignore Vanilla 5% Drag
        if (ignoreDrag) {
            // Dividing by 0.95 cancels a 0.95 scaling: a speed of 0.95 is restored to 1.0.
            vel = vel.scale(1.0D / 0.95D);
        }

        // 2. Gravity Math
        if (customGravity != 0.0F) {
            // With gravity 0.05, the vertical speed drops by 0.05 every tick.
            vel = vel.add(0.0D, -customGravity, 0.0D);
        }

        // The speed is measured after gravity, and both steering branches rescale to it, so
        // steering turns the skull without changing its speed.
        double speed = vel.length();

        // 3. Homing Math
        if (targetId != -1) {
            Entity entityTarget = this.level().getEntity(targetId);
            // If the target has gone or is dead, the id stays set but the skull is not steered.
            if (entityTarget instanceof LivingEntity living && living.isAlive()) {
                // The skull aims at the target's mid-height rather than its feet.
                Vec3 targetCenter = living.position().add(0, living.getBbHeight() / 2.0, 0);
                Vec3 desiredDir = (targetCenter.subtract(this.position())).normalize();
                Vec3 currentDir = vel.normalize();
                // A dot product above -0.2 means the target is less than about 101 degrees off the
                // current heading. A target straight behind gives -1, and the server then drops
                // homing for good.
                if (currentDir.dot(desiredDir) > -0.2) {
                    // Example: with turnRate 0.1, velocity (1,0,0) and desired direction (0,1,0)
                    // at speed 1, the blend is (0.9,0.1,0), which renormalizes to about
                    // (0.994,0.110,0).
                    double newVx = Mth.lerp(turnRate, vel.x, desiredDir.x * speed);
                    double newVy = Mth.lerp(turnRate, vel.y, desiredDir.y * speed);
                    double newVz = Mth.lerp(turnRate, vel.z, desiredDir.z * speed);
                    vel = new Vec3(newVx, newVy, newVz).normalize().scale(speed);
                } else if (!this.level().isClientSide) {
                    this.entityData.set(DATA_HOMING_TARGET, -1);
                }
            }
        }
        // 4. Smooth Velocity (Fallback if not homing)
        else if (this.targetVelocity != null) {
            // The skull only bends toward the target velocity while it is within about 78 degrees
            // of it. Otherwise the target stays set and is tried again next tick.
            if (vel.normalize().dot(this.targetVelocity.normalize()) > 0.2) {
                // The raw components of the target vector are blended, so its length weights the
                // pull before the result is scaled back to the current speed.
                double newVx = Mth.lerp(this.turnRate, vel.x, this.targetVelocity.x);
                double newVy = Mth.lerp(this.turnRate, vel.y, this.targetVelocity.y);
                double newVz = Mth.lerp(this.turnRate, vel.z, this.targetVelocity.z);
                vel = new Vec3(newVx, newVy, newVz).normalize().scale(speed);
            }
        }

        // Apply final velocity to Entity
        this.setDeltaMovement(vel);
    }

    @Override
    protected void onHit(HitResult result) {
        // Only the hit itself is passed on: WitherSkull.onHit would add its own MOB explosion,
        // which breaks blocks whatever the attack's block-breaking setting.
        if (result.getType() == HitResult.Type.ENTITY) this.onHitEntity((EntityHitResult) result);
        else if (result.getType() == HitResult.Type.BLOCK) this.onHitBlock((BlockHitResult) result);

        // The explosion and damage happen on the server only. The discard below runs on both
        // sides.
        if (!this.level().isClientSide) {
            this.onCustomDetonation(result);
        }

        // A MISS result leaves the skull in flight.
        if (result.getType() != HitResult.Type.MISS) {
            this.discard();
        }
    }

    /**
     * Uses this skull's own explosion power, fire flag and block interaction instead of fixed
     * values.
     */
    protected void onCustomDetonation(HitResult result) {
        if (this.level() instanceof ServerLevel serverLevel) {
            serverLevel.explode(this, this.getX(), this.getY(), this.getZ(),
                    this.explosionPower, this.causesFire, this.explosionInteraction);

            serverLevel.sendParticles(ParticleTypes.EXPLOSION, this.getX(), this.getY(), this.getZ(), 3, 0.2D, 0.2D, 0.2D, 0.0D);              if (this.isLightArtillery) {
                // SFX
                serverLevel.playSound(null, this.getX(), this.getY(), this.getZ(), SoundEvents.GENERIC_EXPLODE, SoundSource.HOSTILE, 1.5F, 1.2F);

                // Camera shake for nearby players
                if (this.triggerShakeOnHit) {
                    CameraShakeUtils.triggerAreaShake(serverLevel, this.getX(), this.getY(), this.getZ(), 1.0F, 10.0D);
                }
            }
            // Splash damage needs both the flag and a positive damage value.
            if (this.causesSplashDamage && this.customDamage > 0) {
                // The area is the skull's box grown by splashRadius on every side.
                AABB splashBox = this.getBoundingBox().inflate(this.splashRadius);
                List<LivingEntity> targets = this.level().getEntitiesOfClass(LivingEntity.class, splashBox);

                for (LivingEntity target : targets) {
                    // The shooter is never hurt by its own splash. The damage is credited to the
                    // owner only when the owner is a LivingEntity.
                    if (target != this.getOwner()) {
                        target.hurt(this.damageSources().explosion(this, this.getOwner() instanceof LivingEntity ? (LivingEntity) this.getOwner() : null), this.customDamage);
                    }
                }
            }
        }
    }
}
