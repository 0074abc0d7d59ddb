// Stand-in for the game's class of this name: only the members this mod calls, with plain behaviour.
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.phys.Vec3;

/** Pushes the mob straight toward the wanted position at its movement speed. */
public class MoveControl {
    protected final Mob mob;
    protected double wantedX, wantedY, wantedZ;
    protected double speedModifier;
    protected Operation operation = Operation.WAIT;

    public MoveControl(Mob mob) { this.mob = mob; }

    public void setWantedPosition(double x, double y, double z, double speed) {
        wantedX = x;
        wantedY = y;
        wantedZ = z;
        speedModifier = speed;
        operation = Operation.MOVE_TO;
    }

    public void tick() {
        if (operation != Operation.MOVE_TO) return;
        operation = Operation.WAIT;
        Vec3 to = new Vec3(wantedX, wantedY, wantedZ).subtract(mob.position());
        double speed = speedModifier * mob.getAttributeValue(Attributes.MOVEMENT_SPEED);
        // The game instead turns the mob and sets its forward input.
        mob.setDeltaMovement(mob.getDeltaMovement().add(to.normalize().scale(speed * 0.1)));
    }

    public enum Operation { WAIT, MOVE_TO, STRAFE, JUMPING }
}
