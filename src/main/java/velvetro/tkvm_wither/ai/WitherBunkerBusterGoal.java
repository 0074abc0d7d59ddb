/*
 * Runs a wither attack that hovers over a target who has dug more than six blocks below the
 * surface at its own column and drops explosive skulls straight down on it. The start check and
 * the continue check both store the target's surface height in targetSurfaceY, and the tick step
 * reads it to set the hover height, so a check always runs before the tick that uses it. The head
 * pitch offset is forced down during the goal and cleared when it stops.
 */
package velvetro.tkvm_wither.ai;

import java.util.EnumSet;

import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

import velvetro.tkvm_wither.entity.CustomWitherSkull;
import velvetro.tkvm_wither.util.IWitherData;

public class WitherBunkerBusterGoal extends Goal {

    private final WitherBoss wither;
    private final IWitherData data;
    
    private int fireTick = 0;
    /**
     * Top motion-blocking Y at the target's column, refreshed by each start check and continue
     * check.
     */
    private int targetSurfaceY;

    public WitherBunkerBusterGoal(WitherBoss wither) {
        this.wither = wither;
        this.data = (IWitherData) wither;
        // Claiming MOVE and LOOK keeps other goals that need movement or looking from running
        // alongside this one.
        this.m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    @Override
    public boolean m_8036_() {
        if (wither.m_9236_().f_46443_) return false;
        // The start check runs only on ticks divisible by 20, so the attack can begin at most once
        // per second.
        if (wither.f_19797_ % 20 != 0) return false;
        if (data.tkvm$getCurrentAttack() != null) return false;

        LivingEntity target = wither.m_5448_();
        if (target == null) return false;

        // Ensure Wither is high enough to strafe
        int witherSurfaceY = wither.m_9236_().m_6924_(Heightmap.Types.MOTION_BLOCKING, wither.m_146903_(), wither.m_146907_());
        // With the surface at Y 70, the wither must be at Y 65 or higher to qualify.
        if (wither.m_20186_() < witherSurfaceY - 5) return false; // Must be flying above ground

        targetSurfaceY = wither.m_9236_().m_6924_(Heightmap.Types.MOTION_BLOCKING, target.m_146903_(), target.m_146907_());
        
        // Target is actively burrowing (more than 6 blocks below the surface)
        return target.m_20186_() < targetSurfaceY - 6;
    }

    @Override
    public boolean m_8045_() {
        if (wither.m_9236_().f_46443_) return false;
        LivingEntity target = wither.m_5448_();
        if (target == null) return false;
        
        targetSurfaceY = wither.m_9236_().m_6924_(Heightmap.Types.MOTION_BLOCKING, target.m_146903_(), target.m_146907_());
        // The start bound is six blocks and this one is four, so the attack does not flicker on
        // and off. With the surface at 64, a target at 57 starts it, and it runs until the target
        // reaches 60.
        return target.m_20186_() < targetSurfaceY - 4; // Continue as long as they are more than 4 blocks below the surface
    }

    @Override
    public void m_8056_() {
        // fireTick restarts so the first shot waits a full fireRate of centered ticks.
        fireTick = 0;
        wither.m_9236_().m_6263_(null, wither.m_20185_(), wither.m_20186_(), wither.m_20189_(), 
                SoundEvents.f_12554_, SoundSource.HOSTILE, 10.0F, 1.5F);
    }

    @Override
    public void m_8037_() {
        LivingEntity target = wither.m_5448_();
        if (target == null) return;

        // Hover 15 blocks above the surface
        double targetHoverY = targetSurfaceY + 15.0;

        // Direct-pathing approach that centers over the player
        Vec3 toTarget = new Vec3(target.m_20185_() - wither.m_20185_(), targetHoverY - wither.m_20186_(), target.m_20189_() - wither.m_20189_());
        
        double speed = wither.m_7090_() ? 0.3 : 0.2;
        // The new velocity is the old one plus a step toward the hover point, times 0.8. Along one
        // fixed direction it settles where v = (v + s) * 0.8, giving 4s: 0.8 or 1.2 blocks per
        // tick.
        wither.m_20256_(wither.m_20184_().m_82549_(toTarget.m_82541_().m_82490_(speed)).m_82490_(0.8));
        wither.f_19812_ = true;

        // Look down at the target
        wither.m_21563_().m_24950_(target.m_20185_(), target.m_20186_(), target.m_20189_(), 30.0F, 90.0F);

        data.tkvm$setPitchOffset(45.0f); // Force head pitch visual to point down

        // Only fire if roughly centered above player
        double horizontalDistanceSq = Math.pow(target.m_20185_() - wither.m_20185_(), 2) + Math.pow(target.m_20189_() - wither.m_20189_(), 2);
        
        // Squared distance under 40 means within about 6.3 blocks horizontally.
        if (horizontalDistanceSq < 40.0) { // Roughly directly above
            fireTick++;
            int fireRate = wither.m_7090_() ? 10 : 15; 
            
            // fireTick only advances while centered, so drifting off-center pauses the count
            // without resetting it.
            if (fireTick % fireRate == 0 && !wither.m_9236_().f_46443_) {
                fireBunkerBuster(target);
            }
        }
    }

    private void fireBunkerBuster(LivingEntity target) {
        // Skull starts one block above the wither's position and aims at the target's position.
        Vec3 spawnPos = wither.m_20182_().m_82520_(0, 1.0, 0);
        Vec3 dir = target.m_20182_().m_82546_(spawnPos).m_82541_();
        
        float damage = wither.m_7090_() ? 15.0f : 10.0f;
        float blastPower = wither.m_7090_() ? 3.0f : 2.0f;

        // Fire the skull with artillery flags
        CustomWitherSkull skull = new CustomWitherSkull(wither.m_9236_(), wither, dir.f_82479_, dir.f_82480_, dir.f_82481_, 
                damage, blastPower, false, 
                Level.ExplosionInteraction.BLOCK, 
                true, 2.0f
        );
        
        skull.m_6034_(spawnPos.f_82479_, spawnPos.f_82480_, spawnPos.f_82481_);
        // The direction is unit length, so the skull launches at 3 blocks per tick.
        skull.m_20256_(dir.m_82490_(3.0)); // Base velocity
        
        // Enable artillery effects for this missile
        skull.setArtilleryEffects(true, true);
        
        wither.m_9236_().m_7967_(skull);

        wither.m_9236_().m_6263_(null, wither.m_20185_(), wither.m_20186_(), wither.m_20189_(), 
                SoundEvents.f_12558_, SoundSource.HOSTILE, 4.0F, 0.5F); // Heavy deep shot sound
        
        wither.m_9236_().m_6263_(null, wither.m_20185_(), wither.m_20186_(), wither.m_20189_(), 
                SoundEvents.f_11923_, SoundSource.HOSTILE, 2.0F, 0.6F);
    }

    @Override
    public void m_8041_() {
        // Clears the forced 45-degree pitch set by each tick.
        data.tkvm$setPitchOffset(0.0f); // Reset head pitch
    }
}
