/*
 * Mod entry point, identified to the loader by MODID through the @Mod annotation; LOGGER is a
 * shared static logger.
 */
package velvetro.tkvm_wither;

import com.mojang.logging.LogUtils;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;

import org.slf4j.Logger;

import velvetro.tkvm_wither.init.ModEntities;
import velvetro.tkvm_wither.init.ModSounds;
import velvetro.tkvm_wither.network.ModMessages;

@Mod(Tkvm_wither.MODID)
public class Tkvm_wither {
    public static final String MODID = "tkvm_wither";
    public static final Logger LOGGER = LogUtils.getLogger();

    /**
     * NeoForge builds this with the mod's event bus and container. It registers the COMMON config
     * spec, entities, sounds and a payload listener on that bus, then logs once. The mod's own
     * config class is written out in full because ModConfig here already names NeoForge's type.
     */
    public Tkvm_wither(IEventBus modEventBus, ModContainer modContainer) {
        // Register config
        modContainer.registerConfig(ModConfig.Type.COMMON, velvetro.tkvm_wither.config.ModConfig.SPEC);

        ModEntities.register(modEventBus);
        ModSounds.SOUNDS.register(modEventBus);

        // Register networking payload
        modEventBus.addListener(ModMessages::register);

        LOGGER.info("TKVM Wither Mod initialized — vanilla Wither behavior replaced.");
    }
}
