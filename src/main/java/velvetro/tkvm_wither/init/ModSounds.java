/*
 * Declares the mod's sound events as deferred holders; each field's string becomes the path of an
 * id in the tkvm_wither namespace, so "phase_2_loop" yields tkvm_wither:phase_2_loop. The events
 * exist only after register(eventBus) attaches SOUNDS to the mod event bus and registration runs;
 * until then the holders are unbound.
 */
package velvetro.tkvm_wither.init;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public class ModSounds {
    // 1. Create the Registry
    public static final DeferredRegister<SoundEvent> SOUNDS = DeferredRegister.create(Registries.SOUND_EVENT, "tkvm_wither");

    // 2. Register the actual sound files
    public static final DeferredHolder<SoundEvent, SoundEvent> WITHER_IMPACT_LIGHT = registerSound("wither_impact_light");
    public static final DeferredHolder<SoundEvent, SoundEvent> WITHER_IMPACT_HEAVY = registerSound("wither_impact_heavy");
    public static final DeferredHolder<SoundEvent, SoundEvent> CHARGE_ATTACK = registerSound("charge_attack");
    public static final DeferredHolder<SoundEvent, SoundEvent> SLAM_ATTACK = registerSound("slam_attack");

    public static final DeferredHolder<SoundEvent, SoundEvent> WITHER_INTRO = registerSound("wither_intro");
    public static final DeferredHolder<SoundEvent, SoundEvent> PHASE_1_LOOP = registerSound("phase_1_loop");

    public static final DeferredHolder<SoundEvent, SoundEvent> PHASE_2_INTRO = registerSound("phase_2_intro");
    public static final DeferredHolder<SoundEvent, SoundEvent> PHASE_2_LOOP = registerSound("phase_2_loop");

    public static final DeferredHolder<SoundEvent, SoundEvent> WITHER_DEATH_OUTRO = registerSound("wither_death_outro");

    // 3. Helper method to register variable range sounds
    private static DeferredHolder<SoundEvent, SoundEvent> registerSound(String name) {
        // The supplier defers creating the event until registration; a variable-range event has no
        // fixed hearing distance but scales with volume, audible to 16 blocks at volume 1.0 and to
        // 32 at 2.0.
        return SOUNDS.register(name,
                () -> SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("tkvm_wither", name)));
    }

    // 4. Plug it into the mod event bus
    public static void register(IEventBus eventBus) {
        // Call once, with the mod event bus, during mod setup.
        SOUNDS.register(eventBus);
    }
}
