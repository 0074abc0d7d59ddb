/*
 * Spawns client-only smoke and ash around withers and the local player, listening to entity
 * pre-tick events. A wither in its death sequence emits an ash burst each tick, and a powered
 * wither fills the area around the local player with drifting smoke and falling ash. Separately,
 * `startAshStorm` arms a timed storm. Its two counters advance only on the local player's tick,
 * which spawns smoke whose wind weakens in stages as elapsed ticks grow.
 */
package velvetro.tkvm_wither.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.ParticleStatus;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.level.Level;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

import velvetro.tkvm_wither.util.IWitherData;

@EventBusSubscriber(modid = "tkvm_wither", bus = EventBusSubscriber.Bus.GAME, value = Dist.CLIENT)
public class TkvmWitherClientEvents {

    /**
     * Storm ticks still to run; the player branch spawns nothing once this reaches zero.
     */
    private static int remainingAshStormTicks = 0;
    private static int ashStormElapsedTicks = 0;

    /**
     * Calling again mid-storm restarts both the length and the wind schedule from the strong
     * phase.
     */
    public static void startAshStorm(int durationInTicks) {
        remainingAshStormTicks = durationInTicks;
        ashStormElapsedTicks = 0;
    }

    @SubscribeEvent
    public static void onClientLivingTick(EntityTickEvent.Pre event) {
        // Entity tick events also fire for server-side entities; this guard keeps particle
        // spawning and storm counting on client ticks only.
        if (!event.getEntity().level().isClientSide()) return;

        Minecraft mc = Minecraft.getInstance();
        if (mc.isPaused()) return;

        // The death sequence takes priority, so a powered wither that starts dying switches from
        // arena particles to the death burst. Each qualifying wither spawns its own batch, so two
        // withers double the particles.
        if (event.getEntity() instanceof WitherBoss wither) {
            if (wither instanceof IWitherData data) {
                if (data.tkvm$isInDeathSequence()) {
                    spawnDeathAshStorm(wither);
                } else if (wither.isPowered()) {
                    spawnArenaParticles(wither);
                }
            }
        } else if (event.getEntity() instanceof LocalPlayer player) {
            if (remainingAshStormTicks > 0) {
                remainingAshStormTicks--;
                ashStormElapsedTicks++;
                spawnPostDeathAshStorm(player);
            }
        }
    }

    private static void spawnPostDeathAshStorm(LocalPlayer player) {
        Minecraft mc = Minecraft.getInstance();
        Level world = player.level();
        RandomSource random = world.random;

        ParticleStatus status = mc.options.particles().get();
        // Minimal particles spawn nothing. Decreased halves the counts, truncated to int: 6
        // becomes 3 and 10 becomes 5.
        if (status == ParticleStatus.MINIMAL) return;

        float settingMultiplier = status == ParticleStatus.DECREASED ? 0.5F : 1.0F;

        int largeSmokeCount = (int) (6.0F * settingMultiplier);
        int smokeCount = (int) (10.0F * settingMultiplier);

        double radius = 24.0;
        double diameter = radius * 2.0;

        double baseWindX = 0.0;
        double baseWindZ = 0.0;

        // Wind schedule by elapsed tick: strong drift through tick 220, light drift through tick
        // 1180, calm afterwards.
        if (ashStormElapsedTicks <= 220) {
            baseWindX = 0.8;
            baseWindZ = 0.3;
        } else if (ashStormElapsedTicks <= 1180) {
            baseWindX = 0.15;
            baseWindZ = 0.05;
        } else {
            baseWindX = 0.0;
            baseWindZ = 0.0;
        }

        for (int i = 0; i < largeSmokeCount; i++) {
            double px = player.getX() + (random.nextDouble() - 0.5) * diameter;
            double pz = player.getZ() + (random.nextDouble() - 0.5) * diameter;
            // Particles start between 3 blocks below and 2 blocks above the player's feet, within
            // a 48-block square around them.
            double py = player.getY() - 3.0 + (random.nextDouble() * 5.0);

            double riseSpeed = 0.05 + (random.nextDouble() * 0.05);

            // Each particle gets a small jitter of ±0.025 on top of the phase wind, so the smoke
            // does not move in lockstep.
            double windX = baseWindX + (random.nextDouble() - 0.5) * 0.05;
            double windZ = baseWindZ + (random.nextDouble() - 0.5) * 0.05;

            world.addAlwaysVisibleParticle(ParticleTypes.LARGE_SMOKE, true, px, py, pz, windX, riseSpeed, windZ);
        }

        for (int i = 0; i < smokeCount; i++) {
            double px = player.getX() + (random.nextDouble() - 0.5) * diameter;
            double pz = player.getZ() + (random.nextDouble() - 0.5) * diameter;
            double py = player.getY() - 3.0 + (random.nextDouble() * 5.0);

            double riseSpeed = 0.03 + (random.nextDouble() * 0.08);

            double windX = baseWindX + (random.nextDouble() - 0.5) * 0.05;
            double windZ = baseWindZ + (random.nextDouble() - 0.5) * 0.05;

            world.addAlwaysVisibleParticle(ParticleTypes.SMOKE, true, px, py, pz, windX, riseSpeed, windZ);
        }
    }

    private static void spawnArenaParticles(WitherBoss wither) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return;
        // 65536 is 256 squared, so arena particles stop when the player is more than 256 blocks
        // from the wither.
        if (mc.player.distanceToSqr(wither) > 65536.0) return;

        ParticleStatus status = mc.options.particles().get();
        if (status == ParticleStatus.MINIMAL) return;

        Level world = wither.level();
        LocalPlayer player = mc.player;
        RandomSource random = world.random;

        float settingMultiplier = status == ParticleStatus.DECREASED ? 0.5F : 1.0F;

        int smokeCount = (int) (12.0F * settingMultiplier);
        int ashCount = (int) (15.0F * settingMultiplier);

        double windDrift = 1.2;

        double radius = 40.0;
        double diameter = radius * 2.0;

        for (int i = 0; i < smokeCount; i++) {
            // Particles are centred on the player, not the wither, so the effect follows the
            // player within an 80-block square.
            double px = player.getX() + (random.nextDouble() - 0.5) * diameter;
            double pz = player.getZ() + (random.nextDouble() - 0.5) * diameter;
            // Smoke heights span from 5 below to 15 above the player's feet.
            double py = player.getY() + (random.nextDouble() * 20.0) - 5.0;

            world.addAlwaysVisibleParticle(ParticleTypes.LARGE_SMOKE, true, px, py, pz, windDrift, 0.02, 0.05);

            // Every third smoke particle gets a faster-rising companion: 4 of 12 at full settings,
            // 2 of 6 at decreased.
            if (i % 3 == 0) {
                world.addAlwaysVisibleParticle(ParticleTypes.SMOKE, true, px, py, pz, windDrift * 0.8, 0.1, 0.0);
            }
        }

        for (int i = 0; i < ashCount; i++) {
            double ax_pos = player.getX() + (random.nextDouble() - 0.5) * diameter;
            double az_pos = player.getZ() + (random.nextDouble() - 0.5) * diameter;
            // Ash starts 10 to 30 blocks above the player and falls at 0.2 while drifting at 1.8
            // on X.
            double ay_pos = player.getY() + 10.0 + (random.nextDouble() * 20.0);

            double fallSpeed = -0.2;
            world.addAlwaysVisibleParticle(ParticleTypes.ASH, true, ax_pos, ay_pos, az_pos, windDrift * 1.5, fallSpeed, 0.0);
        }
    }

    /**
     * Counts here ignore the particle setting: every tick spawns 80 white ash and 40 ash in a
     * 24-by-24 area rising 15 blocks above the wither's feet.
     */
    private static void spawnDeathAshStorm(WitherBoss wither) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return;

        Level world = wither.level();
        RandomSource random = world.random;

        double centerX = wither.getX();
        double centerY = wither.getY();
        double centerZ = wither.getZ();

        for (int i = 0; i < 80; i++) {
            double dx = (random.nextDouble() - 0.5) * 24.0;
            double dy = random.nextDouble() * 15.0;
            double dz = (random.nextDouble() - 0.5) * 24.0;

            world.addAlwaysVisibleParticle(ParticleTypes.WHITE_ASH, true, centerX + dx, centerY + dy, centerZ + dz, 0, -0.1, 0);

            if (i % 2 == 0) {
                world.addAlwaysVisibleParticle(ParticleTypes.ASH, true, centerX + dx, centerY + dy, centerZ + dz, 0, -0.05, 0);
            }
        }
    }
}
