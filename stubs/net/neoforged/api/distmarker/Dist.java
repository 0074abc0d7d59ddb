// Stand-in for NeoForge's class of this name: only the members this mod calls, with plain behaviour.
package net.neoforged.api.distmarker;

public enum Dist { CLIENT, DEDICATED_SERVER }
