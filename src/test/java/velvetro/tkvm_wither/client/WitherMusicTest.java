package velvetro.tkvm_wither.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.neoforged.fml.loading.StandInHost;

import velvetro.tkvm_wither.init.ModSounds;
import velvetro.tkvm_wither.util.IWitherData;

/** WitherMusicClientListener through a fight: intro, phase-one loop, a fade-out out of range, phase two and the outro. */
class WitherMusicTest {
    @Test
    void musicFollowsTheWither(@TempDir Path dir) throws Exception {
        StandInHost host = StandInHost.start(dir);
        // With 1000 health the player lasts the whole fight and stays in range to hear it.
        host.player.getAttribute(Attributes.MAX_HEALTH).setBaseValue(1000.0);
        host.player.setHealth(1000.0F);
        SoundManager sounds = host.minecraft.getSoundManager();
        // Vanilla music plays before the wither exists, so the later false checks show the mod's
        // tracks replaced it.
        assertTrue(host.minecraft.getMusicManager().isPlayingMusic());

        WitherBoss wither = EntityType.WITHER.create(host.level);
        wither.moveTo(8.5, StandInHost.FLOOR_Y + 1, 8.5, 0.0F, 0.0F);
        wither.makeInvulnerable();
        host.level.addFreshEntity(wither);
        host.tick();
        host.tick();
        assertEquals(ModSounds.WITHER_INTRO.get().getLocation(), onlyTrack(sounds).getLocation());
        assertFalse(host.minecraft.getMusicManager().isPlayingMusic());

        while (wither.getInvulnerableTicks() > 0) host.tick();
        for (int i = 0; i < 20; i++) host.tick();
        SoundInstance loop = onlyTrack(sounds);
        assertEquals(ModSounds.PHASE_1_LOOP.get().getLocation(), loop.getLocation());
        assertTrue(loop.isLooping());
        assertFalse(host.minecraft.getMusicManager().isPlayingMusic());

        // 100 blocks away, out of the wither's range: the loop fades out from its volume over 40
        // ticks, then stops. Only the client ticks from here, so the wither stays where it is.
        host.player.moveTo(wither.getX() + 100.0, wither.getY(), wither.getZ());
        host.minecraft.tick();
        float start = loop.getVolume();
        // A start volume well above zero makes the halving below measurable.
        assertTrue(start > 0.1F, "volume " + start);
        for (int i = 0; i < 20; i++) host.minecraft.tick();
        assertEquals(List.of(loop), sounds.getPlaying());
        // The fade is linear: after 20 of its 40 ticks the volume is half the start.
        assertEquals(start * 0.5F, loop.getVolume(), 1e-4F);
        for (int i = 0; i < 20; i++) host.minecraft.tick();
        assertTrue(sounds.getPlaying().isEmpty(), () -> "playing " + sounds.getPlaying());
        assertFalse(host.minecraft.getMusicManager().isPlayingMusic());

        // Back in range of a powered wither: the phase-two intro, then its loop once the intro
        // has played out; then the death outro.
        host.player.moveTo(wither.getX() + 10.0, wither.getY(), wither.getZ());
        // At half health the wither is powered, which is what starts phase two.
        wither.setHealth(wither.getMaxHealth() / 2.0F);
        host.tick();
        assertEquals(ModSounds.PHASE_2_INTRO.get().getLocation(), onlyTrack(sounds).getLocation());
        // One tick past the sound length, so the intro has surely ended and the loop follows.
        for (int i = 0; i <= SoundManager.SOUND_LENGTH_TICKS; i++) host.minecraft.tick();
        assertEquals(ModSounds.PHASE_2_LOOP.get().getLocation(), onlyTrack(sounds).getLocation());
        ((IWitherData) wither).tkvm$setInDeathSequence(true);
        host.tick();
        assertEquals(ModSounds.WITHER_DEATH_OUTRO.get().getLocation(), onlyTrack(sounds).getLocation());
    }

    /**
     * Fails unless exactly one sound plays, so two overlapping tracks fail as well.
     */
    private static SoundInstance onlyTrack(SoundManager sounds) {
        assertEquals(1, sounds.getPlaying().size(), () -> "playing " + sounds.getPlaying());
        return sounds.getPlaying().get(0);
    }
}
