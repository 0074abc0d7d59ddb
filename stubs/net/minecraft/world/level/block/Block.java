// Stand-in for the game's class of this name: only the members this mod calls, with plain behaviour.
package net.minecraft.world.level.block;

/** A kind of block: whether it has a collision shape, and whether withers and blasts leave it whole. */
public record Block(String name, boolean hasCollision, boolean witherImmune) {
}
