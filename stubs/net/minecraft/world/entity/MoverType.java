// Stand-in for the game's class of this name: only the members this mod calls, with plain behaviour.
package net.minecraft.world.entity;

public enum MoverType { SELF, PLAYER, PISTON, SHULKER_BOX, SHULKER }
