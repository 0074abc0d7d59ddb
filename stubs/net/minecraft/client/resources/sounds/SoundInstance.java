// Stand-in for the game's class of this name: only the members this mod calls, with plain behaviour.
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

/** A sound the client plays: what it is, where, and how loud. */
public interface SoundInstance {
    ResourceLocation getLocation();
    boolean isLooping();
    float getVolume();

    static RandomSource createUnseededRandom() { return RandomSource.create(); }

    enum Attenuation { NONE, LINEAR }
}
