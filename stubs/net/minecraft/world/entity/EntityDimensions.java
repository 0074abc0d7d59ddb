// Stand-in for the game's class of this name: only the members this mod calls, with plain behaviour.
package net.minecraft.world.entity;

import net.minecraft.world.phys.AABB;

public record EntityDimensions(float width, float height, float eyeHeight) {
    public static EntityDimensions scalable(float width, float height) { return new EntityDimensions(width, height, height * 0.85F); }

    /** Nothing here scales an entity, so a fixed size is the same as a scalable one. */
    public static EntityDimensions fixed(float width, float height) { return scalable(width, height); }

    public EntityDimensions withEyeHeight(float eye) { return new EntityDimensions(width, height, eye); }

    /** The box centred on x and z with its bottom at y. */
    public AABB makeBoundingBox(double x, double y, double z) {
        double hw = width / 2.0;
        return new AABB(x - hw, y, z - hw, x + hw, y + height, z + hw);
    }
}
