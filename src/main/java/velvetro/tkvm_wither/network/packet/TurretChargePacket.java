/*
 * Decoded on the client, this packet draws six large-smoke particles at random points 3.5 blocks
 * from a position, each moving in toward it. The codec writes and reads the three coordinates in
 * the same order. The handle method passes the record to the nested client-only class, which does
 * nothing when no client level is loaded.
 */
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

public record TurretChargePacket(double x, double y, double z) implements CustomPacketPayload {

    public static final Type<TurretChargePacket> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("tkvm_wither", "turret_charge"));

    public static final StreamCodec<FriendlyByteBuf, TurretChargePacket> STREAM_CODEC = StreamCodec.of(
            (buf, packet) -> {
                buf.writeDouble(packet.x());
                buf.writeDouble(packet.y());
                buf.writeDouble(packet.z());
            },
            buf -> new TurretChargePacket(buf.readDouble(), buf.readDouble(), buf.readDouble())
    );

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }

    /**
     * The context is not used; the record goes straight to the client-side method.
     */
    public static void handle(final TurretChargePacket packet, final IPayloadContext context) {
        ClientSided.handlePacket(packet);
    }

    private static class ClientSided {
        public static void handlePacket(TurretChargePacket packet) {
            Minecraft mc = Minecraft.getInstance();
            Level level = mc.level;
            if (level == null) return;

            // The points are picked from the client level's random source rather than sent in the
            // packet.
            RandomSource random = level.random;

            // Spawn LARGE_SMOKE on a spherical shell 3.5 blocks away from the given position
            for (int i = 0; i < 6; i++) {
                double phi = random.nextDouble() * 2.0 * Math.PI;
                // phi is a uniform longitude, and taking theta as the arccos of a uniform value in
                // [-1, 1] spreads the points evenly over the sphere's surface instead of bunching
                // them at the poles.
                double theta = Math.acos(2.0 * random.nextDouble() - 1.0);
                double r = 3.5;

                double px = r * Math.sin(theta) * Math.cos(phi);
                double py = r * Math.cos(theta);
                double pz = r * Math.sin(theta) * Math.sin(phi);

                // Initial velocity pulling them towards the center (-px, -py, -pz)
                double vx = -px * 0.15;
                double vy = -py * 0.15;
                double vz = -pz * 0.15;

                level.addParticle(
                        ParticleTypes.LARGE_SMOKE,
                        packet.x() + px,
                        packet.y() + py,
                        packet.z() + pz,
                        vx, vy, vz
                );
            }
        }
    }
}
