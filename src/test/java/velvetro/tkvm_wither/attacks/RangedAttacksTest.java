package velvetro.tkvm_wither.attacks;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.EnumSource;
import org.junit.jupiter.params.provider.ValueSource;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.loading.StandInHost;

import velvetro.tkvm_wither.config.ModConfig;
import velvetro.tkvm_wither.entity.CustomWitherSkull;
import velvetro.tkvm_wither.entity.MagicWitherSkull;
import velvetro.tkvm_wither.network.packet.SkullFireVisualsPacket;
import velvetro.tkvm_wither.network.packet.SlamTelegraphPacket;
import velvetro.tkvm_wither.network.packet.TurretChargePacket;
import velvetro.tkvm_wither.util.IWitherData;

/**
 * The attacks that fire skulls, each the only one with a weight, picked and run by WitherCombatGoal
 * against the player, who stands in a shell of stone on the flat world (shipped values otherwise,
 * but for those in setup).
 */
class RangedAttacksTest {
    @TempDir
    static Path dir;
    static FightFixture fight;

    /**
     * Columns: attack class, weight key suffix, block-breaking flag key, whether it runs only
     * after phase two, expected skull class, payloads the player must get.
     */
    enum Attack {
        STRAFE_LEFT(StrafeAttackLeft.class, "Strafe", "strafeBreaksBlocks", false, CustomWitherSkull.class, SkullFireVisualsPacket.class),
        STRAFE_RIGHT(StrafeAttackRight.class, "Strafe", "strafeBreaksBlocks", false, CustomWitherSkull.class, SkullFireVisualsPacket.class),
        SKY_TURRET(SkyTurretAttack.class, "SkyTurret", "skyTurretBreaksBlocks", false, CustomWitherSkull.class, SkullFireVisualsPacket.class,
                TurretChargePacket.class),
        HOVER(HoverAndAttack.class, "Hover", "hoverBreaksBlocks", false, CustomWitherSkull.class, SkullFireVisualsPacket.class),
        SHOTGUN(ShotgunBarrageAttack.class, "Shotgun", "shotgunBreaksBlocks", true, MagicWitherSkull.class, SkullFireVisualsPacket.class),
        SPRINKLER(SprinklerAttack.class, "Sprinkler", "sprinklerBreaksBlocks", true, MagicWitherSkull.class, SkullFireVisualsPacket.class,
                SlamTelegraphPacket.class, TurretChargePacket.class);

        final Class<? extends AbstractWitherAttack> type;
        final String weight;
        final String breaksBlocks;
        final boolean powered;
        final Class<? extends Projectile> skull;
        final List<Class<?>> payloads;

        Attack(Class<? extends AbstractWitherAttack> type, String weight, String breaksBlocks, boolean powered, Class<? extends Projectile> skull,
                Class<?>... payloads) {
            this.type = type;
            this.weight = weight;
            this.breaksBlocks = breaksBlocks;
            this.powered = powered;
            this.skull = skull;
            this.payloads = List.of(payloads);
        }
    }

    record Run(AbstractWitherAttack attack, Vec3 spawn, List<Vec3> path, double spin, Set<Entity> skulls, List<Explosion> blasts, double damage,
            int blocksBroken, Set<Class<?>> payloads) {
        /**
         * The farthest the wither got from its spawn, not the length of its path. An empty path
         * gives 0.
         */
        double travel() { return path.stream().mapToDouble(spawn::distanceTo).max().orElse(0); }

        /** Degrees the wither went round the player, clockwise seen from above (from +x toward +z). */
        double sweep(Vec3 player) {
            double sweep = 0;
            // wrapDegrees keeps each step in [-180, 180), so crossing the ±180 bearing adds 20 for
            // 170 to -170, not -340.
            for (int i = 1; i < path.size(); i++) sweep += Mth.wrapDegrees(bearing(path.get(i), player) - bearing(path.get(i - 1), player));
            return sweep;
        }

        private static double bearing(Vec3 p, Vec3 around) { return Math.toDegrees(Math.atan2(p.z - around.z, p.x - around.x)); }
    }

    @BeforeAll
    static void start() throws Exception {
        fight = new FightFixture(dir);
    }

    /** A wither beside the player, at or below half health (phase two done) when powered. */
    private static WitherBoss wither(boolean powered) {
        WitherBoss wither = fight.wither(4, 4);
        if (powered) {
            wither.addTag("tkvm_phase2_complete");
            // The tag marks the transition done, and 50 below half keeps it from starting again,
            // so the powered attack can be picked.
            wither.setHealth(wither.getMaxHealth() / 2 - 50);
        }
        return wither;
    }

    /** The values that make every run of an attack reach the player and break blocks, not just most runs. */
    private static String setup(Attack attack) {
        return switch (attack) {
            // A blast on the outside of the shell then reaches the player's feet and breaks the shell.
            case STRAFE_LEFT, STRAFE_RIGHT -> "[Attacks.Strafe.Damage_Settings]\nskullExplosionPower = 2.0\n";
            // Slow enough to strike (and drill) the shell first: a projectile takes the entity in
            // its tick's path before any block, and a fast one bursts in the air outside the shell.
            case SHOTGUN -> "[Attacks.Shotgun_Barrage.Timing_And_Mechanics]\nskullSpeed = 1.0\n";
            // One turn, a skull every 36 degrees, none farther than 8.5 blocks: the one nearest the
            // player's bearing lands within its blast's reach of him, and few land in another's crater.
            case SPRINKLER -> "[Attacks.Sprinkler.Timing_And_Mechanics]\nfireIntervalTicks = 2\nexecute = 20\nmaxRadius = 8.5\n";
            default -> "";
        };
    }

    /** Runs the attack to its end, then lets its skulls land. A strafe's side is drawn at random: a wither drawing the other side is replaced. */
    private static Run run(Attack attack, String blockBreaking) throws Exception {
        fight.config("weight" + attack.weight + " = 1", blockBreaking + setup(attack));
        ServerPlayer player = fight.player();
        BlockPos feet = player.blockPosition();
        // Stone one and two blocks above the feet, except the player's head cell. With the
        // fixture's foot ring this makes walls and a roof.
        for (BlockPos pos : BlockPos.betweenClosed(feet.offset(-1, 1, -1), feet.offset(1, 2, 1))) {
            if (!pos.equals(feet.above())) fight.host.level.setBlock(pos, Blocks.STONE, 3);
        }
        WitherBoss wither = null;
        AbstractWitherAttack attackRun = null;
        // Up to 20 draws. A strafe whose side differs from the wanted one is discarded and a fresh
        // wither tried.
        for (int i = 0; i < 20 && !attack.type.isInstance(attackRun); i++) {
            if (wither != null) wither.discard();
            wither = wither(attack.powered);
            fight.host.tick();
            attackRun = ((IWitherData) wither).tkvm$getCurrentAttack();
        }
        assertInstanceOf(attack.type, attackRun);
        Vec3 spawn = wither.position();
        // Up where the sky turret will stand, above its artillery height.
        fight.host.level.setBlock(BlockPos.containing(spawn).above(ModConfig.TURRET_ARTILLERY_HEIGHT.get().intValue() + 4), Blocks.STONE, 3);
        // Baselines: the host's counters add up across every case.
        int broken = fight.host.level.blocksBroken, blasts = fight.host.level.explosions.size();
        List<Vec3> path = new ArrayList<>();
        Set<Entity> skulls = new LinkedHashSet<>();
        double spin = 0;
        for (int t = 0; t < 600; t++) {
            if (((IWitherData) wither).tkvm$getCurrentAttack() == attackRun) {
                float yRot = wither.getYRot();
                fight.host.tick();
                path.add(wither.position());
                // Absolute yaw changes are summed, so turning back and forth adds to the spin too.
                spin += Math.abs(Mth.wrapDegrees(wither.getYRot() - yRot));
            } else {
                // Finished: the wither goes, so it starts nothing else, and its skulls fly on.
                wither.discard();
                fight.host.tick();
            }
            // Skulls are gathered every tick while alive, since removed ones may no longer be
            // listed.
            for (Entity e : fight.host.level.getAllEntities()) {
                if (e instanceof Projectile p && p.getOwner() == wither) skulls.add(p);
            }
            // allMatch is true for an empty set, so the t > 100 floor keeps a run with no skulls
            // yet from ending at once.
            if (wither.isRemoved() && skulls.stream().allMatch(Entity::isRemoved) && t > 100) break;
        }
        // Only blasts from this run's skulls, after the baseline.
        List<Explosion> skullBlasts = fight.host.level.explosions.subList(blasts, fight.host.level.explosions.size()).stream()
                .filter(e -> skulls.contains(e.getDirectSourceEntity())).toList();
        Set<Class<?>> payloads = new HashSet<>();
        player.receivedPayloads.forEach(p -> payloads.add(p.getClass()));
        return new Run(attackRun, spawn, path, spin, skulls, skullBlasts, 1000.0 - player.getHealth(), fight.host.level.blocksBroken - broken, payloads);
    }

    @ParameterizedTest
    @EnumSource(Attack.class)
    void reachesItsEffect(Attack attack) throws Exception {
        Run run = run(attack, "");
        Vec3 player = fight.host.player.position();
        assertTrue(run.attack.isFinished());
        switch (attack) {
            // Left sweeps positive, from +x toward +z; right sweeps negative, by more than 45
            // degrees either way.
            case STRAFE_LEFT -> assertTrue(run.sweep(player) > 45, () -> "swept " + run.sweep(player));
            case STRAFE_RIGHT -> assertTrue(run.sweep(player) < -45, () -> "swept " + run.sweep(player));
            case SKY_TURRET -> {
                // Rises to its artillery height and clears the space around it.
                int height = ModConfig.TURRET_ARTILLERY_HEIGHT.get().intValue();
                // Half a block of slack below the artillery height.
                assertTrue(run.path.stream().anyMatch(p -> p.y >= player.y + height - 0.5));
                assertTrue(fight.host.level.getBlockState(BlockPos.containing(run.spawn).above(height + 4)).isAir());
            }
            case HOVER, SHOTGUN -> assertTrue(run.travel() > 5, () -> "travelled " + run.travel());
            case SPRINKLER -> {
                // Spins in place, and its skulls fall onto the floor in a ring around it.
                assertTrue(run.travel() < 1 && run.spin > 360, () -> "travelled " + run.travel() + ", spun " + run.spin);
                // Those that land on the untouched floor (not in a crater, nor on the player's shell).
                List<Explosion> onFloor = run.blasts.stream().filter(b -> Math.floor(b.center().y) == StandInHost.FLOOR_Y + 1).toList();
                assertTrue(onFloor.size() > run.blasts.size() / 2, () -> onFloor.size() + " of " + run.blasts.size() + " on the floor");
                for (Explosion blast : onFloor) {
                    double out = Math.hypot(blast.center().x - run.spawn.x, blast.center().z - run.spawn.z);
                    // One block of slack on each side of the configured ring.
                    assertTrue(out > ModConfig.SPRINKLER_MIN_RADIUS.get() - 1 && out < ModConfig.SPRINKLER_MAX_RADIUS.get() + 1, "blast at " + blast.center());
                }
            }
        }
        assertTrue(!run.skulls.isEmpty() && run.skulls.stream().allMatch(attack.skull::isInstance), () -> "skulls " + run.skulls);
        assertTrue(run.blasts.size() > 0);
        assertTrue(run.damage > 0);
        assertTrue(run.blocksBroken > 0);
        assertTrue(run.payloads.containsAll(attack.payloads), () -> "payloads " + run.payloads);
    }

    @ParameterizedTest
    @EnumSource(Attack.class)
    void breaksNoBlocksWithoutItsFlagOrMobGriefing(Attack attack) throws Exception {
        // Once with the attack's own flag off, once with only the mob-griefing rule off.
        Run flagOff = run(attack, "[Block_Breaking]\n" + attack.breaksBlocks + " = false\n");
        Run noGriefing = fight.withoutMobGriefing(() -> run(attack, ""));
        // Blasts still happened, so zero broken blocks is not just from skulls missing.
        assertTrue(flagOff.blasts.size() > 0 && noGriefing.blasts.size() > 0);
        assertEquals(0, flagOff.blocksBroken);
        assertEquals(0, noGriefing.blocksBroken);
    }

    /**
     * A strafe's skull turns after a player who steps aside once it is fired. Phase two's skull turns
     * harder, hits, and deals its damage times the multiplier.
     */
    @ParameterizedTest
    @ValueSource(booleans = { false, true })
    void strafeSkullsHomeOnTheirTarget(boolean powered) throws Exception {
        // A multiplier of 2 makes the damage check exact: damage is the P2 value times 2.
        fight.config("weightStrafe = 1", "[General_Stats]\nglobalDamageMultiplier = 2.0\n");
        ServerPlayer player = fight.player();
        WitherBoss wither = wither(powered);
        Projectile skull = null;
        // The first skull of this wither within 4 blocks, looked for over at most 40 ticks.
        for (int t = 0; t < 40 && skull == null; t++) {
            fight.host.tick();
            skull = fight.host.level.getEntitiesOfClass(Projectile.class, wither.getBoundingBox().inflate(4), p -> p.getOwner() == wither).stream()
                    .findFirst().orElse(null);
        }
        // The wither goes, so this skull is the only one in flight.
        wither.discard();
        // Two blocks aside, square to the skull's flight: flying straight, it would turn neither way.
        Vec3 side = new Vec3(-skull.getDeltaMovement().z, 0, skull.getDeltaMovement().x).normalize();
        player.moveTo(player.position().add(side.scale(2)));
        double turned = 0;
        for (int t = 0; t < 60 && !skull.isRemoved(); t++) {
            fight.host.tick();
            // A positive dot means its heading bent toward the side the player stepped to. The
            // largest value over the flight is kept.
            turned = Math.max(turned, skull.getDeltaMovement().normalize().dot(side));
        }
        assertTrue(turned > 0.15, "turned " + turned);
        if (powered) {
            // With STRAFE_DAMAGE_P2 at 10, the player loses exactly 20.
            assertEquals(ModConfig.STRAFE_DAMAGE_P2.get() * 2.0, 1000.0 - player.getHealth(), 1e-3);
            assertTrue(player.hasEffect(MobEffects.WITHER));
        }
    }
}
