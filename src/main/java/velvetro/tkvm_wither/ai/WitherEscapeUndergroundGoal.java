package velvetro.tkvm_wither.ai;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraftforge.event.ForgeEventFactory;

import velvetro.tkvm_wither.util.IWitherData;

/**
 * Goal that drills the Wither straight up whenever it is more than 8 blocks below the surface of
 * its column, until it is 5 blocks above it.
 */
public class WitherEscapeUndergroundGoal extends Goal {

    private final WitherBoss wither;
    private final IWitherData data;
    private int surfaceY;
    private int drillTicks;
    private double lastCheckY;
    private boolean stalled;

    public WitherEscapeUndergroundGoal(WitherBoss wither) {
        this.wither = wither;
        this.data = (IWitherData) wither;
        this.m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    @Override
    public boolean m_8036_() {
        if (wither.m_9236_().f_46443_) return false;
        // Start check runs only every 20 ticks.
        if (wither.f_19797_ % 20 != 0) return false;
        if (data.tkvm$getCurrentAttack() != null) return false;

        // Surface height ignoring leaves
        int surface = wither.m_9236_().m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, wither.m_146903_(), wither.m_146907_());
        // A climb that stalled is not tried again under the same surface.
        if (stalled && surface == surfaceY) return false;
        stalled = false;
        surfaceY = surface;
        
        // Wither is more than 8 blocks below the heightmap
        return wither.m_20186_() < surfaceY - 8;
    }

    @Override
    public boolean m_8045_() {
        if (wither.m_9236_().f_46443_) return false;
        // Stays until it pops 5 blocks past the surface, or until its climb stalls
        return !stalled && wither.m_20186_() < surfaceY + 5;
    }

    @Override
    public void m_8056_() {
        drillTicks = 0;
        lastCheckY = wither.m_20186_();
        // Burrowing sound
        wither.m_9236_().m_6263_(null, wither.m_20185_(), wither.m_20186_(), wither.m_20189_(), 
                SoundEvents.f_12554_, SoundSource.HOSTILE, 5.0F, 0.5F);
    }

    @Override
    public void m_8037_() {
        drillTicks++;
        // Every 10 ticks the climb is measured: none at all means mob griefing is denied or the
        // blocks overhead cannot be broken.
        if (drillTicks % 10 == 0) {
            stalled = wither.m_20186_() <= lastCheckY;
            lastCheckY = wither.m_20186_();
        }

        // Always move upwards rapidly
        wither.m_20334_(0, 0.6, 0);
        wither.f_19812_ = true;

        // Keep him pitched straight up so he drills up nicely
        wither.m_146926_(-90.0F);

        // Every 2 ticks, destroy the blocks above his head
        if (drillTicks % 2 == 0) {
            destroyCeiling();
        }

        // Particles for digging
        if (wither.m_9236_() instanceof ServerLevel serverLevel) {
            serverLevel.m_8767_(ParticleTypes.f_123755_, 
                    wither.m_20185_(), wither.m_20186_() + 2, wither.m_20189_(), 
                    5, 1.0, 0.5, 1.0, 0.05);
        }
    }

    private void destroyCeiling() {
        // Does nothing when mob griefing is denied; the Wither still pushes upward but breaks no
        // blocks.
        if (!ForgeEventFactory.getMobGriefingEvent(wither.m_9236_(), wither)) return;

        // A 5x4x5 area above the Wither's head for a wide enough drill
        int radius = 2;
        BlockPos center = wither.m_20183_().m_6630_(2); // Start 2 blocks above his position

        boolean brokeAny = false;
        for (int x = -radius; x <= radius; x++) {
            for (int y = 0; y <= 3; y++) {
                for (int z = -radius; z <= radius; z++) {
                    BlockPos pos = center.m_7918_(x, y, z);
                    BlockState state = wither.m_9236_().m_8055_(pos);
                    
                    // Skips air and any block the Wither is not allowed to destroy; broken blocks
                    // drop no items.
                    if (!state.m_60795_() && WitherBoss.m_31491_(state)) {
                        wither.m_9236_().m_46953_(pos, false, wither);
                        brokeAny = true;
                    }
                }
            }
        }

        if (brokeAny) {
            wither.m_9236_().m_6263_(null, wither.m_20185_(), wither.m_20186_(), wither.m_20189_(), 
                    SoundEvents.f_11913_, SoundSource.HOSTILE, 2.0F, 1.0F);
        }
    }

    @Override
    public void m_8041_() {
        wither.m_146926_(0.0F); // Straighten out when they crest the ground
        // Zeroes motion so the upward push does not carry on once the goal ends.
        wither.m_20334_(0, 0, 0);
    }
}
