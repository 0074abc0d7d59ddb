// Stand-in for the game's class of this name: only the members this mod calls, with plain behaviour.
package net.minecraft.core;

public enum Direction {
    DOWN(0, -1, 0), UP(0, 1, 0), NORTH(0, 0, -1), SOUTH(0, 0, 1), WEST(-1, 0, 0), EAST(1, 0, 0);

    private final int stepX, stepY, stepZ;

    Direction(int x, int y, int z) {
        stepX = x;
        stepY = y;
        stepZ = z;
    }

    public int getStepX() { return stepX; }
    public int getStepY() { return stepY; }
    public int getStepZ() { return stepZ; }

    public Direction getOpposite() { return values()[ordinal() ^ 1]; }

    /** Face of a block whose outward normal is closest to the given vector. */
    public static Direction getNearest(double x, double y, double z) {
        // Zero vector gives DOWN here; the game gives NORTH.
        Direction best = UP;
        double bestDot = -Double.MAX_VALUE;
        for (Direction d : values()) {
            double dot = d.stepX * x + d.stepY * y + d.stepZ * z;
            if (dot > bestDot) { bestDot = dot; best = d; }
        }
        return best;
    }
}
