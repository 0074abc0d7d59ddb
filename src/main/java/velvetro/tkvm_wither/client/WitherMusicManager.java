/*
 * Keeps at most one boss-music track on the client, held in one static reference. playTrack stops
 * any held track and the game's own background music before it starts a new WitherMusicInstance.
 * fadeOutMusic lets the held track fade by itself and then forgets it, while stopMusic cuts the
 * track off at once.
 */
package velvetro.tkvm_wither.client;

import net.minecraft.client.Minecraft;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.boss.wither.WitherBoss;

public class WitherMusicManager {
    private static WitherMusicInstance currentTrack = null;

    public static void playTrack(SoundEvent sound, boolean loops, WitherBoss boss, boolean isOutro, boolean fadeIn) {
        stopMusic();

        Minecraft.getInstance().getMusicManager().stopPlaying();
        currentTrack = new WitherMusicInstance(sound, loops, boss, isOutro, fadeIn);
        Minecraft.getInstance().getSoundManager().play(currentTrack);
    }

    public static boolean isPlaying() {
        return currentTrack != null && currentTrack.isActuallyActive();
    }

    public static void fadeOutMusic() {
        if (currentTrack != null) {
            currentTrack.beginExplicitFadeOut();
            currentTrack = null; // Drop the reference so a later stopMusic() leaves the fading track alone
        }
    }

    public static void stopMusic() {
        if (currentTrack != null) {
            Minecraft.getInstance().getSoundManager().stop(currentTrack);
            currentTrack = null;
        }
    }
}
