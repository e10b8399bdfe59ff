// Stand-in for Sable's ServerSubLevel: a sub-level on the server, owning its plot.
package dev.ryanhcode.sable.sublevel;

import dev.ryanhcode.sable.companion.math.Pose3dc;
import dev.ryanhcode.sable.sublevel.plot.ServerLevelPlot;

import java.util.UUID;

public class ServerSubLevel extends SubLevel {
    private final ServerLevelPlot plot;

    public ServerSubLevel(UUID id, ServerLevelPlot plot, Pose3dc pose) {
        super(id);
        this.plot = plot;
        logicalPose.set(pose);
        logicalPose.rotationPoint().set(plot.getCenterBlock().getX(), plot.getCenterBlock().getY(), plot.getCenterBlock().getZ());
        lastPose.set(logicalPose);
    }

    @Override
    public ServerLevelPlot getPlot() {
        return plot;
    }

    /** Ends the tick: the current pose becomes the last one. */
    public void updateLastPose() {
        lastPose.set(logicalPose);
    }
}
