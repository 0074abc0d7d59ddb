/*
 * Keeps the Wither boss from dying or taking damage, driven by entity tags that act as state
 * shared with code that sets and clears them; neither method here removes a tag. die is cancelled
 * unless an allow or complete tag is present, and hurt refuses hits while either invulnerability
 * tag is present.
 */
package velvetro.tkvm_wither.mixin;

import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.boss.wither.WitherBoss;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(LivingEntity.class)
public abstract class LivingEntityDeathMixin {

    // Holds the Wither at 1 health and marks its death as pending until the death sequence allows it.
    @Inject(method = "die", at = @At("HEAD"), cancellable = true)
    private void tkvm$interceptWitherDeath(DamageSource source, CallbackInfo ci) {
        // Cast through Object because the mixin class is not a LivingEntity at compile time.
        LivingEntity self = (LivingEntity) (Object) this;

        if (self instanceof WitherBoss wither) {
            if (wither.getTags().contains("tkvm_death_allowed")) {
                return; // Death was explicitly allowed
            }

            if (wither.getTags().contains("tkvm_death_sequence_complete")) {
                return;
            }

            wither.addTag("tkvm_death_pending");

            // A killing blow that drops health to 0 is reset to 1, keeping the boss alive; health
            // above 0 is left unchanged.
            if (wither.getHealth() <= 0.0f) {
                wither.setHealth(1.0f);
            }

            ci.cancel();
        }
    }

    @Inject(method = "hurt", at = @At("HEAD"), cancellable = true)
    private void tkvm$blockWitherDamageDuringSequence(DamageSource source, float amount, CallbackInfoReturnable<Boolean> cir) {
        LivingEntity self = (LivingEntity) (Object) this;

        if (self instanceof WitherBoss wither) {

            // ---> CHECKPOINT 1: DEATH SEQUENCE INVULNERABILITY
            boolean inDeathSequence = wither.getTags().contains("tkvm_death_sequence_invulnerable");

            // ---> CHECKPOINT 2: PHASE 2 TRANSITION INVULNERABILITY
            boolean inPhaseTwoTransition = wither.getTags().contains("tkvm_phase_two_invulnerable");

            if (inDeathSequence || inPhaseTwoTransition) {
                // Sources tagged to bypass invulnerability, such as falling out of the world or
                // /kill, still fall through to vanilla hurt.
                if (!source.is(DamageTypeTags.BYPASSES_INVULNERABILITY)) {
                    cir.setReturnValue(false);
                    return;
                }
            }
        }
    }
}
