// Stand-in for the game's class of this name: only the members this mod calls, with plain behaviour.
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

public abstract class AbstractSoundInstance implements SoundInstance {
    protected final ResourceLocation location;
    protected float volume = 1.0F;
    protected float pitch = 1.0F;
    protected double x, y, z;
    protected boolean looping;
    protected int delay;
    protected SoundInstance.Attenuation attenuation = SoundInstance.Attenuation.LINEAR;
    protected boolean relative;

    protected AbstractSoundInstance(SoundEvent sound, SoundSource source, RandomSource random) {
        // This stub ignores the source and random arguments, unlike the game's class, which keeps
        // both in fields.
        this.location = sound.getLocation();
    }

    @Override
    public ResourceLocation getLocation() { return location; }
    @Override
    public boolean isLooping() { return looping; }
    @Override
    public float getVolume() { return volume; }

    @Override
    public String toString() { return location + " (volume " + volume + ")"; }
}
