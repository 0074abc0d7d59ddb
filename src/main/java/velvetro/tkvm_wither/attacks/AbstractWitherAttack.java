/*
 * Runs a timed attack through windup, execute, recover and finished, measuring progress from the
 * level's game time rather than by counting calls. start() registers the attack on the wither's
 * data interface, resets both clocks and fires the start and windup hooks. tick() works out the
 * elapsed ticks, moves to the next phase once the subclass's duration for the current phase is
 * reached, and then runs that phase's tick hook. stop() runs the subclass cleanup, clears the
 * current attack and pose flags, and on the server pulls the wither back toward its hover height.
 * start() must run before tick() so that the start times are set.
 */
package velvetro.tkvm_wither.attacks;

import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.phys.Vec3;

import velvetro.tkvm_wither.util.IWitherData;

/**
 * Abstract base class for Wither Attacks.
 * Enforces a strict WIND UP -> EXECUTE -> RECOVER -> FINISHED state machine using World GameTime.
 */
public abstract class AbstractWitherAttack {
    /**
     * Both references point to the same object; the constructor casts the wither to IWitherData,
     * so the wither must implement that interface.
     */
    protected final WitherBoss wither;
    protected final IWitherData data;

    protected AttackPhase phase = AttackPhase.WINDUP;

    /**
     * Recomputed from game time on each tick rather than incremented, so missed or extra calls do
     * not skew the timing.
     */
    protected int phaseTicks = 0;
    protected int totalTicks = 0;

    // Game time at which the current phase and the whole attack started
    protected long phaseStartGameTime = 0;
    protected long attackStartGameTime = 0;

    /**
     * -1 matches no real game time, so the first tick after start() always runs.
     */
    private long lastTickedGameTime = -1;

    public AbstractWitherAttack(WitherBoss wither) {
        this.wither = wither;
        this.data = (IWitherData) wither;
    }

    public boolean canTriggerStun() { return false; }
    public boolean isBlockable() { return true; }

    public final void start() {
        this.phase = AttackPhase.WINDUP;

        long currentTime = wither.level().getGameTime();
        this.attackStartGameTime = currentTime;
        this.phaseStartGameTime = currentTime;

        this.phaseTicks = 0;
        this.totalTicks = 0;
        lastTickedGameTime = -1;

        data.tkvm$setCurrentAttack(this);
        onStart();
        onPhaseEnter(AttackPhase.WINDUP);
    }

    public final void tick() {
        if (phase == AttackPhase.FINISHED) return;

        long currentTick = wither.level().getGameTime();
        // A second call within the same game tick returns here, so phase hooks run at most once
        // per tick.
        if (currentTick == lastTickedGameTime) return;
        lastTickedGameTime = currentTick;

        // Calculate deltas based purely on game time
        phaseTicks = (int) (currentTick - phaseStartGameTime);
        totalTicks = (int) (currentTick - attackStartGameTime);

        int currentLimit = switch (phase) {
            case WINDUP -> windupDuration();
            case EXECUTE -> executeDuration();
            case RECOVER -> recoverDuration();
            // FINISHED never reaches this switch because of the early return above.
            default -> Integer.MAX_VALUE;
        };

        // Example: windup lasts 20 and started at 100; at 120 the attack advances, phaseTicks
        // resets to 0, and tickExecute runs in this same call.
        if (phaseTicks >= currentLimit) {
            advancePhase();
            // advancePhase may have called stop(), either from RECOVER or through a subclass's
            // onPhaseEnter, which sets FINISHED.
            if (phase == AttackPhase.FINISHED) return;
        }

        switch (phase) {
            case WINDUP -> tickWindup();
            case EXECUTE -> tickExecute();
            case RECOVER -> tickRecover();
        }
    }

    public final void stop() {
        // Makes stop idempotent, so onStop and the resets run at most once per attack.
        if (phase == AttackPhase.FINISHED) return;

        onStop();

        data.tkvm$setCurrentAttack(null);
        data.tkvm$lockAllMovement(false);
        data.tkvm$setSpinning(false);
        data.tkvm$setDizzy(false);

        data.tkvm$setPitchOffset(0);
        data.tkvm$setYawOffset(0);
        data.tkvm$setRollOffset(0);

        // Only the server corrects motion; the client receives the result.
        if (!wither.level().isClientSide) {
            double floorY = data.tkvm$findFloorY();
            double hoverY = data.tkvm$getHoverTargetY(floorY, wither.tickCount);

            // Example: y is 80 and the hover target is 70, so the gap of 10 exceeds 2; vertical
            // speed becomes -1.0 and horizontal speed keeps 80%.
            if (Math.abs(wither.getY() - hoverY) > 2.0) {
                Vec3 cur = wither.getDeltaMovement();
                double targetYPull = (hoverY - wither.getY()) * 0.1;
                wither.setDeltaMovement(cur.x * 0.8, targetYPull, cur.z * 0.8);
                wither.hasImpulse = true;
            }
        }
        // Set last, so onStop and the cleanup above still see the phase the attack ended in.
        this.phase = AttackPhase.FINISHED;
    }

    public final boolean isFinished() { return phase == AttackPhase.FINISHED; }
    public final boolean is(AttackPhase p) { return phase == p; }
    /**
     * Can be called from a tick hook. Because advancePhase restarts the phase clock at the current
     * time, the new phase begins counting from zero.
     */
    public final void skipToNextPhase() { advancePhase(); }
    public final void forceFinish() { stop(); }

    private void advancePhase() {
        // The new phase is timed from this moment, whether it was reached by timeout or by
        // skipToNextPhase.
        long currentTick = wither.level().getGameTime();
        this.phaseStartGameTime = currentTick;
        this.phaseTicks = 0;

        AttackPhase nextPhase = switch (phase) {
            case WINDUP -> AttackPhase.EXECUTE;
            case EXECUTE -> AttackPhase.RECOVER;
            case RECOVER -> AttackPhase.FINISHED;
            default -> AttackPhase.FINISHED;
        };

        // FINISHED is never passed to onPhaseEnter; ending goes through stop() and onStop instead.
        if (nextPhase == AttackPhase.FINISHED) {
            stop();
        } else {
            this.phase = nextPhase;
            onPhaseEnter(this.phase);
        }
    }

    // --- Overridable Hooks ---
    public boolean isInterruptible() { return true; }
    public boolean canBeUsedInPhaseTwo(){return false;}

    protected void onStart() {}
    protected void onStop() {}
    protected void onPhaseEnter(AttackPhase newPhase){}

    protected void tickWindup(){}
    protected void tickExecute(){}
    protected void tickRecover(){}

    protected abstract int windupDuration();
    protected abstract int executeDuration();
    protected abstract int recoverDuration();
}
