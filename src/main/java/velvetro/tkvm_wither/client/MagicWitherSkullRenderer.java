/*
 * Renders skull projectiles exactly as the inherited wither skull renderer does, adding no
 * behaviour.
 */
package velvetro.tkvm_wither.client;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.WitherSkullRenderer;

public class MagicWitherSkullRenderer extends WitherSkullRenderer {

    public MagicWitherSkullRenderer(EntityRendererProvider.Context context) {
        super(context);
    }
}
