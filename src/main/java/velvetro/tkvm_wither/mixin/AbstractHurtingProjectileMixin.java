package velvetro.tkvm_wither.mixin;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractHurtingProjectile;
import net.minecraft.world.entity.projectile.WitherSkull;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

// Lets players parry tagged Wither skulls: a skull that comes near a blocking
// player who faces it explodes at the shield and deals fixed damage instead.
@Mixin(AbstractHurtingProjectile.class)
public abstract class AbstractHurtingProjectileMixin {

    /**
     * Runs before the vanilla tick moves the skull, so a parry happens before any collision in the
     * same tick.
     */
    @Inject(method = "tick", at = @At("HEAD"), cancellable = true)
    private void tkvm$expandParryHitbox(CallbackInfo ci) {
        AbstractHurtingProjectile projectile = (AbstractHurtingProjectile) (Object) this;
        if (!(projectile instanceof WitherSkull skull)) return;
        // Only skulls tagged as parriable are handled here.
        if (!skull.getTags().contains("tkvm_parriable")) return;

        Level level = skull.level();
        // Damage, explosions and discard are server-side only; clients see the result through
        // sync.
        if (level.isClientSide) return;

        // Widened along the skull's movement so fast skulls are not missed
        AABB parryBox = skull.getBoundingBox()
                .expandTowards(skull.getDeltaMovement())
                .inflate(0.95);

        // Only the first blocking, facing player hit by the skull is handled, because the skull is
        // discarded and the loop returns.
        for (Player player : level.getEntitiesOfClass(Player.class, parryBox)) {
            if (player.isBlocking()) {
                Vec3 viewVector = player.getViewVector(1.0f);
                // A skull exactly at the player's position normalizes to a zero vector, giving a
                // dot of 0, which still passes the check below.
                Vec3 toSkull = skull.position().subtract(player.position()).normalize();

                // Small tolerance so skulls coming slightly from the side still count
                if (viewVector.dot(toSkull) > -0.1) {
                    // Inflict the damage and explode the projectile
                    Entity owner = skull.getOwner() != null ? skull.getOwner() : skull;
                    // Falls back to the skull as attacker when it has no owner, so the damage
                    // source is never built with a null owner.
                    DamageSource source = skull.damageSources().witherSkull(skull, owner);

                    // 8 Damage (4 Hearts)
                    player.hurt(source, 8.0f);

                    // Visual explosion at the skull, at the player's body height
                    level.explode(skull, skull.getX(), player.getY() + 1.0, skull.getZ(), 1.0f, false, Level.ExplosionInteraction.NONE);

                    // Removed, and the rest of the vanilla tick cancelled, so it never applies its
                    // own impact after the parry.
                    skull.discard();
                    ci.cancel();
                    return;
                }
            }
        }
    }
}
