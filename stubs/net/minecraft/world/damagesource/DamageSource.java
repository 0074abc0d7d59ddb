// Stand-in for the game's class of this name: only the members this mod calls, with plain behaviour.
package net.minecraft.world.damagesource;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;

public class DamageSource {
    private final ResourceKey<DamageType> type;
    @Nullable
    private final Entity directEntity;
    @Nullable
    private final Entity causingEntity;

    public DamageSource(ResourceKey<DamageType> type, @Nullable Entity directEntity, @Nullable Entity causingEntity) {
        this.type = type;
        this.directEntity = directEntity;
        this.causingEntity = causingEntity;
    }

    public boolean is(ResourceKey<DamageType> key) { return type == key; }

    public boolean is(TagKey<DamageType> tag) { return tag.contains(type); }

    /** The entity to blame: the shooter of a projectile, or the attacker itself. */
    @Nullable
    public Entity getEntity() { return causingEntity; }

    /** The entity that touched the victim: the projectile, or the attacker itself. */
    @Nullable
    public Entity getDirectEntity() { return directEntity; }

    @Override
    public String toString() { return "DamageSource(" + type.location().getPath() + ")"; }
}
