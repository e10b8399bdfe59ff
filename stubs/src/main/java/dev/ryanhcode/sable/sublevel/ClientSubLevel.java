// Stand-in for Sable's ClientSubLevel: the client's copy of a server sub-level, same id and plot,
// its poses updated from the server each client tick and drawn between them.
package dev.ryanhcode.sable.sublevel;

import dev.ryanhcode.sable.companion.math.Pose3d;
import dev.ryanhcode.sable.companion.math.Pose3dc;
import dev.ryanhcode.sable.sublevel.plot.LevelPlot;

public class ClientSubLevel extends SubLevel {
    private final LevelPlot plot;

    public ClientSubLevel(SubLevel server) {
        super(server.getUniqueId());
        this.plot = server.getPlot();
        lastPose.set(server.logicalPose());
        logicalPose.set(server.logicalPose());
    }

    @Override
    public LevelPlot getPlot() {
        return plot;
    }

    /** A new pose arrived: the current one becomes the last. */
    public void receivePose(Pose3dc pose) {
        lastPose.set(logicalPose);
        logicalPose.set(pose);
    }

    /** The pose drawn at a fraction of the tick between the last pose and the current one. */
    public Pose3dc renderPose(float partialTicks) {
        Pose3d pose = new Pose3d().set(logicalPose);
        lastPose.position().lerp(logicalPose.position(), partialTicks, pose.position());
        lastPose.orientation().slerp(logicalPose.orientation(), partialTicks, pose.orientation());
        return pose;
    }
}
