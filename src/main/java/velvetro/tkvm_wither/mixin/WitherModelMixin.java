/*
 * Runs after the vanilla wither model sets up its animation. While the entity has a current attack
 * or is spinning, it reads that entity's frame-interpolated pitch, yaw and roll offsets through
 * IWitherData.
 */
package velvetro.tkvm_wither.mixin;

import net.minecraft.client.model.WitherBossModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.boss.wither.WitherBoss;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import velvetro.tkvm_wither.util.IWitherData;

@Mixin(WitherBossModel.class)
public class WitherModelMixin {

    @Shadow
    @Final
    private ModelPart root;

    @Inject(method = "setupAnim", at = @At("TAIL"))
    private void tkvm$applyManualLean(WitherBoss entity, float limbSwing, float limbSwingAmount, float ageInTicks,
            float netHeadYaw, float headPitch, CallbackInfo ci) {
        // This cast works because WitherBossMixin adds IWitherData to WitherBoss.
        IWitherData data = (IWitherData) entity;
        // ageInTicks is tickCount plus the frame fraction, so 100.25 - 100 gives 0.25.
        float partialTicks = ageInTicks - entity.tickCount;

        // This is the same condition that disables the idle velocity damping.
        if (data.tkvm$getCurrentAttack() != null || data.tkvm$isSpinning()) {
            float pitch = data.tkvm$getPitchOffset(partialTicks);
            float yaw = data.tkvm$getYawOffset(partialTicks);
            float roll = data.tkvm$getRollOffset(partialTicks);
        }
    }
}
