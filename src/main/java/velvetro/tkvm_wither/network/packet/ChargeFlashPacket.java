package velvetro.tkvm_wither.network.packet;

import net.minecraft.client.Minecraft;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Client-only flash at the wither's chest just before a charge is released; it carries just the
 * coordinates.
 */
public record ChargeFlashPacket(double x, double y, double z) implements CustomPacketPayload {

    /**
     * The id the payload is sent and matched under; it must stay unique within the tkvm_wither
     * namespace.
     */
    public static final Type<ChargeFlashPacket> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("tkvm_wither", "charge_flash"));

    /**
     * Writes and reads three doubles in x, y, z order, 24 bytes.
     */
    public static final StreamCodec<FriendlyByteBuf, ChargeFlashPacket> STREAM_CODEC = StreamCodec.of(
            (buf, packet) -> {
                // The write order must match the read order below; swapping two lines here moves
                // the flash without raising any error.
                buf.writeDouble(packet.x());
                buf.writeDouble(packet.y());
                buf.writeDouble(packet.z());
            },
            buf -> new ChargeFlashPacket(buf.readDouble(), buf.readDouble(), buf.readDouble())
    );

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }

    public static void handle(final ChargeFlashPacket packet, final IPayloadContext context) {
        ClientSided.handlePacket(packet);
    }

    private static class ClientSided {
        public static void handlePacket(ChargeFlashPacket packet) {
            Minecraft mc = Minecraft.getInstance();
            Level level = mc.level;
            // No client world loaded, so the effect is dropped.
            if (level == null) return;

            // The client level's own random source, so the spark directions differ on every flash
            // and don't match between clients.
            RandomSource random = level.random;

            // 1. The flash itself, with one small blast puff on top of it
            level.addParticle(ParticleTypes.FLASH, packet.x(), packet.y(), packet.z(), 0, 0, 0);
            level.addParticle(ParticleTypes.EXPLOSION, packet.x(), packet.y(), packet.z(), 0, 0, 0);

            // 2. Sparks bursting outward in every direction from the chest
            for (int i = 0; i < 20; i++) {
                // Taking acos of a uniform value in [-1, 1] spreads the sparks evenly over the
                // sphere rather than bunching them at the poles.
                double phi = Math.acos(2.0 * random.nextDouble() - 1.0);
                // theta is the angle around the vertical axis, and phi is measured from +y, so dy
                // = cos(phi) is the upward part.
                double theta = random.nextDouble() * 2.0 * Math.PI;

                // (dx, dy, dz) has length 1 for any phi and theta because sin² + cos² = 1, so
                // every spark leaves at the same speed.
                double dx = Math.sin(phi) * Math.cos(theta);
                double dy = Math.cos(phi);
                double dz = Math.sin(phi) * Math.sin(theta);

                // Speed 0.4 along the unit direction, so the sparks fly out a few blocks and fade.
                level.addParticle(ParticleTypes.END_ROD, packet.x(), packet.y(), packet.z(), dx * 0.4, dy * 0.4, dz * 0.4);
            }
        }
    }
}
