// Stand-in for the game's class of this name: only the members this mod calls, with plain behaviour.
package net.minecraft.sounds;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;

/**
 * Unlike the game, these events are built directly and never registered in the sound event
 * registry, and GENERIC_EXPLODE is a direct holder rather than a registry reference.
 */
public class SoundEvents {
    public static final Holder<SoundEvent> GENERIC_EXPLODE = Holder.direct(event("entity.generic.explode"));
    public static final SoundEvent BEACON_AMBIENT = event("block.beacon.ambient");
    public static final SoundEvent ELDER_GUARDIAN_DEATH = event("entity.elder_guardian.death");
    public static final SoundEvent ELDER_GUARDIAN_HURT = event("entity.elder_guardian.hurt");
    public static final SoundEvent ENDER_DRAGON_FLAP = event("entity.ender_dragon.flap");
    public static final SoundEvent GHAST_SHOOT = event("entity.ghast.shoot");
    public static final SoundEvent IRON_GOLEM_DAMAGE = event("entity.iron_golem.damage");
    public static final SoundEvent PHANTOM_FLAP = event("entity.phantom.flap");
    public static final SoundEvent PISTON_CONTRACT = event("block.piston.contract");
    public static final SoundEvent PLAYER_ATTACK_CRIT = event("entity.player.attack.crit");
    public static final SoundEvent PLAYER_ATTACK_SWEEP = event("entity.player.attack.sweep");
    public static final SoundEvent SHIELD_BLOCK = event("item.shield.block");
    public static final SoundEvent WITHER_AMBIENT = event("entity.wither.ambient");
    public static final SoundEvent WITHER_BREAK_BLOCK = event("entity.wither.break_block");
    public static final SoundEvent WITHER_DEATH = event("entity.wither.death");
    public static final SoundEvent WITHER_HURT = event("entity.wither.hurt");
    public static final SoundEvent WITHER_SHOOT = event("entity.wither.shoot");
    public static final SoundEvent WITHER_SKELETON_DEATH = event("entity.wither_skeleton.death");
    public static final SoundEvent WITHER_SKELETON_HURT = event("entity.wither_skeleton.hurt");
    public static final SoundEvent WITHER_SKELETON_STEP = event("entity.wither_skeleton.step");
    public static final SoundEvent WITHER_SPAWN = event("entity.wither.spawn");
    public static final SoundEvent ZOMBIE_ATTACK_IRON_DOOR = event("entity.zombie.attack_iron_door");
    public static final SoundEvent ZOMBIE_ATTACK_WOODEN_DOOR = event("entity.zombie.attack_wooden_door");

    private static SoundEvent event(String name) {
        return SoundEvent.createVariableRangeEvent(ResourceLocation.withDefaultNamespace(name));
    }
}
