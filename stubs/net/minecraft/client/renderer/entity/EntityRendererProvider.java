// Stand-in for the game's class of this name: only the members this mod calls, with plain behaviour.
package net.minecraft.client.renderer.entity;

import net.minecraft.world.entity.Entity;

/** Creates an entity type's renderer once the client's rendering is set up. */
@FunctionalInterface
public interface EntityRendererProvider<T extends Entity> {
    EntityRenderer<T> create(Context context);

    /** What a renderer is created with: the game's models and helpers, none of which are needed here. */
    class Context {
    }
}
