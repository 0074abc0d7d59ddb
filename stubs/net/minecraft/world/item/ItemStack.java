// Stand-in for the game's class of this name: only the members this mod calls, with plain behaviour.
package net.minecraft.world.item;

public class ItemStack {
    public static final ItemStack EMPTY = new ItemStack(Items.AIR, 0);
    private final Item item;
    private int count;

    public ItemStack(Item item, int count) {
        this.item = item;
        this.count = count;
    }

    public ItemStack(Item item) { this(item, 1); }

    public boolean is(Item other) { return item == other; }
    public boolean isEmpty() { return count <= 0 || item == Items.AIR; }

    @Override
    public String toString() { return count + " " + item.name(); }
}
