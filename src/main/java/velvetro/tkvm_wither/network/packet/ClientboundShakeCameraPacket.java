/*
 * Tells a client to shake its camera, carrying a duration, an intensity, a source block position
 * and a range, and hands all four unchanged to ClientShakeHandler.triggerShake. The codec writes
 * int, float, block position and int, then reads them back in the same order, so the writer and
 * reader must change together.
 */
package velvetro.tkvm_wither.network.packet;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

import velvetro.tkvm_wither.client.ClientShakeHandler;

public record ClientboundShakeCameraPacket(
        int duration,
        float intensity,
        BlockPos causePos,
        int range
) implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<ClientboundShakeCameraPacket> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("tkvm_wither", "shake_camera"));

    public static final StreamCodec<FriendlyByteBuf, ClientboundShakeCameraPacket> STREAM_CODEC =
            StreamCodec.of(
                    (buf, payload) -> {
                        buf.writeInt(payload.duration());
                        buf.writeFloat(payload.intensity());
                        buf.writeBlockPos(payload.causePos());
                        buf.writeInt(payload.range());
                    },
                    (buf) -> new ClientboundShakeCameraPacket(
                            buf.readInt(),
                            buf.readFloat(),
                            buf.readBlockPos(),
                            buf.readInt()
                    )
            );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(ClientboundShakeCameraPacket packet, IPayloadContext context) {
        // The context is not used; the work happens in the nested ClientSided class, which holds
        // the only reference to the client shake handler.
        ClientSided.handlePacket(packet);
    }

    private static class ClientSided {
        public static void handlePacket(ClientboundShakeCameraPacket packet) {
            // No clamping happens here; whatever the server put in the packet reaches triggerShake
            // as is.
            ClientShakeHandler.triggerShake(
                    packet.duration(),
                    packet.intensity(),
                    packet.causePos(),
                    packet.range()
            );
        }
    }
}
