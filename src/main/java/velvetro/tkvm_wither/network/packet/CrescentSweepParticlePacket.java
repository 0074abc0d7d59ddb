package velvetro.tkvm_wither.network.packet;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Client-only trail for a blade sweep; points are the blade's arc samples for one tick, in order,
 * and the handler draws a particle at each one.
 */
public record CrescentSweepParticlePacket(List<Vec3> points) implements CustomPacketPayload {

    /**
     * The id the payload is sent and matched under; it must stay unique within the tkvm_wither
     * namespace.
     */
    public static final Type<CrescentSweepParticlePacket> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("tkvm_wither", "crescent_sweep_particle"));

    /**
     * The point count as an int, then three doubles per point in x, y, z order; 24 points come to
     * 580 bytes.
     */
    public static final StreamCodec<FriendlyByteBuf, CrescentSweepParticlePacket> STREAM_CODEC = StreamCodec.of(
            (buf, packet) -> {
                // The count goes before the points so the reader stops after exactly that many; an
                // empty list costs just these 4 bytes.
                buf.writeInt(packet.points().size());
                for (Vec3 point : packet.points()) {
                    buf.writeDouble(point.x);
                    buf.writeDouble(point.y);
                    buf.writeDouble(point.z);
                }
            },
            buf -> {
                // The count comes first, so the reader knows how many points follow.
                int size = buf.readInt();
                // A count of 0 or less leaves this list empty, and the handler then draws nothing.
                List<Vec3> points = new ArrayList<>();
                for (int i = 0; i < size; i++) {
                    // Java evaluates arguments left to right, so the three reads fill x, y and z
                    // in the order they were written.
                    points.add(new Vec3(buf.readDouble(), buf.readDouble(), buf.readDouble()));
                }
                return new CrescentSweepParticlePacket(points);
            }
    );

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }

    public static void handle(final CrescentSweepParticlePacket packet, final IPayloadContext context) {
        ClientSided.handlePacket(packet);
    }

    private static class ClientSided {
        public static void handlePacket(CrescentSweepParticlePacket packet) {
            Minecraft mc = Minecraft.getInstance();
            Level level = mc.level;
            // No client world loaded, so the trail is dropped.
            if (level == null) return;

            // Sent every tick of the sweep, so each packet only lays down a thin line; the arc
            // builds up from the packets that follow.
            for (int i = 0; i < packet.points().size(); i++) {
                // Indexed rather than iterated so that i can pick every other sample for smoke.
                Vec3 point = packet.points().get(i);

                // The glowing edge of the blade, one spark per sample, standing still
                level.addParticle(ParticleTypes.END_ROD, point.x, point.y, point.z, 0, 0, 0);

                // Smoke on every other sample, drifting slowly upward behind the edge
                if (i % 2 == 0) {
                    // The 0.02 upward speed lets the smoke rise slowly; 24 samples give 12 puffs,
                    // at indices 0, 2, ..., 22.
                    level.addParticle(ParticleTypes.SMOKE, point.x, point.y, point.z, 0, 0.02, 0);
                }
            }
        }
    }
}
