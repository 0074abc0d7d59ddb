// Stand-in for the game's class of this name: only the members this mod calls, with plain behaviour.
package net.minecraft.client.sounds;

/**
 * The game's background music, as a state only (no tracks, no audio): playing from the start;
 * once stopped it starts again after RESTART_DELAY_TICKS ticks of silence.
 */
public class MusicManager {
    /**
     * The game's delay is random, per music.
     */
    public static final int RESTART_DELAY_TICKS = 100;

    private boolean playing = true;
    private int silentTicks;

    public boolean isPlayingMusic() { return playing; }

    public void stopPlaying() {
        playing = false;
        silentTicks = 0;
    }

    public void tick() {
        if (!playing && ++silentTicks >= RESTART_DELAY_TICKS) playing = true;
    }
}
