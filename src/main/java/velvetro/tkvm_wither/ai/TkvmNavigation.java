/*
 * Flying navigation that skips nodes aggressively. On each path step it jumps up to five nodes
 * ahead if the mob is within 3 blocks of the next node's center. It also jumps if that node's type
 * allows corner cutting and the node after it lies behind the mob or nearer than the next one.
 * Inherited stuck detection then runs.
 */
package velvetro.tkvm_wither.ai;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.navigation.FlyingPathNavigation;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class TkvmNavigation extends FlyingPathNavigation
{

    public TkvmNavigation(Mob mob, Level level)
    {
        super(mob, level);
    }

    @Override
    protected void followThePath()
    {
        Vec3 currentPos = getTempMobPos();

        // Let's find the distances...
        if (path != null && !path.isDone())
        {
            // Find target
            Vec3 targetPos = path.getNextNodePos().getCenter();
            double distToNode = currentPos.distanceTo(targetPos);

            // Node skipping
            if (distToNode <= 3.0 || canCutCorner(path.getNextNode().type) && shouldTargetNextNodeInDirection(currentPos))
            {
                // Advance up to 5 nodes
                for (int i = 0; i < 5; i++)
                {
                    if (!path.isDone())
                    {
                        path.advance();
                    }
                }
            }
        }

        // Stuck detection
        doStuckDetection(currentPos);
    }

    /**
     * Checks if the node after the next one lies behind or is closer than the next node.
     */
    private boolean shouldTargetNextNodeInDirection(Vec3 currentPos)
    {
        // There is no node after the last one, so this case never skips.
        if (path.getNextNodeIndex() + 1 >= path.getNodeCount()) return false;

        Vec3 nextNodePos = Vec3.atBottomCenterOf(path.getNextNodePos());

        if (!currentPos.closerThan(nextNodePos, 2.0D)) return false;

        Vec3 nextNextNodePos = Vec3.atBottomCenterOf(path.getNodePos(path.getNextNodeIndex() + 1));
        Vec3 toNext = nextNodePos.subtract(currentPos);
        Vec3 toNextNext = nextNextNodePos.subtract(currentPos);

        // A negative dot product means the following node lies opposite the next one.
        return toNextNext.dot(toNext) < 0.0D || toNextNext.lengthSqr() < toNext.lengthSqr();
    }
}
