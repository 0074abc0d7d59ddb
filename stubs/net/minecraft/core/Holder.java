// Stand-in for the game's class of this name: only the members this mod calls, with plain behaviour.
package net.minecraft.core;

public interface Holder<T> {
    T value();

    static <T> Holder<T> direct(T value) { return () -> value; }
}
