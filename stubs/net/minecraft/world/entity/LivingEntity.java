// Stand-in for the game's class of this name: only the members this mod calls, with plain behaviour.
package net.minecraft.world.entity;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.core.Holder;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

/**
 * Health (synched), attributes, effects and damage. Damage passes through LivingIncomingDamageEvent
 * (cancelable) and LivingDamageEvent.Pre before health drops; zero health calls die. A hit a raised
 * shield blocks deals nothing, and hurt reports false for it.
 */
public abstract class LivingEntity extends Entity {
    private static final EntityDataAccessor<Float> DATA_HEALTH_ID = SynchedEntityData.defineId(LivingEntity.class, EntityDataSerializers.FLOAT);

    private final Map<Holder<Attribute>, AttributeInstance> attributes = new HashMap<>();
    private final Map<Holder<MobEffect>, MobEffectInstance> activeEffects = new HashMap<>();
    public int hurtTime;
    public int deathTime;
    public float yBodyRot;
    public float yHeadRot;
    protected boolean dead;
    protected float lastHurt;
    @Nullable
    private LivingEntity lastHurtByMob;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        setHealth(getMaxHealth());
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(DATA_HEALTH_ID, 1.0F);
    }

    // --- Attributes and health ---

    @Nullable
    public AttributeInstance getAttribute(Holder<Attribute> attribute) {
        // The game returns null for an attribute the entity was not given. This stub instead
        // creates one at the attribute's default value and keeps it.
        return attributes.computeIfAbsent(attribute, a -> new AttributeInstance(a.value().defaultValue()));
    }

    public double getAttributeValue(Holder<Attribute> attribute) { return getAttribute(attribute).getValue(); }

    public float getMaxHealth() { return (float) getAttributeValue(Attributes.MAX_HEALTH); }
    public float getHealth() { return entityData.get(DATA_HEALTH_ID); }
    public void setHealth(float health) { entityData.set(DATA_HEALTH_ID, Math.max(0.0F, Math.min(health, getMaxHealth()))); }
    public void heal(float amount) { if (getHealth() > 0) setHealth(getHealth() + amount); }
    public boolean isDeadOrDying() { return getHealth() <= 0.0F; }

    /** Only a player can raise a shield. */
    public boolean isBlocking() { return false; }

    protected EntityDimensions getDefaultDimensions(Pose pose) { return getType().getDimensions(); }

    @Override
    public EntityDimensions getDimensions(Pose pose) { return getDefaultDimensions(pose); }

    @Override
    public boolean isAlive() { return !isRemoved() && getHealth() > 0.0F; }

    @Override
    public boolean isPickable() { return !isRemoved(); }

    // --- Effects ---

    public boolean addEffect(MobEffectInstance effect) {
        // An effect already present is replaced outright. The game merges it with the existing
        // instance, may refuse it, and posts events.
        activeEffects.put(effect.getEffect(), effect);
        return true;
    }

    public boolean hasEffect(Holder<MobEffect> effect) { return activeEffects.containsKey(effect); }

    public boolean removeEffect(Holder<MobEffect> effect) { return activeEffects.remove(effect) != null; }

    // --- Rotation ---

    @Override
    public float getYHeadRot() { return yHeadRot; }
    @Override
    public void setYHeadRot(float rot) { this.yHeadRot = rot; }
    @Override
    public void setYBodyRot(float rot) { this.yBodyRot = rot; }

    // --- Damage ---

    @Nullable
    public LivingEntity getLastHurtByMob() { return lastHurtByMob; }
    public void setLastHurtByMob(@Nullable LivingEntity mob) { this.lastHurtByMob = mob; }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        // Armour, enchantment and absorption reductions, knockback and the death event are all
        // skipped here. Only the two damage events, the hurt cooldown, shield blocking and health
        // change happen.
        if (level().isClientSide || isInvulnerableTo(source) || isDeadOrDying()) return false;
        LivingIncomingDamageEvent incoming = NeoForge.EVENT_BUS.post(new LivingIncomingDamageEvent(this, source, amount));
        if (incoming.isCanceled()) return false;
        amount = incoming.getAmount();

        // A hit within the hurt cooldown only deals what exceeds the hit before it.
        if (invulnerableTime > 10) {
            if (amount <= lastHurt) return false;
            float extra = amount - lastHurt;
            lastHurt = amount;
            amount = extra;
        } else {
            lastHurt = amount;
            invulnerableTime = 20;
            hurtTime = 10;
        }

        boolean blocked = isDamageSourceBlocked(source);
        if (blocked) amount = 0.0F;

        LivingDamageEvent.Pre pre = NeoForge.EVENT_BUS.post(new LivingDamageEvent.Pre(this, source, amount));
        amount = pre.getNewDamage();
        if (source.getEntity() instanceof LivingEntity attacker) setLastHurtByMob(attacker);
        if (amount > 0) setHealth(getHealth() - amount);
        if (isDeadOrDying()) die(source);
        return !blocked;
    }

    /** Only players block, with a raised shield facing the hit. */
    protected boolean isDamageSourceBlocked(DamageSource source) {
        if (!isBlocking() || source.getDirectEntity() == null) return false;
        Vec3 toSource = source.getDirectEntity().position().subtract(position()).normalize();
        return getViewVector(1.0F).dot(toSource) > 0.0;
    }

    /**
     * The game also posts a death event, drops loot and experience, and broadcasts the death. Here
     * only the custom loot hook runs.
     */
    public void die(DamageSource source) {
        if (isRemoved() || dead) return;
        dead = true;
        if (!level().isClientSide) dropCustomDeathLoot(source);
    }

    protected void dropCustomDeathLoot(DamageSource source) {}

    // --- Ticking ---

    @Override
    public void baseTick() {
        super.baseTick();
        if (hurtTime > 0) hurtTime--;
        Iterator<MobEffectInstance> it = activeEffects.values().iterator();
        while (it.hasNext()) {
            if (!it.next().tick()) it.remove();
        }
        if (isDeadOrDying() && dead && ++deathTime >= 20 && !level().isClientSide) remove(RemovalReason.KILLED);
    }

    @Override
    public void tick() {
        super.tick();
        if (!isRemoved()) aiStep();
    }

    /** Server AI, then one step of movement by the velocity, with gravity unless turned off. */
    public void aiStep() {
        if (!level().isClientSide && !isDeadOrDying()) serverAiStep();
        travel(getDeltaMovement());
    }

    protected void serverAiStep() {}

    public void travel(Vec3 velocity) {
        if (!isNoGravity() && !onGround()) velocity = velocity.add(0.0, -0.08, 0.0);
        setDeltaMovement(velocity);
        move(MoverType.SELF, velocity);
        if (onGround()) setDeltaMovement(getDeltaMovement().multiply(0.6, 1.0, 0.6));
    }
}
