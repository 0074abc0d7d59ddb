// Stand-in for the game's class of this name: only the members this mod calls, with plain behaviour.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.model.WitherBossModel;
import net.minecraft.world.entity.boss.wither.WitherBoss;

public class WitherBossRenderer extends LivingEntityRenderer<WitherBoss, WitherBossModel<WitherBoss>> {
    public WitherBossRenderer(EntityRendererProvider.Context context) {
        super(context, new WitherBossModel<>(WitherBossModel.createRoot()));
    }
}
