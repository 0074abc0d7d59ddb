package velvetro.tkvm_wither.ai;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.phys.Vec3;

import velvetro.tkvm_wither.attacks.AbstractWitherAttack;
import velvetro.tkvm_wither.attacks.ChargeExplosionAttack;
import velvetro.tkvm_wither.attacks.CrescentSweepAttack;
import velvetro.tkvm_wither.attacks.DizzyAttack;
import velvetro.tkvm_wither.attacks.HoverAndAttack;
import velvetro.tkvm_wither.attacks.PhaseTwoTransition;
import velvetro.tkvm_wither.attacks.ShotgunBarrageAttack;
import velvetro.tkvm_wither.attacks.SkyTurretAttack;
import velvetro.tkvm_wither.attacks.SlamAttack;
import velvetro.tkvm_wither.attacks.SprinklerAttack;
import velvetro.tkvm_wither.attacks.StrafeAttackLeft;
import velvetro.tkvm_wither.attacks.StrafeAttackRight;
import velvetro.tkvm_wither.attacks.StunnedAttack;
import velvetro.tkvm_wither.attacks.TackleAttack;
import velvetro.tkvm_wither.attacks.UppercutAttack;
import velvetro.tkvm_wither.attacks.WitherDeathSequence;
import velvetro.tkvm_wither.config.ModConfig;
import velvetro.tkvm_wither.util.IWitherData;

/**
 * Single goal that runs every attack, the phase-two transition, the death sequence and stun/dizzy
 * reactions, in that order of priority.
 */
public class WitherCombatGoal extends Goal
{

    // ── Entity tag key constants ───────────────────────────────────────────────
    /** Added once the Phase One → Phase Two transition has finished. */
    private static final String PHASE_TWO_COMPLETE_TAG = "tkvm_phase2_complete";
    /** Set when death is pending. */
    private static final String DEATH_PENDING_TAG = "tkvm_death_pending";
    /** Added once the death sequence has finished. */
    private static final String DEATH_SEQUENCE_COMPLETE_TAG = "tkvm_death_sequence_complete";

    private final WitherBoss wither;
    private final IWitherData data;
    private AbstractWitherAttack currentAttack;
    private final Map<Class<? extends AbstractWitherAttack>, Integer> attackCooldowns = new HashMap<>();

    // Track previous attacks to avoid repetition
    private final LinkedList<Class<? extends AbstractWitherAttack>> attackHistory = new LinkedList<>();
    /**
     * With size 1, only the attack just used is barred from being picked next.
     */
    private static final int HISTORY_SIZE = 1;

    public WitherCombatGoal(WitherBoss wither)
    {
        this.wither = wither;
        this.data = (IWitherData) wither;
        this.setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    /**
     * Returns the cooldown (in ticks) for a given attack class,
     * looked up from ModConfig.
     */
    private int getCooldownFor(Class<? extends AbstractWitherAttack> attackClass)
    {
        // Return appropriate cooldown based on attack type
        if (attackClass == SlamAttack.class) return ModConfig.COOLDOWN_SLAM.get();
        if (attackClass == ShotgunBarrageAttack.class) return ModConfig.COOLDOWN_SHOTGUN.get();
        if (attackClass == TackleAttack.class) return ModConfig.COOLDOWN_TACKLE.get();
        if (attackClass == StrafeAttackLeft.class) return ModConfig.COOLDOWN_STRAFE.get();
        if (attackClass == StrafeAttackRight.class) return ModConfig.COOLDOWN_STRAFE.get();
        if (attackClass == SkyTurretAttack.class) return ModConfig.COOLDOWN_SKY_TURRET.get();
        if (attackClass == ChargeExplosionAttack.class) return ModConfig.COOLDOWN_CHARGE_EXP.get();
        if (attackClass == HoverAndAttack.class) return ModConfig.COOLDOWN_HOVER.get();
        if (attackClass == CrescentSweepAttack.class) return ModConfig.COOLDOWN_CRESCENT_SWEEP.get();
        if (attackClass == UppercutAttack.class) return ModConfig.COOLDOWN_UPPERCUT.get();
        if (attackClass == SprinklerAttack.class) return ModConfig.COOLDOWN_SPRINKLER.get();

        // Default fallback (for any other attacks)
        return 60;
    }

    /** Returns true if Phase Two should be triggered and has not been yet. */
    private boolean shouldTriggerPhaseTwo()
    {
        if (wither.getTags().contains(PHASE_TWO_COMPLETE_TAG)) return false;
        // Triggers at or below half of max health; for example 300 max health triggers at 150.
        return wither.getHealth() <= wither.getMaxHealth() / 2f;
    }

    /** Returns true if the death sequence should run (pending tag set, sequence not yet done). */
    private boolean shouldTriggerDeathSequence()
    {
        if (wither.getTags().contains(DEATH_SEQUENCE_COMPLETE_TAG)) return false;
        // The pending tag is set outside this goal; once the completion tag is added, this never
        // fires again.
        return wither.getTags().contains(DEATH_PENDING_TAG);
    }

    @Override
    public boolean canUse()
    {
        // Death sequence always takes precedence
        if (shouldTriggerDeathSequence() || currentAttack instanceof WitherDeathSequence) {
            return true;
        }

        // Phase two transition takes second priority
        if (shouldTriggerPhaseTwo() || currentAttack instanceof PhaseTwoTransition) {
            return true;
        }

        // Regular combat is blocked during the spawn invulnerability, but death and phase two are
        // checked first.
        if (wither.getInvulnerableTicks() > 0) return false;

        // Allow goal to run even when stunned or dizzy
        return wither.getTarget() != null || data.tkvm$isStunned() || data.tkvm$isDizzy();
    }

    @Override
    public boolean canContinueToUse()
    {
        if (shouldTriggerDeathSequence() || currentAttack instanceof WitherDeathSequence) return true;
        if (shouldTriggerPhaseTwo()    || currentAttack instanceof PhaseTwoTransition)  return true;
        // A running attack keeps the goal active even if the target is lost.
        if (currentAttack != null && !currentAttack.isFinished()) return true;
        return canUse();
    }

    @Override
    public void stop()
    {
        if (currentAttack != null)
        {
            currentAttack.stop();
            currentAttack = null;
            data.tkvm$setCurrentAttack(null);
        }
        // Reset all animation/state flags so the boss doesn't freeze
        data.tkvm$setStunned(false);
        data.tkvm$setStunTicks(0);
        data.tkvm$setDizzy(false);
        data.tkvm$setWindupShield(false);
        data.tkvm$setSpinning(false);
        data.tkvm$lockAllMovement(false);
        data.tkvm$setHoverLocked(false);
        // Reset rotation offsets
        data.tkvm$setPitchOffset(0.0f);
        data.tkvm$setYawOffset(0.0f);
        data.tkvm$setRollOffset(0.0f);
    }

    @Override
    public void tick()
    {
        // Counts down once per tick and never goes below zero; only classes already used have
        // entries.
        attackCooldowns.replaceAll((c, v) -> v > 0 ? v - 1 : 0);

        // ── Death sequence — always takes top priority ────────────────────────
        if (shouldTriggerDeathSequence() || currentAttack instanceof WitherDeathSequence)
        {
            // Clear stun and other status flags
            data.tkvm$setStunned(false);
            data.tkvm$setStunTicks(0);
            data.tkvm$setDizzy(false);
            data.tkvm$setWindupShield(false);
            data.tkvm$setSpinning(false);

            if (!(currentAttack instanceof WitherDeathSequence))
            {
                // The new sequence is started and then ticked in the same call.
                promoteStatusAttack(new WitherDeathSequence(wither));
            }

            if (currentAttack != null)
            {
                currentAttack.tick();
                if (!currentAttack.isFinished()) return;
            }

            // Death sequence finished: mark completion
            wither.addTag(DEATH_SEQUENCE_COMPLETE_TAG);
            if (currentAttack != null) currentAttack.stop();
            currentAttack = null;
            data.tkvm$setCurrentAttack(null);
            return;
        }

        // ── Phase Two transition ──────────────────────────────────────────────
        if (shouldTriggerPhaseTwo() || currentAttack instanceof PhaseTwoTransition)
        {
            data.tkvm$setStunned(false);
            data.tkvm$setStunTicks(0);
            data.tkvm$setDizzy(false);
            data.tkvm$setWindupShield(false);
            data.tkvm$setSpinning(false);

            if (!(currentAttack instanceof PhaseTwoTransition))
            {
                promoteStatusAttack(new PhaseTwoTransition(wither));
            }

            if (currentAttack != null)
            {
                currentAttack.tick();
                if (!currentAttack.isFinished()) return;
            }

            // Transition complete: mark completion
            wither.addTag(PHASE_TWO_COMPLETE_TAG);
            if (currentAttack != null) currentAttack.stop();
            currentAttack = null;
            data.tkvm$setCurrentAttack(null);
            return;
        }

        // Interruptions (stun, dizzy)
        // Only interrupt interruptible attacks
        if (currentAttack == null || currentAttack.isInterruptible())
        {
            if (data.tkvm$isStunned() && !(currentAttack instanceof StunnedAttack))
            {
                promoteStatusAttack(new StunnedAttack(wither));
                return;
            }
            if (data.tkvm$isDizzy() && !(currentAttack instanceof DizzyAttack))
            {
                promoteStatusAttack(new DizzyAttack(wither));
                return;
            }
        }

        // Tick current attack
        if (currentAttack != null)
        {
            currentAttack.tick();
            if (currentAttack.isFinished())
            {
                currentAttack.stop();
                currentAttack = null;
                data.tkvm$setCurrentAttack(null);
            }
            // An attack's finishing tick does not also pick the next one; selection waits one more
            // tick.
            return;
        }

        // No attack running: move around the target and pick the next attack
        LivingEntity target = wither.getTarget();
        if (target != null && !data.tkvm$isStunned() && !data.tkvm$isDizzy())
        {
            wither.getLookControl().setLookAt(target, 30.0F, 30.0F);

            // Organic Movement
            if (wither.getNavigation().isDone() && wither.getRandom().nextInt(15) == 0)
            {
                double angle = wither.getRandom().nextDouble() * Math.PI * 2;
                double orbitDist = 8.0 + wither.getRandom().nextDouble() * 8.0;
                double px = target.getX() + Math.cos(angle) * orbitDist;
                double pz = target.getZ() + Math.sin(angle) * orbitDist;
                double py = wither.getY() + (wither.getRandom().nextDouble() - 0.5) * 5.0;
                wither.getNavigation().moveTo(px, py, pz, 0.45);
            }

                // Apply oscillation for natural flight patterns
                applyOscillation();

            AbstractWitherAttack nextAttack = pickSmartAttack(target);
            if (nextAttack != null)
            {
                // History and cooldown are recorded before start, so both block this class on the
                // next selection.
                recordAttack(nextAttack.getClass());
                // Start this attack's cooldown
                attackCooldowns.put(nextAttack.getClass(), getCooldownFor(nextAttack.getClass()));
                data.tkvm$setCurrentAttack(nextAttack);
                (currentAttack = nextAttack).start();
            }
        }
    }

    /**
     * Applies subtle, natural oscillation to the boss's movement.
     * Makes flight patterns feel more alive and less machine-like.
     */
    private void applyOscillation()
    {
        // The vertical term averages about +0.085 per tick, so this gives a steady upward push as
        // well as the wobble.
        int t = wither.tickCount;
        // Mix slow and fast sine waves for organic pattern
        double fastWave = Math.sin(t * 0.4) * 0.12;
        double slowWave = Math.sin(t * 0.15) * 0.08;
        double strafeWobble = fastWave + slowWave + (wither.getRandom().nextDouble() - 0.5) * 0.06;
        double totalVertical = Math.cos(t * 0.3) * 0.08 + 0.06 + wither.getRandom().nextDouble() * 0.05;
        // Apply as sideways strafe wobble plus vertical movement
        Vec3 right = wither.getLookAngle().cross(new Vec3(0, 1, 0)).normalize();
        wither.setDeltaMovement(wither.getDeltaMovement().add(right.scale(strafeWobble).add(0, totalVertical, 0)));
    }

    /**
     * Promotes a high-priority status effect attack (ONLY for stun, dizzy, transitions).
     */
    private void promoteStatusAttack(AbstractWitherAttack newAttack)
    {
        if (currentAttack != null) currentAttack.stop();
        currentAttack = newAttack;
        data.tkvm$setCurrentAttack(currentAttack);
        currentAttack.start();
    }

    private AbstractWitherAttack pickSmartAttack(LivingEntity target)
    {
        // Build weighted pool of available attacks
        List<WeightedAttack> pool = new ArrayList<>();
        boolean isPhaseTwo = wither.isPowered();

        addIfAvailable(pool, new TackleAttack(wither),    ModConfig.WEIGHT_TACKLE.get());
        addIfAvailable(pool, new CrescentSweepAttack(wither), ModConfig.WEIGHT_CRESCENT_SWEEP.get());
        addIfAvailable(pool, new UppercutAttack(wither),  ModConfig.WEIGHT_UPPERCUT.get());
        addIfAvailable(pool, new SlamAttack(wither),      ModConfig.WEIGHT_SLAM.get());
        // Only one strafe side is offered per selection, chosen at random.
        addIfAvailable(pool, Math.random() > 0.5
                ? new StrafeAttackLeft(wither) : new StrafeAttackRight(wither), ModConfig.WEIGHT_STRAFE.get());
        addIfAvailable(pool, new SkyTurretAttack(wither), ModConfig.WEIGHT_SKY_TURRET.get());
        addIfAvailable(pool, new ChargeExplosionAttack(wither), ModConfig.WEIGHT_CHARGE_EXP.get());
        addIfAvailable(pool, new HoverAndAttack(wither),  ModConfig.WEIGHT_HOVER.get());

        // Phase Two attacks
        if (isPhaseTwo)
        {
            addIfAvailable(pool, new ShotgunBarrageAttack(wither), ModConfig.WEIGHT_SHOTGUN.get());
            addIfAvailable(pool, new SprinklerAttack(wither),     ModConfig.WEIGHT_SPRINKLER.get());
        }

        if (pool.isEmpty()) return null;

        // Weighted random selection
        int totalWeight = pool.stream().mapToInt(wa -> wa.weight).sum();
        // nextInt throws if totalWeight is 0, so a pool whose weights are all 0 picks nothing;
        // negative weights would also break the sum.
        if (totalWeight <= 0) return null;
        int roll = wither.getRandom().nextInt(totalWeight);
        for (WeightedAttack wa : pool)
        {
            // For example, weights 3, 5 and 2 give a roll from 0 to 9: 0 to 2 picks the first, 3
            // to 7 the second, 8 to 9 the third.
            roll -= wa.weight;
            if (roll < 0) return wa.attack;
        }
        return pool.get(0).attack;
    }

    /**
     * Builds a fresh attack object just to read its class, even when the attack is then skipped.
     */
    private void addIfAvailable(List<WeightedAttack> pool, AbstractWitherAttack attack, int weight)
    {
        Class<? extends AbstractWitherAttack> attackClass = attack.getClass();
        // Skip if it's in recent history (avoid repeating attacks)
        for (Class<? extends AbstractWitherAttack> pastAttack : attackHistory)
        {
            if (attackClass.equals(pastAttack)) return;
        }
        // Skip if it's on cooldown (avoid spammy attacks)
        if (attackCooldowns.getOrDefault(attackClass, 0) > 0) return;
        // This attack is available - add it to the pool
        pool.add(new WeightedAttack(attack, weight));
    }

    /**
     * Record an attack in history to track what attacks were recently used.
     */
    private void recordAttack(Class<? extends AbstractWitherAttack> attackClass)
    {
        attackHistory.addFirst(attackClass);
        if (attackHistory.size() > HISTORY_SIZE)
        {
            attackHistory.removeLast();
        }
    }

    /**
     * Lightweight wrapper for weighted random attack selection.
     */
    private static class WeightedAttack
    {
        final AbstractWitherAttack attack;
        final int weight;
        WeightedAttack(AbstractWitherAttack a, int w) { this.attack = a; this.weight = w; }
    }
}
