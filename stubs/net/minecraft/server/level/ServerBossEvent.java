// Stand-in for the game's class of this name: only the members this mod calls, with plain behaviour.
package net.minecraft.server.level;

/** The boss bar: a name and a progress from 0 to 1. */
public class ServerBossEvent {
    private final String name;
    private float progress = 1.0F;

    public ServerBossEvent(String name) { this.name = name; }

    public String getName() { return name; }
    public float getProgress() { return progress; }
    public void setProgress(float progress) { this.progress = progress; }
}
