// Stand-in for the game's class of this name: only the members this mod calls, with plain behaviour.
package net.minecraft.client;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.annotation.Nullable;

import io.netty.buffer.Unpooled;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.WitherBossRenderer;
import net.minecraft.client.renderer.entity.WitherSkullRenderer;
import net.minecraft.client.sounds.MusicManager;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.protocol.game.ClientboundAddEntityPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerEntity;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.entity.projectile.WitherSkull;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;
import net.neoforged.neoforge.entity.IEntityWithComplexSpawn;

/**
 * The integrated client, one per process as in single player. Each tick it mirrors the server's
 * entities into its own level (spawned through their types and spawn packets, then position,
 * rotation, velocity and changed synched data), ticks them and its sound and music managers,
 * then fires ClientTickEvent.Post. A frame (render) sets the camera angles and poses each entity
 * that has a renderer; nothing is drawn.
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
    private final SoundManager soundManager = new SoundManager();
    private final MusicManager musicManager = new MusicManager();
    private EntityRenderDispatcher entityRenderDispatcher;

    public Minecraft() { instance = this; }

    public static Minecraft getInstance() { return instance; }

    /**
     * Always false in this stub, since nothing sets paused, unlike the game, where it is true
     * while a single-player game is paused.
     */
    public boolean isPaused() { return paused; }

    public SoundManager getSoundManager() { return soundManager; }
    public MusicManager getMusicManager() { return musicManager; }
    public EntityRenderDispatcher getEntityRenderDispatcher() { return entityRenderDispatcher; }

    /** Joins the server's overworld as the given player. */
    public void start(IEventBus modBus, MinecraftServer server, ServerPlayer serverPlayer) {
        this.serverLevel = server.overworld();
        this.level = new ClientLevel(serverLevel.dimension());
        this.player = new LocalPlayer(level);
        player.setId(serverPlayer.getId());
        player.setUUID(serverPlayer.getUUID());
        level.addFreshEntity(player);
        mirrored.put(serverPlayer.getId(), player);

        // The game's own renderers, replaced by those the mods register.
        EntityRendererProvider<WitherBoss> wither = WitherBossRenderer::new;
        EntityRendererProvider<WitherSkull> skull = WitherSkullRenderer::new;
        Map<EntityType<?>, EntityRendererProvider<?>> providers = new LinkedHashMap<>(Map.of(EntityType.WITHER, wither, EntityType.WITHER_SKULL, skull));
        EntityRenderersEvent.RegisterRenderers event = new EntityRenderersEvent.RegisterRenderers();
        modBus.post(event);
        providers.putAll(event.getProviders());
        this.entityRenderDispatcher = new EntityRenderDispatcher(providers);
    }

    public void tick() {
        mirrorEntities();
        if (!paused) {
            level.tickEntities();
            musicManager.tick();
            soundManager.tick();
        }
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
    }

    /** One frame: the camera takes the player's view angles, then each entity is posed. */
    public void render(float partialTick) {
        ViewportEvent.ComputeCameraAngles angles = new ViewportEvent.ComputeCameraAngles(partialTick, player.getYRot(), player.getXRot(), 0.0F);
        NeoForge.EVENT_BUS.post(angles);
        for (Entity entity : level.getAllEntities()) {
            if (!entity.isRemoved()) entityRenderDispatcher.render(entity, partialTick);
        }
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
        if (source instanceof IEntityWithComplexSpawn spawnData) {
            RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer());
            spawnData.writeSpawnData(buf);
            ((IEntityWithComplexSpawn) copy).readSpawnData(buf);
        }
        level.addFreshEntity(copy);
        // As in the game, the synched data follows the spawn, after the copy has joined the level.
        copy.getEntityData().assignValues(source.getEntityData().packAll());
        source.getEntityData().packDirty();
        mirrored.put(source.getId(), copy);
        return copy;
    }
}
