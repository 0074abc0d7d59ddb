// Stand-in for NeoForge's class of this name: only the members this mod calls, with plain behaviour.
package net.neoforged.neoforge.network.event;

import net.neoforged.bus.api.Event;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/** Fired on the mod bus once, for the mod to register its payloads. */
public class RegisterPayloadHandlersEvent extends Event {
    /**
     * The version is ignored, unlike NeoForge.
     */
    public PayloadRegistrar registrar(String version) { return new PayloadRegistrar(); }
}
