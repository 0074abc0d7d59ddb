// Stand-in for NeoForge's class of this name: only the members this mod calls, with plain behaviour.
package net.neoforged.neoforge.event;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class EventHooks {
    /** Whether the entity may change the world: the mob-griefing rule. */
    public static boolean canEntityGrief(Level level, Entity entity) {
        return level.getGameRules().getBoolean(GameRules.RULE_MOBGRIEFING);
    }

    /** Whether the entity may break this block; no listener refuses it here. */
    public static boolean onEntityDestroyBlock(LivingEntity entity, BlockPos pos, BlockState state) {
        // Always true here; NeoForge posts a cancellable LivingDestroyBlockEvent.
        return true;
    }
}
