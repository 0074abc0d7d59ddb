// Stand-in for the game's class of this name: only the members this mod calls, with plain behaviour.
package net.minecraft.world.entity.projectile;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Flies by its velocity, which gains accelerationPower along its heading and is then scaled by the
 * inertia each tick. A living entity or a solid block in the path this tick is hit.
 */
public abstract class AbstractHurtingProjectile extends Projectile {
    public double accelerationPower = 0.1;

    protected AbstractHurtingProjectile(EntityType<? extends AbstractHurtingProjectile> type, Level level) {
        super(type, level);
        setNoGravity(true);
    }

    protected AbstractHurtingProjectile(EntityType<? extends AbstractHurtingProjectile> type, Level level, LivingEntity owner, Vec3 direction) {
        this(type, level);
        setOwner(owner);
        setPos(owner.getX(), owner.getEyeY() - 0.1, owner.getZ());
        setDeltaMovement(direction.normalize().scale(accelerationPower));
    }

    protected float getInertia() { return 0.95F; }

    @Override
    public boolean isPickable() { return true; }

    @Override
    public void tick() {
        super.tick();
        Vec3 vel = getDeltaMovement();
        HitResult hit = findHit(vel);
        if (hit.getType() != HitResult.Type.MISS) {
            onHit(hit);
            if (isRemoved()) return;
        }
        vel = getDeltaMovement();
        Vec3 next = position().add(vel);
        setDeltaMovement(vel.add(vel.normalize().scale(accelerationPower)).scale(getInertia()));
        setPos(next);
    }

    private HitResult findHit(Vec3 vel) {
        Vec3 from = position();
        AABB swept = getBoundingBox().expandTowards(vel).inflate(0.3);
        Entity nearest = null;
        double best = Double.MAX_VALUE;
        // Any entity in the swept box wins even when a solid block lies nearer. The game instead
        // stops its entity search at the first block the path meets.
        for (Entity e : level().getEntities(this, swept, this::canHitEntity)) {
            double d = e.distanceToSqr(from);
            if (d < best) {
                best = d;
                nearest = e;
            }
        }
        if (nearest != null) return new EntityHitResult(nearest);
        int steps = Math.max(1, (int) Math.ceil(vel.length() * 4));
        for (int i = 1; i <= steps; i++) {
            Vec3 p = from.add(vel.scale((double) i / steps));
            BlockPos pos = BlockPos.containing(p);
            if (level().isSolid(pos)) {
                return new BlockHitResult(Direction.getNearest(-vel.x, -vel.y, -vel.z), pos);
            }
        }
        return new HitResult() {
            @Override
            public Type getType() { return Type.MISS; }
        };
    }
}
