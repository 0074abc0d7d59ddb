/*
 * Checks the mod's network payloads in three ways: a reflective round trip through every packet
 * class's registered codec, delivery through the three ModMessages send paths, and the area camera
 * shake from sending through to its fade. All tests share one host and a second player, farPlayer,
 * 200 blocks out along x, both set up once. Payload lists and particle counts carry over between
 * tests, so checks read the newest payload or compare against a count taken first.
 */
package velvetro.tkvm_wither.network;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.RecordComponent;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import io.netty.buffer.Unpooled;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.loading.StandInHost;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.client.event.ViewportEvent;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

import velvetro.tkvm_wither.network.packet.ChargeVortexPacket;
import velvetro.tkvm_wither.network.packet.ClientboundShakeCameraPacket;
import velvetro.tkvm_wither.network.packet.SlamFlashPacket;
import velvetro.tkvm_wither.network.packet.TurretChargePacket;
import velvetro.tkvm_wither.util.CameraShakeUtils;

/** Payloads as ModMessages registers and sends them, and the camera shake built on them. */
class PayloadTest {
    private static StandInHost host;
    /**
     * Placed far enough out to miss the near-point send and the area shake below.
     */
    private static ServerPlayer farPlayer;

    @BeforeAll
    static void start(@TempDir Path dir) throws Exception {
        host = StandInHost.start(dir);
        farPlayer = new ServerPlayer(host.level);
        farPlayer.moveTo(200.5, StandInHost.FLOOR_Y + 1, 0.5);
        host.level.addFreshEntity(farPlayer);
        host.tick();
    }

    /** Every payload class is registered, and its codec reads back, field for field, what it wrote. */
    @Test
    @SuppressWarnings({ "unchecked", "rawtypes" })
    void everyCodecReadsBackWhatItWrote() throws Exception {
        int checked = 0;
        // Finds every class file ending in Packet.class in the packet package's directory, which
        // works only while the classes sit on disk, so that Path.of can take the resource URI.
        try (DirectoryStream<Path> files = Files.newDirectoryStream(Path.of(ChargeVortexPacket.class.getResource(".").toURI()), "*Packet.class")) {
            for (Path file : files) {
                Class<?> type = Class.forName(ChargeVortexPacket.class.getPackageName() + "." + file.getFileName().toString().replace(".class", ""));
                // Each packet needs a public static TYPE field, and get(null) reads it without an
                // instance.
                CustomPacketPayload.Type<?> id = (CustomPacketPayload.Type<?>) type.getField("TYPE").get(null);
                // Only play-to-client registrations are searched, so every packet here is expected
                // to be registered in that direction.
                NetworkRegistry.Entry<?> entry = NetworkRegistry.PLAY_TO_CLIENT.get(id.id());
                // Each packet is expected to be a record; its components, in declaration order,
                // give the canonical constructor's parameter types.
                RecordComponent[] components = type.getRecordComponents();
                Object[] values = new Object[components.length];
                Class<?>[] types = new Class<?>[components.length];
                for (int i = 0; i < components.length; i++) {
                    types[i] = components[i].getType();
                    values[i] = sample(types[i], i);
                }
                CustomPacketPayload sent = (CustomPacketPayload) type.getDeclaredConstructor(types).newInstance(values);
                RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer());
                StreamCodec codec = entry.codec();
                codec.encode(buf, sent);
                // Record equality compares component by component, so any field written or read
                // wrongly fails here.
                assertEquals(sent, codec.decode(buf), type.getSimpleName());
                // A decoder that reads less than the encoder wrote leaves bytes behind and fails
                // here.
                assertEquals(0, buf.readableBytes(), type.getSimpleName() + " left bytes unread");
                checked++;
            }
        }
        // The number of packet classes found, which must change whenever a packet class is added
        // or removed.
        assertEquals(14, checked);
    }

    @Test
    void sentPayloadsReachTheClientHandler() {
        // Taken as a baseline because the count carries over from other tests that share the host.
        int before = host.minecraft.level.particleCounts.getOrDefault("enchant", 0);
        ChargeVortexPacket vortex = new ChargeVortexPacket(1.5, 70.0, -2.5, true);
        ModMessages.sendToPlayer(vortex, host.player);
        assertEquals(vortex, last(host.player));
        // Handling the vortex payload adds 40 enchant particles to the client level.
        assertEquals(before + 40, host.minecraft.level.particleCounts.get("enchant"));

        SlamFlashPacket flash = new SlamFlashPacket(0.5, 66.0, 0.5);
        // Goes only to players within 64 of the point, so farPlayer, about 200 away, gets nothing.
        ModMessages.sendToNear(flash, 0.5, 66.0, 0.5, 64.0, host.level.dimension());
        assertEquals(flash, last(host.player));
        assertTrue(farPlayer.receivedPayloads.isEmpty());

        WitherBoss wither = EntityType.WITHER.create(host.level);
        // The wither sits between the two players, 50 blocks short of farPlayer, and the tracking
        // send reaches both of them.
        wither.moveTo(150.5, StandInHost.FLOOR_Y + 1, 0.5);
        host.level.addFreshEntity(wither);
        TurretChargePacket charge = new TurretChargePacket(150.5, 70.0, 0.5);
        ModMessages.sendToTracking(charge, wither);
        assertEquals(charge, last(host.player));
        assertEquals(charge, last(farPlayer));
        // Removed so that the wither does not stay in the level the other tests share.
        wither.discard();
    }

    @Test
    void areaShakeMovesTheCameraOfPlayersInRangeAndFades() {
        farPlayer.receivedPayloads.clear();
        CameraShakeUtils.triggerAreaShake(host.level, 0.5, 64.0, 0.5, 10.0F, 30.0);
        assertTrue(farPlayer.receivedPayloads.isEmpty());
        // The host player is in range and receives a shake lasting 40 ticks.
        assertTrue(last(host.player) instanceof ClientboundShakeCameraPacket shake && shake.duration() == 40);

        ViewportEvent.ComputeCameraAngles first = camera();
        assertNotEquals(0.0F, first.getPitch());
        assertNotEquals(0.0F, first.getRoll());
        for (int i = 0; i < 30; i++) host.minecraft.tick();
        float faded = Math.abs(camera().getYaw() - 45.0F);
        // After 30 of the 40 ticks the yaw offset may be at most 10 × 10 / 40 = 2.5, which is the
        // shake's 10.0 scaled by the ten ticks left.
        assertTrue(faded <= 10.0F * 10 / 40, "yaw offset " + faded + " after 30 of 40 ticks");
        for (int i = 0; i < 10; i++) host.minecraft.tick();
        ViewportEvent.ComputeCameraAngles calm = camera();
        assertEquals(45.0F, calm.getYaw());
        assertEquals(0.0F, calm.getPitch());
        assertEquals(0.0F, calm.getRoll());
    }

    private static ViewportEvent.ComputeCameraAngles camera() {
        // Posts a camera event at yaw 45, pitch 0 and roll 0, so any offset the shake adds shows
        // up as a difference from those values.
        return NeoForge.EVENT_BUS.post(new ViewportEvent.ComputeCameraAngles(0.0, 45.0F, 0.0F, 0.0F));
    }

    private static CustomPacketPayload last(ServerPlayer player) {
        List<CustomPacketPayload> received = player.receivedPayloads;
        return received.get(received.size() - 1);
    }

    /** A value of the given type that differs with the position, so swapped fields show. */
    private static Object sample(Class<?> type, int i) {
        // Each index shifts the value, so two components of one type differ and a codec that swaps
        // them fails the equality check: doubles at indices 0 and 2 give 1.25 and 3.25.
        if (type == double.class) return 1.25 + i;
        if (type == float.class) return 0.5F + i;
        if (type == int.class) return 3 + i;
        if (type == boolean.class) return i % 2 == 0;
        if (type == BlockPos.class) return new BlockPos(-7 + i, 64, 9);
        // Every List component gets the same two Vec3 points, so such a component must hold Vec3
        // values.
        if (type == List.class) return List.of(new Vec3(1.5, 65.0, -2.0), new Vec3(-3.0, 70.25, 4.5));
        // An unhandled component type fails the test and names the type.
        throw new IllegalArgumentException(type.toString());
    }
}
