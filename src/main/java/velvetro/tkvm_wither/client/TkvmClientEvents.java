/*
 * Registers client renderers during mod-bus setup, putting the mod's own renderer on every wither
 * and drawing both skull projectile types with the same skull renderer.
 */
package velvetro.tkvm_wither.client;

import net.minecraft.world.entity.EntityType;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;

import velvetro.tkvm_wither.init.ModEntities;

@EventBusSubscriber(modid = "tkvm_wither", bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public class TkvmClientEvents {

    @SubscribeEvent
    public static void onRegisterRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // Registering against the built-in wither type swaps the renderer for all withers, not
        // only ones the mod spawns.
        event.registerEntityRenderer(EntityType.WITHER, TkvmWitherRenderer::new);
        event.registerEntityRenderer(ModEntities.MAGIC_WITHER_SKULL.get(), MagicWitherSkullRenderer::new);
        event.registerEntityRenderer(ModEntities.CUSTOM_WITHER_SKULL.get(), MagicWitherSkullRenderer::new);
    }
}
