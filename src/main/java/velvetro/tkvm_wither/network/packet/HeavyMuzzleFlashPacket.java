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
 * Client-only muzzle blast for a heavy turret shot; vx, vy, vz is the shot's launch velocity, and
 * only its direction is used.
 */
public record HeavyMuzzleFlashPacket(double x, double y, double z, double vx, double vy, double vz) implements CustomPacketPayload {

    /**
     * The id the payload is sent and matched under; it must stay unique within the tkvm_wither
     * namespace.
     */
    public static final Type<HeavyMuzzleFlashPacket> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("tkvm_wither", "heavy_muzzle_flash"));

    /**
     * Six doubles, position then velocity, 48 bytes; the reader keeps the same order.
     */
    public static final StreamCodec<FriendlyByteBuf, HeavyMuzzleFlashPacket> STREAM_CODEC = StreamCodec.of(
            (buf, packet) -> {
                // Position x, y, z first, then velocity vx, vy, vz; the constructor call below
                // reads them back in exactly this order.
                buf.writeDouble(packet.x());
                buf.writeDouble(packet.y());
                buf.writeDouble(packet.z());
                buf.writeDouble(packet.vx());
                buf.writeDouble(packet.vy());
                buf.writeDouble(packet.vz());
            },
            buf -> new HeavyMuzzleFlashPacket(buf.readDouble(), buf.readDouble(), buf.readDouble(), buf.readDouble(), buf.readDouble(), buf.readDouble())
    );

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }

    public static void handle(final HeavyMuzzleFlashPacket packet, final IPayloadContext context) {
        ClientSided.handlePacket(packet);
    }

    private static class ClientSided {
        public static void handlePacket(HeavyMuzzleFlashPacket packet) {
            Minecraft mc = Minecraft.getInstance();
            Level level = mc.level;
            // No client world loaded, so the effect is dropped.
            if (level == null) return;

            // The client level's own random source, so each client draws its own cone.
            RandomSource random = level.random;

            // 1. Flash and blast right at the muzzle
            level.addParticle(ParticleTypes.FLASH, packet.x(), packet.y(), packet.z(), 0, 0, 0);
            level.addParticle(ParticleTypes.EXPLOSION, packet.x(), packet.y(), packet.z(), 0, 0, 0);

            // A zero velocity has no direction, so only the flash above is drawn.
            double length = Math.sqrt(packet.vx() * packet.vx() + packet.vy() * packet.vy() + packet.vz() * packet.vz());
            // A zero length would make the direction NaN below; anything under 1e-6 is treated as
            // having no direction.
            if (length < 1.0E-6) return;

            // Dividing by the length gives a unit direction, so the shot's speed doesn't change
            // the cone; (0, 0, 3) becomes (0, 0, 1).
            double dirX = packet.vx() / length;
            double dirY = packet.vy() / length;
            double dirZ = packet.vz() / length;

            // 2. Cone of smoke and soul fire blown out along the shot
            for (int i = 0; i < 16; i++) {
                // Speeds from 0.2 to 0.6 stretch the cone out a few blocks in front of the muzzle;
                // the Gaussian 0.08 spread widens it.
                double speed = 0.2 + random.nextDouble() * 0.4;
                // Each axis gets its own Gaussian jitter, so the cone stays round around the shot
                // direction.
                double vx = dirX * speed + random.nextGaussian() * 0.08;
                double vy = dirY * speed + random.nextGaussian() * 0.08;
                double vz = dirZ * speed + random.nextGaussian() * 0.08;

                // Even i gives large smoke and odd i gives soul fire, eight of each.
                level.addParticle(i % 2 == 0 ? ParticleTypes.LARGE_SMOKE : ParticleTypes.SOUL_FIRE_FLAME,
                        packet.x(), packet.y(), packet.z(), vx, vy, vz);
            }
        }
    }
}
