// Stand-in for the game's class of this name: only the members this mod calls, with plain behaviour.
package net.minecraft.client.sounds;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.resources.sounds.TickableSoundInstance;

/**
 * Plays sound instances without audio: it keeps the playing ones, ticks the tickable ones and
 * drops those that stopped. There are no sound files to time, so a sound that does not loop ends
 * after a fixed SOUND_LENGTH_TICKS.
 */
public class SoundManager {
    public static final int SOUND_LENGTH_TICKS = 200;

    /** Each playing instance, with the ticks it has played. */
    private final Map<SoundInstance, Integer> playing = new LinkedHashMap<>();

    public void play(SoundInstance sound) {
        if (sound instanceof TickableSoundInstance t && t.isStopped()) return;
        playing.put(sound, 0);
    }

    public void stop(SoundInstance sound) { playing.remove(sound); }

    public boolean isActive(SoundInstance sound) { return playing.containsKey(sound); }

    /** The playing instances, oldest first. */
    public List<SoundInstance> getPlaying() { return new ArrayList<>(playing.keySet()); }

    public void tick() {
        for (SoundInstance sound : getPlaying()) {
            if (sound instanceof TickableSoundInstance t) t.tick();
            int age = playing.merge(sound, 1, Integer::sum);
            boolean ended = !sound.isLooping() && age >= SOUND_LENGTH_TICKS;
            if (ended || (sound instanceof TickableSoundInstance t && t.isStopped())) playing.remove(sound);
        }
    }
}
