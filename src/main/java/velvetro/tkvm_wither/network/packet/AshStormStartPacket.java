package velvetro.tkvm_wither.network.packet;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

import velvetro.tkvm_wither.client.TkvmWitherClientEvents;

/**
 * Starts the client's ash storm after the wither dies; duration is in ticks and is handed to
 * TkvmWitherClientEvents unchanged, which draws the storm itself.
 */
public record AshStormStartPacket(int duration) implements CustomPacketPayload {

    /**
     * The id the payload is sent and matched under; renaming the path changes the channel, so both
     * sides must carry the same value.
     */
    public static final CustomPacketPayload.Type<AshStormStartPacket> TYPE = new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("tkvm_wither", "ash_storm_start"));

    /**
     * A single int, 4 bytes.
     */
    public static final StreamCodec<FriendlyByteBuf, AshStormStartPacket> STREAM_CODEC = StreamCodec.of(
            (buf, payload) -> buf.writeInt(payload.duration()),
            (buf) -> new AshStormStartPacket(buf.readInt())
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /**
     * The context goes unused, and the duration is passed on as it arrived, including zero or a
     * negative value.
     */
    public static void handle(AshStormStartPacket packet, IPayloadContext context) {
        // Kept in a nested class so client-only code is touched only when a packet is handled.
        ClientSided.handlePacket(packet);
    }

    private static class ClientSided {
        public static void handlePacket(AshStormStartPacket packet) {
            // A second packet restarts the storm from the beginning rather than adding to it.
            TkvmWitherClientEvents.startAshStorm(packet.duration());
        }
    }
}
