// Stand-in for the game's class of this name: only the members this mod calls, with plain behaviour.
package net.minecraft.world.entity.player;

public class Abilities {
    public boolean invulnerable;
}
