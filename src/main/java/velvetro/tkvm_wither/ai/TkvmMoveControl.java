/*
 * Flying move control for a mob that must implement IWitherData. It turns the mob toward the
 * wanted point and adds thrust along its facing, but only while neither horizontal lock nor stun
 * is set. It acts once per MOVE_TO request, because the operation is reset to WAIT at once, so
 * steady flight needs the caller to set a wanted position every tick. A yaw error over 45 degrees
 * starts a slow turn that brakes instead of thrusting. Speed is then capped.
 */
package velvetro.tkvm_wither.ai;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.MoveControl;
import net.minecraft.world.phys.Vec2;
import net.minecraft.world.phys.Vec3;

import velvetro.tkvm_wither.util.IWitherData;
import velvetro.tkvm_wither.util.PositionUtils;

public class TkvmMoveControl extends MoveControl
{
    private final IWitherData data;
    /**
     * Carries over between ticks: once a turn over 45 degrees sets it, it stays true until the yaw
     * error is 10 degrees or less, even if later targets are nearly ahead.
     */
    private boolean slowTurn = false;
    private static final double MAX_SPEED = 1.5;

    public TkvmMoveControl(Mob mob)
    {
        super(mob);
        // The cast throws ClassCastException at construction if the mob does not implement
        // IWitherData.
        this.data = (IWitherData) mob;
    }

    @Override
    public void tick()
    {
        if (!data.tkvm$isHorizontalLocked() && !data.tkvm$isStunned())
        {
            if (this.operation == Operation.MOVE_TO)
            {
                this.operation = Operation.WAIT;
                this.mob.setNoGravity(true);

                // 1. Calculate the true 3D target rotations
                Vec3 targetPos = new Vec3(this.wantedX, this.wantedY, this.wantedZ);
                Vec2 targetRot = PositionUtils.rotationToFace(this.mob.getEyePosition(), targetPos);

                float targetYaw = targetRot.y;
                float targetPitch = targetRot.x;

                // 2. Threshold check (> 45 deg triggers slow turning)
                float angleDiff = Mth.abs(Mth.wrapDegrees(targetYaw - this.mob.getYRot()));
                // Example: yaw 0 with target yaw 90 gives a difference of 90, so slow turning
                // starts; a target yaw of 350 wraps to -10, a difference of 10, so it does not.
                if (angleDiff > 45.0F)
                {
                    this.slowTurn = true;
                }

                // 3. Apply rotations
                float turnSpeed = this.slowTurn ? 2.5F : 15.0F;

                // Turns at most turnSpeed degrees per tick. Body yaw is set to the same value so
                // body and head stay aligned.
                float newYaw = Mth.approachDegrees(this.mob.getYRot(), targetYaw, turnSpeed);
                this.mob.setYRot(newYaw);
                this.mob.setYBodyRot(newYaw);

                // 4. Calculate base speed
                float speed;
                // Ground movement uses MOVEMENT_SPEED and airborne movement uses FLYING_SPEED,
                // each scaled by the speed passed to the move request.
                if (this.mob.onGround())
                {
                    speed = (float)(this.speedModifier * this.mob.getAttributeValue(Attributes.MOVEMENT_SPEED));
                }
                else
                {
                    speed = (float)(this.speedModifier * this.mob.getAttributeValue(Attributes.FLYING_SPEED));
                }

                // 5. Acceleration logic
                if (this.slowTurn && Mth.abs(Mth.wrapDegrees(targetYaw - this.mob.getYRot())) > 10.0F)
                {
                    // Phase A: Bleed off momentum while rotating heavily to avoid cornering
                    Vec3 curVel = this.mob.getDeltaMovement();
                    // Scaling x and z by 0.8 per tick leaves about 11% of horizontal speed after
                    // 10 ticks; vertical speed is kept.
                    this.mob.setDeltaMovement(curVel.x * 0.8, curVel.y, curVel.z * 0.8);
                }
                else
                {
                    // Phase B: Pitch/Yaw is aligned. Now apply the heavy, curved physical thrust!
                    this.slowTurn = false;

                    // Pitch follows only in this branch, 10 degrees per tick, so the mob does not
                    // climb or dive while braking.
                    this.mob.setXRot(Mth.approachDegrees(this.mob.getXRot(), targetPitch, 10.0F));

                    Vec3 forwardMovement = PositionUtils.getOffsetPos(Vec3.ZERO, 0.0, 0.0, speed, this.mob.getXRot(), this.mob.getYRot());
                    this.mob.setDeltaMovement(this.mob.getDeltaMovement().add(forwardMovement));
                }

                // Cap max speed
                Vec3 velocity = this.mob.getDeltaMovement();
                if (velocity.length() > MAX_SPEED)
                {
                    // Example: a velocity of length 3 becomes the same direction at length 1.5.
                    this.mob.setDeltaMovement(velocity.normalize().scale(MAX_SPEED));
                }
            }
        }
    }
}
