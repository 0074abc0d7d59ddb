// Stand-in for NeoForge's class of this name: only the members this mod calls, with plain behaviour.
package net.neoforged.neoforge.network.handling;

/** What a payload handler is handed with the payload; the mod's handlers use none of it. */
public interface IPayloadContext {
}
