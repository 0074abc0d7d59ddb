// Stand-in for the game's class of this name: only the members this mod calls, with plain behaviour.
package net.minecraft.core.particles;

public interface ParticleOptions {
    String name();
}
