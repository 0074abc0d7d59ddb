// Stand-in for the game's class of this name: only the members this mod calls, with plain behaviour.
package net.minecraft.network.protocol.game;

import java.util.UUID;

import net.minecraft.network.protocol.Packet;
import net.minecraft.server.level.ServerEntity;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

/** What a client needs to spawn its copy of an entity: id, type, position, rotation and velocity. */
public class ClientboundAddEntityPacket implements Packet<ClientGamePacketListener> {
    private final int id;
    private final UUID uuid;
    private final EntityType<?> type;
    private final double x, y, z, xa, ya, za;
    private final float xRot, yRot;

    public ClientboundAddEntityPacket(Entity entity, ServerEntity serverEntity) {
        this.id = entity.getId();
        this.uuid = entity.getUUID();
        this.type = entity.getType();
        this.x = entity.getX();
        this.y = entity.getY();
        this.z = entity.getZ();
        // Velocity and rotation are kept exact here, where the game's packet clamps velocity to
        // ±3.9 per axis and packs angles into bytes.
        this.xa = entity.getDeltaMovement().x;
        this.ya = entity.getDeltaMovement().y;
        this.za = entity.getDeltaMovement().z;
        this.xRot = entity.getXRot();
        this.yRot = entity.getYRot();
    }

    public int getId() { return id; }
    public UUID getUUID() { return uuid; }
    public EntityType<?> getType() { return type; }
    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }
    public double getXa() { return xa; }
    public double getYa() { return ya; }
    public double getZa() { return za; }
    public float getXRot() { return xRot; }
    public float getYRot() { return yRot; }
}
