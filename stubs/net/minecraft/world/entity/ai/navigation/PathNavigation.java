// Stand-in for the game's class of this name: only the members this mod calls, with plain behaviour.
package net.minecraft.world.entity.ai.navigation;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.pathfinder.Node;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.level.pathfinder.PathType;
import net.minecraft.world.phys.Vec3;

/**
 * A straight path of one node a block from the mob to the goal (no pathfinding); each tick the mob
 * is steered at the next node through its move control.
 */
public abstract class PathNavigation {
    protected final Mob mob;
    @Nullable
    protected Path path;
    protected double speedModifier;
    private Vec3 lastStuckCheckPos = Vec3.ZERO;
    private int stuckTicks;

    protected PathNavigation(Mob mob, Level level) {
        this.mob = mob;
    }

    /**
     * This stub always returns true and runs straight through blocks, and the level is unused; the
     * game pathfinds around obstacles and returns false when it finds no path.
     */
    public boolean moveTo(double x, double y, double z, double speed) {
        List<Node> nodes = new ArrayList<>();
        Vec3 from = mob.position();
        Vec3 to = new Vec3(x, y, z);
        int steps = Math.max(1, (int) Math.ceil(from.distanceTo(to)));
        for (int i = 1; i <= steps; i++) {
            Vec3 p = from.lerp(to, (double) i / steps);
            nodes.add(new Node((int) Math.floor(p.x), (int) Math.floor(p.y), (int) Math.floor(p.z)));
        }
        this.path = new Path(nodes);
        this.speedModifier = speed;
        this.stuckTicks = 0;
        this.lastStuckCheckPos = from;
        return true;
    }


    public boolean isDone() { return path == null || path.isDone(); }
    public void stop() { path = null; }

    public void tick() {
        if (isDone()) return;
        followThePath();
        if (isDone()) return;
        Vec3 next = Vec3.atBottomCenterOf(path.getNextNodePos());
        mob.getMoveControl().setWantedPosition(next.x, next.y, next.z, speedModifier);
    }

    protected Vec3 getTempMobPos() { return mob.position(); }

    protected void followThePath() {
        Vec3 pos = getTempMobPos();
        if (pos.distanceTo(Vec3.atBottomCenterOf(path.getNextNodePos())) < mob.getBbWidth()) path.advance();
        doStuckDetection(pos);
    }

    protected boolean canCutCorner(PathType type) { return type != PathType.BLOCKED; }

    /** Drops the path when the mob has barely moved (under two blocks) over 100 ticks of following it. */
    protected void doStuckDetection(Vec3 pos) {
        if (++stuckTicks < 100) return;
        if (pos.distanceToSqr(lastStuckCheckPos) < 4.0) stop();
        stuckTicks = 0;
        lastStuckCheckPos = pos;
    }
}
