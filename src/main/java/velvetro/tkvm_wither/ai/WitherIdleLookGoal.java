/*
 * Idle look for a Wither with no target. About one canUse check in 40 picks a random point 20
 * blocks away, up to 5 blocks above or below, and looks there for a while. It claims only the LOOK
 * flag, so movement goals can run alongside it.
 */
package velvetro.tkvm_wither.ai;

import java.util.EnumSet;

import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.boss.wither.WitherBoss;

public class WitherIdleLookGoal extends Goal
{

    private final WitherBoss mob;
    private double lookX, lookY, lookZ;
    private int lookTime;

    public WitherIdleLookGoal(WitherBoss mob) {
        this.mob = mob;
        this.setFlags(EnumSet.of(Flag.LOOK));
    }

    @Override
    public boolean canUse() {
        return mob.getTarget() == null && mob.getRandom().nextInt(40) == 0;
    }

    @Override
    public boolean canContinueToUse() {
        return lookTime > 0;
    }

    @Override
    public void start() {
        double angle = mob.getRandom().nextDouble() * Math.PI * 2;
        this.lookX = mob.getX() + Math.cos(angle) * 20.0;
        this.lookZ = mob.getZ() + Math.sin(angle) * 20.0;
        // Random height so it doesn't only look at the ground
        this.lookY = mob.getY() + (mob.getRandom().nextDouble() - 0.5) * 10.0;
        // nextInt(40) yields 0 to 39, so looking lasts 40 to 79 ticks; canContinueToUse ends the
        // goal once tick has counted lookTime down to zero.
        this.lookTime = 40 + mob.getRandom().nextInt(40);
    }

    @Override
    public void tick() {
        this.lookTime--;
        // Smoothly look towards the random coordinates
        mob.getLookControl().setLookAt(lookX, lookY, lookZ, 10.0F, 40.0F);
    }
}
