// Stand-in for the game's class of this name: only the members this mod calls, with plain behaviour.
package net.minecraft.client.model;

import net.minecraft.world.entity.Entity;

/** An entity's model: its parts are posed for each frame by setupAnim. */
public abstract class EntityModel<T extends Entity> {
    public abstract void setupAnim(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch);
}
