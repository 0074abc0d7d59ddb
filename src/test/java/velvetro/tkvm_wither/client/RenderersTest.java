package velvetro.tkvm_wither.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import java.nio.file.Path;

import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.neoforged.fml.loading.StandInHost;

import velvetro.tkvm_wither.init.ModEntities;
import velvetro.tkvm_wither.util.IWitherData;

/** The renderers TkvmClientEvents registers, and the stunned pose of the wither's renderer. */
class RenderersTest {
    @Test
    void stunnedWitherIsTiltedByItsRenderer(@TempDir Path dir) throws Exception {
        StandInHost host = StandInHost.start(dir);
        ClientLevel clientLevel = host.minecraft.level;
        EntityRenderDispatcher dispatcher = host.minecraft.getEntityRenderDispatcher();
        assertInstanceOf(MagicWitherSkullRenderer.class, dispatcher.getRenderer(ModEntities.MAGIC_WITHER_SKULL.get().create(clientLevel)));
        // Both skull types use the same renderer.
        assertInstanceOf(MagicWitherSkullRenderer.class, dispatcher.getRenderer(ModEntities.CUSTOM_WITHER_SKULL.get().create(clientLevel)));

        // A wither in its spawn countdown keeps still and runs no attack.
        WitherBoss wither = EntityType.WITHER.create(host.level);
        wither.moveTo(8.5, StandInHost.FLOOR_Y + 1, 8.5, 30.0F, 0.0F);
        wither.makeInvulnerable();
        host.level.addFreshEntity(wither);
        // The server tick mirrors the wither into the client level.
        host.tick();
        WitherBoss mirrored = (WitherBoss) clientLevel.getEntity(wither.getId());
        assertInstanceOf(TkvmWitherRenderer.class, dispatcher.getRenderer(mirrored));
        host.minecraft.render(0.5F);
        Matrix4f calm = new Matrix4f(dispatcher.getLastPose(mirrored));

        ((IWitherData) wither).tkvm$setStunned(true);
        host.tick();
        host.minecraft.render(0.5F);
        Matrix4f stunned = dispatcher.getLastPose(mirrored);

        // The stunned pose leans the body 25 degrees forward, with a roll of at most 5 degrees.
        Vector3f calmUp = up(calm);
        Vector3f stunnedUp = up(stunned);
        // At rest the body's up vector stays vertical.
        assertEquals(0.0, Math.toDegrees(calmUp.angle(new Vector3f(0, 1, 0))), 1e-3);
        assertEquals(25.0, Math.toDegrees(calmUp.angle(stunnedUp)), 1.0);

        // Spinning tilts the body by the spin tilt (-90 at rest) less its pitch.
        IWitherData data = (IWitherData) wither;
        data.tkvm$setStunned(false);
        data.tkvm$setSpinning(true);
        host.tick();
        host.minecraft.render(0.5F);
        // Spinning at rest tips the body 90 degrees from the calm pose.
        assertEquals(90.0, Math.toDegrees(up(dispatcher.getLastPose(mirrored)).angle(calmUp)), 1.0);

        // Without a state, the eased offsets turn it: a roll of 40 leans the body sideways.
        data.tkvm$setSpinning(false);
        data.tkvm$setRollOffset(40.0F);
        // Sixty ticks let the eased roll settle at its target.
        for (int i = 0; i < 60; i++) host.tick();
        host.minecraft.render(1.0F);
        assertEquals(40.0, Math.toDegrees(up(dispatcher.getLastPose(mirrored)).angle(calmUp)), 1.0);
    }

    private static Vector3f up(Matrix4f pose) {
        // transformDirection drops translation, and angle ignores length, so only the pose's
        // rotation is measured.
        return pose.transformDirection(new Vector3f(0, 1, 0));
    }
}
