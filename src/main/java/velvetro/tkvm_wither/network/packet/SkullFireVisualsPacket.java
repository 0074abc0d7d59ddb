package velvetro.tkvm_wither.network.packet;

import net.minecraft.client.Minecraft;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Client-only muzzle flash for a fired skull; dirX, dirY, dirZ is the unit shot direction and
 * powered switches the flame from smoke to soul fire.
 */
public record SkullFireVisualsPacket(double x, double y, double z, double dirX, double dirY, double dirZ, boolean powered) implements CustomPacketPayload {

    /**
     * The id the payload is sent and matched under; it must stay unique within the tkvm_wither
     * namespace.
     */
    public static final Type<SkullFireVisualsPacket> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("tkvm_wither", "skull_fire_visuals"));

    /**
     * Six doubles, position then direction, then the flag, 49 bytes; the reader keeps the same
     * order.
     */
    public static final StreamCodec<FriendlyByteBuf, SkullFireVisualsPacket> STREAM_CODEC = StreamCodec.of(
            (buf, packet) -> {
                // Position first, then direction; the constructor call below reads them back in
                // exactly this order.
                buf.writeDouble(packet.x());
                buf.writeDouble(packet.y());
                buf.writeDouble(packet.z());
                buf.writeDouble(packet.dirX());
                buf.writeDouble(packet.dirY());
                buf.writeDouble(packet.dirZ());
                // The flag goes last as one byte, after the 48 bytes of doubles.
                buf.writeBoolean(packet.powered());
            },
            buf -> new SkullFireVisualsPacket(buf.readDouble(), buf.readDouble(), buf.readDouble(), buf.readDouble(), buf.readDouble(), buf.readDouble(), buf.readBoolean())
    );

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }

    public static void handle(final SkullFireVisualsPacket packet, final IPayloadContext context) {
        ClientSided.handlePacket(packet);
    }

    private static class ClientSided {
        public static void handlePacket(SkullFireVisualsPacket packet) {
            Minecraft mc = Minecraft.getInstance();
            Level level = mc.level;
            // No client world loaded, so the effect is dropped.
            if (level == null) return;

            RandomSource random = level.random;
            // powered changes only the streak's particle; the smoke puff at the muzzle is the same
            // either way.
            SimpleParticleType flame = packet.powered() ? ParticleTypes.SOUL_FIRE_FLAME : ParticleTypes.SMOKE;

            // A puff of smoke hanging at the muzzle
            level.addParticle(ParticleTypes.LARGE_SMOKE, packet.x(), packet.y(), packet.z(), 0, 0.02, 0);

            // Short streak along the shot: five particles 0.4 blocks apart, each pushed forward
            // so the streak runs on ahead of the skull for a moment.
            for (int i = 0; i < 5; i++) {
                // Steps run 0, 0.4, 0.8, 1.2, 1.6, so a unit direction gives a streak 1.6 blocks
                // long; a longer direction stretches it.
                double step = i * 0.4;
                double px = packet.x() + packet.dirX() * step;
                double py = packet.y() + packet.dirY() * step;
                double pz = packet.z() + packet.dirZ() * step;

                // A forward speed of 0.15 along the direction, with 0.02 Gaussian jitter per axis
                // so the flames fan out slightly.
                double vx = packet.dirX() * 0.15 + random.nextGaussian() * 0.02;
                double vy = packet.dirY() * 0.15 + random.nextGaussian() * 0.02;
                double vz = packet.dirZ() * 0.15 + random.nextGaussian() * 0.02;

                level.addParticle(flame, px, py, pz, vx, vy, vz);
            }
        }
    }
}
