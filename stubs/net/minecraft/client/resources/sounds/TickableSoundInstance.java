// Stand-in for the game's class of this name: only the members this mod calls, with plain behaviour.
package net.minecraft.client.resources.sounds;

/** A sound the sound manager ticks while it plays; it ends once it says it has stopped. */
public interface TickableSoundInstance extends SoundInstance {
    boolean isStopped();
    void tick();
}
