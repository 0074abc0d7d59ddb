// Stand-in for the game's class of this name: only the members this mod calls, with plain behaviour.
package net.minecraft.client;

public class OptionInstance<T> {
    private T value;

    public OptionInstance(T value) { this.value = value; }

    public T get() { return value; }
    /**
     * Stores any value, unlike the game, which validates it.
     */
    public void set(T value) { this.value = value; }
}
