/*
 * Gives the wither boss extra state that is synced to clients: stun, dizzy, spin, windup shield,
 * death sequence, phase two, target presence, three rotation offsets and a spin tilt, all read and
 * written through IWitherData. On the server, the vanilla customServerAiStep keeps running only
 * during the spawn countdown. After that it is replaced by a boss bar update and a dimension
 * refresh. The tail of aiStep runs the spawn effects, a target-loss grace timer, the stun
 * countdown, glowing and idle hovering. On the client, the head of aiStep eases the rotation
 * offsets toward their synced values and keeps the previous tick's values so renderers can
 * interpolate them.
 */
package velvetro.tkvm_wither.mixin;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.EventHooks;

import org.jetbrains.annotations.NotNull;
import org.joml.Vector3f;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import velvetro.tkvm_wither.attacks.AbstractWitherAttack;
import velvetro.tkvm_wither.attacks.PhaseTwoTransition;
import velvetro.tkvm_wither.attacks.StunnedAttack;
import velvetro.tkvm_wither.config.ModConfig;
import velvetro.tkvm_wither.util.IWitherData;

/**
 * Mixin for WitherBoss entity.
 * Adds synced stun, phase and attack state, replaces the vanilla server AI
 * and adds a spawn sequence and hover behaviour.
 */
@Mixin(WitherBoss.class)
public abstract class WitherBossMixin extends Monster implements IWitherData {

    /**
     * Synced ids are defined against WitherBoss.class, and each one needs a default registered in
     * tkvm$defineSyncedData before get or set is used.
     */
    @Unique
    private static final EntityDataAccessor<Boolean> TKVM_SPINNING = SynchedEntityData.defineId(WitherBoss.class,
            EntityDataSerializers.BOOLEAN);
    @Unique
    private static final EntityDataAccessor<Boolean> TKVM_STUNNED_SYNCED = SynchedEntityData.defineId(WitherBoss.class,
            EntityDataSerializers.BOOLEAN);
    @Unique
    private static final EntityDataAccessor<Boolean> TKVM_DIZZY = SynchedEntityData.defineId(WitherBoss.class,
            EntityDataSerializers.BOOLEAN);
    @Unique
    private static final EntityDataAccessor<Boolean> TKVM_WINDUP_SHIELD = SynchedEntityData.defineId(WitherBoss.class,
            EntityDataSerializers.BOOLEAN);
    @Unique
    private static final EntityDataAccessor<Boolean> TKVM_IN_DEATH_SEQUENCE = SynchedEntityData
            .defineId(WitherBoss.class, EntityDataSerializers.BOOLEAN);
    @Unique
    private static final EntityDataAccessor<Boolean> TKVM_TRIGGERED_PHASE_TWO = SynchedEntityData
            .defineId(WitherBoss.class, EntityDataSerializers.BOOLEAN);
    @Unique
    private static final EntityDataAccessor<Boolean> TKVM_HAS_TARGET = SynchedEntityData.defineId(WitherBoss.class,
            EntityDataSerializers.BOOLEAN);

    // Rotation offsets
    @Unique
    private static final EntityDataAccessor<Float> TKVM_PITCH_OFFSET = SynchedEntityData.defineId(WitherBoss.class,
            EntityDataSerializers.FLOAT);
    @Unique
    private static final EntityDataAccessor<Float> TKVM_YAW_OFFSET = SynchedEntityData.defineId(WitherBoss.class,
            EntityDataSerializers.FLOAT);
    @Unique
    private static final EntityDataAccessor<Float> TKVM_ROLL_OFFSET = SynchedEntityData.defineId(WitherBoss.class,
            EntityDataSerializers.FLOAT);
    /**
     * Unlike the other offsets, the spin tilt defaults to -90 rather than 0.
     */
    @Unique
    private static final EntityDataAccessor<Float> TKVM_SPIN_TILT = SynchedEntityData.defineId(WitherBoss.class,
            EntityDataSerializers.FLOAT);

    /**
     * Server-side countdown that is not synced. aiStepTail decrements it only while the current
     * attack is not a StunnedAttack, and clears the synced stun flag when it reaches zero.
     */
    @Unique
    private int tkvm$stunTicks;
    /**
     * Decremented once per server tick until it reaches zero. It is only set from outside through
     * the setter.
     */
    @Unique
    private int tkvm$stunImmunityTicks;
    /**
     * The three lock flags are plain fields and are not synced. Of the three, this class reads
     * only hoverLocked, which suppresses idle hover buoyancy.
     */
    @Unique
    private boolean tkvm$rotationLocked;
    @Unique
    private boolean tkvm$hoverLocked;
    @Unique
    private boolean tkvm$horizontalLocked;
    /**
     * A non-null attack turns off the idle velocity damping. A PhaseTwoTransition also makes
     * customServerAiStep cancel even while invulnerable ticks remain.
     */
    @Unique
    private AbstractWitherAttack tkvm$currentAttack;
    @Unique
    private int tkvm$musicState;
    /**
     * Reset to 100 on every tick with a target and counted down without one, so the synced
     * has-target flag stays true for 100 ticks after the target is lost.
     */
    @Unique
    private int tkvm$targetLossTimer = 0;

    // Client-side interpolation
    @Unique
    private float tkvm$clientPitch, tkvm$clientYaw, tkvm$clientRoll;
    /**
     * Eased values from the previous client tick, paired with the current ones for per-frame
     * interpolation.
     */
    @Unique
    private float tkvm$prevClientPitch, tkvm$prevClientYaw, tkvm$prevClientRoll;

    /**
     * -1.0 marks "not yet computed". A floor that really lies at -1.0 is therefore recomputed on
     * every call instead of once per 20 ticks.
     */
    @Unique
    private double tkvm$cachedFloorY = -1.0;

    @Shadow
    @Final
    private ServerBossEvent bossEvent;

    /**
     * The body never runs, because the mixin binds this to WitherBoss's own method.
     */
    @Shadow
    private void performRangedAttack(int headIndex, LivingEntity target) {
        throw new AssertionError();
    }

    protected WitherBossMixin(EntityType<? extends Monster> type, Level level) {
        super(type, level);
    }

    /**
     * Refreshing dimensions here makes the larger box from getDefaultDimensions take effect as
     * soon as the entity is constructed.
     */
    @Inject(method = "<init>", at = @At("TAIL"))
    private void tkvm$initModifications(EntityType<? extends WitherBoss> type, Level level, CallbackInfo ci) {
        tkvm$applyBossAttributes();
        this.refreshDimensions();
    }

    @Override
    public void onAddedToLevel() {
        super.onAddedToLevel();
        // Applied again when the entity joins a level, so a loaded boss picks up the current
        // configured max health.
        tkvm$applyBossAttributes();
    }

    /**
     * @apiNote Configures boss-specific attributes; max health comes from the mod
     *          configuration.
     */
    @Unique
    private void tkvm$applyBossAttributes() {
        AttributeInstance maxHealth = this.getAttribute(Attributes.MAX_HEALTH);
        if (maxHealth != null) {
            double configHealth = ModConfig.WITHER_MAX_HEALTH.get();
            // Read before setBaseValue, because getMaxHealth reflects the new base afterwards.
            // Example: with an old max of 300, health at 300 and a config of 600, health is raised
            // to 600; at 150 health with no invulnerable ticks, it stays at 150.
            float oldMax = this.getMaxHealth();
            maxHealth.setBaseValue(configHealth);
            // Health is raised only to fill up to the new maximum: for a boss that was at its old
            // maximum, or one in its spawn countdown (which starts it at a third). A damaged boss
            // that reloads or is re-added keeps its health, as does one past phase two.
            if (this.getHealth() < (float) configHealth && !this.tkvm$getTriggeredPhaseTwo()
                    && (this.getHealth() >= oldMax || ((WitherBoss) (Object) this).getInvulnerableTicks() > 0)) {
                this.setHealth((float) configHealth);
            }
        }

        // Full knockback resistance
        AttributeInstance kbRes = this.getAttribute(Attributes.KNOCKBACK_RESISTANCE);
        // A knockback resistance of 1.0 cancels knockback entirely.
        if (kbRes != null)
            kbRes.setBaseValue(1.0);

        // Increased follow range
        AttributeInstance followRange = this.getAttribute(Attributes.FOLLOW_RANGE);
        if (followRange != null)
            followRange.setBaseValue(128.0);
    }

    /**
     * Every line-of-sight check passes, so blocks between the boss and a target never block
     * targeting or sensing.
     */
    @Override
    public boolean hasLineOfSight(@NotNull Entity entity) {
        return true;
    }

    @Inject(method = "defineSynchedData", at = @At("TAIL"))
    private void tkvm$defineSyncedData(SynchedEntityData.Builder builder, CallbackInfo ci) {
        builder.define(TKVM_SPINNING, false);
        builder.define(TKVM_STUNNED_SYNCED, false);
        builder.define(TKVM_DIZZY, false);
        builder.define(TKVM_WINDUP_SHIELD, false);
        builder.define(TKVM_IN_DEATH_SEQUENCE, false);
        builder.define(TKVM_TRIGGERED_PHASE_TWO, false);
        builder.define(TKVM_HAS_TARGET, false);
        builder.define(TKVM_PITCH_OFFSET, 0.0F);
        builder.define(TKVM_YAW_OFFSET, 0.0F);
        builder.define(TKVM_ROLL_OFFSET, 0.0F);
        builder.define(TKVM_SPIN_TILT, -90.0F);
    }

    /**
     * Scalable, so a scale attribute still resizes the 1.5 by 3 box; the eye sits at 2.5.
     */
    @Override
    @NotNull
    protected EntityDimensions getDefaultDimensions(@NotNull Pose pose) {
        return EntityDimensions.scalable(1.5F, 3.0F).withEyeHeight(2.5F);
    }

    /**
     * Client only. The previous values are copied before easing so that the previous and current
     * pair spans exactly one tick.
     */
    @Inject(method = "aiStep", at = @At("HEAD"))
    private void tkvm$capturePrevValues(CallbackInfo ci) {
        WitherBoss self = (WitherBoss) (Object) this;
        if (self.level().isClientSide) {
            this.tkvm$prevClientPitch = this.tkvm$clientPitch;
            this.tkvm$prevClientYaw = this.tkvm$clientYaw;
            this.tkvm$prevClientRoll = this.tkvm$clientRoll;

            // Each tick moves 20% of the remaining gap. Example: with a target of 10, the value
            // goes 0, 2, 3.6, 4.88 and so on, without ever jumping.
            float lerpSpeed = 0.2f;
            this.tkvm$clientPitch = Mth.lerp(lerpSpeed, this.tkvm$clientPitch,
                    this.entityData.get(TKVM_PITCH_OFFSET));
            this.tkvm$clientYaw = Mth.lerp(lerpSpeed, this.tkvm$clientYaw, this.entityData.get(TKVM_YAW_OFFSET));
            this.tkvm$clientRoll = Mth.lerp(lerpSpeed, this.tkvm$clientRoll, this.entityData.get(TKVM_ROLL_OFFSET));
        }
    }

    /**
     * @apiNote Cancels the vanilla server AI once the spawn sequence is over (or
     *          during the phase two transition); only the boss bar and the
     *          dimensions are updated here.
     */
    @Inject(method = "customServerAiStep", at = @At("HEAD"), cancellable = true)
    private void tkvm$replaceAiStep(CallbackInfo ci) {
        WitherBoss self = (WitherBoss) (Object) this;
        boolean isPhaseTwoActive = tkvm$currentAttack instanceof PhaseTwoTransition;
        // While the spawn countdown runs, the vanilla step proceeds, and it is the one that counts
        // invulnerable ticks down. A phase two transition overrides this.
        if (self.getInvulnerableTicks() > 0 && !isPhaseTwoActive) {
            return;
        }
        ci.cancel();

        // Progress is health divided by max health, so 300 of 600 shows a half-full bar.
        this.bossEvent.setProgress(this.getHealth() / this.getMaxHealth());

        // Dimensions are refreshed once every 20 ticks, a second at the normal tick rate.
        if (this.tickCount % 20 == 0) {
            this.refreshDimensions();
        }
    }

    /**
     * Replaces the Vec3.multiply call in aiStep and ignores its original factors.
     */
    @Redirect(method = "aiStep", at = @At(value = "INVOKE", target = "Lnet/minecraft/world/phys/Vec3;multiply(DDD)Lnet/minecraft/world/phys/Vec3;"))
    private Vec3 tkvm$stopDampening(Vec3 instance, double x, double y, double z) {
        // When idle, velocity is damped by 0.6 on all three axes, so (1, 1, 1) becomes (0.6, 0.6,
        // 0.6). During an attack or a spin, velocity passes through undamped.
        if (this.tkvm$currentAttack == null && !tkvm$isSpinning()) {
            return instance.multiply(0.6, 0.6, 0.6);
        }
        return instance;
    }

    @Inject(method = "aiStep", at = @At("TAIL"))
    private void tkvm$aiStepTail(CallbackInfo ci) {
        WitherBoss self = (WitherBoss) (Object) this;

        // Entry sequence = particles + darkness
        int invulnTicks = self.getInvulnerableTicks();
        if (invulnTicks > 0 && !self.level().isClientSide) {
            ServerLevel server = (ServerLevel) self.level();

            // Players within 100 blocks (10000 squared) get 300 ticks of darkness with no
            // particles, unless they already have it.
            if (invulnTicks > 100) {
                for (ServerPlayer p : server.players()) {
                    if (p.distanceToSqr(self.getX(), self.getY(), self.getZ()) < 10000
                            && !p.hasEffect(MobEffects.DARKNESS)) {
                        p.addEffect(new MobEffectInstance(
                                MobEffects.DARKNESS, 300, 0, false, false));
                    }
                }
            }

            // The boss rises by adding 0.05 upward velocity on every countdown tick.
            self.setDeltaMovement(self.getDeltaMovement().add(0, 0.05, 0));

            DustParticleOptions blackDust = new DustParticleOptions(
                    new Vector3f(0.0F, 0.0F, 0.0F), 1.5F);
            server.sendParticles(blackDust, self.getX(), self.getY() + 1.5, self.getZ(), 15, 0.5, 0.5, 0.5, 0.0);
            server.sendParticles(ParticleTypes.LARGE_SMOKE, self.getX(), self.getY() + 0.1,
                    self.getZ(), 30, 1.5, 0.2, 1.5, 0.0);

            // Every 4 ticks, if griefing is allowed, blocks in a 5 by 5 by 5 box from 1 to 5 above
            // the boss are destroyed without drops, as far as WitherBoss.canDestroy permits.
            if (self.tickCount % 4 == 0 && EventHooks.canEntityGrief(server, self)) {
                BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
                for (int x = -2; x <= 2; x++) {
                    for (int y = 1; y <= 5; y++) {
                        for (int z = -2; z <= 2; z++) {
                            // The double coordinates are floored to block positions.
                            pos.set(self.getX() + x, self.getY() + y, self.getZ() + z);
                            BlockState state = server.getBlockState(pos);
                            if (!state.isAir() && WitherBoss.canDestroy(state)) {
                                server.destroyBlock(pos, false, self);
                            }
                        }
                    }
                }
            }

            // The final tick of the countdown: a wide burst of dust, and the time of day is set to
            // 18000 (midnight) on the current day.
            if (invulnTicks == 1) {
                server.sendParticles(blackDust, self.getX(), self.getY() + 1.0, self.getZ(), 1000, 15.0, 0.0, 15.0,
                        0.0);
                // Example: a day time of 30000 gives 30000 / 24000 = 1, so the time becomes 24000
                // + 18000 = 42000.
                server.setDayTime(server.getDayTime() / 24000L * 24000L + 18000L);
            }
        }

        // Everything below runs on the server only.
        if (self.level().isClientSide)
            return;

        // Target stability
        boolean hasRealTarget = self.getTarget() != null;
        if (hasRealTarget) {
            tkvm$targetLossTimer = 100;
        } else if (tkvm$targetLossTimer > 0) {
            tkvm$targetLossTimer--;
        }
        boolean combatActive = tkvm$targetLossTimer > 0;
        // The synced flag is written only when the value changes.
        if (this.entityData.get(TKVM_HAS_TARGET) != combatActive) {
            this.entityData.set(TKVM_HAS_TARGET, combatActive);
        }

        // Stun timer
        if (tkvm$stunTicks > 0 && !(tkvm$currentAttack instanceof StunnedAttack)) {
            tkvm$stunTicks--;
            if (tkvm$stunTicks == 0) {
                this.entityData.set(TKVM_STUNNED_SYNCED, false);
            }
        }
        if (tkvm$stunImmunityTicks > 0) {
            tkvm$stunImmunityTicks--;
        }

        // Glowing tag management
        if (self.getInvulnerableTicks() <= 0) {
            if (!self.hasGlowingTag()) {
                self.setGlowingTag(true);
            }
        } else if (self.hasGlowingTag()) {
            self.setGlowingTag(false);
        }

        // Hover behavior
        if (!tkvm$hoverLocked && self.getTarget() == null && self.getInvulnerableTicks() <= 0) {
            double floorY = tkvm$findFloorY();
            double hoverTargetY = floorY + 6.0;
            double yDiff = hoverTargetY - self.getY();
            double buoyancy = yDiff > 0 ? 0.05 : -0.02;
            self.setDeltaMovement(self.getDeltaMovement().add(0.0, buoyancy, 0.0));
        }
    }

    @Inject(method = "hurt", at = @At("HEAD"), cancellable = true)
    private void tkvm$preventSuffocation(DamageSource source, float amount,
            CallbackInfoReturnable<Boolean> cir) {
        // In-wall damage is refused outright, so the boss never suffocates inside blocks.
        if (source.is(DamageTypes.IN_WALL)) {
            cir.setReturnValue(false);
        }
    }

    // --- IWitherData Implementation ---

    @Override
    public AbstractWitherAttack tkvm$getCurrentAttack() {
        return tkvm$currentAttack;
    }

    @Override
    public void tkvm$setCurrentAttack(AbstractWitherAttack attack) {
        this.tkvm$currentAttack = attack;
    }

    /**
     * This reflects the grace timer, not whether a target exists right now.
     */
    @Override
    public boolean tkvm$hasTarget() {
        return this.entityData.get(TKVM_HAS_TARGET);
    }

    @Override
    public boolean tkvm$isStunned() {
        return this.entityData.get(TKVM_STUNNED_SYNCED);
    }

    /**
     * Only the synced flag changes here; tkvm$stunTicks is left untouched.
     */
    @Override
    public void tkvm$setStunned(boolean stunned) {
        this.entityData.set(TKVM_STUNNED_SYNCED, stunned);
    }

    @Override
    public boolean tkvm$isDizzy() {
        return this.entityData.get(TKVM_DIZZY);
    }

    @Override
    public void tkvm$setDizzy(boolean dizzy) {
        this.entityData.set(TKVM_DIZZY, dizzy);
    }

    @Override
    public int tkvm$getStunTicks() {
        return tkvm$stunTicks;
    }

    @Override
    public void tkvm$setStunTicks(int ticks) {
        this.tkvm$stunTicks = ticks;
    }

    @Override
    public int tkvm$getStunImmunityTicks() {
        return tkvm$stunImmunityTicks;
    }

    @Override
    public void tkvm$setStunImmunityTicks(int ticks) {
        this.tkvm$stunImmunityTicks = ticks;
    }

    @Override
    public boolean tkvm$isSpinning() {
        return this.entityData.get(TKVM_SPINNING);
    }

    @Override
    public void tkvm$setSpinning(boolean spinning) {
        this.entityData.set(TKVM_SPINNING, spinning);
    }

    @Override
    public void tkvm$setWindupShield(boolean enabled) {
        this.entityData.set(TKVM_WINDUP_SHIELD, enabled);
    }

    @Override
    public boolean tkvm$isWindupShield() {
        return this.entityData.get(TKVM_WINDUP_SHIELD);
    }

    /**
     * On the client this returns the eased value; on the server it returns the raw synced value.
     * The yaw and roll getters follow the same rule.
     */
    @Override
    public float tkvm$getPitchOffset() {
        return level().isClientSide ? tkvm$clientPitch : this.entityData.get(TKVM_PITCH_OFFSET);
    }

    @Override
    public void tkvm$setPitchOffset(float pitch) {
        this.entityData.set(TKVM_PITCH_OFFSET, pitch);
    }

    /**
     * The prev and current client values are only updated on the client, so this interpolation is
     * only meaningful there.
     */
    @Override
    public float tkvm$getPitchOffset(float partialTicks) {
        return Mth.lerp(partialTicks, this.tkvm$prevClientPitch, this.tkvm$clientPitch);
    }

    @Override
    public float tkvm$getYawOffset() {
        return level().isClientSide ? tkvm$clientYaw : this.entityData.get(TKVM_YAW_OFFSET);
    }

    @Override
    public void tkvm$setYawOffset(float yaw) {
        this.entityData.set(TKVM_YAW_OFFSET, yaw);
    }

    @Override
    public float tkvm$getYawOffset(float partialTicks) {
        return Mth.lerp(partialTicks, this.tkvm$prevClientYaw, this.tkvm$clientYaw);
    }

    @Override
    public float tkvm$getRollOffset() {
        return level().isClientSide ? tkvm$clientRoll : this.entityData.get(TKVM_ROLL_OFFSET);
    }

    @Override
    public void tkvm$setRollOffset(float roll) {
        this.entityData.set(TKVM_ROLL_OFFSET, roll);
    }

    @Override
    public float tkvm$getRollOffset(float partialTicks) {
        return Mth.lerp(partialTicks, this.tkvm$prevClientRoll, this.tkvm$clientRoll);
    }

    @Override
    public boolean tkvm$isRotationLocked() {
        return tkvm$rotationLocked;
    }

    @Override
    public void tkvm$setRotationLocked(boolean locked) {
        this.tkvm$rotationLocked = locked;
    }

    @Override
    public boolean tkvm$isHoverLocked() {
        return tkvm$hoverLocked;
    }

    @Override
    public void tkvm$setHoverLocked(boolean locked) {
        this.tkvm$hoverLocked = locked;
    }

    @Override
    public boolean tkvm$isHorizontalLocked() {
        return tkvm$horizontalLocked;
    }

    @Override
    public void tkvm$setHorizontalLocked(boolean locked) {
        this.tkvm$horizontalLocked = locked;
    }

    @Override
    public boolean tkvm$isInDeathSequence() {
        return this.entityData.get(TKVM_IN_DEATH_SEQUENCE);
    }

    @Override
    public void tkvm$setInDeathSequence(boolean inSequence) {
        this.entityData.set(TKVM_IN_DEATH_SEQUENCE, inSequence);
    }

    @Override
    public boolean tkvm$getTriggeredPhaseTwo() {
        return this.entityData.get(TKVM_TRIGGERED_PHASE_TWO);
    }

    @Override
    public void tkvm$setTriggeredPhaseTwo(boolean triggered) {
        this.entityData.set(TKVM_TRIGGERED_PHASE_TWO, triggered);
    }

    @Override
    public int tkvm$getMusicState() {
        return tkvm$musicState;
    }

    @Override
    public void tkvm$setMusicState(int state) {
        this.tkvm$musicState = state;
    }

    /**
     * Sets all three lock flags at once, to the same value.
     */
    @Override
    public void tkvm$lockAllMovement(boolean lock) {
        this.tkvm$rotationLocked = lock;
        this.tkvm$hoverLocked = lock;
        this.tkvm$horizontalLocked = lock;
    }

    @Override
    public float tkvm$getSpinTilt() {
        return this.entityData.get(TKVM_SPIN_TILT);
    }

    @Override
    public void tkvm$setSpinTilt(float tilt) {
        this.entityData.set(TKVM_SPIN_TILT, tilt);
    }

    /**
     * Delegates to the vanilla per-head ranged attack.
     */
    @Override
    public void tkvm$fireProjectile(@NotNull LivingEntity target, int headIndex) {
        this.performRangedAttack(headIndex, target);
    }

    /**
     * Caches the result and recomputes it only on ticks divisible by 20 (or when the cache is
     * unset).
     */
    @Override
    public double tkvm$findFloorY() {
        WitherBoss self = (WitherBoss) (Object) this;
        if (self.tickCount % 20 != 0 && tkvm$cachedFloorY != -1.0) {
            return tkvm$cachedFloorY;
        }

        BlockPos center = self.blockPosition();
        // If every column is all air, this fallback leaves the floor at 14 below the boss's block.
        int highestY = center.getY() - 15;

        // Nine columns are sampled: the centre and eight points 2 blocks away on a grid.
        int[][] offsets = {
                { 0, 0 }, { 2, 0 }, { -2, 0 },
                { 0, 2 }, { 0, -2 }, { 2, 2 },
                { -2, -2 }, { 2, -2 }, { -2, 2 }
        };

        for (int[] offset : offsets) {
            BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos(
                    center.getX() + offset[0], center.getY() + 3, center.getZ() + offset[1]);

            // Each column is scanned from 3 above the boss down 20 blocks to 16 below. A column
            // that stays air is ignored, and any non-air block, including liquids, counts as
            // floor.
            for (int i = 0; i < 20; i++) {
                if (self.level().getBlockState(pos).isAir()) {
                    pos.move(Direction.DOWN);
                } else {
                    if (pos.getY() > highestY)
                        highestY = pos.getY();
                    break;
                }
            }
        }

        // The result is one above the highest hit. Example: hits at y 70 and 72 give 73.
        tkvm$cachedFloorY = highestY + 1.0;
        return tkvm$cachedFloorY;
    }

    @Override
    public double tkvm$getHoverTargetY(double floorY, int tickCount) {
        // The value swings between floorY (at tick 0) and floorY + 3, with a period of about 63
        // ticks (2π / 0.1).
        return floorY + 1.5 - Mth.cos(tickCount * 0.1F) * 1.5;
    }

    @Override
    public boolean tkvm$isPhaseTwo() {
        return this.tkvm$getTriggeredPhaseTwo();
    }

    @Override
    public boolean tkvm$isTransitioning() {
        return tkvm$currentAttack instanceof PhaseTwoTransition;
    }

    /**
     * Transition state is derived from the current attack, so there is nothing to store here.
     */
    @Override
    public void tkvm$setTransitioning(boolean transitioning) { /* Managed via attack lifecycle */ }

    @Override
    public void tkvm$forcePhaseTwo() {
        // Clears the stun, dizzy and shield flags and drops the current attack, but leaves the
        // tkvm$stunTicks counter as it is.
        this.tkvm$setStunned(false);
        this.tkvm$setDizzy(false);
        this.tkvm$setWindupShield(false);
        this.tkvm$setCurrentAttack(null);

        ((WitherBoss) (Object) this).addTag("tkvm_phase2_complete");
        this.tkvm$setTriggeredPhaseTwo(true);
    }
}
