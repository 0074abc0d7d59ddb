// Stand-in for the game's class of this name: only the members this mod calls, with plain behaviour.
package net.minecraft.core.particles;

import org.joml.Vector3f;

public record DustParticleOptions(Vector3f color, float scale) implements ParticleOptions {
    @Override
    public String name() { return "dust"; }
}
