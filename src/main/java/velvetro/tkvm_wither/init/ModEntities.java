/*
 * Registers two projectile entity types in the tkvm_wither namespace through one deferred
 * register, whose suppliers build the types only once register(eventBus) has attached it to the
 * mod event bus and registration runs.
 */
package velvetro.tkvm_wither.init;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

import velvetro.tkvm_wither.entity.CustomWitherSkull;
import velvetro.tkvm_wither.entity.MagicWitherSkull;

public class ModEntities {
    public static final DeferredRegister<EntityType<?>> ENTITY_TYPES =
            DeferredRegister.create(Registries.ENTITY_TYPE, "tkvm_wither");

    /**
     * Sized 0.3125 square in the MISC category; positions sync every 10 ticks, and velocity is
     * sent as well so clients can move the skull between syncs.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<MagicWitherSkull>> MAGIC_WITHER_SKULL = ENTITY_TYPES.register(
            "magic_wither_skull",
            () -> EntityType.Builder.<MagicWitherSkull>of(MagicWitherSkull::new, MobCategory.MISC)
                    .sized(0.3125F, 0.3125F)
                    .clientTrackingRange(64)
                    .updateInterval(10)
                    .setShouldReceiveVelocityUpdates(true)
                    .build("magic_wither_skull"));

    /**
     * Same settings as the magic skull; only the constructed class and registry name differ.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<CustomWitherSkull>> CUSTOM_WITHER_SKULL =
            ENTITY_TYPES.register(
                    "custom_wither_skull",
                    () -> EntityType.Builder.<CustomWitherSkull>of(CustomWitherSkull::new, MobCategory.MISC)
                            .sized(0.3125F, 0.3125F)
                            .clientTrackingRange(64)
                            .updateInterval(10)
                            .setShouldReceiveVelocityUpdates(true)
                            .build("custom_wither_skull"));

    /**
     * Must run once during mod setup, or the holders above never bind.
     */
    public static void register(IEventBus eventBus) {
        ENTITY_TYPES.register(eventBus);
    }
}
