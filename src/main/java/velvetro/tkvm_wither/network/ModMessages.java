/*
 * Registers the fourteen client-bound payload types the boss effects use and offers three ways to
 * send them from the server. register must run inside NeoForge's payload-registration event before
 * any payload is sent, because each type is bound there to its stream codec and its handler. Each
 * registration pairs a record's TYPE id with its STREAM_CODEC for the wire format, and on the
 * client it forwards received packets to that record's static handle method. The three send
 * helpers differ only in who receives: one player, every player within a radius of a point, or
 * players tracking an entity.
 */
package velvetro.tkvm_wither.network;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

import velvetro.tkvm_wither.network.packet.AshStormStartPacket;
import velvetro.tkvm_wither.network.packet.ChargeFlashPacket;
import velvetro.tkvm_wither.network.packet.ChargeVortexPacket;
import velvetro.tkvm_wither.network.packet.ClientboundShakeCameraPacket;
import velvetro.tkvm_wither.network.packet.CrescentSweepParticlePacket;
import velvetro.tkvm_wither.network.packet.DizzyStarsPacket;
import velvetro.tkvm_wither.network.packet.HeavyMuzzleFlashPacket;
import velvetro.tkvm_wither.network.packet.PhaseTwoAuraPacket;
import velvetro.tkvm_wither.network.packet.SkullFireVisualsPacket;
import velvetro.tkvm_wither.network.packet.SlamFlashPacket;
import velvetro.tkvm_wither.network.packet.SlamImpactParticlePacket;
import velvetro.tkvm_wither.network.packet.SlamTelegraphPacket;
import velvetro.tkvm_wither.network.packet.TurretChargePacket;
import velvetro.tkvm_wither.network.packet.WindPushVisualsPacket;

public class ModMessages {
    public static void register(RegisterPayloadHandlersEvent event) {
        // NeoForge checks this version string between client and server for every payload
        // registered below, so a client and server with different strings do not exchange these
        // packets.
        final PayloadRegistrar registrar = event.registrar("1.0");

        // playToClient lets the payload travel only from server to client; the lambda just
        // forwards to the record's static handle, which each packet class uses to reach its
        // client-side code.
        registrar.playToClient(
                ClientboundShakeCameraPacket.TYPE,
                ClientboundShakeCameraPacket.STREAM_CODEC,
                (packet, context) -> ClientboundShakeCameraPacket.handle(packet, context)
        );

        registrar.playToClient(
                AshStormStartPacket.TYPE,
                AshStormStartPacket.STREAM_CODEC,
                (packet, context) -> AshStormStartPacket.handle(packet, context)
        );

        registrar.playToClient(
                CrescentSweepParticlePacket.TYPE,
                CrescentSweepParticlePacket.STREAM_CODEC,
                (packet, context) -> CrescentSweepParticlePacket.handle(packet, context)
        );

        registrar.playToClient(
                SlamTelegraphPacket.TYPE,
                SlamTelegraphPacket.STREAM_CODEC,
                (packet, context) -> SlamTelegraphPacket.handle(packet, context)
        );


        registrar.playToClient(
                SlamFlashPacket.TYPE,
                SlamFlashPacket.STREAM_CODEC,
                (packet, context) -> SlamFlashPacket.handle(packet, context)
        );
        registrar.playToClient(
                SlamImpactParticlePacket.TYPE,
                SlamImpactParticlePacket.STREAM_CODEC,
                (packet, context) -> SlamImpactParticlePacket.handle(packet, context)
        );


        registrar.playToClient(
                ChargeVortexPacket.TYPE,
                ChargeVortexPacket.STREAM_CODEC,
                (packet, context) -> ChargeVortexPacket.handle(packet, context)
        );
        registrar.playToClient(
                ChargeFlashPacket.TYPE,
                ChargeFlashPacket.STREAM_CODEC,
                (packet, context) -> ChargeFlashPacket.handle(packet, context)
        );


        registrar.playToClient(
                DizzyStarsPacket.TYPE,
                DizzyStarsPacket.STREAM_CODEC,
                (packet, context) -> DizzyStarsPacket.handle(packet, context)
        );

        registrar.playToClient(
                WindPushVisualsPacket.TYPE,
                WindPushVisualsPacket.STREAM_CODEC,
                (packet, context) -> WindPushVisualsPacket.handle(packet, context)
        );

        registrar.playToClient(
                SkullFireVisualsPacket.TYPE,
                SkullFireVisualsPacket.STREAM_CODEC,
                (packet, context) -> SkullFireVisualsPacket.handle(packet, context)
        );

        registrar.playToClient(
                PhaseTwoAuraPacket.TYPE,
                PhaseTwoAuraPacket.STREAM_CODEC,
                (packet, context) -> PhaseTwoAuraPacket.handle(packet, context)
        );

        registrar.playToClient(
                TurretChargePacket.TYPE,
                TurretChargePacket.STREAM_CODEC,
                (packet, context) -> TurretChargePacket.handle(packet, context)
        );

        registrar.playToClient(
                HeavyMuzzleFlashPacket.TYPE,
                HeavyMuzzleFlashPacket.STREAM_CODEC,
                (packet, context) -> HeavyMuzzleFlashPacket.handle(packet, context)
        );

    }

    /**
     * Reaches exactly one player wherever they are; the payload's type must already have been
     * registered in register.
     */
    public static void sendToPlayer(CustomPacketPayload message, ServerPlayer player) {
        PacketDistributor.sendToPlayer(player, message);
    }

    /**
     * Looks the dimension up from the running server instead of taking a level, so callers holding
     * only a ResourceKey can broadcast; the packet is dropped silently if no server is running or
     * that dimension is not loaded.
     */
    public static void sendToNear(CustomPacketPayload message, double x, double y, double z, double radius, ResourceKey<Level> dimension) {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();

        if (server == null) return; // Safety check

        ServerLevel serverLevel = server.getLevel(dimension);

        if (serverLevel != null) {
            // The null second argument excludes no player, so everyone within radius blocks of (x,
            // y, z) in that level gets the packet; for example radius 32 reaches a player 30
            // blocks away but not one 40 blocks away.
            PacketDistributor.sendToPlayersNear(
                    serverLevel,
                    null,
                    x, y, z,
                    radius,
                    message
            );
        }
    }
    public static void sendToTracking(CustomPacketPayload message, Entity entity) {
        // Reaches players whose clients are tracking the entity; NeoForge has a separate AndSelf
        // variant, so a player passed here does not receive the packet themselves.
        PacketDistributor.sendToPlayersTrackingEntity(entity, message);
    }
}
