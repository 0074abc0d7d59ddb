/*
 * Geometry helpers for horizontal and straight-line distances and for the pitch and yaw needed to
 * face a point. They also turn an offset given in an entity's own frame into a world position, and
 * scan downward for the first solid block. Angles go in and come out in degrees.
 */
package velvetro.tkvm_wither.util;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec2;
import net.minecraft.world.phys.Vec3;

public class PositionUtils {

    /**
     * Ignores height entirely, so two points stacked vertically are at distance zero.
     */
    public static double horizontalDistanceTo(Vec3 posA, Vec3 posB) {
        double dx = posA.x - posB.x;
        double dz = posA.z - posB.z;
        return Math.sqrt(dx * dx + dz * dz);
    }

    /**
     * The returned vector holds pitch in x and yaw in y. A target straight along +z gives atan2 of
     * 90 degrees, minus 90, so yaw 0. A target above the origin gives a negative pitch.
     */
    public static Vec2 rotationToFace(Vec3 rotatingFrom, Vec3 target) {
        double dx = target.x - rotatingFrom.x;
        double dy = target.y - rotatingFrom.y;
        double dz = target.z - rotatingFrom.z;

        double distHypotenuse = Math.sqrt(dx * dx + dz * dz);

        float yaw = (float) (Mth.atan2(dz, dx) * (180.0 / Math.PI)) - 90.0F;
        float pitch = (float) -(Mth.atan2(dy, distHypotenuse) * (180.0 / Math.PI));

        return new Vec2(pitch, yaw);
    }

    /**
     * The offset is built with x and z swapped, then rotated by pitch and by negative yaw minus 90
     * degrees. With both angles 0, an offset (x, y, z) becomes (-x, y, z) in world space.
     */
    public static Vec3 getOffsetPos(Vec3 source, double x, double y, double z, float xRot, float yRot) {
        Vec3 localOffset = new Vec3(z, y, x).xRot(xRot * ((float)Math.PI / 180F)).yRot(-yRot * ((float)Math.PI / 180F) - ((float)Math.PI / 2F));
        return source.add(localOffset);
    }

    /**
     * Measures from the entity's position coordinates, not its eye, and does the arithmetic in
     * float.
     */
    public static float distanceTo(Entity entity, Vec3 vec) {
        float dx = (float)(entity.getX() - vec.x);
        float dy = (float)(entity.getY() - vec.y);
        float dz = (float)(entity.getZ() - vec.z);

        return Mth.sqrt(dx * dx + dy * dy + dz * dz);
    }

    /**
     * Checks blocks strictly below the start, never the start block itself. It returns the y just
     * above the first non-air block found, or the start y when nothing solid is found. For
     * example, a start at y 70 with depth 10 scans y 69 down to 60, and the floor is also clamped
     * to the level's minimum build height.
     */
    public static int findGroundY(Level level, BlockPos startPos, int maxDepth) {
        BlockPos.MutableBlockPos mutablePos = startPos.mutable();
        int minHeight = Math.max(level.getMinBuildHeight(), startPos.getY() - maxDepth);

        while (mutablePos.getY() > minHeight) {
            mutablePos.move(Direction.DOWN);
            if (!level.getBlockState(mutablePos).isAir()) {
                return mutablePos.getY() + 1;
            }
        }

        return startPos.getY();
    }
}
