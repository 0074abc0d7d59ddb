// Stand-in for the game's class of this name: only the members this mod calls, with plain behaviour.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockState;

public class Blocks {
    public static final BlockState AIR = new BlockState(new Block("air", false, false));
    public static final BlockState STONE = new BlockState(new Block("stone", true, false));
    public static final BlockState BEDROCK = new BlockState(new Block("bedrock", true, true));
}
