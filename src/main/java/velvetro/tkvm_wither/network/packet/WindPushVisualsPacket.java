/*
 * Decoded on the client, this packet plays a blast at a position: an explosion emitter and a
 * flash, a burst of forty cloud particles with random placement and motion, and two sounds. The
 * codec writes and reads the three coordinates in order. The handle method passes the record to
 * the nested client-only class, which does nothing when no client level is loaded.
 */
package velvetro.tkvm_wither.network.packet;

import net.minecraft.client.Minecraft;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record WindPushVisualsPacket(double x, double y, double z) implements CustomPacketPayload {

    public static final Type<WindPushVisualsPacket> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("tkvm_wither", "wind_push_visuals"));

    public static final StreamCodec<FriendlyByteBuf, WindPushVisualsPacket> STREAM_CODEC = StreamCodec.of(
            (buf, packet) -> {
                buf.writeDouble(packet.x());
                buf.writeDouble(packet.y());
                buf.writeDouble(packet.z());
            },
            buf -> new WindPushVisualsPacket(buf.readDouble(), buf.readDouble(), buf.readDouble())
    );

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }

    public static void handle(final WindPushVisualsPacket packet, final IPayloadContext context) {
        ClientSided.handlePacket(packet);
    }

    private static class ClientSided {
        public static void handlePacket(WindPushVisualsPacket packet) {
            Minecraft mc = Minecraft.getInstance();
            Level level = mc.level;
            if (level == null) return;

            RandomSource random = level.random;

            // 1. Blast effect
            level.addParticle(ParticleTypes.EXPLOSION_EMITTER, packet.x(), packet.y() + 1.0, packet.z(), 0, 0, 0);
            // The emitter sits one block above the position and the flash half a block higher.
            level.addParticle(ParticleTypes.FLASH, packet.x(), packet.y() + 1.5, packet.z(), 0, 0, 0);

            // Cloud burst around the blast
            for (int i = 0; i < 40; i++) {
                // Gaussian spread around the blast position
                double px = packet.x() + random.nextGaussian() * 1.5;
                double py = packet.y() + 1.0 + random.nextGaussian() * 0.5;
                double pz = packet.z() + random.nextGaussian() * 1.5;

                // Random Gaussian velocity
                double vx = random.nextGaussian() * 0.3;
                double vy = random.nextGaussian() * 0.3;
                double vz = random.nextGaussian() * 0.3;

                level.addParticle(ParticleTypes.CLOUD, px, py, pz, vx, vy, vz);
            }

            // 2. Sound Effects
            level.playLocalSound(packet.x(), packet.y(), packet.z(), SoundEvents.WITHER_DEATH, SoundSource.HOSTILE, 5.0F, 1.2F, false);
            // GENERIC_EXPLODE is a holder, so value() unwraps the sound event.
            level.playLocalSound(packet.x(), packet.y(), packet.z(), SoundEvents.GENERIC_EXPLODE.value(), SoundSource.HOSTILE, 5.0F, 0.8F, false);
        }
    }
}
