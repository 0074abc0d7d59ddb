// Stand-in for the game's class of this name: only the members this mod calls, with plain behaviour.
package net.minecraft.world.item;

public class Items {
    public static final Item AIR = new Item("air");
    public static final Item NETHER_STAR = new Item("nether_star");
}
