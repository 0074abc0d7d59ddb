package velvetro.tkvm_wither.attacks;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.Callable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.fml.config.ConfigTracker;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.loading.StandInHost;

/**
 * One host for a test class. Each case rewrites the config file and loads it again, as the game
 * does when the file changes, and fights in a fresh stretch of the flat world.
 */
final class FightFixture {
    /**
     * Each name is the suffix of a "weight<Name>" key. A name missing here keeps its shipped
     * weight in every test.
     */
    private static final String[] WEIGHTS = { "Slam", "Shotgun", "Tackle", "Strafe", "SkyTurret", "ChargeExplosion", "Hover",
            "CrescentSweep", "Uppercut", "Sprinkler" };

    final Path dir;
    final StandInHost host;
    private double region;

    FightFixture(Path dir) throws Exception {
        this.dir = dir;
        this.host = StandInHost.start(dir);
    }

    /** aiBehavior holds [AI_Behavior] lines; every weight it leaves out is set to 0. */
    void config(String aiBehavior, String otherTables) throws Exception {
        StringBuilder toml = new StringBuilder("[AI_Behavior]\n").append(aiBehavior).append('\n');
        for (String w : WEIGHTS) {
            // The check needs the "name = value" spacing. A line written as weightSlam=1 is not
            // seen, and a second weightSlam = 0 is appended.
            if (!aiBehavior.contains("weight" + w + " ")) toml.append("weight").append(w).append(" = 0\n");
        }
        Files.writeString(dir.resolve("config/tkvm_wither-common.toml"), toml.append(otherTables).toString());
        // Reloads the common config from the rewritten file, so ModConfig values in this case come
        // from it.
        ConfigTracker.INSTANCE.loadConfigs(ModConfig.Type.COMMON, dir.resolve("config"));
    }

    /** The player, healthy, standing in a ring of stone (which the attacks' block breaking shows on). */
    ServerPlayer player() {
        // Each call moves 1000 blocks further along x, so craters, broken blocks and leftover
        // entities from earlier cases are out of reach.
        region += 1000;
        ServerPlayer player = host.player;
        // With 1000 health no attack kills the player, and damage can be read as 1000 minus
        // health.
        player.getAttribute(Attributes.MAX_HEALTH).setBaseValue(1000.0);
        player.setHealth(1000.0F);
        player.moveTo(region + 0.5, StandInHost.FLOOR_Y + 1, 0.5);
        player.setDeltaMovement(0, 0, 0);
        // Clears the hurt cooldown so the first hit of this case lands.
        player.invulnerableTime = 0;
        // Cleared so assertions see only this case's packets.
        player.receivedPayloads.clear();
        // The eight cells around the player at foot level; the centre is left open for the player.
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                // Flag 3 updates neighbours and sends the change to clients.
                if (dx != 0 || dz != 0) host.level.setBlock(new BlockPos((int) region + dx, StandInHost.FLOOR_Y + 1, dz), Blocks.STONE, 3);
            }
        }
        return player;
    }

    /** Runs the case with the mob-griefing rule off, then turns it back on. */
    <R> R withoutMobGriefing(Callable<R> run) throws Exception {
        GameRules rules = host.level.getGameRules();
        rules.set(GameRules.RULE_MOBGRIEFING, false);
        try {
            return run.call();
        } finally {
            rules.set(GameRules.RULE_MOBGRIEFING, true);
        }
    }

    /** A wither placed as the game does, its spawn countdown skipped, at (dx, dz) from the player. */
    WitherBoss wither(double dx, double dz) {
        WitherBoss wither = EntityType.WITHER.create(host.level);
        wither.moveTo(region + 0.5 + dx, StandInHost.FLOOR_Y + 1, 0.5 + dz, 0, 0);
        // The spawn countdown starts as in a summon, then is set to 0 once added, so the wither
        // acts on the next tick.
        wither.makeInvulnerable();
        host.level.addFreshEntity(wither);
        wither.setInvulnerableTicks(0);
        return wither;
    }
}
