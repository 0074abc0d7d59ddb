// Stand-in for the game's class of this name: only the members this mod calls, with plain behaviour.
package net.minecraft.core.particles;

public class SimpleParticleType implements ParticleOptions {
    private final String name;

    public SimpleParticleType(String name) { this.name = name; }

    @Override
    public String name() { return name; }

    @Override
    public String toString() { return name; }
}
