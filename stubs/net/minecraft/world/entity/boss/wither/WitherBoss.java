// Stand-in for the game's class of this name: only the members this mod calls, with plain behaviour.
package net.minecraft.world.entity.boss.wither;

import java.util.EnumSet;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.projectile.WitherSkull;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * The wither: a 220-tick spawn countdown that ends in an explosion, powered at half health, a boss
 * bar, skulls fired from its three heads, and a nether star dropped when it dies. Flies without
 * gravity; its velocity is damped each tick in aiStep.
 */
public class WitherBoss extends Monster {
    private static final EntityDataAccessor<Integer> DATA_ID_INV = SynchedEntityData.defineId(WitherBoss.class, EntityDataSerializers.INT);
    public static final int INVULNERABLE_TICKS = 220;

    private final ServerBossEvent bossEvent = new ServerBossEvent();

    public WitherBoss(EntityType<? extends WitherBoss> type, Level level) {
        super(type, level);
        setHealth(getMaxHealth());
        setNoGravity(true);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(DATA_ID_INV, 0);
    }

    /** Stands still through the spawn countdown, and targets the nearest living thing. */
    @Override
    protected void registerGoals() {
        goalSelector.addGoal(0, new WitherDoNothingGoal());
        // Takes any living entity; the game's wither leaves undead mobs alone and has more goals
        // than these.
        targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, LivingEntity.class, false));
    }

    public int getInvulnerableTicks() { return entityData.get(DATA_ID_INV); }
    public void setInvulnerableTicks(int ticks) { entityData.set(DATA_ID_INV, ticks); }

    /** Starts the spawn countdown, as the game does when a player builds a wither. */
    public void makeInvulnerable() {
        setInvulnerableTicks(INVULNERABLE_TICKS);
        bossEvent.setProgress(0.0F);
        setHealth(getMaxHealth() / 3.0F);
    }

    public boolean isPowered() { return getHealth() <= getMaxHealth() / 2.0F; }

    /** Every block but the wither-immune ones (bedrock and the like). */
    public static boolean canDestroy(BlockState state) { return !state.isAir() && !state.getBlock().witherImmune(); }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        // A wither takes nothing that a wither caused, itself included; only damage that bypasses
        // invulnerability gets through the spawn countdown.
        if (isInvulnerableTo(source) || source.getEntity() instanceof WitherBoss) return false;
        if (getInvulnerableTicks() > 0 && !source.is(DamageTypeTags.BYPASSES_INVULNERABILITY)) return false;
        // Arrows get through here even while powered; the game's wither ignores arrows once
        // powered.
        return super.hurt(source, amount);
    }

    @Override
    public void aiStep() {
        Vec3 damped = getDeltaMovement().multiply(0.6, 0.6, 0.6);
        setDeltaMovement(damped);
        super.aiStep();
    }

    @Override
    protected void customServerAiStep() {
        int inv = getInvulnerableTicks();
        if (inv > 0) {
            // The countdown heals the wither to full and ends in a blast.
            int next = inv - 1;
            if (next <= 0) {
                level().explode(this, getX(), getEyeY(), getZ(), 7.0F, false, Level.ExplosionInteraction.MOB);
                level().playSound(null, getX(), getY(), getZ(), SoundEvents.WITHER_SPAWN, SoundSource.HOSTILE, 1.0F, 1.0F);
            }
            setInvulnerableTicks(next);
            if (tickCount % 10 == 0) heal(10.0F);
        } else if (getTarget() != null && tickCount % 40 == 0) {
            performRangedAttack(0, getTarget());
        }
        bossEvent.setProgress(getHealth() / getMaxHealth());
    }

    private void performRangedAttack(int head, LivingEntity target) {
        Vec3 from = getHeadPos(head);
        Vec3 dir = target.position().add(0, target.getEyeHeight() * 0.5, 0).subtract(from);
        level().playSound(null, getX(), getY(), getZ(), SoundEvents.WITHER_SHOOT, SoundSource.HOSTILE, 1.0F, 1.0F);
        WitherSkull skull = new WitherSkull(level(), this, dir);
        skull.setPos(from);
        level().addFreshEntity(skull);
    }

    private Vec3 getHeadPos(int head) {
        if (head <= 0) return new Vec3(getX(), getY() + 3.0, getZ());
        float angle = (yBodyRot + 180 * (head - 1)) * ((float) Math.PI / 180F);
        return new Vec3(getX() + Math.cos(angle) * 1.3, getY() + 2.2, getZ() + Math.sin(angle) * 1.3);
    }

    class WitherDoNothingGoal extends Goal {
        WitherDoNothingGoal() { setFlags(EnumSet.of(Flag.MOVE, Flag.JUMP, Flag.LOOK)); }

        @Override
        public boolean canUse() { return getInvulnerableTicks() > 0; }
    }

    @Override
    protected void dropCustomDeathLoot(DamageSource source) {
        ItemEntity star = new ItemEntity(level(), getX(), getY(), getZ(), new ItemStack(Items.NETHER_STAR));
        level().addFreshEntity(star);
    }
}
