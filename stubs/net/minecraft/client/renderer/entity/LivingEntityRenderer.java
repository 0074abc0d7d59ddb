// Stand-in for the game's class of this name: only the members this mod calls, with plain behaviour.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.model.EntityModel;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;

/** Turns a living entity to its body yaw, then poses its model from its head angles and age. */
public abstract class LivingEntityRenderer<T extends LivingEntity, M extends EntityModel<T>> extends EntityRenderer<T> {
    protected M model;

    protected LivingEntityRenderer(EntityRendererProvider.Context context, M model) {
        super(context);
        this.model = model;
    }

    @Override
    public void render(T entity, float entityYaw, float partialTicks, PoseStack poseStack) {
        // The game interpolates body yaw with partialTicks; here the current value is used.
        float bodyYaw = entity.yBodyRot;
        float ageInTicks = entity.tickCount + partialTicks;
        setupRotations(entity, poseStack, ageInTicks, bodyYaw, partialTicks, 1.0F);
        float headPitch = Mth.lerp(partialTicks, entity.xRotO, entity.getXRot());
        model.setupAnim(entity, 0.0F, 0.0F, ageInTicks, Mth.wrapDegrees(entity.getYHeadRot() - bodyYaw), headPitch);
    }

    /** Turns the pose to face the body's yaw. */
    protected void setupRotations(T entity, PoseStack poseStack, float ageInTicks, float rotationYaw, float partialTicks, float scale) {
        poseStack.mulPose(Axis.YP.rotationDegrees(180.0F - rotationYaw));
    }
}
