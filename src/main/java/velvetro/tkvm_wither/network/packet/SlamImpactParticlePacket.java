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
 * Client-only shockwave where a slam lands; radius is the impact radius the ring is drawn at, and
 * powered turns the ring from smoke to soul fire.
 */
public record SlamImpactParticlePacket(double x, double y, double z, float radius, boolean powered) implements CustomPacketPayload {

    /**
     * The id the payload is sent and matched under; it must stay unique within the tkvm_wither
     * namespace.
     */
    public static final Type<SlamImpactParticlePacket> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("tkvm_wither", "slam_impact_particle"));

    /**
     * Field order here must match the reader below exactly: three doubles, one float, then the
     * flag, 29 bytes in all.
     */
    public static final StreamCodec<FriendlyByteBuf, SlamImpactParticlePacket> STREAM_CODEC = StreamCodec.of(
            (buf, packet) -> {
                buf.writeDouble(packet.x());
                buf.writeDouble(packet.y());
                buf.writeDouble(packet.z());
                // radius is sent as a 4-byte float, so the reader has to use readFloat rather than
                // readDouble.
                buf.writeFloat(packet.radius());
                buf.writeBoolean(packet.powered());
            },
            buf -> new SlamImpactParticlePacket(buf.readDouble(), buf.readDouble(), buf.readDouble(), buf.readFloat(), buf.readBoolean())
    );

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }

    public static void handle(final SlamImpactParticlePacket packet, final IPayloadContext context) {
        ClientSided.handlePacket(packet);
    }

    private static class ClientSided {
        public static void handlePacket(SlamImpactParticlePacket packet) {
            Minecraft mc = Minecraft.getInstance();
            Level level = mc.level;
            // No world is loaded yet (or any more), so there is nowhere to spawn particles.
            if (level == null) return;

            // Used only by the dust step; the ring is evenly spaced and has no randomness.
            RandomSource random = level.random;

            // 1. Blast at the center of the impact
            level.addParticle(ParticleTypes.EXPLOSION_EMITTER, packet.x(), packet.y(), packet.z(), 0, 0, 0);

            // 2. Ring at the impact radius, rolling outward; about six particles per block of
            // radius keeps the ring equally dense at any size, capped at 96.
            int ringCount = Math.min(96, Math.max(12, (int) Math.ceil(packet.radius() * 6.0)));
            // Radius 1 gives ceil(6) = 6, raised to the floor of 12; radius 5 gives 30; radius 20
            // gives 120, cut to 96. A radius of 0 still draws 12 particles, all at the center.
            for (int i = 0; i < ringCount; i++) {
                // The floor of 12 means ringCount is never 0, so this division is always defined.
                double angle = i * (2.0 * Math.PI / ringCount);
                double cos = Math.cos(angle);
                double sin = Math.sin(angle);
                double px = packet.x() + cos * packet.radius();
                double pz = packet.z() + sin * packet.radius();

                // The velocity points outward along (cos, sin) at 0.25, with a 0.02 lift, so the
                // ring rolls away from the center.
                level.addParticle(packet.powered() ? ParticleTypes.SOUL_FIRE_FLAME : ParticleTypes.LARGE_SMOKE,
                        px, packet.y(), pz, cos * 0.25, 0.02, sin * 0.25);
            }

            // 3. Dust thrown up inside the ring
            for (int i = 0; i < 20; i++) {
                // The square root spreads the puffs evenly over the disc instead of piling them
                // at the center.
                double r = Math.sqrt(random.nextDouble()) * packet.radius();
                // A uniform angle around the full circle, paired with the square-root radius
                // above.
                double angle = random.nextDouble() * 2.0 * Math.PI;
                double px = packet.x() + Math.cos(angle) * r;
                double pz = packet.z() + Math.sin(angle) * r;

                // Each puff rises at a speed between 0.1 and 0.3.
                level.addParticle(ParticleTypes.CLOUD, px, packet.y(), pz, 0, 0.1 + random.nextDouble() * 0.2, 0);
            }
        }
    }
}
