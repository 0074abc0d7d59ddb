// Stand-in for the game's class of this name: only the members this mod calls, with plain behaviour.
package com.mojang.math;

import org.joml.Quaternionf;

/** A rotation axis: gives the rotation about itself by an angle. */
@FunctionalInterface
public interface Axis {
    Axis XP = radians -> new Quaternionf().rotationX(radians);
    Axis YP = radians -> new Quaternionf().rotationY(radians);
    Axis ZP = radians -> new Quaternionf().rotationZ(radians);

    Quaternionf rotation(float radians);

    default Quaternionf rotationDegrees(float degrees) { return rotation((float) Math.toRadians(degrees)); }
}
