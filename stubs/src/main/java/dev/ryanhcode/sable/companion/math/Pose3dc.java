// Stand-in for Sable's Pose3dc: a read-only pose, the placement of a sub-level's plot in the world.
// A plot point p lands at orientation * (p - rotationPoint) + position.
package dev.ryanhcode.sable.companion.math;

import net.minecraft.world.phys.Vec3;

import org.joml.Quaterniondc;
import org.joml.Vector3d;
import org.joml.Vector3dc;

public interface Pose3dc {
    Vector3dc position();

    Quaterniondc orientation();

    Vector3dc rotationPoint();

    /** Maps the plot point into the world, in place, and returns it. */
    default Vector3d transformPosition(Vector3d point) {
        return orientation().transform(point.sub(rotationPoint())).add(position());
    }

    /** Maps the world point into the plot, in place, and returns it. */
    default Vector3d transformPositionInverse(Vector3d point) {
        return orientation().transformInverse(point.sub(position())).add(rotationPoint());
    }

    /** Turns the plot direction into the world, in place, and returns it. */
    default Vector3d transformNormal(Vector3d normal) {
        return orientation().transform(normal);
    }

    default Vector3d transformNormalInverse(Vector3d normal) {
        return orientation().transformInverse(normal);
    }

    default Vec3 transformPosition(Vec3 point) {
        Vector3d result = transformPosition(new Vector3d(point.x, point.y, point.z));
        return new Vec3(result.x, result.y, result.z);
    }

    default Vec3 transformPositionInverse(Vec3 point) {
        Vector3d result = transformPositionInverse(new Vector3d(point.x, point.y, point.z));
        return new Vec3(result.x, result.y, result.z);
    }
}
