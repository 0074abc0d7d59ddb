/*
 * Declares the extra state and actions that code needs from a boss entity. This covers the current
 * attack, stun and dizziness with their tick counters, a windup shield, spinning and tilt, and
 * pitch, yaw and roll offsets. It also covers separate rotation, hover and horizontal movement
 * locks, phase-two and transition flags, a music state, the death sequence and target presence.
 * Each offset has a plain getter and an overload taking a partial-tick value for in-between
 * frames. Besides the getter and setter pairs, it declares projectile firing per head index, floor
 * and hover-height lookups, forcing phase two, and a single call that sets all movement locks at
 * once.
 */
package velvetro.tkvm_wither.util;

import net.minecraft.world.entity.LivingEntity;

import velvetro.tkvm_wither.attacks.AbstractWitherAttack;

public interface IWitherData {
    AbstractWitherAttack tkvm$getCurrentAttack();
    void tkvm$setCurrentAttack(AbstractWitherAttack attack);

    boolean tkvm$isStunned();
    void tkvm$setStunned(boolean stunned);

    boolean tkvm$isDizzy();
    void tkvm$setDizzy(boolean dizzy);

    int tkvm$getStunTicks();
    void tkvm$setStunTicks(int ticks);
    
    int tkvm$getStunImmunityTicks();
    void tkvm$setStunImmunityTicks(int ticks);

    boolean tkvm$isWindupShield();
    void tkvm$setWindupShield(boolean val);

    boolean tkvm$isSpinning();
    void tkvm$setSpinning(boolean value);
    
    float tkvm$getSpinTilt();
    void tkvm$setSpinTilt(float tilt);

    boolean tkvm$getTriggeredPhaseTwo();
    void tkvm$setTriggeredPhaseTwo(boolean triggered);

    float tkvm$getPitchOffset();
    float tkvm$getPitchOffset(float partialTicks);
    void tkvm$setPitchOffset(float pitch);

    float tkvm$getYawOffset();
    float tkvm$getYawOffset(float partialTicks);
    void tkvm$setYawOffset(float yaw);

    float tkvm$getRollOffset();
    float tkvm$getRollOffset(float partialTicks);
    void tkvm$setRollOffset(float roll);

    void tkvm$lockAllMovement(boolean locked);

    boolean tkvm$isRotationLocked();
    void tkvm$setRotationLocked(boolean locked);

    boolean tkvm$isHoverLocked();
    void tkvm$setHoverLocked(boolean locked);

    boolean tkvm$isHorizontalLocked();
    void tkvm$setHorizontalLocked(boolean locked);

    void tkvm$fireProjectile(LivingEntity target, int headIndex);

    double tkvm$findFloorY();
    double tkvm$getHoverTargetY(double originY, int timer);

    boolean tkvm$isPhaseTwo();
    boolean tkvm$isTransitioning();
    void tkvm$setTransitioning(boolean value);

    void tkvm$forcePhaseTwo();

    int tkvm$getMusicState();
    void tkvm$setMusicState(int state);

    boolean tkvm$isInDeathSequence();
    void tkvm$setInDeathSequence(boolean value);

    boolean tkvm$hasTarget();
}
