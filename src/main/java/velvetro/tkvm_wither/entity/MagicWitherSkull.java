/*
 * A deflectable wither skull with a fixed 1x1 hitbox, fired by the boss and able to home, fall,
 * drill and explode. Damage, explosion radius, fire and interaction travel as extra spawn data.
 * Homing, gravity and linear mode live in synched entity data, so the client copy moves like the
 * server copy. When an attacking entity strikes the skull, the server hands it to that entity,
 * relaunches it along the entity's look and tags it. The tag is what later lets the skull hit the
 * Wither for double damage. Impacts are resolved on the server by direct hit handling, optional
 * drilling along the flight path and an explosion with effects, after which the skull is
 * discarded.
 */
package velvetro.tkvm_wither.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.RegistryFriendlyByteBuf;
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
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.WitherSkull;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.entity.IEntityWithComplexSpawn;
import net.neoforged.neoforge.event.EventHooks;

import velvetro.tkvm_wither.init.ModEntities;
import velvetro.tkvm_wither.util.CameraShakeUtils;

public class MagicWitherSkull extends WitherSkull implements IEntityWithComplexSpawn {

    /**
     * Direct-hit damage: it is doubled against the Wither after a deflection, and it always comes
     * with Wither II otherwise.
     */
    private float magicDamage = 15.0F;
    private Vec3 targetVelocity = null;
    private float turnRate = 0.1F;

    // Tactical Variables
    private float explosionRadius = 1.0F;
    private boolean causesFire = false;
    /**
     * The default is NONE, so explosions break no blocks unless a constructor chooses otherwise.
     */
    private Level.ExplosionInteraction explosionInteraction = Level.ExplosionInteraction.NONE;
    /**
     * Heavy artillery adds a smoke and soul-flame trail and, on impact, a loud sound, a sonic boom
     * particle and an area camera shake.
     */
    private boolean isHeavyArtillery = false;
    /**
     * Counts how many block positions are checked past the impact point; 0 turns drilling off.
     */
    private int drillDepth = 0;

    /**
     * Compared with the entity's own tickCount, so the skull is discarded once that count passes
     * 100.
     */
    private static final int MAX_LIFETIME = 100;

    /**
     * Linear mode sets getInertia to 1.0, so the base step keeps full speed instead of keeping 95
     * percent.
     */
    private static final EntityDataAccessor<Boolean> DATA_LINEAR_MODE = SynchedEntityData.defineId(MagicWitherSkull.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Float> DATA_GRAVITY = SynchedEntityData.defineId(MagicWitherSkull.class, EntityDataSerializers.FLOAT);

    private static final EntityDataAccessor<Integer> DATA_HOMING_TARGET = SynchedEntityData.defineId(MagicWitherSkull.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Float> DATA_HOMING_STRENGTH = SynchedEntityData.defineId(MagicWitherSkull.class, EntityDataSerializers.FLOAT);

    public MagicWitherSkull(EntityType<? extends MagicWitherSkull> type, Level level) {
        super(type, level);
        // refreshDimensions applies the fixed 1x1 size from getDimensions.
        this.setDangerous(true);
        this.refreshDimensions();
    }

    public MagicWitherSkull(Level level, LivingEntity shooter, double dirX, double dirY, double dirZ, float damage, float explosionRadius, boolean causesFire, Level.ExplosionInteraction interaction) {
        super(ModEntities.MAGIC_WITHER_SKULL.get(), level);

        this.setOwner(shooter);
        // The skull spawns at the shooter's eye height, 0.1 lower.
        this.setPos(shooter.getX(), shooter.getY() + shooter.getEyeHeight() - 0.1D, shooter.getZ());
        this.magicDamage = damage;
        this.explosionRadius = explosionRadius;
        this.causesFire = causesFire;
        this.explosionInteraction = interaction;
        this.setDangerous(true);

        // With no acceleration, the dir values act as the literal per-tick velocity.
        this.accelerationPower = 0.0D;
        this.setDeltaMovement(dirX, dirY, dirZ);

        this.refreshDimensions();
    }

    public MagicWitherSkull(Level level, LivingEntity shooter, double dirX, double dirY, double dirZ) {
        // Uses the defaults of 15 damage, radius 1, no fire and no block interaction.
        this(level, shooter, dirX, dirY, dirZ, 15.0F, 1.0F, false, Level.ExplosionInteraction.NONE);
    }

    public void setHeavyArtillery(boolean heavy) { this.isHeavyArtillery = heavy; }
    public void setDrillDepth(int depth) { this.drillDepth = depth; }

    public void setHomingTarget(LivingEntity target, float turnRate) {
        this.entityData.set(DATA_HOMING_TARGET, target != null ? target.getId() : -1);
        this.entityData.set(DATA_HOMING_STRENGTH, turnRate);
    }

    @Override
    public EntityDimensions getDimensions(Pose pPose) {
        // The box is 1x1 in every pose, which makes the skull easy to hit and lets it hit easily.
        return EntityDimensions.fixed(1.0F, 1.0F);
    }

    @Override
    public boolean isPickable() {
        // Pickable on both sides, so players can strike the skull.
        return true;
    }

    @Override
    public boolean hurt(DamageSource pSource, float pAmount) {
        // Only hits that carry an attacking entity deflect the skull. Damage with no source entity
        // returns false and leaves it untouched.
        if (this.isInvulnerableTo(pSource)) return false;

        Entity attacker = pSource.getEntity();
        if (attacker != null) {
            if (!this.level().isClientSide) {
                // 1. BREAK HOMING
                this.entityData.set(DATA_HOMING_TARGET, -1);

                // 2. STEAL OWNERSHIP (So it can hit the boss)
                this.setOwner(attacker);

                // 3. BOOST
                Vec3 lookVec = attacker.getLookAngle();
                // tick() sets this back to 0 right after the next base step, so the extra push
                // lasts one tick. The 1.5x look vector is what carries the deflection.
                this.accelerationPower = 0.2D;
                this.setDeltaMovement(lookVec.scale(1.5D));
                // hasImpulse marks the new velocity to be sent to clients.
                this.hasImpulse = true;

                // 4. SOUNDS
                this.level().playSound(null, this.getX(), this.getY(), this.getZ(),
                        SoundEvents.PLAYER_ATTACK_CRIT, SoundSource.PLAYERS, 2.0F, 1.2F);
                this.level().playSound(null, this.getX(), this.getY(), this.getZ(),
                        SoundEvents.SHIELD_BLOCK, SoundSource.PLAYERS, 2.0F, 1.5F);

                // The tag is what canHitEntity and onHitEntity look for on the server to treat the
                // skull as deflected.
                this.addTag("tkvm_deflected_skull");
            }
            return true;
        }
        return false;
    }
    @Override
    public Packet<ClientGamePacketListener> getAddEntityPacket(ServerEntity serverEntity) {
        return new ClientboundAddEntityPacket(this, serverEntity);
    }

    @Override
    public void recreateFromPacket(ClientboundAddEntityPacket packet) {
        super.recreateFromPacket(packet);
        // The client copy gets no base acceleration and moves by the synced velocity only.
        this.accelerationPower = 0.0D;
    }

    @Override
    public void writeSpawnData(RegistryFriendlyByteBuf buffer) {
        Vec3 vel = this.getDeltaMovement();
        buffer.writeDouble(vel.x);
        buffer.writeDouble(vel.y);
        buffer.writeDouble(vel.z);
        buffer.writeFloat(this.magicDamage);
        buffer.writeFloat(this.explosionRadius);
        buffer.writeBoolean(this.causesFire);
        buffer.writeEnum(this.explosionInteraction);
    }

    @Override
    public void readSpawnData(RegistryFriendlyByteBuf buffer) {
        double vX = buffer.readDouble(); double vY = buffer.readDouble(); double vZ = buffer.readDouble();
        this.setDeltaMovement(vX, vY, vZ);
        this.magicDamage = buffer.readFloat();
        this.explosionRadius = buffer.readFloat();
        this.causesFire = buffer.readBoolean();
        this.explosionInteraction = buffer.readEnum(Level.ExplosionInteraction.class);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder pBuilder) {
        super.defineSynchedData(pBuilder);
        pBuilder.define(DATA_LINEAR_MODE, false);
        pBuilder.define(DATA_GRAVITY, 0.0F);
        pBuilder.define(DATA_HOMING_TARGET, -1);
        pBuilder.define(DATA_HOMING_STRENGTH, 0.0F);
    }

    public void setLinearMode(boolean isLinear) { this.entityData.set(DATA_LINEAR_MODE, isLinear); }
    public boolean isLinearMode() { return this.entityData.get(DATA_LINEAR_MODE); }
    public void setCustomGravity(float gravity) { this.entityData.set(DATA_GRAVITY, gravity); }
    public float getCustomGravity() { return this.entityData.get(DATA_GRAVITY); }
    /**
     * Read by the base projectile step as its per-tick speed factor.
     */
    protected float getInertia() { return this.isLinearMode() ? 1.0F : 0.95F; }

    public void setSmoothVelocity(Vec3 targetVel, float turnRate) {
        this.targetVelocity = targetVel;
        this.turnRate = turnRate;
    }

    @Override
    public void tick() {
        super.tick();
        if (this.isRemoved()) return;
        // The base step has already run this tick, so a hit that tick still happens before the
        // lifetime check.
        if (this.tickCount > MAX_LIFETIME) { this.discard(); return; }

        if (this.isHeavyArtillery && this.level() instanceof ServerLevel serverLevel && this.isAlive()) {
            serverLevel.sendParticles(ParticleTypes.LARGE_SMOKE, this.getX(), this.getY() + 0.2D, this.getZ(), 3, 0.1D, 0.1D, 0.1D, 0.02D);
            // Flames are added only on even ticks, at half the rate of the smoke.
            if (this.tickCount % 2 == 0) serverLevel.sendParticles(ParticleTypes.SOUL_FIRE_FLAME, this.getX(), this.getY() + 0.2D, this.getZ(), 2, 0.3D, 0.0D, 0.3D, 0.0D);
        }

        // Zeroed every tick, so motion comes only from the velocity, inertia, gravity and steering
        // below.
        this.accelerationPower = 0.0D;
        Vec3 currentVel = this.getDeltaMovement();

        float gravityValue = this.getCustomGravity();
        int targetId = this.entityData.get(DATA_HOMING_TARGET);
        float turnRate = this.entityData.get(DATA_HOMING_STRENGTH);

        if (gravityValue != 0.0F) currentVel = currentVel.add(0.0D, -gravityValue, 0.0D);

        // Steering below rescales to this speed, so turning never speeds the skull up or slows it
        // down.
        double speed = currentVel.length();

        if (targetId != -1) {
            Entity entityTarget = this.level().getEntity(targetId);
            if (entityTarget instanceof LivingEntity living && living.isAlive()) {
                Vec3 targetCenter = living.position().add(0, living.getBbHeight() / 2.0, 0);
                Vec3 desiredDir = (targetCenter.subtract(this.position())).normalize();
                Vec3 currentDir = currentVel.normalize();

                // The skull keeps homing while the target is less than about 101 degrees off its
                // heading. Past that, the server clears the target id for good.
                if (currentDir.dot(desiredDir) > -0.2) {
                    // Example: with turnRate 0.2, velocity (0,0,1) and desired direction (1,0,0)
                    // at speed 1, the blend is (0.2,0,0.8), which renormalizes to about
                    // (0.243,0,0.970).
                    double newVx = Mth.lerp(turnRate, currentVel.x, desiredDir.x * speed);
                    double newVy = Mth.lerp(turnRate, currentVel.y, desiredDir.y * speed);
                    double newVz = Mth.lerp(turnRate, currentVel.z, desiredDir.z * speed);
                    currentVel = new Vec3(newVx, newVy, newVz).normalize().scale(speed);
                } else if (!this.level().isClientSide) {
                    this.entityData.set(DATA_HOMING_TARGET, -1);
                }
            }
        } else if (this.targetVelocity != null) {
            // Unlike homing, the target velocity is dropped locally once the heading is about 78
            // degrees or more away from it (dot ≤ 0.2).
            if (currentVel.normalize().dot(targetVelocity.normalize()) > 0.2) {
                double newVx = Mth.lerp(this.turnRate, currentVel.x, targetVelocity.x);
                double newVy = Mth.lerp(this.turnRate, currentVel.y, targetVelocity.y);
                double newVz = Mth.lerp(this.turnRate, currentVel.z, targetVelocity.z);
                currentVel = new Vec3(newVx, newVy, newVz).normalize().scale(speed);
            } else this.targetVelocity = null;
        }
        this.setDeltaMovement(currentVel);
    }

    @Override
    protected void onHit(HitResult result) {
        // All hit effects run on the server. The client only discards the skull below.
        if (!this.level().isClientSide) {
            HitResult.Type hitType = result.getType();

            if (hitType == HitResult.Type.ENTITY) onHitEntity((EntityHitResult) result);
            else if (hitType == HitResult.Type.BLOCK) {
                this.onHitBlock((BlockHitResult) result);
                // Drilling runs after the normal block hit and before the explosion.
                drillThroughBlocks((BlockHitResult) result);
            }

            if (hitType != HitResult.Type.MISS) {
                if (this.level() instanceof ServerLevel serverLevel) serverLevel.sendParticles(ParticleTypes.EXPLOSION_EMITTER, this.getX(), this.getY(), this.getZ(), 1, 0.0D, 0.0D, 0.0D, 0.0D);

                // The explosion uses the configured radius, fire flag and interaction, so with
                // NONE it breaks no blocks.
                this.level().explode(this, this.getX(), this.getY(), this.getZ(),
                        this.explosionRadius, this.causesFire, this.explosionInteraction);
                if (this.isHeavyArtillery && this.level() instanceof ServerLevel serverLevel) {
                    serverLevel.playSound(null, this.getX(), this.getY(), this.getZ(), SoundEvents.GENERIC_EXPLODE, SoundSource.HOSTILE, 8.0F, 0.6F);
                    serverLevel.sendParticles(ParticleTypes.SONIC_BOOM, this.getX(), this.getY() + 0.5D, this.getZ(), 1, 0.0D, 0.0D, 0.0D, 0.0D);
                    CameraShakeUtils.triggerAreaShake(serverLevel, this.getX(), this.getY(), this.getZ(), 3.0F, 45.0D);
                }
            }
        }
        if (result.getType() != HitResult.Type.MISS) this.discard();
    }

    private void drillThroughBlocks(BlockHitResult initialHit) {
        // Drilling needs the server, a positive depth, permission for this entity to grief and a
        // living owner, who is credited with the broken blocks.
        if (this.level().isClientSide || this.drillDepth <= 0) return;

        if (!EventHooks.canEntityGrief(this.level(), this)) return;

        LivingEntity owner = this.getOwner() instanceof LivingEntity ? (LivingEntity) this.getOwner() : null;
        if (owner == null) return;

        Direction pushNormal = initialHit.getDirection();
        // The hit face points back at the skull, so its opposite is the direction of travel.
        // Hitting a block's west face drills east.
        Direction flightDirection = pushNormal.getOpposite();

        BlockPos.MutableBlockPos drillPos = initialHit.getBlockPos().mutable();

        // Example: depth 3 checks the hit block and the next two blocks east. Air and blocks
        // without collision are passed over but still use up a step.
        for (int i = 0; i < this.drillDepth; i++) {
            BlockState state = this.level().getBlockState(drillPos);

            // Drilling stops at the first solid block the Wither can't destroy, or whose
            // destruction an event cancels.
            if (!state.isAir() && !state.getCollisionShape(this.level(), drillPos).isEmpty()) {
                if (WitherBoss.canDestroy(state)) {
                    if (EventHooks.onEntityDestroyBlock(owner, drillPos, state)) {
                        // The false argument means broken blocks drop no items.
                        this.level().destroyBlock(drillPos, false, owner);
                    } else {
                        break;
                    }
                } else {
                    break;
                }
            }

            drillPos.move(flightDirection);
        }
    }

    public boolean ignoreExplosion(Explosion explosion) {
        // Unaffected by any explosion
        return true;
    }

    protected void onHitEntity(EntityHitResult result) {
        if (!this.level().isClientSide) {
            Entity entity = result.getEntity();
            if (entity instanceof LivingEntity target) {
                Entity owner = this.getOwner();

                // Resetting the cooldown lets this hit land even if the target was hurt just
                // before.
                target.invulnerableTime = 0;

                // Deflected skulls deal player-attack damage, credited only if the new owner is a
                // player. They deal twice the base damage (15 becomes 30) and give no wither
                // effect.
                if (target instanceof WitherBoss && this.getTags().contains("tkvm_deflected_skull")) {
                    target.hurt(this.damageSources().playerAttack(owner instanceof Player p ? p : null), this.magicDamage * 2.0F);
                }
                // Normal Wither Attack
                else {
                    // Normal hits deal indirect magic damage from the skull and add Wither II for
                    // 200 ticks.
                    target.hurt(this.damageSources().indirectMagic(this, owner instanceof LivingEntity ? (LivingEntity)owner : null), this.magicDamage);
                    target.addEffect(new MobEffectInstance(MobEffects.WITHER, 200, 1));
                }
            }
        }
    }

    @Override
    protected boolean canHitEntity(Entity entity) {
        // Only deflected skulls may hit a Wither
        if (entity instanceof WitherBoss && !this.getTags().contains("tkvm_deflected_skull")) {
            return false;
        }
        // Stop projectiles from hitting other projectiles
        if (entity instanceof WitherSkull) return false;
        return super.canHitEntity(entity);
    }
}
