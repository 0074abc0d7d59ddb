/*
 * Extends the vanilla wither renderer with extra body rotations chosen from the wither's mod
 * state. After the inherited rotations, it moves the pose to the body's mid-height. It then
 * applies one pose from a priority chain: stunned, dizzy, spinning, or the default per-axis
 * offsets. Finally it moves back, so the extra rotations pivot around the centre instead of the
 * feet.
 */
package velvetro.tkvm_wither.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import javax.annotation.Nonnull;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.WitherBossRenderer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.boss.wither.WitherBoss;

import velvetro.tkvm_wither.util.IWitherData;

public class TkvmWitherRenderer extends WitherBossRenderer {

    public TkvmWitherRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    protected void setupRotations(@Nonnull WitherBoss entity, @Nonnull PoseStack poseStack, float ageInTicks,
                                  float rotationYaw, float partialTicks, float scale) {

        super.setupRotations(entity, poseStack, ageInTicks, rotationYaw, partialTicks, scale);

        // Every wither rendered here must implement `IWitherData`, or this cast throws.
        IWitherData data = (IWitherData) entity;
        float pivotY = entity.getBbHeight() * 0.5F;

        // Rotating after this translate pivots around half the bounding-box height. The closing
        // translate by -pivotY must stay paired with it, or the model ends up shifted vertically.
        poseStack.translate(0.0D, pivotY, 0.0D);

        if (data.tkvm$isStunned()) {
            poseStack.mulPose(Axis.XP.rotationDegrees(25.0F));
            // Stunned pose: a fixed 25-degree forward tilt plus a ±5-degree roll sway and a
            // ±0.1-block positional wobble, all driven by age.
            poseStack.mulPose(Axis.ZP.rotationDegrees(Mth.sin(ageInTicks * 3.0F) * 5.0F));
            poseStack.translate(Mth.sin(ageInTicks * 1.5F) * 0.1F, 0, Mth.cos(ageInTicks * 2.0F) * 0.1F);
        }
        else if (data.tkvm$isDizzy()) {
            float time = ageInTicks * 0.15F;

            float wobbleX = Mth.sin(time) * 18.0F;
            float wobbleZ = Mth.cos(time) * 18.0F;
            // Dizzy spin turns 1.5 degrees per tick while X and Z wobble ±18 degrees out of phase.
            float spin = ageInTicks * 1.5F;

            poseStack.mulPose(Axis.XP.rotationDegrees(wobbleX));
            poseStack.mulPose(Axis.ZP.rotationDegrees(wobbleZ));
            poseStack.mulPose(Axis.YP.rotationDegrees(spin));
        }
        else if (data.tkvm$isSpinning()) {
            float pitch = Mth.lerp(partialTicks, entity.xRotO, entity.getXRot());
            float dynamicTilt = data.tkvm$getSpinTilt();
            // The spin tilt is reduced by the interpolated pitch. A full turn at 60 degrees per
            // tick takes 6 ticks.
            poseStack.mulPose(Axis.XP.rotationDegrees(dynamicTilt - pitch));
            poseStack.mulPose(Axis.YP.rotationDegrees(ageInTicks * 60.0F));
        }
        else {
            float yawOffset = data.tkvm$getYawOffset(partialTicks);
            // Zero offsets are skipped, leaving the inherited pose untouched for that axis.
            if (yawOffset != 0) poseStack.mulPose(Axis.YP.rotationDegrees(yawOffset));

            float pitchOffset = data.tkvm$getPitchOffset(partialTicks);
            if (pitchOffset != 0) poseStack.mulPose(Axis.XP.rotationDegrees(pitchOffset));

            float rollOffset = data.tkvm$getRollOffset(partialTicks);
            if (rollOffset != 0) poseStack.mulPose(Axis.ZP.rotationDegrees(rollOffset));
        }

        poseStack.translate(0.0D, -pivotY, 0.0D);
    }
}
