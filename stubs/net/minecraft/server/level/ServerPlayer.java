// Stand-in for the game's class of this name: only the members this mod calls, with plain behaviour.
package net.minecraft.server.level;

import net.minecraft.world.entity.player.Player;

/** A player on the server; each receives the payloads sent to it, in order. */
public class ServerPlayer extends Player {
    public final java.util.List<net.minecraft.network.protocol.common.custom.CustomPacketPayload> receivedPayloads = new java.util.ArrayList<>();

    public ServerPlayer(ServerLevel level) { super(level); }
}
