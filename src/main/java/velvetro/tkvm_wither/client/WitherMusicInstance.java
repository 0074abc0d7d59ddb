/*
 * Acts as a music-category tickable sound tied to one wither. It plays at the listener with no
 * attenuation, and its volume follows the player's distance from the boss. A new track can ramp in
 * over 60 ticks. `beginExplicitFadeOut` switches it to a 40-tick linear fade that ends in stop.
 * Otherwise the sound stops itself only when its target volume has been zero past a short grace
 * period and the player or wither is gone.
 */
package velvetro.tkvm_wither.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.entity.player.Player;

public class WitherMusicInstance extends AbstractTickableSoundInstance {

    private final WitherBoss wither;
    private final boolean isOutro;
    private int fadeTicks = 0;
    private final int MAX_FADE_TICKS = 60;
    private float targetVolume;

    private boolean isExplicitFadeOut = false;
    private int fadeOutTicks = 0;
    private float fadeOutStartVolume = 1.0f;
    private static final int MAX_FADE_OUT_TICKS = 40;

    public WitherMusicInstance(SoundEvent sound, boolean loop, WitherBoss wither, boolean isOutro, boolean fadeIn) {
        super(sound, SoundSource.MUSIC, SoundInstance.createUnseededRandom());
        this.wither = wither;
        this.isOutro = isOutro;
        this.looping = loop;
        this.delay = 0;
        this.pitch = 1.0f;
        // With no attenuation, relative position and origin coordinates, the track sounds the same
        // wherever the player stands; loudness comes only from `volume`.
        this.attenuation = Attenuation.NONE;
        this.relative = true;
        this.x = 0.0;
        this.y = 0.0;
        this.z = 0.0;

        updateTargetVolume();
        // Fading in starts at 0.01 and climbs to the target over `MAX_FADE_TICKS`; otherwise it
        // starts at full target volume.
        this.fadeTicks = fadeIn ? 0 : MAX_FADE_TICKS;
        this.volume = fadeIn ? 0.01f : targetVolume;
    }

    /**
     * Repeated calls are ignored, so the fade keeps its first starting volume instead of
     * restarting from a lower one.
     */
    public void beginExplicitFadeOut() {
        if (!isExplicitFadeOut) {
            isExplicitFadeOut = true;
            this.fadeOutStartVolume = this.volume;
            this.fadeOutTicks = 0;
        }
    }

    @Override
    public void tick() {
        if (this.isStopped()) return;

        if (isExplicitFadeOut) {
            fadeOutTicks++;
            // Linear fade: starting at 0.8, the volume is 0.4 after 20 of 40 ticks.
            float progress = fadeOutTicks / (float) MAX_FADE_OUT_TICKS;
            volume = Mth.lerp(progress, fadeOutStartVolume, 0.0f);
            if (fadeOutTicks >= MAX_FADE_OUT_TICKS || volume <= 0.0f) {
                this.stop();
            }
            return;
        }

        updateTargetVolume();
        if (fadeTicks < MAX_FADE_TICKS) fadeTicks++;
        float animationFraction = fadeTicks / (float) MAX_FADE_TICKS;
        // The 0.01 floor keeps the sound from reaching zero volume while the target is zero.
        volume = Math.max(0.01f, targetVolume * animationFraction);

        // After a 5-tick grace, a zero target stops the sound only when the player is missing or
        // dying, or the wither is null or removed. Being out of range alone just keeps it quiet.
        if (targetVolume <= 0.0f && fadeTicks > 5) {
            Player player = Minecraft.getInstance().player;
            if (player == null || player.isDeadOrDying() || wither == null || wither.isRemoved()) {
                this.stop();
            }
        }
    }

    public boolean isActuallyActive() {
        if (isStopped() || isExplicitFadeOut) return false;
        // During the first 10 fade ticks the sound counts as active without asking the sound
        // manager.
        if (fadeTicks < 10) return true;
        return Minecraft.getInstance().getSoundManager().isActive(this);
    }

    private void updateTargetVolume() {
        Player player = Minecraft.getInstance().player;
        if (player == null || player.isDeadOrDying()) {
            targetVolume = 0.0f;
            return;
        }
        // The outro ignores the wither's distance and removal, so it keeps full volume after the
        // boss is gone.
        if (isOutro) {
            targetVolume = 1.0f;
            return;
        }
        if (wither == null || wither.isRemoved()) {
            targetVolume = 0.0f;
            return;
        }

        double distance = player.distanceTo(wither);
        if (distance <= 64.0) {
            targetVolume = 1.0f;
        } else if (distance >= 128.0) {
            targetVolume = 0.0f;
        } else {
            // Linear falloff between 64 and 128 blocks: at 96 blocks, 1 - 32/64 gives 0.5.
            targetVolume = (float) (1.0 - ((distance - 64.0) / 64.0));
        }
    }
}
