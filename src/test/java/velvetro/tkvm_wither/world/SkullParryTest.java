package velvetro.tkvm_wither.world;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.projectile.WitherSkull;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.loading.StandInHost;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

/**
 * AbstractHurtingProjectileMixin: a skull tagged tkvm_parriable (as a map maker's command would)
 * flying at a blocking player.
 */
class SkullParryTest {
    @Test
    void parriedSkullHitsForEightAndExplodesAtTheShield(@TempDir Path dir) throws Exception {
        StandInHost host = StandInHost.start(dir);
        List<Float> skullHits = new ArrayList<>();
        // Records only skull damage to the player, as it arrives.
        NeoForge.EVENT_BUS.addListener((LivingIncomingDamageEvent e) -> {
            if (e.getEntity() == host.player && e.getSource().is(DamageTypes.WITHER_SKULL)) skullHits.add(e.getAmount());
        });
        host.player.setBlocking(true);
        WitherSkull skull = fly(host, 2.5);
        // The shield then blocks the hit as it blocks any hit from the front.
        assertEquals(List.of(8.0F), skullHits);
        // KEEP means the parried blast breaks no blocks.
        Explosion blast = host.level.explosions.get(0);
        assertEquals(new Vec3(0.5, StandInHost.FLOOR_Y + 2, 2.0), blast.center());
        assertEquals(Explosion.BlockInteraction.KEEP, blast.getBlockInteraction());
        assertTrue(skull.isRemoved());

        // Parried with the player already in its path this tick: the game's own impact never
        // follows.
        host.player.invulnerableTime = 0;
        fly(host, 1.5);
        // Exactly one more 8. Had the game's own impact followed, there would be a third entry.
        assertEquals(List.of(8.0F, 8.0F), skullHits);

        // Facing away: no parry; the skull hits as a plain skull, its own blast at the player.
        host.player.setYRot(180.0F);
        host.player.invulnerableTime = 0;
        fly(host, 2.5);
        assertEquals(3, skullHits.size());
        // The third blast, from the plain skull, is not KEEP.
        assertNotEquals(Explosion.BlockInteraction.KEEP, host.level.explosions.get(2).getBlockInteraction());
    }

    /** A skull in front of the player at head height, flying at it. */
    private static WitherSkull fly(StandInHost host, double z) {
        WitherSkull skull = EntityType.WITHER_SKULL.create(host.level);
        skull.addTag("tkvm_parriable");
        skull.setPos(0.5, StandInHost.FLOOR_Y + 2.5, z);
        // 0.5 blocks a tick toward the player. The five ticks in the loop below cover the 2.5
        // blocks from the farthest start.
        skull.setDeltaMovement(0, 0, -0.5);
        host.level.addFreshEntity(skull);
        // Stops as soon as the skull is gone, so it is never ticked after removal.
        for (int i = 0; i < 5 && !skull.isRemoved(); i++) host.tick();
        return skull;
    }
}
