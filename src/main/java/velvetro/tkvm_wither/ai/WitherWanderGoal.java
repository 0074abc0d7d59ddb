package velvetro.tkvm_wither.ai;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.phys.Vec3;

import velvetro.tkvm_wither.util.IWitherData;

/**
 * Without a target, drifts around an anchor that moves every 1 to 2 minutes, avoiding the last
 * five anchors.
 */
public class WitherWanderGoal extends Goal
{

    private final WitherBoss mob;
    private final List<Vec3> previousRegions = new ArrayList<>();
    private Vec3 currentAnchorPos;
    private int nextRegionTimer;

    public WitherWanderGoal(WitherBoss mob)
    {
        this.mob = mob;
        this.currentAnchorPos = mob.position(); // Initialize to current position
        this.setFlags(EnumSet.of(Flag.MOVE));
    }

    @Override
    public boolean canUse()
    {
        if (mob.level().isClientSide) return false;

        // NEVER fly away if hunting a player!
        if (mob.getTarget() != null) return false;

        IWitherData data = (IWitherData) mob;

        // Never wander during the Cutscene or combat
        if (data.tkvm$getCurrentAttack() != null || data.tkvm$isStunned() || data.tkvm$isDizzy()) return false;

        // Time to pick a new macro region?
        if (mob.tickCount >= nextRegionTimer)
        {
            findNewMacroRegion();
            // The timer is reset even if no anchor was accepted, so a failed search waits a full
            // interval before retrying.
            return false; // Will start flying in the next tick cycle
        }

        // Idle hover logic: drift around the current anchor
        return mob.getNavigation().isDone() && mob.getRandom().nextInt(30) == 0;
    }

    @Override
    public boolean canContinueToUse()
    {
        // Only one moveTo per start; navigation carries the movement afterward.
        return false; // One-shot execution, re-evaluates every tick
    }

    @Override
    public void start()
    {
        double range = 24.0;
        // Gaussian offsets with 24 block spread; about a third land more than 24 blocks away on
        // each axis.
        double px = currentAnchorPos.x + (mob.getRandom().nextGaussian() * range);
        double pz = currentAnchorPos.z + (mob.getRandom().nextGaussian() * range);
        double py = mob.getY() + (mob.getRandom().nextDouble() - 0.5) * 5.0;

        mob.getNavigation().moveTo(px, py, pz, 0.45);
    }

    private void findNewMacroRegion()
    {
        // Schedule next move: Bosses settle in a place for 1-2 minutes (1200 - 2400 ticks)
        nextRegionTimer = mob.tickCount + (1200 + mob.getRandom().nextInt(1200));

        // Pick a new macro anchor point scattered around the current one
        int searchRange = 64;
        double nx = currentAnchorPos.x + (mob.getRandom().nextGaussian() * searchRange);
        double nz = currentAnchorPos.z + (mob.getRandom().nextGaussian() * searchRange);
        Vec3 candidate = new Vec3(nx, mob.getY(), nz);

        // Anchors in unloaded chunks are dropped, leaving the old anchor in place.
        if (mob.level().isLoaded(BlockPos.containing(candidate)))
        {
            // Check against recently visited regions to ensure we keep moving
            boolean tooClose = false;
            for (Vec3 visited : previousRegions)
            {
                // Compared in 3D, but every candidate uses the current height, so height
                // differences between visits count.
                if (candidate.closerThan(visited, 32.0))
                {
                    tooClose = true;
                    break;
                }
            }

            if (!tooClose)
            {
                currentAnchorPos = candidate;
                previousRegions.add(candidate);
                if (previousRegions.size() > 5) previousRegions.remove(0); // Remember last 5 spots
            }
        }
    }
}
