/*
 * Draws one frame of three crit particles circling above a point, as a dizziness effect. The
 * server supplies the center and a phase tick count, and the client derives every star position
 * from that count alone. Packets sent with rising phaseTicks therefore make the ring turn, while a
 * repeated value redraws the same spots. The particles have no velocity, so each one stays where
 * it is placed.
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

public record DizzyStarsPacket(double x, double y, double z, int phaseTicks) implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<DizzyStarsPacket> TYPE = new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("tkvm_wither", "dizzy_stars"));

    public static final StreamCodec<FriendlyByteBuf, DizzyStarsPacket> STREAM_CODEC = StreamCodec.of(
            (buf, payload) -> {
                buf.writeDouble(payload.x());
                buf.writeDouble(payload.y());
                buf.writeDouble(payload.z());
                buf.writeInt(payload.phaseTicks());
            },
            (buf) -> new DizzyStarsPacket(buf.readDouble(), buf.readDouble(), buf.readDouble(), buf.readInt())
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(DizzyStarsPacket packet, IPayloadContext context) {
        ClientSided.handlePacket(packet);
    }

    private static class ClientSided {
        public static void handlePacket(DizzyStarsPacket packet) {
            Minecraft mc = Minecraft.getInstance();
            Level level = mc.level;
            if (level == null) return;

            double radius = 1.2; // How wide the circle spins
            double spinSpeed = 0.4; // How fast it spins in radians per phase-tick

            // The angle grows by 0.4 rad per phase tick: phaseTicks 5 gives 2.0 rad, which puts
            // the stars at 2.0, about 4.09 and about 6.19 rad.
            double baseAngle = packet.phaseTicks() * spinSpeed;

            for (int i = 0; i < 3; i++) {
                double offsetAngle = baseAngle + (i * (2.0 * Math.PI / 3.0)); // Spreads the 3 stars at 120 degree intervals

                double xOffset = radius * Math.cos(offsetAngle);
                double zOffset = radius * Math.sin(offsetAngle);

                // Add a little up-and-down bobbing motion so it looks like floating magic
                double yBobbing = Math.sin(packet.phaseTicks() * 0.2 + i) * 0.1;

                // The bob stays within plus or minus 0.1 blocks, and adding i shifts each star's
                // bob by 1 rad so the three do not rise and fall together.
                level.addParticle(
                        ParticleTypes.CRIT,
                        packet.x() + xOffset,
                        packet.y() + 2.5 + yBobbing, // Hovers 2.5 blocks above the given center
                        packet.z() + zOffset,
                        0, 0, 0 // No velocity; the orbit comes from the position math above
                );
            }
        }
    }
}
