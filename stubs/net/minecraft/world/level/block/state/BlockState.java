// Stand-in for the game's class of this name: only the members this mod calls, with plain behaviour.
package net.minecraft.world.level.block.state;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.shapes.VoxelShape;

public final class BlockState {
    private final Block block;

    public BlockState(Block block) { this.block = block; }

    public Block getBlock() { return block; }
    public boolean isAir() { return block.name().equals("air"); }

    /**
     * Full cube or empty, unlike real shapes.
     */
    public VoxelShape getCollisionShape(Level level, BlockPos pos) { return block.hasCollision() ? VoxelShape.BLOCK : VoxelShape.EMPTY; }

    @Override
    public String toString() { return block.name(); }
}
