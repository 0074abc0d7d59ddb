// Stand-in for the game's class of this name: only the members this mod calls, with plain behaviour.
package net.minecraft.tags;

import java.util.Set;

import net.minecraft.resources.ResourceKey;

/** A named set of keys; the stand-in lists the members itself. */
public record TagKey<T>(String name, Set<ResourceKey<T>> members) {
    public boolean contains(ResourceKey<T> key) { return members.contains(key); }
}
