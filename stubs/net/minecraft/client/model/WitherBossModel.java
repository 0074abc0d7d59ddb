// Stand-in for the game's class of this name: only the members this mod calls, with plain behaviour.
package net.minecraft.client.model;

import java.util.Map;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.boss.wither.WitherBoss;

/** The wither's model: a root holding the ribcage and the centre head. */
public class WitherBossModel<T extends WitherBoss> extends EntityModel<T> {
    private final ModelPart root;
    private final ModelPart ribcage;
    private final ModelPart centerHead;

    public WitherBossModel(ModelPart root) {
        this.root = root;
        this.ribcage = root.getChild("ribcage");
        this.centerHead = root.getChild("center_head");
    }

    /**
     * Only two parts, unlike the game's model, which also has side heads and a tail.
     */
    public static ModelPart createRoot() {
        return new ModelPart(Map.of("ribcage", new ModelPart(Map.of()), "center_head", new ModelPart(Map.of())));
    }

    /** The centre head looks along the given angles; the ribcage sways slowly with age. */
    @Override
    public void setupAnim(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
        centerHead.yRot = netHeadYaw * Mth.DEG_TO_RAD;
        centerHead.xRot = headPitch * Mth.DEG_TO_RAD;
        ribcage.xRot = 0.2F + Mth.cos(ageInTicks * 0.1F) * 0.15F;
    }
}
