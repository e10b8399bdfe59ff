// Stand-in for Sable's ServerSubLevelContainer: makes sub-levels, each with a plot of its own, and
// moves them through the physics pipeline.
package dev.ryanhcode.sable.api.sublevel;

import dev.ryanhcode.sable.companion.math.Pose3d;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.SubLevel;
import dev.ryanhcode.sable.sublevel.plot.ServerLevelPlot;

import java.util.UUID;

import net.minecraft.core.BlockPos;

import org.joml.Quaterniond;
import org.joml.Vector3d;

public class ServerSubLevelContainer extends SubLevelContainer {
    /**
     * Plots lie far out, one every 2048 blocks along X, so none overlaps the world or another. A
     * plot's centre block is the middle of its centre chunk.
     */
    private static final int PLOT_ORIGIN = 1 << 20;
    private static final int PLOT_SPACING = 2048;
    private final PhysicsSystem physics = new PhysicsSystem();

    public SubLevel allocateNewSubLevel(Pose3d pose) {
        BlockPos center = new BlockPos(PLOT_ORIGIN + PLOT_SPACING * subLevels.size() + 8, 64, PLOT_ORIGIN + 8);
        ServerSubLevel subLevel = new ServerSubLevel(UUID.randomUUID(), new ServerLevelPlot(center), pose);
        subLevels.put(subLevel.getUniqueId(), subLevel);
        return subLevel;
    }

    public PhysicsSystem physicsSystem() {
        return physics;
    }

    public static final class PhysicsSystem {
        private final Pipeline pipeline = new Pipeline();

        public Pipeline getPipeline() {
            return pipeline;
        }
    }

    public static final class Pipeline {
        /** Places the sub-level at once; its last pose is left as it was. */
        public void teleport(ServerSubLevel subLevel, Vector3d position, Quaterniond orientation) {
            subLevel.logicalPose().position().set(position);
            subLevel.logicalPose().orientation().set(orientation);
        }
    }
}
