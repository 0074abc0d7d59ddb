/*
 * Picks and switches boss music on each client tick from the nearest wither's state. It finds the
 * closest wither in range and decides whether it should have music: spawning, dying, or having a
 * target. It then moves that wither through intro, loop, phase-two and death-outro states via
 * `WitherMusicManager`. States are kept per wither UUID, and the map's contents decide whether
 * music is faded out or left to finish once no boss qualifies. While the manager reports playing,
 * vanilla background music is stopped every tick.
 */
package velvetro.tkvm_wither.client;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.entity.player.Player;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;

import velvetro.tkvm_wither.init.ModSounds;
import velvetro.tkvm_wither.util.IWitherData;

@EventBusSubscriber(modid = "tkvm_wither", value = Dist.CLIENT, bus = EventBusSubscriber.Bus.GAME)
public class WitherMusicClientListener {

    /**
     * Music stage last started for a tracked wither; NONE means nothing has been started for it
     * yet.
     */
    private enum MusicState {
        NONE, INTRO_P1, LOOP_P1, INTRO_P2, LOOP_P2, DEATH_OUTRO
    }

    private static final Map<UUID, MusicState> witherStates = new HashMap<>();
    /**
     * Hysteresis: music starts within 64 blocks but keeps running for an already tracked wither
     * out to 72, so standing near the edge does not toggle it.
     */
    private static final double START_DISTANCE = 64.0;
    private static final double STOP_DISTANCE = 72.0;

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null || mc.player == null) return;
        if (mc.isPaused()) return;

        Player localPlayer = mc.player;

        if (WitherMusicManager.isPlaying()) {
            mc.getMusicManager().stopPlaying();
        }

        // The box reaches 72 blocks along each axis, and the nearest wither is then chosen by true
        // distance.
        WitherBoss closestWither = mc.level.getEntitiesOfClass(
                WitherBoss.class,
                localPlayer.getBoundingBox().inflate(STOP_DISTANCE)
        ).stream()
                .min(Comparator.comparingDouble(w -> w.distanceTo(localPlayer)))
                .orElse(null);

        WitherBoss activeBoss = null;

        if (closestWither != null) {
            double dist = closestWither.distanceTo(localPlayer);
            UUID id = closestWither.getUUID();
            boolean alreadyTracking = witherStates.containsKey(id);
            IWitherData witherData = (IWitherData) closestWither;
            boolean isSpawning = closestWither.getInvulnerableTicks() > 0;

            boolean isDying = witherData.tkvm$isInDeathSequence() || closestWither.isDeadOrDying();
            boolean inCombat = witherData.tkvm$hasTarget();

            boolean shouldPlayMusic = isSpawning || isDying || inCombat;

            if (shouldPlayMusic) {
                // An untracked wither at 70 blocks does not start music, but a tracked one at 70
                // keeps it.
                if (dist <= START_DISTANCE || (alreadyTracking && dist <= STOP_DISTANCE)) {
                    activeBoss = closestWither;
                }
            }
        }

        if (activeBoss != null) {
            UUID id = activeBoss.getUUID();
            MusicState current = witherStates.getOrDefault(id, MusicState.NONE);
            // `freshStart` is true only when no stage is recorded for this boss, and is passed to
            // `playTrack` for the first track.
            boolean freshStart = (current == MusicState.NONE);

            IWitherData witherData = (IWitherData) activeBoss;
            boolean inDeathSequence = witherData.tkvm$isInDeathSequence();

            if (inDeathSequence || activeBoss.isDeadOrDying()) {
                if (current != MusicState.DEATH_OUTRO) {
                    // Clearing every state first leaves the outro as the only tracked entry. The
                    // return skips all phase logic so the outro is not replaced.
                    witherStates.clear();
                    WitherMusicManager.playTrack(ModSounds.WITHER_DEATH_OUTRO.get(), false, activeBoss, true, false);
                    witherStates.put(id, MusicState.DEATH_OUTRO);
                }
                return;
            }

            if (activeBoss.getInvulnerableTicks() > 0) {
                if (current != MusicState.INTRO_P1) {
                    WitherMusicManager.playTrack(ModSounds.WITHER_INTRO.get(), false, activeBoss, false, freshStart);
                    witherStates.put(id, MusicState.INTRO_P1);
                }
            }
            else if (!activeBoss.isPowered()) {
                // The loop is restarted whenever the manager reports nothing playing, even if the
                // stage is already `LOOP_P1`.
                if (current != MusicState.LOOP_P1 || !WitherMusicManager.isPlaying()) {
                    WitherMusicManager.playTrack(ModSounds.PHASE_1_LOOP.get(), true, activeBoss, false, freshStart);
                    witherStates.put(id, MusicState.LOOP_P1);
                }
            }
            else {
                // Phase two plays its intro once, then switches to the loop when the intro stops
                // playing. An already looping phase two is restarted if it stops.
                if (current != MusicState.INTRO_P2 && current != MusicState.LOOP_P2) {
                    WitherMusicManager.playTrack(ModSounds.PHASE_2_INTRO.get(), false, activeBoss, false, freshStart);
                    witherStates.put(id, MusicState.INTRO_P2);
                }
                else if (current == MusicState.INTRO_P2 && !WitherMusicManager.isPlaying()) {
                    WitherMusicManager.playTrack(ModSounds.PHASE_2_LOOP.get(), true, activeBoss, false, false);
                    witherStates.put(id, MusicState.LOOP_P2);
                }
                else if (current == MusicState.LOOP_P2 && !WitherMusicManager.isPlaying()) {
                    WitherMusicManager.playTrack(ModSounds.PHASE_2_LOOP.get(), true, activeBoss, false, false);
                }
            }
        }
        else if (!witherStates.isEmpty()) {
            // A death outro is left to finish and its state is cleared only after playback ends.
            // Any other music is faded out and forgotten at once.
            if (witherStates.containsValue(MusicState.DEATH_OUTRO)) {
                if (!WitherMusicManager.isPlaying()) {
                    witherStates.clear();
                }
            } else {
                WitherMusicManager.fadeOutMusic();
                witherStates.clear();
            }
        }
    }
}
