/*
 * Decoded on the client, this packet draws a ring of squid-ink particles around a position, with
 * three smoke puffs at its centre. The codec writes and reads the five fields in one fixed order.
 * The handle method passes the record to the nested client-only class, which draws nothing when no
 * client level is loaded.
 */
package velvetro.tkvm_wither.network.packet;

import net.minecraft.client.Minecraft;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * radius is a float on the wire while the coordinates and timeOffset are doubles; timeOffset is
 * used as an angle in radians.
 */
public record SlamTelegraphPacket(double x, double y, double z, float radius, double timeOffset) implements CustomPacketPayload {

    public static final Type<SlamTelegraphPacket> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("tkvm_wither", "slam_telegraph"));

    /**
     * The decoder reads by position, so it must match this write order and these widths: three
     * doubles, a float, then a double.
     */
    public static final StreamCodec<FriendlyByteBuf, SlamTelegraphPacket> STREAM_CODEC = StreamCodec.of(
            (buf, packet) -> {
                buf.writeDouble(packet.x());
                buf.writeDouble(packet.y());
                buf.writeDouble(packet.z());
                buf.writeFloat(packet.radius());
                buf.writeDouble(packet.timeOffset());
            },
            buf -> new SlamTelegraphPacket(buf.readDouble(), buf.readDouble(), buf.readDouble(), buf.readFloat(), buf.readDouble())
    );

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }

    /**
     * The context is not used; the packet goes straight to the nested client class.
     */
    public static void handle(final SlamTelegraphPacket packet, final IPayloadContext context) {
        ClientSided.handlePacket(packet);
    }

    private static class ClientSided {
        public static void handlePacket(SlamTelegraphPacket packet) {
            Minecraft mc = Minecraft.getInstance();
            Level level = mc.level;
            if (level == null) return;

            // Spawn SQUID_INK particles in a circle around the given position
            for (int i = 0; i < 12; i++) {
                // Twelve points spaced PI/6 apart close the full circle, and timeOffset turns the
                // whole ring; with offset 0 and i = 3 the angle is PI/2, so the point lands at (x,
                // z + radius).
                double angle = packet.timeOffset() + (i * (Math.PI / 6.0));
                double px = packet.x() + Math.cos(angle) * packet.radius();
                double pz = packet.z() + Math.sin(angle) * packet.radius();
                // The 0.1 lift keeps the ring just above the given height.
                level.addParticle(ParticleTypes.SQUID_INK, px, packet.y() + 0.1, pz, 0, 0, 0);
            }

            // A few smoke puffs drifting out from the center
            level.addParticle(ParticleTypes.SMOKE, packet.x(), packet.y() + 0.1, packet.z(), 0.3, 0, 0);
            level.addParticle(ParticleTypes.SMOKE, packet.x(), packet.y() + 0.1, packet.z(), 0, 0, 0.3);
            level.addParticle(ParticleTypes.SMOKE, packet.x(), packet.y() + 0.1, packet.z(), -0.3, 0, -0.3);
        }
    }
}
