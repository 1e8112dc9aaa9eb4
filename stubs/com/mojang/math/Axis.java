/** Stand-in for Mojang's math Axis (not the real class): a rotation axis giving joml quaternions for angles about it. */
package com.mojang.math;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/** An axis of rotation; {@link #rotation} gives the quaternion turning by an angle in radians about it. */
@FunctionalInterface
public interface Axis {
    Axis XN = radians -> new Quaternionf().rotationX(-radians);
    Axis XP = radians -> new Quaternionf().rotationX(radians);
    Axis YN = radians -> new Quaternionf().rotationY(-radians);
    Axis YP = radians -> new Quaternionf().rotationY(radians);
    Axis ZN = radians -> new Quaternionf().rotationZ(-radians);
    Axis ZP = radians -> new Quaternionf().rotationZ(radians);

    /** An axis along the given (unit) vector. */
    static Axis of(Vector3f axis) {
        return radians -> new Quaternionf().rotationAxis(radians, axis);
    }

    Quaternionf rotation(float radians);

    default Quaternionf rotationDegrees(float degrees) {
        return rotation(degrees * ((float) Math.PI / 180F));
    }
}
