// Stand-in for Sable's Pose3d: a mutable pose.
package dev.ryanhcode.sable.companion.math;

import org.joml.Quaterniond;
import org.joml.Vector3d;

public class Pose3d implements Pose3dc {
    private final Vector3d position = new Vector3d();
    private final Quaterniond orientation = new Quaterniond();
    private final Vector3d rotationPoint = new Vector3d();

    @Override
    public Vector3d position() {
        return position;
    }

    @Override
    public Quaterniond orientation() {
        return orientation;
    }

    @Override
    public Vector3d rotationPoint() {
        return rotationPoint;
    }

    public Pose3d set(Pose3dc other) {
        position.set(other.position());
        orientation.set(other.orientation());
        rotationPoint.set(other.rotationPoint());
        return this;
    }
}
