// Stand-in for the game's class of this name: only the members this mod calls, with plain behaviour.
package net.minecraft.client.renderer.entity;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

import org.joml.Matrix4f;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

/**
 * Holds one renderer per entity type, created from the providers, and renders entities through
 * them. Nothing is drawn: the pose each render leaves on its PoseStack is kept per entity id.
 */
public class EntityRenderDispatcher {
    private final Map<EntityType<?>, EntityRenderer<?>> renderers = new HashMap<>();
    private final Map<Integer, Matrix4f> lastPoses = new HashMap<>();

    public EntityRenderDispatcher(Map<EntityType<?>, EntityRendererProvider<?>> providers) {
        EntityRendererProvider.Context context = new EntityRendererProvider.Context();
        providers.forEach((type, provider) -> renderers.put(type, provider.create(context)));
    }

    @Nullable
    @SuppressWarnings("unchecked")
    public <T extends Entity> EntityRenderer<? super T> getRenderer(T entity) {
        return (EntityRenderer<? super T>) renderers.get(entity.getType());
    }

    /** Renders the entity on a fresh PoseStack; does nothing for a type without renderer. */
    public <T extends Entity> void render(T entity, float partialTicks) {
        EntityRenderer<? super T> renderer = getRenderer(entity);
        if (renderer == null) return;
        PoseStack poseStack = new PoseStack();
        // The game passes yaw interpolated by partialTicks; this passes the current yaw.
        renderer.render(entity, entity.getYRot(), partialTicks, poseStack);
        lastPoses.put(entity.getId(), new Matrix4f(poseStack.last().pose()));
    }

    /** The pose the entity's last render left, or null if it was never rendered. */
    @Nullable
    public Matrix4f getLastPose(Entity entity) { return lastPoses.get(entity.getId()); }
}
