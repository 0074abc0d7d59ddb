// Stand-in for the game's class of this name: only the members this mod calls, with plain behaviour.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.world.entity.projectile.WitherSkull;

/** Turns the skull to its flight angles. */
public class WitherSkullRenderer extends EntityRenderer<WitherSkull> {
    public WitherSkullRenderer(EntityRendererProvider.Context context) { super(context); }

    @Override
    public void render(WitherSkull entity, float entityYaw, float partialTicks, PoseStack poseStack) {
        poseStack.mulPose(Axis.YP.rotationDegrees(-entityYaw));
        poseStack.mulPose(Axis.XP.rotationDegrees(entity.getXRot()));
    }
}
