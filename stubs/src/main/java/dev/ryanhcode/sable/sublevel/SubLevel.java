// Stand-in for Sable's SubLevel: a moving structure whose blocks live in a plot, placed in the world
// by its logical pose; the last pose is where it was a tick before.
package dev.ryanhcode.sable.sublevel;

import dev.ryanhcode.sable.companion.math.Pose3d;
import dev.ryanhcode.sable.companion.math.Pose3dc;
import dev.ryanhcode.sable.sublevel.plot.LevelPlot;

import java.util.UUID;

public abstract class SubLevel {
    private final UUID id;
    protected final Pose3d lastPose = new Pose3d();
    protected final Pose3d logicalPose = new Pose3d();

    protected SubLevel(UUID id) {
        this.id = id;
    }

    public UUID getUniqueId() {
        return id;
    }

    public abstract LevelPlot getPlot();

    public Pose3dc lastPose() {
        return lastPose;
    }

    public Pose3d logicalPose() {
        return logicalPose;
    }

    /** Nothing in this host removes a sub-level. */
    public boolean isRemoved() {
        return false;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + id + "]";
    }
}
