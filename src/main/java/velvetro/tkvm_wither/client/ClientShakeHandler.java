/*
 * Drives a client-side camera shake that fades with distance from its source and with elapsed
 * time. `triggerShake` arms the shake in three shared static fields. The client tick counts it
 * down. Each camera-angle event adds random pitch, yaw and roll offsets scaled by what remains.
 * The fields are shared across all calls, so only one shake runs at a time and a stronger request
 * replaces it.
 */
package velvetro.tkvm_wither.client;

import java.util.Random;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;

@EventBusSubscriber(modid = "tkvm_wither", value = Dist.CLIENT)
public class ClientShakeHandler {

    /**
     * Ticks left in the running shake; zero or less means no shake is running.
     */
    private static int shakeTicks = 0;
    /**
     * Length the running shake started with, used as the denominator of the time fade.
     */
    private static int totalDuration = 0;
    private static float currentIntensity = 0.0f;
    private static final Random random = new Random();

    /**
     * Scales `intensity` linearly by squared distance: with range 10 and the player 5 blocks away,
     * distanceSq 25 over rangeSq 100 gives falloff 0.75. A player exactly at `range` gets
     * intensity 0, which the camera handler ignores.
     */
    public static void triggerShake(int duration, float intensity, BlockPos cause, int range) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return;

        double distanceSq = mc.player.distanceToSqr(cause.getX(), cause.getY(), cause.getZ());
        double rangeSq = range * range;

        if (distanceSq <= rangeSq) {
            float falloff = (float) (1.0 - (distanceSq / rangeSq));
            float finalIntensity = intensity * falloff;

            // A weaker request is dropped while a shake is running; an accepted one restarts the
            // full duration instead of extending it.
            if (finalIntensity > currentIntensity || shakeTicks <= 0) {
                shakeTicks = duration;
                totalDuration = duration;
                currentIntensity = finalIntensity;
            }
        }
    }

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.isPaused()) return;

        if (shakeTicks > 0) {
            // Clearing intensity and duration on the final tick makes the camera handler stop on
            // the same tick.
            shakeTicks--;
            if (shakeTicks <= 0) {
                currentIntensity = 0.0f;
                totalDuration = 0;
            }
        }
    }

    @SubscribeEvent
    public static void onCameraSetup(ViewportEvent.ComputeCameraAngles event) {
        if (shakeTicks > 0 && currentIntensity > 0) {
            // Calculate decaying intensity (fade out over time)
            float fade = totalDuration > 0 ? (float) shakeTicks / totalDuration : 0;
            float activeIntensity = currentIntensity * fade;

            // Calculate camera rotation offsets (Pitch, Yaw, Roll)
            float pitchOffset = (random.nextFloat() - 0.5f) * activeIntensity * 2.0f;
            float yawOffset = (random.nextFloat() - 0.5f) * activeIntensity * 2.0f;
            float rollOffset = (random.nextFloat() - 0.5f) * activeIntensity * 1.5f;

            event.setPitch(event.getPitch() + pitchOffset);
            event.setYaw(event.getYaw() + yawOffset);
            event.setRoll(event.getRoll() + rollOffset);
        }
    }
}
