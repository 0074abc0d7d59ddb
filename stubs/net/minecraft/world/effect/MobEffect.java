// Stand-in for the game's class of this name: only the members this mod calls, with plain behaviour.
package net.minecraft.world.effect;

public record MobEffect(String name) {
}
