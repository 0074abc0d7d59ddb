// Part of the stand-in for NeoForge and the game: the host that loads the mod as NeoForge does and
// runs one integrated server and client in this process.
package net.neoforged.fml.loading;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlParser;

import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.Opcodes;

import net.minecraft.client.Minecraft;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.config.ConfigTracker;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.RegisterEvent;

/**
 * Reads META-INF/neoforge.mods.toml, constructs the @Mod class with a mod bus and a ModContainer,
 * registers every @EventBusSubscriber class of the mod on its bus for the client side (found by
 * reading class files with ASM, so mixin classes are never loaded), loads the COMMON config, fires
 * the registry and payload registration events, then builds one world with a flat floor and one
 * player, and the integrated client that plays as that player.
 */
public class StandInHost {
    public static final int FLOOR_Y = 63;
    private static final Dist SIDE = Dist.CLIENT;

    public final String modId;
    public final ModContainer modContainer;
    public final IEventBus modBus = BusBuilder.builder().build();
    public final List<String> subscribers = new ArrayList<>();
    public final MinecraftServer server;
    public final ServerLevel level;
    public final ServerPlayer player;
    public final Minecraft minecraft;

    private StandInHost(Path gameDir) throws Exception {
        URL modsToml = StandInHost.class.getClassLoader().getResource("META-INF/neoforge.mods.toml");
        if (modsToml == null) throw new IllegalStateException("No META-INF/neoforge.mods.toml on the class path");
        Config mods;
        try (InputStream in = modsToml.openStream()) {
            mods = new TomlParser().parse(in);
        }
        List<Config> modList = mods.get("mods");
        // Only the first [[mods]] entry is loaded, unlike NeoForge, which loads each mod the file
        // lists.
        this.modId = modList.get(0).get("modId");
        this.modContainer = new ModContainer(modId);

        Path modRoot = Path.of(modsToml.toURI()).getParent().getParent();
        List<String> modClasses;
        try (Stream<Path> files = Files.walk(modRoot)) {
            modClasses = files.filter(p -> p.toString().endsWith(".class")).map(p -> modRoot.relativize(p).toString()).toList();
        }
        String modClass = null;
        for (String file : modClasses) {
            ScannedClass scanned = scan(modRoot.resolve(file));
            if (modId.equals(scanned.modValue)) modClass = scanned.name;
            // A subscriber with no modid keeps the empty string and is skipped here, whereas FML
            // gives it to the mod that owns the class.
            if (modId.equals(scanned.subscriberModId) && scanned.sides.contains(SIDE.name())) {
                IEventBus bus = "MOD".equals(scanned.bus) ? modBus : NeoForge.EVENT_BUS;
                bus.register(Class.forName(scanned.name));
                subscribers.add(scanned.name);
            }
        }
        if (modClass == null) throw new IllegalStateException("No @Mod(\"" + modId + "\") class");
        construct(Class.forName(modClass));

        // Only the COMMON config is loaded; NeoForge on a client also loads the CLIENT config.
        ConfigTracker.INSTANCE.loadConfigs(ModConfig.Type.COMMON, gameDir.resolve("config"));
        // RegisterEvent goes out for these two registries alone, where NeoForge posts one for
        // every registry.
        modBus.post(new RegisterEvent(BuiltInRegistries.ENTITY_TYPE));
        modBus.post(new RegisterEvent(BuiltInRegistries.SOUND_EVENT));
        modBus.post(new RegisterPayloadHandlersEvent());

        this.server = new MinecraftServer();
        this.level = server.overworld();
        level.layFlatFloor(FLOOR_Y);
        this.player = new ServerPlayer(level);
        player.moveTo(0.5, FLOOR_Y + 1, 0.5);
        level.addFreshEntity(player);
        this.minecraft = new Minecraft();
        minecraft.start(modBus, server, player);
    }

    /** Loads the mod from the class path, with its config folder under gameDir. */
    public static StandInHost start(Path gameDir) throws Exception {
        return new StandInHost(gameDir);
    }

    /** One game tick: the server's, then the client's. */
    public void tick() {
        server.tickServer();
        minecraft.tick();
    }

    private void construct(Class<?> modClass) throws Exception {
        Constructor<?> constructor = modClass.getConstructors()[0];
        Object[] args = new Object[constructor.getParameterCount()];
        Class<?>[] types = constructor.getParameterTypes();
        for (int i = 0; i < args.length; i++) {
            if (types[i] == IEventBus.class) args[i] = modBus;
            else if (types[i] == ModContainer.class) args[i] = modContainer;
            else if (types[i] == Dist.class) args[i] = SIDE;
            else throw new IllegalStateException("Cannot supply " + types[i] + " to the @Mod constructor");
        }
        constructor.newInstance(args);
    }

    private static ScannedClass scan(Path file) throws IOException {
        ScannedClass scanned = new ScannedClass();
        new ClassReader(Files.readAllBytes(file)).accept(new ClassVisitor(Opcodes.ASM9) {
            @Override
            public void visit(int version, int access, String name, String signature, String superName, String[] interfaces) {
                scanned.name = name.replace('/', '.');
            }

            @Override
            public AnnotationVisitor visitAnnotation(String descriptor, boolean visible) {
                if (descriptor.equals("Lnet/neoforged/fml/common/Mod;")) {
                    return new AnnotationVisitor(Opcodes.ASM9) {
                        @Override
                        public void visit(String name, Object value) { scanned.modValue = (String) value; }
                    };
                }
                if (!descriptor.equals("Lnet/neoforged/fml/common/EventBusSubscriber;")) return null;
                scanned.subscriberModId = "";
                scanned.sides = new ArrayList<>(List.of(Dist.CLIENT.name(), Dist.DEDICATED_SERVER.name()));
                return new AnnotationVisitor(Opcodes.ASM9) {
                    @Override
                    public void visit(String name, Object value) { if (name.equals("modid")) scanned.subscriberModId = (String) value; }

                    @Override
                    public void visitEnum(String name, String descriptor, String value) { scanned.bus = value; }

                    @Override
                    public AnnotationVisitor visitArray(String name) {
                        scanned.sides.clear();
                        return new AnnotationVisitor(Opcodes.ASM9) {
                            @Override
                            public void visitEnum(String n, String d, String value) { scanned.sides.add(value); }
                        };
                    }
                };
            }
        }, ClassReader.SKIP_CODE);
        return scanned;
    }

    private static class ScannedClass {
        String name;
        String modValue;
        String subscriberModId;
        String bus = "GAME";
        List<String> sides = List.of();
    }
}
