/*
 * Spawns one burst of aura particles around a point on the client and picks between two looks by
 * the execute flag. The codec writes three doubles and then the boolean, and it reads them back in
 * that order. Each packet yields only a single small burst, so a lasting aura needs the server to
 * send the packet repeatedly.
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

public record PhaseTwoAuraPacket(double x, double y, double z, boolean isExecutePhase) implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<PhaseTwoAuraPacket> TYPE = new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("tkvm_wither", "phase_two_aura"));

    public static final StreamCodec<FriendlyByteBuf, PhaseTwoAuraPacket> STREAM_CODEC = StreamCodec.of(
            (buf, payload) -> {
                buf.writeDouble(payload.x());
                buf.writeDouble(payload.y());
                buf.writeDouble(payload.z());
                buf.writeBoolean(payload.isExecutePhase());
            },
            (buf) -> new PhaseTwoAuraPacket(buf.readDouble(), buf.readDouble(), buf.readDouble(), buf.readBoolean())
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(PhaseTwoAuraPacket packet, IPayloadContext context) {
        ClientSided.handlePacket(packet);
    }

    private static class ClientSided {
        public static void handlePacket(PhaseTwoAuraPacket packet) {
            Minecraft mc = Minecraft.getInstance();
            Level level = mc.level;
            if (level == null) return;

            // The level's own random source is used, so the positions differ for every packet even
            // when the coordinates are identical.
            RandomSource random = level.random;

            // The flag selects both particle type and scale: 10 soul fire flames with a wide
            // spread, or 3 large smoke particles with a tight spread.
            if (packet.isExecutePhase()) {
                // 🔥 EXECUTE PHASE: Volatile Soul Fire Aura (High Spawn Rate)
                for (int i = 0; i < 10; i++) {
                    // nextGaussian has mean 0 and standard deviation 1, so when scaled by 1.0
                    // about two thirds of the flames land within one block of the center on each
                    // axis.
                    double px = packet.x() + (random.nextGaussian() * 1.0);
                    double py = packet.y() + (random.nextGaussian() * 1.0);
                    double pz = packet.z() + (random.nextGaussian() * 1.0);

                    // Flames scatter in random directions
                    double vx = random.nextGaussian() * 0.2;
                    // Velocity on each axis has a standard deviation of 0.2, four times the smoke
                    // branch's drift.
                    double vy = random.nextGaussian() * 0.2;
                    double vz = random.nextGaussian() * 0.2;

                    level.addParticle(ParticleTypes.SOUL_FIRE_FLAME, px, py, pz, vx, vy, vz);
                }
            } else {
                // 🌪️ STANDARD PHASE TWO: Murky Smoke Cloud (Low Output)
                for (int i = 0; i < 3; i++) {
                    // This is half the flame branch's spread: about two thirds of the smoke
                    // particles fall within 0.5 blocks of the center on each axis.
                    double px = packet.x() + (random.nextGaussian() * 0.5);
                    double py = packet.y() + (random.nextGaussian() * 0.5);
                    double pz = packet.z() + (random.nextGaussian() * 0.5);

                    // Imperceptibly slow drift to make it look like an active spooky mist
                    double vx = random.nextGaussian() * 0.05;
                    double vy = random.nextGaussian() * 0.05;
                    double vz = random.nextGaussian() * 0.05;

                    level.addParticle(ParticleTypes.LARGE_SMOKE, px, py, pz, vx, vy, vz);
                }
            }
        }
    }
}
