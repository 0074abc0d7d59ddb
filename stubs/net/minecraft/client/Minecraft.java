// Stand-in for the game's class of this name: only the members this mod calls, with plain behaviour.
package net.minecraft.client;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

import io.netty.buffer.Unpooled;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.protocol.game.ClientboundAddEntityPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerEntity;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.entity.IEntityWithComplexSpawn;

/**
 * The integrated client, one per process as in single player. Each tick it mirrors the server's
 * entities into its own level (spawned through their types and spawn packets, then position,
 * rotation, velocity and changed synched data), ticks them, then fires ClientTickEvent.Post.
 */
public class Minecraft {
    private static Minecraft instance;

    @Nullable
    public ClientLevel level;
    @Nullable
    public LocalPlayer player;
    public final Options options = new Options();
    private boolean paused;
    private ServerLevel serverLevel;
    private final Map<Integer, Entity> mirrored = new HashMap<>();

    public Minecraft() { instance = this; }

    public static Minecraft getInstance() { return instance; }

    public boolean isPaused() { return paused; }
    public void setPaused(boolean paused) { this.paused = paused; }

    /** Joins the server's overworld as the given player. */
    public void start(IEventBus modBus, MinecraftServer server, ServerPlayer serverPlayer) {
        this.serverLevel = server.overworld();
        this.level = new ClientLevel(serverLevel.dimension());
        this.player = new LocalPlayer(level);
        player.setId(serverPlayer.getId());
        player.setUUID(serverPlayer.getUUID());
        level.addFreshEntity(player);
        mirrored.put(serverPlayer.getId(), player);
    }

    public void tick() {
        mirrorEntities();
        if (!paused) level.tickEntities();
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
    }

    private void mirrorEntities() {
        mirrored.entrySet().removeIf(e -> {
            Entity source = serverLevel.getEntity(e.getKey());
            if (source != null && !source.isRemoved()) return false;
            e.getValue().discard();
            return true;
        });
        for (Entity source : serverLevel.getAllEntities()) {
            Entity copy = mirrored.get(source.getId());
            if (copy == null) {
                copy = spawnCopy(source);
                if (copy == null) continue;
            } else {
                copy.setPos(source.position());
                copy.setDeltaMovement(source.getDeltaMovement());
            }
            copy.setXRot(source.getXRot());
            copy.setYRot(source.getYRot());
            copy.setYHeadRot(source.getYHeadRot());
            copy.getEntityData().assignValues(source.getEntityData().packDirty());
        }
    }

    @Nullable
    private Entity spawnCopy(Entity source) {
        Entity copy = source.getType().create(level);
        if (copy == null) return null;
        copy.recreateFromPacket((ClientboundAddEntityPacket) source.getAddEntityPacket(new ServerEntity(source)));
        copy.getEntityData().assignValues(source.getEntityData().packAll());
        if (source instanceof IEntityWithComplexSpawn spawnData) {
            RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer());
            spawnData.writeSpawnData(buf);
            ((IEntityWithComplexSpawn) copy).readSpawnData(buf);
        }
        source.getEntityData().packDirty();
        level.addFreshEntity(copy);
        mirrored.put(source.getId(), copy);
        return copy;
    }
}
