// Stand-in for the game's class of this name: only the members this mod calls, with plain behaviour.
package net.minecraft.world.level;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Hurts and pushes living entities within twice the radius, less with distance, and breaks the
 * blocks within the radius when its interaction allows (MOB only under the mob-griefing rule).
 */
public class Explosion {
    private final Level level;
    @Nullable
    private final Entity source;
    private final Vec3 center;
    private final float radius;
    private final BlockInteraction blockInteraction;

    public Explosion(Level level, @Nullable Entity source, double x, double y, double z, float radius, BlockInteraction blockInteraction) {
        this.level = level;
        this.source = source;
        this.center = new Vec3(x, y, z);
        this.radius = radius;
        this.blockInteraction = blockInteraction;
    }

    public Vec3 center() { return center; }
    public float radius() { return radius; }
    @Nullable
    public Entity getDirectSourceEntity() { return source; }
    public BlockInteraction getBlockInteraction() { return blockInteraction; }

    @Nullable
    public LivingEntity getIndirectSourceEntity() {
        if (source instanceof Projectile p && p.getOwner() instanceof LivingEntity owner) return owner;
        return source instanceof LivingEntity living ? living : null;
    }

    public void explode() {
        double reach = radius * 2.0;
        DamageSource damage = level.damageSources().explosion(source, getIndirectSourceEntity());
        AABB box = new AABB(center, center).inflate(reach);
        // Only living entities are hurt here. The game also hurts and destroys others, such as
        // dropped items, and scales the impact by how much of the entity the blast can see, so
        // walls give no shelter in this stub.
        for (Entity e : level.getEntities(source, box, e -> e instanceof LivingEntity && !e.ignoreExplosion(this))) {
            double dist = Math.sqrt(e.distanceToSqr(center)) / reach;
            if (dist > 1.0) continue;
            double impact = 1.0 - dist;
            e.hurt(damage, (float) ((int) ((impact * impact + impact) / 2.0 * 7.0 * reach + 1.0)));
            Vec3 push = e.position().subtract(center).normalize().scale(impact);
            e.setDeltaMovement(e.getDeltaMovement().add(push));
        }
        if (blockInteraction == BlockInteraction.KEEP) return;
        int r = (int) Math.ceil(radius);
        for (BlockPos pos : BlockPos.betweenClosed(BlockPos.containing(center).offset(-r, -r, -r), BlockPos.containing(center).offset(r, r, r))) {
            // Every non-air block in the sphere that is not wither-immune breaks, whatever its
            // blast resistance. The game traces rays that each lose strength on the blocks they
            // pass through.
            if (Vec3.atCenterOf(pos).distanceTo(center) > radius) continue;
            var state = level.getBlockState(pos);
            if (!state.isAir() && !state.getBlock().witherImmune()) {
                level.destroyBlock(pos, false, source);
            }
        }
    }

    public enum BlockInteraction { KEEP, DESTROY, DESTROY_WITH_DECAY, TRIGGER_BLOCK }
}
