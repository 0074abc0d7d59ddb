// Stand-in for the game's class of this name: only the members this mod calls, with plain behaviour.
package net.minecraft.server.level;

import net.minecraft.world.entity.Entity;

/** The server's tracker entry for one entity, handed to getAddEntityPacket. */
public class ServerEntity {
    private final Entity entity;

    public ServerEntity(Entity entity) { this.entity = entity; }

    public Entity getEntity() { return entity; }
}
