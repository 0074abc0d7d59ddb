/*
 * Carries a charge-effect position and a powered flag from server to client and turns them into
 * particles there: a smoke and ash cloud on a 5 to 8 block sphere whose smoke drifts inward, plus
 * a 3.5 block enchant shell. The codec writes three doubles and a boolean, and the reader consumes
 * them in that same order, so the two lambdas must change together. The powered flag changes only
 * the particle counts.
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

public record ChargeVortexPacket(double x, double y, double z, boolean isPowered) implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<ChargeVortexPacket> TYPE = new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("tkvm_wither", "charge_vortex"));

    public static final StreamCodec<FriendlyByteBuf, ChargeVortexPacket> STREAM_CODEC = StreamCodec.of(
            (buf, payload) -> {
                buf.writeDouble(payload.x());
                buf.writeDouble(payload.y());
                buf.writeDouble(payload.z());
                buf.writeBoolean(payload.isPowered());
            },
            (buf) -> new ChargeVortexPacket(buf.readDouble(), buf.readDouble(), buf.readDouble(), buf.readBoolean())
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(ChargeVortexPacket packet, IPayloadContext context) {
        ClientSided.handlePacket(packet);
    }

    private static class ClientSided {
        public static void handlePacket(ChargeVortexPacket packet) {
            Minecraft mc = Minecraft.getInstance();
            Level level = mc.level;
            // mc.level is null while no world is loaded on the client, such as on the title
            // screen, so nothing is spawned then.
            if (level == null) return;

            RandomSource random = level.random;
            // Powered gives 20 swirl points and unpowered gives 10; each point spawns two
            // particles, one smoke and one ash.
            int particleCount = packet.isPowered() ? 20 : 10;

            // Particle Swirl Logic
            for (int i = 0; i < particleCount; i++) {
                double radius = 5.0 + random.nextDouble() * 3.0;
                // Taking acos of a uniform value in [-1, 1] spreads points evenly over the sphere;
                // drawing phi uniformly instead would bunch them near the poles.
                double phi = Math.acos(2.0 * random.nextDouble() - 1.0);
                double theta = random.nextDouble() * 2.0 * Math.PI;

                double offsetX = radius * Math.sin(phi) * Math.cos(theta);
                double offsetY = radius * Math.cos(phi);
                double offsetZ = radius * Math.sin(phi) * Math.sin(theta);

                double speedScale = 0.15;

                // Velocity is the offset negated and scaled by 0.15, so it points at the center:
                // an offset of (6, 0, 0) gives (-0.9, 0, 0), and farther points move inward
                // faster.
                level.addParticle(
                        ParticleTypes.LARGE_SMOKE,
                        packet.x() + offsetX, packet.y() + offsetY, packet.z() + offsetZ,
                        -offsetX * speedScale, -offsetY * speedScale, -offsetZ * speedScale
                );

                // Ash spawns at the same point with zero velocity, leaving a trace at the outer
                // edge while the smoke moves in.
                level.addParticle(
                        ParticleTypes.ASH,
                        packet.x() + offsetX, packet.y() + offsetY, packet.z() + offsetZ,
                        0, 0, 0
                );
            }

            // Purple Aura Logic
            int shellParticles = packet.isPowered() ? 40 : 25;
            // The shell uses a fixed radius inside the swirl's 5 block minimum, with 40 points
            // when powered and 25 otherwise, all stationary.
            double shellRadius = 3.5;

            for (int i = 0; i < shellParticles; i++) {
                double u = random.nextDouble();
                double v = random.nextDouble();
                double theta = u * 2.0 * Math.PI;
                double phi = Math.acos(2.0 * v - 1.0);

                double dx = shellRadius * Math.sin(phi) * Math.cos(theta);
                double dy = shellRadius * Math.cos(phi);
                double dz = shellRadius * Math.sin(phi) * Math.sin(theta);

                level.addParticle(
                        ParticleTypes.ENCHANT,
                        packet.x() + dx, packet.y() + dy, packet.z() + dz,
                        0, 0, 0
                );
            }
        }
    }
}
