// Stand-in for the game's class of this name: only the members this mod calls, with plain behaviour.
package net.minecraft.client.player;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.player.Player;

/** The client's own player, a copy of the server player it plays as. */
public class LocalPlayer extends Player {
    public LocalPlayer(ClientLevel level) { super(level); }
}
