// Stand-in for the game's class of this name: only the members this mod calls, with plain behaviour.
package net.minecraft.server.level;

/** The boss bar; the stand-in shows no bar, so its progress goes nowhere. */
public class ServerBossEvent {
    public void setProgress(float progress) {}
}
