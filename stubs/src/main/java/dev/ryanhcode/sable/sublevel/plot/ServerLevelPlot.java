// Stand-in for Sable's ServerLevelPlot: a plot on the server.
package dev.ryanhcode.sable.sublevel.plot;

import net.minecraft.core.BlockPos;

public class ServerLevelPlot extends LevelPlot {
    public ServerLevelPlot(BlockPos centerBlock) {
        super(centerBlock);
    }
}
