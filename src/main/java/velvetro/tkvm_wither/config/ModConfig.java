/*
 * Declares the boss's tunable settings as static handles and registers each one, with a key, a
 * default and an allowed range, on one shared ModConfigSpec.Builder inside a single static
 * initializer. The initializer walks a tree of sections, and every push is matched by a pop. Each
 * key's full path is therefore the chain of open section names plus its own name, which is why
 * keys such as windup or skullCausesFire can repeat across attacks without clashing. SPEC is built
 * only after every define call has run, so it covers all of the handles declared here.
 */
package velvetro.tkvm_wither.config;

import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Holds no instance state. Every member is static and filled during class initialization, so the
 * first access to any field runs the whole static block below and builds SPEC.
 */
public class ModConfig {
	/**
	 * Every push, pop and define call below writes into this builder. The section path open at the
	 * moment of each call decides where that entry lands in the config file.
	 */
	public static final ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();
    /**
     * Assigned last, by building BUILDER once every section has been closed; all handles below
     * belong to this spec.
     */
    public static final ModConfigSpec SPEC;
    
    /**
     * Java requires each static final field here to be assigned exactly once in the static block.
     * A new setting therefore needs both a declaration in this list and a define call below, or
     * the class will not compile.
     */
    public static final ModConfigSpec.DoubleValue WITHER_MAX_HEALTH;
    /**
     * Accepts 0.0 to 100.0 with a default of 1.0. The lower bound lets 0.0 through, and
     * multiplying any value by it gives 0.
     */
    public static final ModConfigSpec.DoubleValue GLOBAL_DAMAGE_MULTIPLIER;
    
    /**
     * Cooldowns are tick counts, at 20 ticks per second as the section comments further down
     * state, each limited to 0..10000. For example, the sprinkler default of 260 is 13 seconds and
     * the hover default of 40 is 2 seconds.
     */
    public static final ModConfigSpec.IntValue COOLDOWN_SLAM;
    public static final ModConfigSpec.IntValue COOLDOWN_SHOTGUN;
    public static final ModConfigSpec.IntValue COOLDOWN_TACKLE;
    public static final ModConfigSpec.IntValue COOLDOWN_STRAFE;
    public static final ModConfigSpec.IntValue COOLDOWN_SKY_TURRET;
    public static final ModConfigSpec.IntValue COOLDOWN_CHARGE_EXP;
    public static final ModConfigSpec.IntValue COOLDOWN_HOVER;
    public static final ModConfigSpec.IntValue COOLDOWN_CRESCENT_SWEEP;
    public static final ModConfigSpec.IntValue COOLDOWN_UPPERCUT;
    public static final ModConfigSpec.IntValue COOLDOWN_SPRINKLER;
    
    /**
     * Weights accept 0..1000. Their defaults sum to 485 (25+50+50+50+15+15+100+50+50+80), so
     * hover's 100 is about 21 percent of that total and slam's 25 about 5 percent.
     */
    public static final ModConfigSpec.IntValue WEIGHT_SLAM;
    public static final ModConfigSpec.IntValue WEIGHT_SHOTGUN;
    public static final ModConfigSpec.IntValue WEIGHT_TACKLE;
    public static final ModConfigSpec.IntValue WEIGHT_STRAFE;
    public static final ModConfigSpec.IntValue WEIGHT_SKY_TURRET;
    public static final ModConfigSpec.IntValue WEIGHT_CHARGE_EXP;
    public static final ModConfigSpec.IntValue WEIGHT_HOVER;
    public static final ModConfigSpec.IntValue WEIGHT_CRESCENT_SWEEP;
    public static final ModConfigSpec.IntValue WEIGHT_UPPERCUT;
    public static final ModConfigSpec.IntValue WEIGHT_SPRINKLER;

	/**
	 * These are plain booleans with no range, and all of them default to true. The per-attack
	 * switches are registered together in Block_Breaking rather than inside each attack's own
	 * section, so their paths are Block_Breaking plus the key.
	 */
	public static final ModConfigSpec.BooleanValue SKULLS_BREAK_BLOCKS;
	public static final ModConfigSpec.BooleanValue CHARGE_BREAKS_BLOCKS;
    public static final ModConfigSpec.BooleanValue CRESCENT_SWEEP_BREAKS_BLOCKS;
    public static final ModConfigSpec.BooleanValue DEATH_SEQUENCE_BREAKS_BLOCKS;
    public static final ModConfigSpec.BooleanValue HOVER_BREAKS_BLOCKS;
    public static final ModConfigSpec.BooleanValue SHOTGUN_BREAKS_BLOCKS;
    public static final ModConfigSpec.BooleanValue SKY_TURRET_BREAKS_BLOCKS;
    public static final ModConfigSpec.BooleanValue SLAM_BREAKS_BLOCKS;
    public static final ModConfigSpec.BooleanValue SPRINKLER_BREAKS_BLOCKS;
    public static final ModConfigSpec.BooleanValue STRAFE_BREAKS_BLOCKS;
    public static final ModConfigSpec.BooleanValue TACKLE_BREAKS_BLOCKS;
    public static final ModConfigSpec.BooleanValue TRANSITION_BREAKS_BLOCKS;
	public static final ModConfigSpec.BooleanValue UPPERCUT_BREAKS_BLOCKS;
	public static final ModConfigSpec.BooleanValue UPPERCUT_SLAM_BREAKS_BLOCKS;

	/**
	 * The field order here differs from the define order. The two collision damage values, for
	 * example, are defined later under Damage_Settings, and the written file follows the define
	 * calls, not these declarations.
	 */
	public static final ModConfigSpec.IntValue CHARGE_MIN_TICKS;
    public static final ModConfigSpec.IntValue CHARGE_TELL_FREEZE_TICKS;
    public static final ModConfigSpec.IntValue CHARGE_FLASH_TICKS;
    public static final ModConfigSpec.IntValue CHARGE_MAX_BACKUP_TICKS;
    /**
     * Each distance is checked only against its own bounds. Nothing in the spec keeps
     * minChargeDistance (0..100) below maxChargeDistance (0..200), so setting both to 50 passes
     * validation.
     */
    public static final ModConfigSpec.DoubleValue CHARGE_MIN_DIST;
    public static final ModConfigSpec.DoubleValue CHARGE_MAX_DIST;
    public static final ModConfigSpec.DoubleValue CHARGE_ABORT_DIST;
    /**
     * Each P1 and P2 pair shares one range but has different defaults. For example, dash speed is
     * 4.0 vs 5.5 blocks per tick, recovery is 20 vs 10 ticks and knockback is 1.5 vs 3.5.
     */
    public static final ModConfigSpec.IntValue CHARGE_EXECUTE_P1;
    public static final ModConfigSpec.IntValue CHARGE_RECOVER_P1;
    public static final ModConfigSpec.DoubleValue CHARGE_DASH_SPEED_P1;
    public static final ModConfigSpec.DoubleValue CHARGE_DAMAGE_P1;
    public static final ModConfigSpec.DoubleValue CHARGE_COLLISION_SIZE_P1;
    public static final ModConfigSpec.DoubleValue CHARGE_KNOCKBACK_P1;
    public static final ModConfigSpec.IntValue CHARGE_EXECUTE_P2;
    public static final ModConfigSpec.IntValue CHARGE_RECOVER_P2;
    public static final ModConfigSpec.DoubleValue CHARGE_DASH_SPEED_P2;
    public static final ModConfigSpec.DoubleValue CHARGE_DAMAGE_P2;
    public static final ModConfigSpec.DoubleValue CHARGE_COLLISION_SIZE_P2;
    public static final ModConfigSpec.DoubleValue CHARGE_KNOCKBACK_P2;
    
    /**
     * The windup and recover defaults are both 5 ticks, which is a quarter second each at 20 ticks
     * per second.
     */
    public static final ModConfigSpec.IntValue CRESCENT_WINDUP;
    public static final ModConfigSpec.IntValue CRESCENT_RECOVER;
    public static final ModConfigSpec.IntValue CRESCENT_COMBO_PAUSE_TICKS;
    public static final ModConfigSpec.DoubleValue CRESCENT_P1_SWEEP_VELOCITY;
    public static final ModConfigSpec.DoubleValue CRESCENT_P2_SWEEP_VELOCITY;
    public static final ModConfigSpec.IntValue CRESCENT_MIN_SWEEP_TICKS;
    public static final ModConfigSpec.DoubleValue CRESCENT_P2_COMBO_LUNGE_DIST;
    public static final ModConfigSpec.DoubleValue CRESCENT_DAMAGE;
    public static final ModConfigSpec.DoubleValue CRESCENT_LAUNCH_VELOCITY;
    /**
     * Both frame bounds are fractions limited to 0.0..1.0 (defaults 0.15 and 0.85). Each bound is
     * validated on its own, so a start value above the end value still passes the range check.
     */
    public static final ModConfigSpec.DoubleValue CRESCENT_ACTIVE_FRAME_START;
    public static final ModConfigSpec.DoubleValue CRESCENT_ACTIVE_FRAME_END;
    public static final ModConfigSpec.DoubleValue CRESCENT_BLADE_THICKNESS;
    public static final ModConfigSpec.DoubleValue CRESCENT_BLADE_REACH_DOWN;
    public static final ModConfigSpec.DoubleValue CRESCENT_BLADE_REACH_UP;
    public static final ModConfigSpec.DoubleValue CRESCENT_BLADE_FORWARD_OFFSET;
    public static final ModConfigSpec.DoubleValue CRESCENT_ARC_WIDTH;
    public static final ModConfigSpec.DoubleValue CRESCENT_WINDUP_PULLBACK;
    public static final ModConfigSpec.DoubleValue CRESCENT_MAX_LUNGE_DIST;
    
    /**
     * Dizzy has only three tick counts. Taken back to back, the defaults total 80 + 10 + 20 = 110
     * ticks, or 5.5 seconds.
     */
    public static final ModConfigSpec.IntValue DIZZY_WINDUP;
    public static final ModConfigSpec.IntValue DIZZY_EXECUTE;
    public static final ModConfigSpec.IntValue DIZZY_RECOVER;
    
    /**
     * One duration serves both phases (120 ticks, 6 seconds). The movement, skull, burst and
     * damage values below come in P1 and P2 pairs.
     */
    public static final ModConfigSpec.IntValue HOVER_DURATION;
    public static final ModConfigSpec.DoubleValue HOVER_ORBIT_DISTANCE_P1;
    public static final ModConfigSpec.DoubleValue HOVER_MOVE_SPEED_P1;
    public static final ModConfigSpec.DoubleValue HOVER_SKULL_SPEED_P1;
    public static final ModConfigSpec.DoubleValue HOVER_SKULL_HOMING_STRENGTH_P1;
    /**
     * Base and variance are separate ints, each 0..100, so a base of zero is allowed. The defaults
     * are 3 and 5 for P1 and 1 and 3 for P2.
     */
    public static final ModConfigSpec.IntValue HOVER_BURST_COOLDOWN_BASE_P1;
    public static final ModConfigSpec.IntValue HOVER_BURST_COOLDOWN_VAR_P1;
    public static final ModConfigSpec.DoubleValue HOVER_DAMAGE_P1;
    public static final ModConfigSpec.DoubleValue HOVER_ORBIT_DISTANCE_P2;
    public static final ModConfigSpec.DoubleValue HOVER_MOVE_SPEED_P2;
    public static final ModConfigSpec.DoubleValue HOVER_SKULL_SPEED_P2;
    public static final ModConfigSpec.DoubleValue HOVER_SKULL_HOMING_STRENGTH_P2;
    public static final ModConfigSpec.IntValue HOVER_BURST_COOLDOWN_BASE_P2;
    public static final ModConfigSpec.IntValue HOVER_BURST_COOLDOWN_VAR_P2;
    public static final ModConfigSpec.DoubleValue HOVER_DAMAGE_P2;
    /**
     * The spawn offset is shared by both phases. The skull explosion power declared just after it
     * is registered under Damage_Settings, not Timing_And_Mechanics.
     */
    public static final ModConfigSpec.DoubleValue HOVER_SPAWN_FORWARD_OFFSET;
    public static final ModConfigSpec.DoubleValue HOVER_SKULL_EXPLOSION_POWER;
    /**
     * The splash radius (0..20, default 1.0) is a separate entry. The spec does not tie it to the
     * splash toggle, which defaults to false.
     */
    public static final ModConfigSpec.BooleanValue HOVER_SKULL_CAUSES_FIRE;
    public static final ModConfigSpec.BooleanValue HOVER_SKULL_CAUSES_SPLASH;
	public static final ModConfigSpec.DoubleValue HOVER_SKULL_SPLASH_RADIUS;

	/**
	 * Transition timings are in ticks. At the default riseSpeed of 0.08 blocks per tick held over
	 * the 80-tick riseTime, the climb would total 6.4 blocks.
	 */
	public static final ModConfigSpec.IntValue TRANSITION_RISE_TIME;
    public static final ModConfigSpec.IntValue TRANSITION_STORM_TIME;
    public static final ModConfigSpec.IntValue TRANSITION_RECOVER;
    public static final ModConfigSpec.DoubleValue TRANSITION_SPIN_SPEED;
    public static final ModConfigSpec.DoubleValue TRANSITION_RISE_SPEED;
    /**
     * The fire frequency base must be at least 1, while the variance may be 0, so a fixed interval
     * with no variance can be configured.
     */
    public static final ModConfigSpec.IntValue TRANSITION_FIRE_FREQ_BASE;
    public static final ModConfigSpec.IntValue TRANSITION_FIRE_FREQ_VAR;
    /**
     * Burst min and max each accept 1..100 (defaults 1 and 5). As with the radius pair below, the
     * spec does not require min to stay at or below max.
     */
    public static final ModConfigSpec.IntValue TRANSITION_BURST_MIN;
    public static final ModConfigSpec.IntValue TRANSITION_BURST_MAX;
    public static final ModConfigSpec.DoubleValue TRANSITION_SKULL_DAMAGE;
    public static final ModConfigSpec.DoubleValue TRANSITION_SKULL_BLAST_POWER;
    public static final ModConfigSpec.DoubleValue TRANSITION_SKULL_RADIUS_MIN;
    public static final ModConfigSpec.DoubleValue TRANSITION_SKULL_RADIUS_MAX;
    /**
     * Accepts -1.0 to 5.0, so a negative gravity value passes validation. The sprinkler and death
     * sections use the same bounds for their gravity entries.
     */
    public static final ModConfigSpec.DoubleValue TRANSITION_SKULL_GRAVITY;
    public static final ModConfigSpec.DoubleValue TRANSITION_SKULL_FLIGHT_TIME;
    public static final ModConfigSpec.BooleanValue TRANSITION_SKULL_CAUSES_FIRE;
    
    /**
     * Shotgun values have no P1/P2 split; a single set of entries covers every use.
     */
    public static final ModConfigSpec.IntValue SHOTGUN_SKULLS_PER_SHOT;
    public static final ModConfigSpec.DoubleValue SHOTGUN_SKULL_SPEED;
    public static final ModConfigSpec.DoubleValue SHOTGUN_SKULL_SPREAD;
    public static final ModConfigSpec.DoubleValue SHOTGUN_DAMAGE;
    public static final ModConfigSpec.DoubleValue SHOTGUN_EXPLOSION_RADIUS;
    public static final ModConfigSpec.BooleanValue SHOTGUN_CAUSES_FIRE;
    public static final ModConfigSpec.IntValue SHOTGUN_RECOVER;
    public static final ModConfigSpec.IntValue SHOTGUN_DRILL_DEPTH;
    
    /**
     * Phase 1 has one set of fire settings. Phase 2 has separate light and heavy groups, each with
     * its own interval, launch power, damage, blast power and hurt radius.
     */
    public static final ModConfigSpec.IntValue TURRET_WINDUP_P1;
    public static final ModConfigSpec.IntValue TURRET_EXECUTE_P1;
    public static final ModConfigSpec.IntValue TURRET_RECOVER_P1;
    public static final ModConfigSpec.IntValue TURRET_FIRE_INTERVAL_P1;
    public static final ModConfigSpec.DoubleValue TURRET_LAUNCH_POWER_P1;
    public static final ModConfigSpec.DoubleValue TURRET_DAMAGE_P1;
    public static final ModConfigSpec.DoubleValue TURRET_BLAST_POWER_P1;
    public static final ModConfigSpec.DoubleValue TURRET_HURT_RADIUS_P1;
    public static final ModConfigSpec.IntValue TURRET_WINDUP_P2;
    public static final ModConfigSpec.IntValue TURRET_EXECUTE_P2;
    public static final ModConfigSpec.IntValue TURRET_RECOVER_P2;
    /**
     * At the defaults, the light interval is 3 ticks and the heavy interval 18. Across the
     * 120-tick P2 execute window, that is 40 light intervals and about 6.7 heavy ones.
     */
    public static final ModConfigSpec.IntValue TURRET_LIGHT_INTERVAL_P2;
    public static final ModConfigSpec.DoubleValue TURRET_LAUNCH_POWER_P2_LIGHT;
    public static final ModConfigSpec.DoubleValue TURRET_DAMAGE_P2_LIGHT;
    public static final ModConfigSpec.DoubleValue TURRET_BLAST_POWER_P2_LIGHT;
    public static final ModConfigSpec.DoubleValue TURRET_HURT_RADIUS_P2_LIGHT;
    public static final ModConfigSpec.IntValue TURRET_HEAVY_INTERVAL_P2;
    public static final ModConfigSpec.DoubleValue TURRET_LAUNCH_POWER_P2_HEAVY;
    public static final ModConfigSpec.DoubleValue TURRET_DAMAGE_P2_HEAVY;
    public static final ModConfigSpec.DoubleValue TURRET_BLAST_POWER_P2_HEAVY;
    public static final ModConfigSpec.DoubleValue TURRET_HURT_RADIUS_P2_HEAVY;
    /**
     * Artillery height (1..100, default 10.0) and the int clearing radius (0..20, default 5) have
     * no phase suffix and are shared.
     */
    public static final ModConfigSpec.DoubleValue TURRET_ARTILLERY_HEIGHT;
    public static final ModConfigSpec.IntValue TURRET_CLEARING_RADIUS;
    public static final ModConfigSpec.BooleanValue TURRET_SKULL_CAUSES_FIRE;
    
    /**
     * Slam values come in P1/P2 pairs, except the apex offset and ascent speed, which have no
     * phase suffix.
     */
    public static final ModConfigSpec.DoubleValue SLAM_APEX_HEIGHT_OFFSET;
    public static final ModConfigSpec.DoubleValue SLAM_ASCENT_SPEED;
	public static final ModConfigSpec.DoubleValue SLAM_ASCENT_TRACKING_HORIZ_P1;
	public static final ModConfigSpec.DoubleValue SLAM_ASCENT_TRACKING_HORIZ_P2;
	public static final ModConfigSpec.IntValue SLAM_WINDUP_P1;
    public static final ModConfigSpec.IntValue SLAM_EXECUTE_P1;
    public static final ModConfigSpec.IntValue SLAM_RECOVER_P1;
    /**
     * Max slams are ints in 1..20, so a value below one is outside the range. The defaults are 1
     * for P1 and 3 for P2.
     */
    public static final ModConfigSpec.IntValue SLAM_MAX_SLAMS_P1;
    public static final ModConfigSpec.DoubleValue SLAM_IMPACT_RADIUS_P1;
    public static final ModConfigSpec.DoubleValue SLAM_SHOCKWAVE_RADIUS_P1;
    /**
     * The range is negative only (-20.0..-0.1), so zero and positive values fall outside it. The
     * P2 default of -6.5 is faster than P1's -5.5.
     */
    public static final ModConfigSpec.DoubleValue SLAM_VELOCITY_P1;
    public static final ModConfigSpec.DoubleValue SLAM_COLLISION_DAMAGE_P1;
    public static final ModConfigSpec.DoubleValue SLAM_SHOCKWAVE_DAMAGE_P1;
    public static final ModConfigSpec.DoubleValue SLAM_COLLISION_SIZE_P1;
    public static final ModConfigSpec.IntValue SLAM_WINDUP_P2;
    public static final ModConfigSpec.IntValue SLAM_EXECUTE_P2;
    public static final ModConfigSpec.IntValue SLAM_RECOVER_P2;
    public static final ModConfigSpec.IntValue SLAM_MAX_SLAMS_P2;
    public static final ModConfigSpec.DoubleValue SLAM_IMPACT_RADIUS_P2;
    public static final ModConfigSpec.DoubleValue SLAM_SHOCKWAVE_RADIUS_P2;
    public static final ModConfigSpec.DoubleValue SLAM_VELOCITY_P2;
    public static final ModConfigSpec.DoubleValue SLAM_COLLISION_DAMAGE_P2;
    public static final ModConfigSpec.DoubleValue SLAM_SHOCKWAVE_DAMAGE_P2;
    public static final ModConfigSpec.DoubleValue SLAM_COLLISION_SIZE_P2;
    
	/**
	 * Strafe windup and recover are capped at 100 ticks, lower than the 1000-tick cap most other
	 * timings use; execute keeps the 1000 cap.
	 */
	public static final ModConfigSpec.IntValue STRAFE_WINDUP;
    public static final ModConfigSpec.IntValue STRAFE_EXECUTE;
    public static final ModConfigSpec.IntValue STRAFE_RECOVER;
    /**
     * idealDistance has a floor of 1.0 block, while forwardSpeed may go down to 0.0.
     */
    public static final ModConfigSpec.DoubleValue STRAFE_IDEAL_DIST;
    public static final ModConfigSpec.DoubleValue STRAFE_FORWARD_SPEED;
    public static final ModConfigSpec.DoubleValue STRAFE_DAMAGE_P1;
    public static final ModConfigSpec.DoubleValue STRAFE_DAMAGE_P2;
    public static final ModConfigSpec.DoubleValue STRAFE_EXPLOSION_POWER;
    public static final ModConfigSpec.BooleanValue STRAFE_CAUSES_FIRE;
    public static final ModConfigSpec.BooleanValue STRAFE_CAUSES_SPLASH;
    public static final ModConfigSpec.DoubleValue STRAFE_SPLASH_RADIUS;
    public static final ModConfigSpec.DoubleValue STRAFE_SPEED_P1;
    public static final ModConfigSpec.DoubleValue STRAFE_SPEED_P2;
    public static final ModConfigSpec.DoubleValue STRAFE_SKULL_SPEED_P1;
    public static final ModConfigSpec.DoubleValue STRAFE_SKULL_SPEED_P2;
    /**
     * Fire rates are ints of at least 1. The P1 default is 2 and the P2 default is 1.
     */
    public static final ModConfigSpec.IntValue STRAFE_FIRE_RATE_P1;
    public static final ModConfigSpec.IntValue STRAFE_FIRE_RATE_P2;
    public static final ModConfigSpec.DoubleValue STRAFE_SKULL_HOMING_STRENGTH_P1;
    public static final ModConfigSpec.DoubleValue STRAFE_SKULL_HOMING_STRENGTH_P2;
    
    /**
     * Windup is shared, while execute and recover split by phase. At the defaults that is 80 + 10
     * ticks in P1 and 40 + 5 ticks in P2.
     */
    public static final ModConfigSpec.IntValue STUNNED_WINDUP;
    public static final ModConfigSpec.IntValue STUNNED_EXECUTE_P1;
    public static final ModConfigSpec.IntValue STUNNED_RECOVER_P1;
    public static final ModConfigSpec.IntValue STUNNED_EXECUTE_P2;
    public static final ModConfigSpec.IntValue STUNNED_RECOVER_P2;
    /**
     * Must be at least 1 tick. The default of 100 is 5 seconds.
     */
    public static final ModConfigSpec.IntValue STUNNED_IMMUNITY;
    
    /**
     * Tackle has two recovery lengths, 15 ticks normally and 60 after a crash by default. It also
     * has dedicated P2 retreat and orbit speeds, defined last in its timing section.
     */
    public static final ModConfigSpec.IntValue TACKLE_WINDUP;
    public static final ModConfigSpec.IntValue TACKLE_EXECUTE;
    public static final ModConfigSpec.IntValue TACKLE_RECOVER_NORMAL;
    public static final ModConfigSpec.IntValue TACKLE_RECOVER_CRASHED;
    /**
     * Max tackle distance is 32 blocks in P1 and 48 in P2 by default, both within 1..200.
     */
    public static final ModConfigSpec.DoubleValue TACKLE_MAX_DIST_P1;
    public static final ModConfigSpec.DoubleValue TACKLE_MAX_DIST_P2;
    public static final ModConfigSpec.DoubleValue TACKLE_DASH_SPEED_P1;
    public static final ModConfigSpec.DoubleValue TACKLE_DAMAGE_P1;
    public static final ModConfigSpec.DoubleValue TACKLE_COLLISION_SIZE_P1;
    public static final ModConfigSpec.DoubleValue TACKLE_KNOCKBACK_P1;
    public static final ModConfigSpec.DoubleValue TACKLE_DASH_SPEED_P2;
    public static final ModConfigSpec.DoubleValue TACKLE_DAMAGE_P2;
    public static final ModConfigSpec.DoubleValue TACKLE_COLLISION_SIZE_P2;
    public static final ModConfigSpec.DoubleValue TACKLE_KNOCKBACK_P2;
    /**
     * This entry lives in the Tackle section. It shares the key name minChargeDistance with the
     * Charge_Explosion entry, but it has a different path and its own field.
     */
    public static final ModConfigSpec.DoubleValue TACKLE_MIN_CHARGE_DIST;
    public static final ModConfigSpec.DoubleValue TACKLE_RETREAT_SPEED;
    public static final ModConfigSpec.DoubleValue TACKLE_ORBIT_SPEED;
    public static final ModConfigSpec.DoubleValue TACKLE_RETREAT_SPEED_P2;
    public static final ModConfigSpec.DoubleValue TACKLE_ORBIT_SPEED_P2;
    
    /**
     * Only the sweep velocity splits by phase. Chase, windup, damage, blade shape and slam
     * follow-up values are single entries.
     */
    public static final ModConfigSpec.IntValue UPPERCUT_MAX_CHASE_TICKS;
    public static final ModConfigSpec.DoubleValue UPPERCUT_TRIGGER_DIST;
    public static final ModConfigSpec.IntValue UPPERCUT_WINDUP_TICKS;
    /**
     * slamDelayTicks defaults to 40, which is two seconds.
     */
    public static final ModConfigSpec.IntValue UPPERCUT_SLAM_DELAY;
    public static final ModConfigSpec.DoubleValue UPPERCUT_SLAM_COLLISION_DMG;
    public static final ModConfigSpec.DoubleValue UPPERCUT_SHOCKWAVE_DMG;
    public static final ModConfigSpec.IntValue UPPERCUT_RECOVER;
    public static final ModConfigSpec.DoubleValue UPPERCUT_P1_SWEEP_VELOCITY;
    public static final ModConfigSpec.DoubleValue UPPERCUT_P2_SWEEP_VELOCITY;
    public static final ModConfigSpec.IntValue UPPERCUT_MIN_SWEEP_TICKS;
    public static final ModConfigSpec.DoubleValue UPPERCUT_ATTACK_DAMAGE;
    public static final ModConfigSpec.DoubleValue UPPERCUT_LAUNCH_VELOCITY;
    public static final ModConfigSpec.DoubleValue UPPERCUT_SLAM_TRACKING;
    public static final ModConfigSpec.DoubleValue UPPERCUT_SLAM_VELOCITY;
    public static final ModConfigSpec.DoubleValue UPPERCUT_IMPACT_RADIUS;
    public static final ModConfigSpec.DoubleValue UPPERCUT_SHOCKWAVE_RADIUS;
    /**
     * Fractions in 0..1 (defaults 0.15 and 0.9), each checked independently, like the crescent
     * pair.
     */
    public static final ModConfigSpec.DoubleValue UPPERCUT_ACTIVE_FRAME_START;
    public static final ModConfigSpec.DoubleValue UPPERCUT_ACTIVE_FRAME_END;
    public static final ModConfigSpec.DoubleValue UPPERCUT_BLADE_THICKNESS;
    public static final ModConfigSpec.DoubleValue UPPERCUT_BLADE_REACH;
    public static final ModConfigSpec.DoubleValue UPPERCUT_BLADE_OFFSET;
    
    /**
     * The default death timings of 10 + 230 + 10 ticks total 250 ticks, or 12.5 seconds.
     */
    public static final ModConfigSpec.IntValue DEATH_WINDUP_TIME;
    public static final ModConfigSpec.IntValue DEATH_DESPERATION_TIME;
    public static final ModConfigSpec.IntValue DEATH_RECOVER;
    public static final ModConfigSpec.IntValue DEATH_ASCENSION_TICKS;
    public static final ModConfigSpec.DoubleValue DEATH_RISE_SPEED;
    public static final ModConfigSpec.DoubleValue DEATH_MAX_RISE_HEIGHT;
    /**
     * Both the box radius and the max dash distance are in blocks with a floor of 1.0, defaulting
     * to 16 and 20.
     */
    public static final ModConfigSpec.DoubleValue DEATH_BOX_RADIUS_XZ;
    public static final ModConfigSpec.DoubleValue DEATH_MAX_DASH_DIST;
    public static final ModConfigSpec.DoubleValue DEATH_DASH_SPEED;
    public static final ModConfigSpec.DoubleValue DEATH_SKULL_DAMAGE;
    public static final ModConfigSpec.DoubleValue DEATH_SKULL_BLAST_POWER;
    public static final ModConfigSpec.DoubleValue DEATH_SKULL_GRAVITY;
    public static final ModConfigSpec.BooleanValue DEATH_SKULL_CAUSES_FIRE;
    public static final ModConfigSpec.DoubleValue DEATH_FINAL_EXPLOSION_POWER;
    public static final ModConfigSpec.BooleanValue DEATH_FINAL_EXPLOSION_FIRE;
    /**
     * Allows up to 100000 ticks. The default of 3600 ticks is 3 minutes.
     */
    public static final ModConfigSpec.IntValue DEATH_CLOUD_DURATION;

	/**
	 * Sprinkler entries carry no phase suffix; the section's own comment marks the attack as phase
	 * 2 only.
	 */
	public static final ModConfigSpec.IntValue SPRINKLER_WINDUP;
	public static final ModConfigSpec.IntValue SPRINKLER_EXECUTE;
	public static final ModConfigSpec.IntValue SPRINKLER_RECOVER;
	public static final ModConfigSpec.DoubleValue SPRINKLER_SPIN_SPEED;
	public static final ModConfigSpec.DoubleValue SPRINKLER_WINDUP_SPIN_SPEED;
	public static final ModConfigSpec.IntValue SPRINKLER_HEADS_PER_VOLLEY;
	public static final ModConfigSpec.IntValue SPRINKLER_FIRE_INTERVAL;
	/**
	 * Min and max radius share the 0..100 range (defaults 3 and 14) and are not checked against
	 * each other.
	 */
	public static final ModConfigSpec.DoubleValue SPRINKLER_MIN_RADIUS;
	public static final ModConfigSpec.DoubleValue SPRINKLER_MAX_RADIUS;
	public static final ModConfigSpec.DoubleValue SPRINKLER_FLIGHT_TIME;
	/**
	 * Flight time is a double in 1..200 rather than an int, unlike the tick counts above it.
	 */
	public static final ModConfigSpec.DoubleValue SPRINKLER_GRAVITY;
	public static final ModConfigSpec.DoubleValue SPRINKLER_SPAWN_HEIGHT;
	public static final ModConfigSpec.BooleanValue SPRINKLER_SKULL_CAUSES_FIRE;
	public static final ModConfigSpec.DoubleValue SPRINKLER_DAMAGE;
	public static final ModConfigSpec.DoubleValue SPRINKLER_BLAST_POWER;

    static {
        // Each comment call attaches its text to the very next push or define on the builder. It
        // must therefore sit directly before the entry it describes.
        BUILDER.comment("General boss attributes.").push("General_Stats");
        // The lower bound of 1 keeps health positive. The default is 500 and the ceiling is
        // 100000.
        WITHER_MAX_HEALTH = BUILDER.comment("Maximum health of the custom Wither")
            .defineInRange("witherMaxHealth", 500.0, 1, 100000.0);
        GLOBAL_DAMAGE_MULTIPLIER = BUILDER.comment("Global multiplier for all Wither damage output")
            .defineInRange("globalDamageMultiplier", 1.0, 0.0, 100.0);
        // Closing General_Stats here returns the builder to the root, so AI_Behavior becomes its
        // sibling section and does not nest inside it.
        BUILDER.pop();

        // Cooldowns are defined first, then weights, all inside AI_Behavior. None of these entries
        // carries its own comment, so only the section comment appears above them in the file.
        BUILDER.comment("AI attack weights and cooldowns (Cooldowns in ticks)").push("AI_Behavior");
        COOLDOWN_SLAM = BUILDER.defineInRange("cooldownSlam", 100, 0, 10000);
        COOLDOWN_SHOTGUN = BUILDER.defineInRange("cooldownShotgun", 140, 0, 10000);
        COOLDOWN_TACKLE = BUILDER.defineInRange("cooldownTackle", 80, 0, 10000);
        COOLDOWN_STRAFE = BUILDER.defineInRange("cooldownStrafe", 60, 0, 10000);
        COOLDOWN_SKY_TURRET = BUILDER.defineInRange("cooldownSkyTurret", 160, 0, 10000);
        COOLDOWN_CHARGE_EXP = BUILDER.defineInRange("cooldownChargeExplosion", 200, 0, 10000);
        COOLDOWN_HOVER = BUILDER.defineInRange("cooldownHover", 40, 0, 10000);
		COOLDOWN_CRESCENT_SWEEP = BUILDER.defineInRange("cooldownCrescentSweep", 80, 0, 10000);
		COOLDOWN_UPPERCUT = BUILDER.defineInRange("cooldownUppercut", 100, 0, 10000);
		COOLDOWN_SPRINKLER = BUILDER.defineInRange("cooldownSprinkler", 260, 0, 10000);
        // Weights reuse the cooldown pattern with a smaller ceiling of 1000, and zero is allowed
        // for each.
        WEIGHT_SLAM = BUILDER.defineInRange("weightSlam", 25, 0, 1000);
        WEIGHT_SHOTGUN = BUILDER.defineInRange("weightShotgun", 50, 0, 1000);
        WEIGHT_TACKLE = BUILDER.defineInRange("weightTackle", 50, 0, 1000);
        WEIGHT_STRAFE = BUILDER.defineInRange("weightStrafe", 50, 0, 1000);
        WEIGHT_SKY_TURRET = BUILDER.defineInRange("weightSkyTurret", 15, 0, 1000);
        WEIGHT_CHARGE_EXP = BUILDER.defineInRange("weightChargeExplosion", 15, 0, 1000);
        WEIGHT_HOVER = BUILDER.defineInRange("weightHover", 100, 0, 1000);
		WEIGHT_CRESCENT_SWEEP = BUILDER.defineInRange("weightCrescentSweep", 50, 0, 1000);
		WEIGHT_UPPERCUT = BUILDER.defineInRange("weightUppercut", 50, 0, 1000);
		WEIGHT_SPRINKLER = BUILDER.defineInRange("weightSprinkler", 80, 0, 1000);

        BUILDER.pop();

        // Boolean entries use define with a default instead of defineInRange, so only true or
        // false is valid.
        BUILDER.comment("Settings for Wither terrain destruction per attack.").push("Block_Breaking");
        SKULLS_BREAK_BLOCKS = BUILDER.comment("Master toggle for Wither Skulls. If false, projectiles NEVER break blocks.")
            .define("skullsBreakBlocks", true);
		CHARGE_BREAKS_BLOCKS = BUILDER.define("chargeBreaksBlocks", true);
		CRESCENT_SWEEP_BREAKS_BLOCKS = BUILDER.define("crescentSweepBreaksBlocks", true);
		DEATH_SEQUENCE_BREAKS_BLOCKS = BUILDER.define("deathSequenceBreaksBlocks", true);
		HOVER_BREAKS_BLOCKS = BUILDER.define("hoverBreaksBlocks", true);
		SHOTGUN_BREAKS_BLOCKS = BUILDER.define("shotgunBreaksBlocks", true);
		SKY_TURRET_BREAKS_BLOCKS = BUILDER.define("skyTurretBreaksBlocks", true);
		SLAM_BREAKS_BLOCKS = BUILDER.define("slamBreaksBlocks", true);
		SPRINKLER_BREAKS_BLOCKS = BUILDER.define("sprinklerBreaksBlocks", true);
		STRAFE_BREAKS_BLOCKS = BUILDER.define("strafeBreaksBlocks", true);
		TACKLE_BREAKS_BLOCKS = BUILDER.define("tackleBreaksBlocks", true);
		TRANSITION_BREAKS_BLOCKS = BUILDER.define("phaseTwoTransitionBreaksBlocks", true);
		UPPERCUT_BREAKS_BLOCKS = BUILDER.define("uppercutBreaksBlocks", true);
		UPPERCUT_SLAM_BREAKS_BLOCKS = BUILDER.define("uppercutSlamBreaksBlocks", true);
        BUILDER.pop();

        // Attacks stays open until the final pop before build. Every per-attack section below
        // nests inside it, for example Attacks.Slam.Damage_Settings.collisionDamageP1.
        BUILDER.comment("Fine-tune the mechanics, damage, and timings of every attack.").push("Attacks");

        // Each attack opens its own section, then a Timing_And_Mechanics subsection and a
        // Damage_Settings subsection. It pops after each one, so the two subsections sit side by
        // side under the attack.
        BUILDER.push("Charge_Explosion");
		BUILDER.comment("Timing and mechanics (Durations in ticks [20 = 1s], Distances in blocks, Speeds in blocks/tick)").push("Timing_And_Mechanics");
        CHARGE_MIN_TICKS = BUILDER.defineInRange("minChargeTicks", 60, 1, 1000);
        CHARGE_TELL_FREEZE_TICKS = BUILDER.defineInRange("tellFreezeTicks", 15, 1, 1000);
        CHARGE_FLASH_TICKS = BUILDER.defineInRange("flashTicksBeforeLaunch", 5, 1, 1000);
        CHARGE_MAX_BACKUP_TICKS = BUILDER.defineInRange("maxBackupTicks", 200, 1, 10000);
        CHARGE_MIN_DIST = BUILDER.defineInRange("minChargeDistance", 16.0, 0.0, 100.0);
        CHARGE_MAX_DIST = BUILDER.defineInRange("maxChargeDistance", 80.0, 0.0, 200.0);
        CHARGE_ABORT_DIST = BUILDER.defineInRange("abortChargeDistance", 16.0, 0.0, 100.0);
        CHARGE_EXECUTE_P1 = BUILDER.defineInRange("executeDurationP1", 40, 1, 1000);
        CHARGE_RECOVER_P1 = BUILDER.defineInRange("recoverDurationP1", 20, 1, 1000);
        CHARGE_DASH_SPEED_P1 = BUILDER.defineInRange("dashSpeedP1", 4.0, 0.1, 20.0);
        CHARGE_COLLISION_SIZE_P1 = BUILDER.defineInRange("collisionSizeP1", 0.2, 0.0, 10.0);
        CHARGE_KNOCKBACK_P1 = BUILDER.defineInRange("knockbackPowerP1", 1.5, 0.0, 20.0);
        CHARGE_EXECUTE_P2 = BUILDER.defineInRange("executeDurationP2", 40, 1, 1000);
        CHARGE_RECOVER_P2 = BUILDER.defineInRange("recoverDurationP2", 10, 1, 1000);
        CHARGE_DASH_SPEED_P2 = BUILDER.defineInRange("dashSpeedP2", 5.5, 0.1, 20.0);
        CHARGE_COLLISION_SIZE_P2 = BUILDER.defineInRange("collisionSizeP2", 0.2, 0.0, 10.0);
        CHARGE_KNOCKBACK_P2 = BUILDER.defineInRange("knockbackPowerP2", 3.5, 0.0, 20.0);
        // This pop closes Timing_And_Mechanics only. Without it, Damage_Settings would nest inside
        // the timing subsection.
        BUILDER.pop();
		BUILDER.comment("Damage settings (Values are in health points, 2.0 points = 1 full heart)").push("Damage_Settings");
		CHARGE_DAMAGE_P1 = BUILDER.defineInRange("collisionDamageP1", 150.0, 0.0, 1000.0);
        CHARGE_DAMAGE_P2 = BUILDER.defineInRange("collisionDamageP2", 200.0, 0.0, 1000.0);
        BUILDER.pop();
        
        // Closes Charge_Explosion. Without it, Crescent_Sweep and every later attack would nest
        // inside the charge section.
        BUILDER.pop();

        BUILDER.push("Crescent_Sweep");
		BUILDER.comment("Timing and mechanics (Durations in ticks [20 = 1s], Distances in blocks, Speeds in blocks/tick)").push("Timing_And_Mechanics");
        CRESCENT_WINDUP = BUILDER.defineInRange("windup", 5, 1, 1000);
        CRESCENT_RECOVER = BUILDER.defineInRange("recover", 5, 1, 1000);
        CRESCENT_COMBO_PAUSE_TICKS = BUILDER.comment("Pause Between Sweeps in Phase 2")
			.defineInRange("comboPauseTicks", 3, 0, 1000);
        CRESCENT_P1_SWEEP_VELOCITY = BUILDER.defineInRange("p1SweepVelocity", 8.0, 0.1, 50.0);
        CRESCENT_P2_SWEEP_VELOCITY = BUILDER.defineInRange("p2SweepVelocity", 12.0, 0.1, 50.0);
        CRESCENT_MIN_SWEEP_TICKS = BUILDER.defineInRange("minSweepTicks", 4, 1, 100);
        CRESCENT_P2_COMBO_LUNGE_DIST = BUILDER.defineInRange("p2ComboLungeDistance", 4.5, 0.0, 50.0);
        CRESCENT_LAUNCH_VELOCITY = BUILDER.defineInRange("launchVelocity", 1.75, 0.0, 10.0);
        CRESCENT_ACTIVE_FRAME_START = BUILDER.defineInRange("activeFrameStart", 0.15, 0.0, 1.0);
        CRESCENT_ACTIVE_FRAME_END = BUILDER.defineInRange("activeFrameEnd", 0.85, 0.0, 1.0);
        CRESCENT_BLADE_THICKNESS = BUILDER.defineInRange("bladeThickness", 0.8, 0.1, 10.0);
        CRESCENT_BLADE_REACH_DOWN = BUILDER.defineInRange("bladeReachDown", 2.5, 0.1, 20.0);
        CRESCENT_BLADE_REACH_UP = BUILDER.defineInRange("bladeReachUp", 1.5, 0.1, 20.0);
        CRESCENT_BLADE_FORWARD_OFFSET = BUILDER.defineInRange("bladeForwardOffset", 1.0, 0.0, 10.0);
        // Arc width and max lunge distance both have a floor of 1.0, unlike the pullback and combo
        // lunge, which may be 0.0.
        CRESCENT_ARC_WIDTH = BUILDER.defineInRange("arcWidth", 10.0, 1.0, 50.0);
        CRESCENT_WINDUP_PULLBACK = BUILDER.defineInRange("windupPullback", 3.0, 0.0, 20.0);
        CRESCENT_MAX_LUNGE_DIST = BUILDER.defineInRange("maxLungeDistance", 30.0, 1.0, 100.0);
		BUILDER.pop();
		BUILDER.comment("Damage settings (Values are in health points, 2.0 points = 1 full heart)").push("Damage_Settings");
        CRESCENT_DAMAGE = BUILDER.defineInRange("attackDamage", 20.0, 0.0, 1000.0);
		BUILDER.pop();
        BUILDER.pop();

        // Dizzy has only timing entries, so it opens no Damage_Settings subsection.
        BUILDER.push("Dizzy");
		BUILDER.comment("Timing and mechanics (Durations in ticks [20 = 1s])").push("Timing_And_Mechanics");
        DIZZY_WINDUP = BUILDER.defineInRange("windup", 80, 1, 1000);
        DIZZY_EXECUTE = BUILDER.defineInRange("execute", 10, 1, 1000);
        DIZZY_RECOVER = BUILDER.defineInRange("recover", 20, 1, 1000);
        BUILDER.pop();
        BUILDER.pop();

        // Hover's fire, splash and homing entries are defined after the P2 values, so they appear
        // in that order in the written section.
        BUILDER.push("Hover_And_Attack");
		BUILDER.comment("Timing and mechanics (Durations in ticks [20 = 1s], Distances in blocks, Speeds in blocks/tick)").push("Timing_And_Mechanics");
        HOVER_DURATION = BUILDER.defineInRange("duration", 120, 1, 10000);
        HOVER_ORBIT_DISTANCE_P1 = BUILDER.defineInRange("orbitDistanceP1", 8.0, 0.0, 50.0);
        HOVER_MOVE_SPEED_P1 = BUILDER.defineInRange("movementSpeedP1", 0.8, 0.0, 10.0);
        HOVER_SKULL_SPEED_P1 = BUILDER.defineInRange("skullSpeedP1", 0.5, 0.0, 10.0);
        HOVER_BURST_COOLDOWN_BASE_P1 = BUILDER.defineInRange("burstCooldownBaseP1", 3, 0, 100);
        HOVER_BURST_COOLDOWN_VAR_P1 = BUILDER.defineInRange("burstCooldownVarianceP1", 5, 0, 100);
        HOVER_ORBIT_DISTANCE_P2 = BUILDER.defineInRange("orbitDistanceP2", 8.0, 0.0, 50.0);
        HOVER_MOVE_SPEED_P2 = BUILDER.defineInRange("movementSpeedP2", 0.75, 0.0, 10.0);
        HOVER_SKULL_SPEED_P2 = BUILDER.defineInRange("skullSpeedP2", 1.0, 0.0, 10.0);
        HOVER_BURST_COOLDOWN_BASE_P2 = BUILDER.defineInRange("burstCooldownBaseP2", 1, 0, 100);
        HOVER_BURST_COOLDOWN_VAR_P2 = BUILDER.defineInRange("burstCooldownVarianceP2", 3, 0, 100);
        HOVER_SPAWN_FORWARD_OFFSET = BUILDER.defineInRange("spawnForwardOffset", 1.5, 0.0, 10.0);
        HOVER_SKULL_CAUSES_FIRE = BUILDER.define("skullCausesFire", false);
		HOVER_SKULL_CAUSES_SPLASH = BUILDER.define("skullCausesSplashDamage", false);
		HOVER_SKULL_SPLASH_RADIUS = BUILDER.defineInRange("skullSplashRadius", 1.0, 0.0, 20.0);
		HOVER_SKULL_HOMING_STRENGTH_P1 = BUILDER.defineInRange("skullHomingStrengthP1", 0.05, 0.0, 1.0);
		HOVER_SKULL_HOMING_STRENGTH_P2 = BUILDER.defineInRange("skullHomingStrengthP2", 0.1, 0.0, 1.0);
        BUILDER.pop();
		BUILDER.comment("Damage settings (Values are in health points, 2.0 points = 1 full heart)").push("Damage_Settings");
        HOVER_DAMAGE_P1 = BUILDER.defineInRange("damageP1", 6.0, 0.0, 1000.0);
        HOVER_DAMAGE_P2 = BUILDER.defineInRange("damageP2", 10.0, 0.0, 1000.0);
        HOVER_SKULL_EXPLOSION_POWER = BUILDER.defineInRange("skullExplosionPower", 1.0, 0.0, 20.0);
		BUILDER.pop();
        BUILDER.pop();

        // The two pops at the end of this block close Damage_Settings and then
        // Phase_Two_Transition, keeping the next attack at the same depth.
        BUILDER.push("Phase_Two_Transition");
		BUILDER.comment("Timing and mechanics (Durations in ticks [20 = 1s], Distances in blocks, Speeds in blocks/tick)").push("Timing_And_Mechanics");
        TRANSITION_RISE_TIME = BUILDER.defineInRange("riseTime", 80, 1, 1000); 
        TRANSITION_STORM_TIME = BUILDER.defineInRange("stormTime", 120, 1, 10000);
        TRANSITION_RECOVER = BUILDER.defineInRange("recover", 40, 1, 1000);
        TRANSITION_SPIN_SPEED = BUILDER.defineInRange("spinSpeed", 35.0, 0.0, 360.0);
        TRANSITION_RISE_SPEED = BUILDER.defineInRange("riseSpeed", 0.08, 0.0, 5.0);
        TRANSITION_FIRE_FREQ_BASE = BUILDER.defineInRange("skullFireFrequencyBase", 5, 1, 100);
        TRANSITION_FIRE_FREQ_VAR = BUILDER.defineInRange("skullFireFrequencyVariance", 3, 0, 100);
        TRANSITION_BURST_MIN = BUILDER.defineInRange("skullBurstMin", 1, 1, 100);
        TRANSITION_BURST_MAX = BUILDER.defineInRange("skullBurstMax", 5, 1, 100);
        // Radius min defaults to 3.0 and max to 18.0 in the shared 0..100 range.
        TRANSITION_SKULL_RADIUS_MIN = BUILDER.defineInRange("skullRadiusMin", 3.0, 0.0, 100.0);
        TRANSITION_SKULL_RADIUS_MAX = BUILDER.defineInRange("skullRadiusMax", 18.0, 0.0, 100.0);
        TRANSITION_SKULL_GRAVITY = BUILDER.defineInRange("skullCustomGravityBase", 0.05, -1.0, 5.0);
        TRANSITION_SKULL_FLIGHT_TIME = BUILDER.defineInRange("skullFlightTimeBase", 30.0, 1.0, 200.0);
        TRANSITION_SKULL_CAUSES_FIRE = BUILDER.define("skullCausesFire", false);
        BUILDER.pop();
		BUILDER.comment("Damage settings (Values are in health points, 2.0 points = 1 full heart)").push("Damage_Settings");
        TRANSITION_SKULL_DAMAGE = BUILDER.defineInRange("skullDamage", 15.0, 0.0, 1000.0);
        TRANSITION_SKULL_BLAST_POWER = BUILDER.defineInRange("skullBlastPower", 2.5, 0.0, 20.0);
        BUILDER.pop();
        BUILDER.pop();

        BUILDER.push("Shotgun_Barrage");
		BUILDER.comment("Timing and mechanics (Durations in ticks [20 = 1s], Distances in blocks, Speeds in blocks/tick)").push("Timing_And_Mechanics");
        // skullsPerShot cannot be set below 1. The default is 5 and the ceiling is 100.
        SHOTGUN_SKULLS_PER_SHOT = BUILDER.defineInRange("skullsPerShot", 5, 1, 100);
        SHOTGUN_SKULL_SPEED = BUILDER.defineInRange("skullSpeed", 3.2, 0.1, 20.0);
        SHOTGUN_SKULL_SPREAD = BUILDER.defineInRange("skullSpread", 0.1, 0.0, 5.0);
        SHOTGUN_CAUSES_FIRE = BUILDER.define("skullCausesFire", false);
        SHOTGUN_RECOVER = BUILDER.defineInRange("recover", 15, 1, 1000);
		SHOTGUN_DRILL_DEPTH = BUILDER.comment(
				"How many blocks deep each pellet can punch through in a straight line on impact. " +
				"This is separate from skullExplosionRadius below - it doesn't widen the blast or " +
				"splash damage, it just lets the bullet itself tunnel through that many layers of " +
				"wall."
		)
			.defineInRange("drillDepth", 3, 0, 20);
        BUILDER.pop();
		BUILDER.comment("Damage settings (Values are in health points, 2.0 points = 1 full heart)").push("Damage_Settings");
        // The shotgun's damage and explosion radius are the only entries under its
        // Damage_Settings.
        SHOTGUN_DAMAGE = BUILDER.defineInRange("skullDamage", 10.0, 0.0, 1000.0);
        SHOTGUN_EXPLOSION_RADIUS = BUILDER.defineInRange("skullExplosionRadius", 1.0, 0.0, 20.0);
		BUILDER.pop();
        BUILDER.pop();

        BUILDER.push("Sky_Turret");
		BUILDER.comment("Timing and mechanics (Durations in ticks [20 = 1s], Distances in blocks, Speeds in blocks/tick)").push("Timing_And_Mechanics");
        TURRET_WINDUP_P1 = BUILDER.defineInRange("windupP1", 80, 1, 1000);
        TURRET_EXECUTE_P1 = BUILDER.defineInRange("executeP1", 80, 1, 1000);
        TURRET_RECOVER_P1 = BUILDER.defineInRange("recoverP1", 20, 1, 1000);
        // Firing intervals have a floor of 1 tick. At the P1 default of 8 across the 80-tick
        // execute, that is 10 intervals.
        TURRET_FIRE_INTERVAL_P1 = BUILDER.defineInRange("firingIntervalP1", 8, 1, 100);
        TURRET_LAUNCH_POWER_P1 = BUILDER.defineInRange("launchPowerP1", 2.5, 0.1, 20.0);
        TURRET_HURT_RADIUS_P1 = BUILDER.defineInRange("hurtRadiusP1", 1.5, 0.0, 20.0);
        TURRET_WINDUP_P2 = BUILDER.defineInRange("windupP2", 40, 1, 1000);
        TURRET_EXECUTE_P2 = BUILDER.defineInRange("executeP2", 120, 1, 1000);
        TURRET_RECOVER_P2 = BUILDER.defineInRange("recoverP2", 20, 1, 1000);
        TURRET_LIGHT_INTERVAL_P2 = BUILDER.defineInRange("lightFiringIntervalP2", 3, 1, 100);
        TURRET_LAUNCH_POWER_P2_LIGHT = BUILDER.defineInRange("launchPowerP2Light", 1.5, 0.1, 20.0);
        TURRET_HURT_RADIUS_P2_LIGHT = BUILDER.defineInRange("hurtRadiusP2Light", 1.5, 0.0, 20.0);
        // The heavy interval shares the 1..100 range of the light one. Its default of 18 is six
        // times the light default of 3.
        TURRET_HEAVY_INTERVAL_P2 = BUILDER.defineInRange("heavyFiringIntervalP2", 18, 1, 100);
        TURRET_LAUNCH_POWER_P2_HEAVY = BUILDER.defineInRange("launchPowerP2Heavy", 2.0, 0.1, 20.0);
        TURRET_DAMAGE_P2_HEAVY = BUILDER.defineInRange("damageP2Heavy", 32.0, 0.0, 1000.0);
        TURRET_BLAST_POWER_P2_HEAVY = BUILDER.defineInRange("blastPowerP2Heavy", 3.0, 0.0, 20.0);
        TURRET_HURT_RADIUS_P2_HEAVY = BUILDER.defineInRange("hurtRadiusP2Heavy", 2.0, 0.0, 20.0);
        TURRET_ARTILLERY_HEIGHT = BUILDER.defineInRange("artilleryHeight", 10.0, 1.0, 100.0);
        TURRET_CLEARING_RADIUS = BUILDER.defineInRange("clearingRadius", 5, 0, 20);
        TURRET_SKULL_CAUSES_FIRE = BUILDER.define("skullCausesFire", true);
        BUILDER.pop();
		BUILDER.comment("Damage settings (Values are in health points, 2.0 points = 1 full heart)").push("Damage_Settings");
        TURRET_DAMAGE_P1 = BUILDER.defineInRange("damageP1", 6.0, 0.0, 1000.0);
        TURRET_BLAST_POWER_P1 = BUILDER.defineInRange("blastPowerP1", 1.0, 0.0, 20.0);
        TURRET_DAMAGE_P2_LIGHT = BUILDER.defineInRange("damageP2Light", 6.0, 0.0, 1000.0);
        TURRET_BLAST_POWER_P2_LIGHT = BUILDER.defineInRange("blastPowerP2Light", 1.0, 0.0, 20.0);
		BUILDER.pop();
        BUILDER.pop();

        // Slam defines no windup-independent timer for the climb. Its section comment ties the
        // climb to the apex offset and ascent speed defined first.
        BUILDER.push("Slam");
		BUILDER.comment("Timing for the slam is based on when the wither hits the peak. It doesn't have a timer. It's based on the block height and the wither's ascent velocity. Descent speed is controlled by slamVelocityP1/P2 below - the attack now tracks the target continuously through the hang and the fall itself, not just during the ascent.").push("Timing_And_Mechanics");
        // At the defaults, the climb takes 48 / 1.5 = 32 ticks. A 48-block fall takes about 8.7
        // ticks at the P1 velocity of -5.5 and about 7.4 at P2's -6.5.
        SLAM_APEX_HEIGHT_OFFSET = BUILDER.defineInRange("apexHeightOffset", 48.0, 1.0, 200.0);
        SLAM_ASCENT_SPEED = BUILDER.defineInRange("ascentSpeed", 1.5, 0.1, 10.0);
		// Horizontal tracking accepts 0..2. The P2 default of 0.3 is double the P1 default of
		// 0.15.
		SLAM_ASCENT_TRACKING_HORIZ_P1 = BUILDER.defineInRange("ascentTrackingHorizontalP1", 0.15, 0.0, 2.0);
		SLAM_ASCENT_TRACKING_HORIZ_P2 = BUILDER.defineInRange("ascentTrackingHorizontalP2", 0.3, 0.0, 2.0);
        SLAM_WINDUP_P1 = BUILDER.defineInRange("windupP1", 80, 1, 1000);
        SLAM_EXECUTE_P1 = BUILDER.defineInRange("executeP1", 100, 1, 1000);
        SLAM_RECOVER_P1 = BUILDER.defineInRange("recoverP1", 60, 1, 1000);
        SLAM_MAX_SLAMS_P1 = BUILDER.defineInRange("maxSlamsP1", 1, 1, 20);
        SLAM_IMPACT_RADIUS_P1 = BUILDER.defineInRange("impactRadiusP1", 3.0, 0.0, 50.0);
        SLAM_SHOCKWAVE_RADIUS_P1 = BUILDER.defineInRange("shockwaveRadiusP1", 2.0, 0.0, 50.0);
        SLAM_VELOCITY_P1 = BUILDER.defineInRange("slamVelocityP1", -5.5, -20.0, -0.1);
        SLAM_COLLISION_SIZE_P1 = BUILDER.defineInRange("collisionSizeP1", 2.0, 0.1, 20.0);
        SLAM_WINDUP_P2 = BUILDER.defineInRange("windupP2", 60, 1, 1000);
        SLAM_EXECUTE_P2 = BUILDER.defineInRange("executeP2", 100, 1, 1000);
        SLAM_RECOVER_P2 = BUILDER.defineInRange("recoverP2", 30, 1, 1000);
        SLAM_MAX_SLAMS_P2 = BUILDER.defineInRange("maxSlamsP2", 3, 1, 20);
        SLAM_IMPACT_RADIUS_P2 = BUILDER.defineInRange("impactRadiusP2", 4.0, 0.0, 50.0);
        SLAM_SHOCKWAVE_RADIUS_P2 = BUILDER.defineInRange("shockwaveRadiusP2", 2.0, 0.0, 50.0);
        SLAM_VELOCITY_P2 = BUILDER.defineInRange("slamVelocityP2", -6.5, -20.0, -0.1);
        SLAM_COLLISION_SIZE_P2 = BUILDER.defineInRange("collisionSizeP2", 2.0, 0.1, 20.0);
        BUILDER.pop();
		BUILDER.comment("Damage settings (Values are in health points, 2.0 points = 1 full heart)").push("Damage_Settings");
        // Collision damage defaults (150 and 200) sit far above the shockwave defaults (15 and
        // 35). All four are in health points, capped at 1000.
        SLAM_COLLISION_DAMAGE_P1 = BUILDER.defineInRange("collisionDamageP1", 150.0, 0.0, 1000.0);
        SLAM_SHOCKWAVE_DAMAGE_P1 = BUILDER.defineInRange("shockwaveDamageP1", 15.0, 0.0, 1000.0);
        SLAM_COLLISION_DAMAGE_P2 = BUILDER.defineInRange("collisionDamageP2", 200.0, 0.0, 1000.0);
        SLAM_SHOCKWAVE_DAMAGE_P2 = BUILDER.defineInRange("shockwaveDamageP2", 35.0, 0.0, 1000.0);
		BUILDER.pop();
        BUILDER.pop();

		// Because this comment precedes push, its text becomes the Sprinkler section's
		// description, not an entry's.
		BUILDER.comment(
			"Phase 2 exclusive. Wither plants in place, spins rapidly, and fires a fast single " +
			"stream of arcing skulls outward as it rotates - does not require line of sight to " +
			"the target, so it punishes players hiding behind cover instead of just tracking " +
			"them directly."
		).push("Sprinkler");
		BUILDER.comment("Timing and mechanics (Durations in ticks [20 = 1s], Distances in blocks, Speeds in degrees/tick). Default spinSpeed of 18.0 = 1 full orbit per second; execute of 40 ticks = 2 seconds = exactly 2 orbits.").push("Timing_And_Mechanics");
        SPRINKLER_WINDUP = BUILDER.defineInRange("windup", 30, 1, 1000);
        SPRINKLER_EXECUTE = BUILDER.defineInRange("execute", 40, 1, 2000);
        SPRINKLER_RECOVER = BUILDER.defineInRange("recover", 25, 1, 1000);
		// At 4.0 degrees per tick over the 30-tick default windup, the turn would total 120
		// degrees, a third of an orbit.
		SPRINKLER_WINDUP_SPIN_SPEED = BUILDER.defineInRange("windupSpinSpeed", 4.0, 0.0, 360.0);
        SPRINKLER_SPIN_SPEED = BUILDER.defineInRange("spinSpeed", 18.0, 0.0, 360.0);
        // headsPerVolley is capped at 12 and the fire interval has a floor of 1 tick. With both at
        // their default of 1, a volley every tick over the 40-tick execute gives 40 skulls.
        SPRINKLER_HEADS_PER_VOLLEY = BUILDER.defineInRange("headsPerVolley", 1, 1, 12);
		SPRINKLER_FIRE_INTERVAL = BUILDER.defineInRange("fireIntervalTicks", 1, 1, 100);
		SPRINKLER_MIN_RADIUS = BUILDER.defineInRange("minRadius", 3.0, 0.0, 100.0);
		SPRINKLER_MAX_RADIUS = BUILDER.defineInRange("maxRadius", 14.0, 0.0, 100.0);
		// Flight time (1..200) and gravity (-1..5) are independent doubles. The defaults are 22
		// ticks and 0.06.
		SPRINKLER_FLIGHT_TIME = BUILDER.defineInRange("flightTimeTicks", 22.0, 1.0, 200.0);
		SPRINKLER_GRAVITY = BUILDER.defineInRange("customGravity", 0.06, -1.0, 5.0);
		SPRINKLER_SPAWN_HEIGHT = BUILDER.defineInRange("spawnHeightOffset", 1.5, 0.0, 10.0);
		SPRINKLER_SKULL_CAUSES_FIRE = BUILDER.define("skullCausesFire", false);
        BUILDER.pop();
		BUILDER.comment("Damage settings (Values are in health points, 2.0 points = 1 full heart)").push("Damage_Settings");
        SPRINKLER_DAMAGE = BUILDER.defineInRange("skullDamage", 5.0, 0.0, 1000.0);
        SPRINKLER_BLAST_POWER = BUILDER.defineInRange("skullBlastPower", 2.0, 0.0, 20.0);
		BUILDER.pop();
        BUILDER.pop();

        // Strafe follows the same Timing_And_Mechanics then Damage_Settings layout. Its explosion
        // power is registered under Damage_Settings.
        BUILDER.push("Strafe");
		BUILDER.comment("Timing and mechanics (Durations in ticks [20 = 1s], Distances in blocks, Speeds in blocks/tick)").push("Timing_And_Mechanics");
        STRAFE_WINDUP = BUILDER.defineInRange("windup", 8, 1, 100);
        STRAFE_EXECUTE = BUILDER.defineInRange("execute", 24, 1, 1000);
        STRAFE_RECOVER = BUILDER.defineInRange("recover", 8, 1, 100);
        STRAFE_IDEAL_DIST = BUILDER.defineInRange("idealDistance", 10.0, 1.0, 50.0);
        STRAFE_FORWARD_SPEED = BUILDER.defineInRange("forwardSpeed", 0.15, 0.0, 5.0);
        STRAFE_CAUSES_FIRE = BUILDER.define("skullCausesFire", false);
        STRAFE_CAUSES_SPLASH = BUILDER.define("skullCausesSplashDamage", false);
        STRAFE_SPLASH_RADIUS = BUILDER.defineInRange("skullSplashRadius", 1.0, 0.0, 20.0);
        // Movement speeds (1.5 and 2.5) and skull speeds (0.4 and 0.8) are separate per-phase
        // entries. Each has a floor of 0.1.
        STRAFE_SPEED_P1 = BUILDER.defineInRange("strafeSpeedP1", 1.5, 0.1, 20.0);
        STRAFE_SPEED_P2 = BUILDER.defineInRange("strafeSpeedP2", 2.5, 0.1, 20.0);
        STRAFE_SKULL_SPEED_P1 = BUILDER.defineInRange("skullSpeedP1", 0.4, 0.1, 10.0);
        STRAFE_SKULL_SPEED_P2 = BUILDER.defineInRange("skullSpeedP2", 0.8, 0.1, 10.0);
        STRAFE_FIRE_RATE_P1 = BUILDER.defineInRange("fireRateP1", 2, 1, 100);
        STRAFE_FIRE_RATE_P2 = BUILDER.defineInRange("fireRateP2", 1, 1, 100);
		STRAFE_SKULL_HOMING_STRENGTH_P1 = BUILDER.defineInRange("skullHomingStrengthP1", 0.05, 0.0, 1.0);
		STRAFE_SKULL_HOMING_STRENGTH_P2 = BUILDER.defineInRange("skullHomingStrengthP2", 0.1, 0.0, 1.0);
        BUILDER.pop();
		BUILDER.comment("Damage settings (Values are in health points, 2.0 points = 1 full heart)").push("Damage_Settings");
        STRAFE_DAMAGE_P1 = BUILDER.defineInRange("damageP1", 6.0, 0.0, 1000.0);
        STRAFE_DAMAGE_P2 = BUILDER.defineInRange("damageP2", 10.0, 0.0, 1000.0);
        STRAFE_EXPLOSION_POWER = BUILDER.defineInRange("skullExplosionPower", 1.0, 0.0, 20.0);
        BUILDER.pop();
        BUILDER.pop();

        // Stunned has only timing entries, so it has no Damage_Settings subsection.
        BUILDER.push("Stunned");
		BUILDER.comment("Timing and mechanics (Durations in ticks [20 = 1s])").push("Timing_And_Mechanics");
        STUNNED_WINDUP = BUILDER.defineInRange("windup", 20, 1, 1000);
        STUNNED_EXECUTE_P1 = BUILDER.defineInRange("executeP1", 80, 1, 1000);
        STUNNED_RECOVER_P1 = BUILDER.defineInRange("recoverP1", 10, 1, 1000);
        STUNNED_EXECUTE_P2 = BUILDER.defineInRange("executeP2", 40, 1, 1000);
        STUNNED_RECOVER_P2 = BUILDER.defineInRange("recoverP2", 5, 1, 1000);
        STUNNED_IMMUNITY = BUILDER.defineInRange("immunityAfterStun", 100, 1, 10000);
        BUILDER.pop();
        BUILDER.pop();

        // Tackle's timing subsection description is advice text rather than a units line, unlike
        // most other attacks.
        BUILDER.push("Tackle");
		BUILDER.comment("Tackle, I recommend not disabling block breaking for this attack, as it can get pretty stuck.").push("Timing_And_Mechanics");
        TACKLE_WINDUP = BUILDER.defineInRange("windup", 30, 1, 1000);
        TACKLE_EXECUTE = BUILDER.defineInRange("execute", 45, 1, 1000);
        TACKLE_RECOVER_NORMAL = BUILDER.defineInRange("recoverNormal", 15, 1, 1000);
        // The crashed recovery default is four times the normal recovery default (60 vs 15 ticks).
        TACKLE_RECOVER_CRASHED = BUILDER.defineInRange("recoverCrashed", 60, 1, 1000);
        TACKLE_MAX_DIST_P1 = BUILDER.defineInRange("maxTackleDistanceP1", 32.0, 1.0, 200.0);
        TACKLE_MAX_DIST_P2 = BUILDER.defineInRange("maxTackleDistanceP2", 48.0, 1.0, 200.0);
        TACKLE_DASH_SPEED_P1 = BUILDER.defineInRange("dashSpeedP1", 2.2, 0.1, 20.0);
        TACKLE_COLLISION_SIZE_P1 = BUILDER.defineInRange("collisionSizeP1", 0.2, 0.0, 10.0);
        TACKLE_KNOCKBACK_P1 = BUILDER.defineInRange("knockbackP1", 1.5, 0.0, 20.0);
        TACKLE_DASH_SPEED_P2 = BUILDER.defineInRange("dashSpeedP2", 3.5, 0.1, 20.0);
        TACKLE_COLLISION_SIZE_P2 = BUILDER.defineInRange("collisionSizeP2", 0.25, 0.0, 10.0);
        TACKLE_KNOCKBACK_P2 = BUILDER.defineInRange("knockbackP2", 3.0, 0.0, 20.0);
        TACKLE_MIN_CHARGE_DIST = BUILDER.defineInRange("minChargeDistance", 16.0, 0.0, 100.0);
        TACKLE_RETREAT_SPEED = BUILDER.defineInRange("retreatSpeed", 2.0, 0.1, 10.0);
        TACKLE_ORBIT_SPEED = BUILDER.defineInRange("orbitSpeed", 1.75, 0.1, 20.0);
		TACKLE_RETREAT_SPEED_P2 = BUILDER.comment("Phase 2 windup retreat/orbit speeds have their own dedicated values instead of just multiplying the phase 1 ones, so they can be tuned to feel punchy without touching phase 1's pacing.")
			.defineInRange("retreatSpeedP2", 3.2, 0.1, 20.0);
		TACKLE_ORBIT_SPEED_P2 = BUILDER.defineInRange("orbitSpeedP2", 3.0, 0.1, 20.0);
		BUILDER.pop();
		BUILDER.comment("Damage settings (Values are in health points, 2.0 points = 1 full heart)").push("Damage_Settings");
		TACKLE_DAMAGE_P1 = BUILDER.defineInRange("damageP1", 80.0, 0.0, 1000.0);
        TACKLE_DAMAGE_P2 = BUILDER.defineInRange("damageP2", 150.0, 0.0, 1000.0);
        BUILDER.pop();
        BUILDER.pop();

		// Uppercut's damage subsection holds both the sweep's attackDamage and the slam
		// follow-up's two damage values.
		BUILDER.push("Uppercut");
		BUILDER.comment("Uppercut attack, Chase ticks is the positioning, trigger distance is the distance before the WINDUP starts. Slam is for a phase 2 follow up.").push("Timing_And_Mechanics");
		UPPERCUT_MAX_CHASE_TICKS = BUILDER.defineInRange("maxChaseTicks", 100, 1, 1000);
		UPPERCUT_TRIGGER_DIST = BUILDER.defineInRange("triggerDistance", 4.0, 0.1, 50.0);
		// The windup default of 5 ticks is a quarter second.
		UPPERCUT_WINDUP_TICKS = BUILDER.defineInRange("windupTicks", 5, 1, 1000);
		UPPERCUT_SLAM_DELAY = BUILDER.defineInRange("slamDelayTicks", 40, 1, 1000);
		UPPERCUT_RECOVER = BUILDER.defineInRange("recover", 30, 1, 1000);
		UPPERCUT_P1_SWEEP_VELOCITY = BUILDER.defineInRange("p1SweepVelocity", 3.8, 0.1, 50.0);
		UPPERCUT_P2_SWEEP_VELOCITY = BUILDER.defineInRange("p2SweepVelocity", 5.5, 0.1, 50.0);
		UPPERCUT_MIN_SWEEP_TICKS = BUILDER.defineInRange("minSweepTicks", 4, 1, 100);
		UPPERCUT_LAUNCH_VELOCITY = BUILDER.defineInRange("launchVelocity", 1.75, 0.0, 10.0);
		UPPERCUT_SLAM_TRACKING = BUILDER.defineInRange("slamTrackingHorizontal", 0.08, 0.0, 5.0);
		// Negative only, like the slam section's velocities: -20.0..-0.1, with a default of -4.0.
		UPPERCUT_SLAM_VELOCITY = BUILDER.defineInRange("slamVelocity", -4.0, -20.0, -0.1);
		UPPERCUT_IMPACT_RADIUS = BUILDER.defineInRange("impactRadius", 4.0, 0.0, 50.0);
		UPPERCUT_SHOCKWAVE_RADIUS = BUILDER.defineInRange("shockwaveRadius", 3.0, 0.0, 50.0);
		UPPERCUT_ACTIVE_FRAME_START = BUILDER.defineInRange("activeFrameStart", 0.15, 0.0, 1.0);
		UPPERCUT_ACTIVE_FRAME_END = BUILDER.defineInRange("activeFrameEnd", 0.9, 0.0, 1.0);
		UPPERCUT_BLADE_THICKNESS = BUILDER.defineInRange("bladeThickness", 1.0, 0.1, 10.0);
		UPPERCUT_BLADE_REACH = BUILDER.defineInRange("bladeReach", 3.0, 0.1, 20.0);
		UPPERCUT_BLADE_OFFSET = BUILDER.defineInRange("bladeForwardOffset", 0.5, 0.0, 10.0);
		BUILDER.pop();
		BUILDER.comment("Damage settings (Values are in health points, 2.0 points = 1 full heart)").push("Damage_Settings");
		UPPERCUT_SLAM_COLLISION_DMG = BUILDER.defineInRange("slamCollisionDamage", 20.0, 0.0, 1000.0);
		UPPERCUT_SHOCKWAVE_DMG = BUILDER.defineInRange("slamShockwaveDamage", 15.0, 0.0, 1000.0);
		// The default of 1.0 is half a heart by the Damage_Settings comment. That is far below the
		// slam follow-up defaults of 20.0 collision and 15.0 shockwave.
		UPPERCUT_ATTACK_DAMAGE = BUILDER.defineInRange("attackDamage", 1.0, 0.0, 1000.0);
		BUILDER.pop();
		BUILDER.pop();

        // Death_Sequence is the last attack section opened inside Attacks.
        BUILDER.push("Death_Sequence");
		BUILDER.comment("windupTime/desperationTime/recover are timed to the music - don't change them.").push("Timing_And_Mechanics");
        DEATH_WINDUP_TIME = BUILDER.defineInRange("windupTime", 10, 1, 1000);
        DEATH_DESPERATION_TIME = BUILDER.defineInRange("desperationTime", 230, 1, 10000);
        DEATH_RECOVER = BUILDER.defineInRange("recover", 10, 1, 1000);
		DEATH_ASCENSION_TICKS = BUILDER.comment("Ticks of climbing before the end of desperationTime. 30 = liftoff at tick 200/230.")
			.defineInRange("ascensionTicks", 30, 1, 1000);
		DEATH_RISE_SPEED = BUILDER.comment("Liftoff climb speed, blocks/tick.")
			.defineInRange("riseSpeed", 2.4, 0.05, 10.0);
		// At 2.4 blocks per tick over 30 ascension ticks, the uncapped climb would be 72 blocks.
		// The default 32-block cap is therefore reached first, after about 13.3 ticks.
		DEATH_MAX_RISE_HEIGHT = BUILDER.comment("Liftoff height cap, blocks above the anchor point.")
			.defineInRange("maxRiseHeight", 32.0, 1.0, 300.0);
		DEATH_BOX_RADIUS_XZ = BUILDER.comment("Dash target radius around the anchor point.")
			.defineInRange("boxRadiusXZ", 16.0, 1.0, 100.0);
        DEATH_MAX_DASH_DIST = BUILDER.defineInRange("maxDashDistance", 20.0, 1.0, 200.0);
        DEATH_DASH_SPEED = BUILDER.defineInRange("dashSpeed", 3.0, 0.1, 20.0);
        DEATH_SKULL_GRAVITY = BUILDER.defineInRange("skullCustomGravityBase", 0.05, -1.0, 5.0);
        DEATH_SKULL_CAUSES_FIRE = BUILDER.define("skullCausesFire", false);
		DEATH_FINAL_EXPLOSION_FIRE = BUILDER.define("finalExplosionFire", true);
		// The cloud duration and the final explosion fire flag are the last timing entries before
		// this section's damage values.
		DEATH_CLOUD_DURATION = BUILDER.defineInRange("cloudDuration", 3600, 1, 100000);
		BUILDER.pop();
		BUILDER.comment("Damage settings (Values are in health points, 2.0 points = 1 full heart)").push("Damage_Settings");
        DEATH_SKULL_DAMAGE = BUILDER.defineInRange("skullDamage", 1.0, 0.0, 1000.0);
        DEATH_SKULL_BLAST_POWER = BUILDER.defineInRange("skullBlastPower", 0.5, 0.0, 20.0);
		// Allows up to 200.0, ten times the 20.0 ceiling used by the other blast and explosion
		// powers in this file. The default is 20.0.
		DEATH_FINAL_EXPLOSION_POWER = BUILDER.defineInRange("finalExplosionPower", 20.0, 0.0, 200.0);
        BUILDER.pop();
        BUILDER.pop();

        // Closes Attacks, the last open section. The builder is back at the root before build
        // runs.
        BUILDER.pop();
        // SPEC is built after the final pop and covers every entry defined above.
        SPEC = BUILDER.build();
    }
}
