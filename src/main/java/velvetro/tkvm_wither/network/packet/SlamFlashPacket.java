/*
 * Carries one position from server to client, where a flash and a flat ring of sparks are drawn
 * around it. STREAM_CODEC turns the three coordinates into bytes and back. On arrival, handle
 * passes the packet to the nested ClientSided class, which draws the particles in the client's
 * current world.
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
 * Client-only flash on the wither as it starts its slam dive; it carries just the coordinates.
 */
public record SlamFlashPacket(double x, double y, double z) implements CustomPacketPayload {

    /**
     * The id "tkvm_wither:slam_flash" is the key the payload is matched by on both sides.
     */
    public static final Type<SlamFlashPacket> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("tkvm_wither", "slam_flash"));

    /**
     * Three doubles, 24 bytes. The reader takes them in the order they were written, so reordering
     * one side swaps the axes.
     */
    public static final StreamCodec<FriendlyByteBuf, SlamFlashPacket> STREAM_CODEC = StreamCodec.of(
            (buf, packet) -> {
                buf.writeDouble(packet.x());
                buf.writeDouble(packet.y());
                buf.writeDouble(packet.z());
            },
            buf -> new SlamFlashPacket(buf.readDouble(), buf.readDouble(), buf.readDouble())
    );

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }

    /**
     * The context is not used, and Minecraft is referenced only from inside ClientSided.
     */
    public static void handle(final SlamFlashPacket packet, final IPayloadContext context) {
        ClientSided.handlePacket(packet);
    }

    private static class ClientSided {
        public static void handlePacket(SlamFlashPacket packet) {
            Minecraft mc = Minecraft.getInstance();
            Level level = mc.level;
            // With no client world there is nothing to draw into, so the packet is dropped.
            if (level == null) return;

            level.addParticle(ParticleTypes.FLASH, packet.x(), packet.y(), packet.z(), 0, 0, 0);

            // Sixteen crit sparks flung out flat around the wither, 22.5 degrees apart
            for (int i = 0; i < 16; i++) {
                // The angle is i times pi over 8. Example: i = 4 gives pi over 2, so vx is 0 and
                // vz is 0.5. The angles run from 0 to 337.5 degrees, so no spark lands on top of
                // the first one.
                double angle = i * (Math.PI / 8.0);
                double vx = Math.cos(angle) * 0.5;
                double vz = Math.sin(angle) * 0.5;
                // A vertical speed of zero keeps the ring level at the flash's height.
                level.addParticle(ParticleTypes.CRIT, packet.x(), packet.y(), packet.z(), vx, 0, vz);
            }
        }
    }
}
