// Stand-in for the game's class of this name: only the members this mod calls, with plain behaviour.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.world.entity.Entity;

/** Renders one entity type: poses it on a PoseStack each frame. Nothing is drawn. */
public abstract class EntityRenderer<T extends Entity> {
    protected EntityRenderer(EntityRendererProvider.Context context) {}

    /**
     * The game's version draws the name tag here.
     */
    public void render(T entity, float entityYaw, float partialTicks, PoseStack poseStack) {}
}
