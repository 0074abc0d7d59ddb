// Stand-in for the game's class of this name: only the members this mod calls, with plain behaviour.
package net.minecraft.world.entity.player;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

/** A player; the host raises or lowers its shield and sets its game mode. */
public abstract class Player extends LivingEntity {
    private final Abilities abilities = new Abilities();
    private boolean blocking;
    private boolean creative;

    protected Player(Level level) { super(EntityType.PLAYER, level); }

    public Abilities getAbilities() { return abilities; }

    /**
     * This stub returns a flag the host sets; the game takes blocking from a raised shield.
     */
    @Override
    public boolean isBlocking() { return blocking; }
    public void setBlocking(boolean blocking) { this.blocking = blocking; }

    public boolean isCreative() { return creative; }

    public void setCreative(boolean creative) {
        this.creative = creative;
        abilities.invulnerable = creative;
    }
}
