// Stand-in for the game's class of this name: only the members this mod calls, with plain behaviour.
package net.minecraft.world.phys;

public abstract class HitResult {
    public abstract Type getType();

    public enum Type { MISS, BLOCK, ENTITY }
}
