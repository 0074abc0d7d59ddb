/*
 * Sends a camera-shake packet either to one player or to every player of a level within a radius
 * of a point. The area method derives a duration and a whole-number range from its arguments, then
 * calls the single-player method for each player close enough.
 */
package velvetro.tkvm_wither.util;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

import velvetro.tkvm_wither.network.ModMessages;
import velvetro.tkvm_wither.network.packet.ClientboundShakeCameraPacket;

public class CameraShakeUtils {

    /**
     * Turns the exact origin into the block position that contains it and sends the packet to this
     * one player; note that the packet constructor takes duration before intensity.
     */
    public static void triggerHeavyShake(ServerPlayer player, double x, double y, double z, float intensity, int duration, int range) {
        BlockPos originPos = BlockPos.containing(x, y, z);

        ModMessages.sendToPlayer(new ClientboundShakeCameraPacket(duration, intensity, originPos, range), player);
    }

    public static void triggerAreaShake(ServerLevel level, double x, double y, double z, float magnitude, double radius) {
        // The duration grows with magnitude but never drops below 20: a magnitude of 3 gives 12,
        // raised to 20, while 10 gives 40.
        int duration = Math.max(20, (int)(magnitude * 4));
        // Truncation toward zero, so a radius of 12.7 is sent as a range of 12.
        int rangeHint = (int)radius;
        double radiusSq = radius * radius;

        for (ServerPlayer player : level.players()) {
            // Squared distances avoid a square root, and the check below is inclusive, so a player
            // exactly on the radius is still shaken.
            double distSq = (player.getX() - x)*(player.getX() - x) +
                    (player.getY() - y)*(player.getY() - y) +
                    (player.getZ() - z)*(player.getZ() - z);

            if (distSq <= radiusSq) {
                triggerHeavyShake(player, x, y, z, magnitude, duration, rangeHint);
            }
        }
    }
}
