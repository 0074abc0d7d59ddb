package velvetro.tkvm_wither.attacks;

/**
 * Attack phases define linear progression:
 * WINDUP -> EXECUTE -> RECOVER -> FINISHED
 */
public enum AttackPhase {
    /**
     * Order matters: advancePhase moves strictly forward through these values, one step at a time.
     */
    WINDUP,
    EXECUTE,
    RECOVER,
    FINISHED
}
