/*
 * Server-side NeoForge game-bus handlers that give a wither boss custom AI and hover movement when
 * it joins a level, keep its fight state consistent every tick, and decide when damage to or from
 * it is cancelled or turns into a stun. The handlers share the wither's state through its
 * IWitherData cast and through entity tags such as "tkvm_phase2_complete",
 * "tkvm_phase_two_invulnerable" and "tkvm_wither_minion". Nether star item entities are made
 * glowing, invulnerable, gravity-free and unlimited in lifetime when they join, then kept in a
 * static list. The level tick handler moves and decorates each listed star every tick and drops it
 * from the list once it is removed.
 */
package velvetro.tkvm_wither.events;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

import velvetro.tkvm_wither.ai.TkvmMoveControl;
import velvetro.tkvm_wither.ai.TkvmNavigation;
import velvetro.tkvm_wither.ai.WitherCombatGoal;
import velvetro.tkvm_wither.ai.WitherIdleLookGoal;
import velvetro.tkvm_wither.ai.WitherWanderGoal;
import velvetro.tkvm_wither.attacks.AbstractWitherAttack;
import velvetro.tkvm_wither.attacks.TackleAttack;
import velvetro.tkvm_wither.util.IWitherData;
import velvetro.tkvm_wither.util.PositionUtils;

@EventBusSubscriber(modid = "tkvm_wither", bus = EventBusSubscriber.Bus.GAME)
public class TkvmWitherEvents {

    /**
     * How long a stun lasts when a blocking player stops the wither's own hit: 60 ticks, which is
     * three seconds at 20 ticks per second.
     */
    private static final int BLOCKED_OUTGOING_STUN_TICKS = 60;
    /**
     * Passed to PositionUtils.findGroundY as the search depth below a freshly joined star.
     */
    private static final int STAR_GROUND_SEARCH_DEPTH = 320;

    /**
     * Static and shared by all levels. Stars are added in onStarJoin and pruned in onLevelTick
     * only after isRemoved() reports true.
     */
    private static final List<ItemEntity> TRACKED_STARS = new ArrayList<>();

    @SubscribeEvent
    public static void onWitherJoin(EntityJoinLevelEvent event) {
        if (event.getLevel().isClientSide() || !(event.getEntity() instanceof WitherBoss wither)) return;

        // The join handler runs again when a wither is reloaded, so transient shield and death
        // flags are cleared here. Without this, a saved mid-fight wither could come back
        // permanently invulnerable.
        wither.removeTag("tkvm_phase_two_invulnerable");
        wither.removeTag("tkvm_death_pending");
        wither.setInvulnerable(false);

        IWitherData data = (IWitherData) wither;
        // Entity tags are saved with the entity, so the phase-two flag is rebuilt from the tag
        // rather than assumed false.
        data.tkvm$setTriggeredPhaseTwo(wither.getTags().contains("tkvm_phase2_complete"));

        // A running attack is stopped before it is dropped, so it is not abandoned halfway.
        if (data.tkvm$getCurrentAttack() != null) {
            data.tkvm$getCurrentAttack().stop();
            data.tkvm$setCurrentAttack(null);
        }
        data.tkvm$setStunned(false);
        data.tkvm$setStunTicks(0);
        data.tkvm$setDizzy(false);
        data.tkvm$setWindupShield(false);
        data.tkvm$setSpinning(false);

        data.tkvm$lockAllMovement(false);
        data.tkvm$setHoverLocked(false);

        data.tkvm$setPitchOffset(0.0f);
        data.tkvm$setYawOffset(0.0f);
        data.tkvm$setRollOffset(0.0f);
        
        wither.moveControl = new TkvmMoveControl(wither);
        wither.navigation = new TkvmNavigation(wither, event.getLevel());
        
        // Keep only the vanilla spawn-phase goal, replace the rest with custom AI
        wither.goalSelector.removeAllGoals(goal -> !goal.getClass().getSimpleName().contains("WitherDoNothingGoal"));
        // Every target goal is removed, so only the two added below pick targets.
        wither.targetSelector.removeAllGoals(goal -> true);

        // Lower numbers win, so the combat goal pre-empts wandering and idle looking whenever it
        // can run.
        wither.goalSelector.addGoal(0, new WitherCombatGoal(wither));
        wither.goalSelector.addGoal(1, new WitherWanderGoal(wither));
        wither.goalSelector.addGoal(2, new WitherIdleLookGoal(wither));

        wither.targetSelector.addGoal(1, new HurtByTargetGoal(wither) {
            @Override
            public boolean canUse() {
                // There is no retaliation while the spawn invulnerability countdown runs, and hits
                // from minions never make the wither retarget.
                if (wither.getInvulnerableTicks() > 0) return false;
                if (wither.getLastHurtByMob() != null && wither.getLastHurtByMob().getTags().contains("tkvm_wither_minion")) return false;
                return super.canUse();
            }
        });

        wither.targetSelector.addGoal(2, new NearestAttackableTargetGoal<Player>(wither, Player.class, true) {
            @Override
            public boolean canUse() {
                return wither.getInvulnerableTicks() <= 0 && super.canUse();
            }
        });
    }

    @SubscribeEvent
    public static void onWitherTick(EntityTickEvent.Pre event) {
        if (event.getEntity().level().isClientSide() || !(event.getEntity() instanceof WitherBoss wither)) return;
        IWitherData data = (IWitherData) wither;

        // A wither healed back above half health loses the phase-two-complete tag, so phase two
        // can trigger again. For example, with 300 max health this happens once health exceeds
        // 150.
        if (wither.getHealth() > wither.getMaxHealth() / 2.0F && wither.getTags().contains("tkvm_phase2_complete")) {
            wither.removeTag("tkvm_phase2_complete");
            data.tkvm$setTriggeredPhaseTwo(false);
        }

        // Minions are never kept as targets, even if some other path set them.
        if (wither.getTarget() != null && wither.getTarget().getTags().contains("tkvm_wither_minion")) {
            wither.setTarget(null);
        }

        // Ambient visual-only lightning around a powered wither
        if (wither.isPowered() && wither.tickCount % 60 == 0) {
            // Checked every 60 ticks and passing only half the time, so a bolt appears on average
            // about once every 120 ticks.
            if (wither.getRandom().nextBoolean()) {
                double angle = wither.getRandom().nextDouble() * Math.PI * 2;
                // The strike lands 30 to 80 blocks away horizontally, at a random angle.
                double distance = 30 + (wither.getRandom().nextDouble() * 50);
                double lx = wither.getX() + Math.cos(angle) * distance;
                double lz = wither.getZ() + Math.sin(angle) * distance;
                // The heightmap lookup keeps x and z and replaces y with the top motion-blocking
                // height, so the bolt lands on the surface.
                BlockPos groundPos = wither.level().getHeightmapPos(
                        Heightmap.Types.MOTION_BLOCKING,
                        new BlockPos((int) lx, (int) wither.getY(), (int) lz)
                );

                LightningBolt bolt = EntityType.LIGHTNING_BOLT.create(wither.level());
                if (bolt != null) {
                    bolt.moveTo(Vec3.atBottomCenterOf(groundPos));
                    bolt.setVisualOnly(true);
                    wither.level().addFreshEntity(bolt);
                }
            }
        }

        // Hovering is skipped during spawn invulnerability, while hover is locked, and while the
        // wither is dizzy or stunned.
        if (wither.getInvulnerableTicks() > 0) return;
        if (data.tkvm$isHoverLocked()) return;
        if (data.tkvm$isDizzy() || data.tkvm$isStunned()) return;

        // Without a target, hover: rise when close to the ground, sink slowly otherwise
        if (wither.getTarget() == null) {
            boolean isNearGround = false;
            // Scans the wither's own block and the four below it (i = 0 to 4).
            for (int i = 0; i < 5; i++) {
                if (!wither.level().getBlockState(wither.blockPosition().below(i)).isAir()) {
                    isNearGround = true;
                    break;
                }
            }
            // For example, a wither floating over open air gains -0.01 vertical velocity each tick
            // and slowly sinks until a solid block is within reach, then it is pushed up by 0.05.
            double yPush = isNearGround ? 0.05 : -0.01;
            wither.setDeltaMovement(wither.getDeltaMovement().add(new Vec3(0, yPush, 0)));
        }
    }

    @SubscribeEvent
    public static void onWitherFriendlyFire(LivingIncomingDamageEvent event) {
        if (event.getEntity().getTags().contains("tkvm_wither_minion")) {
            // getEntity() is the causing entity, so this also covers projectiles the wither owns.
            if (event.getSource().getEntity() instanceof WitherBoss) {
                event.setCanceled(true);
            }
        }
    }

    @SubscribeEvent
    public static void onWindupShieldHit(LivingIncomingDamageEvent event) {
        if (!(event.getEntity() instanceof WitherBoss wither)) return;
        IWitherData data = (IWitherData) wither;

        if (!data.tkvm$isWindupShield()) return;

        // Unlike the phase-two shield, this cancels every damage type, including ones that bypass
        // invulnerability.
        event.setCanceled(true);

        wither.level().playSound(null, wither.getX(), wither.getY(), wither.getZ(),
                SoundEvents.ZOMBIE_ATTACK_IRON_DOOR,
                SoundSource.HOSTILE, 4.0F, 0.9F + wither.getRandom().nextFloat() * 0.2F);

        wither.level().playSound(null, wither.getX(), wither.getY(), wither.getZ(),
                SoundEvents.SHIELD_BLOCK,
                SoundSource.HOSTILE, 1.5F, 0.5F);

        // Only player-caused hits can stun here. No stun tick count is set here, unlike the
        // blocked-hit path.
        if (event.getSource().getEntity() instanceof Player) {
            if (data.tkvm$getStunImmunityTicks() <= 0) {
                AbstractWitherAttack currentAttack = data.tkvm$getCurrentAttack();
                if (currentAttack != null && currentAttack.canTriggerStun()) {
                    data.tkvm$setStunned(true);
                }
            }
        }
    }

    @SubscribeEvent
    public static void onPhaseTwoShieldHit(LivingIncomingDamageEvent event) {
        if (!(event.getEntity() instanceof WitherBoss wither)) return;

        if (!wither.getTags().contains("tkvm_phase_two_invulnerable")) return;

        // Damage types tagged as bypassing invulnerability still go through the phase-two shield.
        if (event.getSource().is(DamageTypeTags.BYPASSES_INVULNERABILITY)) {
            return;
        }

        event.setCanceled(true);

        wither.level().playSound(null, wither.getX(), wither.getY(), wither.getZ(), 
                SoundEvents.ZOMBIE_ATTACK_IRON_DOOR, SoundSource.HOSTILE, 4.0F, 0.9F + wither.getRandom().nextFloat() * 0.2F);
        wither.level().playSound(null, wither.getX(), wither.getY(), wither.getZ(), 
                SoundEvents.SHIELD_BLOCK, SoundSource.HOSTILE, 1.5F, 0.5F);

        if (wither.level() instanceof ServerLevel server) {
            // Fifteen crit particles spread up to 1.5 blocks on each axis around the body, at
            // speed 0.2.
            server.sendParticles(ParticleTypes.CRIT, 
                    wither.getX(), wither.getY() + 1.5, wither.getZ(), 
                    15, 1.5, 1.5, 1.5, 0.2);
        }
    }

    @SubscribeEvent
    public static void onWitherDamageBlocked(LivingDamageEvent.Pre event) {
        // Only hits where the wither itself is the direct source count. A skull's direct entity is
        // the projectile, so skulls are ignored.
        if (!(event.getSource().getDirectEntity() instanceof WitherBoss wither)) return;

        if (!(event.getEntity() instanceof Player player) || !player.isBlocking()) return;

        IWitherData data = (IWitherData) wither;
        // No new stun is applied while the wither is already stunned or still stun-immune.
        if (data.tkvm$isStunned() || data.tkvm$getStunImmunityTicks() > 0) return;

        AbstractWitherAttack currentAttack = data.tkvm$getCurrentAttack();
        if (currentAttack != null && currentAttack.canTriggerStun()) {
            // Tackles cannot be stunned by blocking, even though their attack allows stuns.
            if (currentAttack instanceof TackleAttack) return;

            data.tkvm$setStunned(true);
            data.tkvm$setStunTicks(BLOCKED_OUTGOING_STUN_TICKS);

            wither.level().playSound(null, wither.getX(), wither.getY(), wither.getZ(),
                    SoundEvents.SHIELD_BLOCK, SoundSource.PLAYERS, 1.0F, 0.5F);
        }
    }

    @SubscribeEvent
    public static void onStarJoin(EntityJoinLevelEvent event) {
        if (event.getLevel().isClientSide()) return;
        // This applies to any nether star item entity joining a server level, not only ones
        // dropped by a wither.
        if (event.getEntity() instanceof ItemEntity drop && drop.getItem().is(Items.NETHER_STAR)) {
            drop.setGlowingTag(true);
            drop.setInvulnerable(true);
            drop.setUnlimitedLifetime();
            drop.setNoGravity(true);

            int groundY = PositionUtils.findGroundY(event.getLevel(), drop.blockPosition(), STAR_GROUND_SEARCH_DEPTH);
            // A star is only ever moved down. For example, a star at y 100 over ground at 64 is
            // placed at 65.5; if the ground is not below it, it stays put.
            if (groundY < drop.getY()) {
                drop.setPos(drop.getX(), groundY + 1.5, drop.getZ());
            }

            TRACKED_STARS.add(drop);
        }
    }

    @SubscribeEvent
    public static void onLevelTick(LevelTickEvent.Post event) {
        if (event.getLevel().isClientSide()) return;
        if (!(event.getLevel() instanceof ServerLevel server)) return;

        Iterator<ItemEntity> iterator = TRACKED_STARS.iterator();
        while (iterator.hasNext()) {
            ItemEntity star = iterator.next();

            // This is the only place entries leave the list.
            if (star.isRemoved()) {
                iterator.remove();
                continue;
            }

            // Each level's tick handles only its own stars. Stars in other levels wait for their
            // own level's tick.
            if (star.level() != server) continue;

            int ticks = star.tickCount;
            double cx = star.getX();
            double cy = star.getY();
            double cz = star.getZ();

            boolean nearGround = false;
            BlockPos pos = star.blockPosition();
            // Checks the three blocks below the star, not its own block.
            for (int i = 1; i <= 3; i++) {
                if (!server.getBlockState(pos.below(i)).isAir()) {
                    nearGround = true;
                    break;
                }
            }

            // Bob in place near the ground, otherwise drop quickly
            double bobbing = Math.sin(ticks * 0.05) * 0.015;
            // Near ground the star only bobs by up to ±0.015 per tick. Otherwise it falls at 1
            // block per tick, since its gravity is off.
            double descentSpeed = nearGround ? 0.0 : -1.0;

            star.setDeltaMovement(0.0, bobbing + descentSpeed, 0.0);
            // Marks the velocity change so it is synced to clients.
            star.hasImpulse = true;

            // Orbiting particle, 18 degrees per tick
            double radius = 0.75;
            // 18 degrees per tick completes an orbit every 20 ticks.
            double angle = ticks * 18.0 * (Math.PI / 180.0);

            double px = cx + Math.cos(angle) * radius;
            double pz = cz + Math.sin(angle) * radius;
            // With a count of 0, the offsets are used as the particle's velocity, so all zeros
            // leaves the particle stationary.
            server.sendParticles(ParticleTypes.END_ROD, px, cy + 0.3, pz, 0, 0.0, 0.0, 0.0, 0.0);

            // Uses the star's own age, so each star chimes every 60 of its ticks, and stars
            // spawned at different times are out of step.
            if (ticks % 60 == 0) {
                server.playSound(null, cx, cy, cz,
                        SoundEvents.BEACON_AMBIENT, SoundSource.NEUTRAL, 0.3F, 1.6F);
            }
        }
    }
}
