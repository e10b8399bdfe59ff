// Stand-in for Sable's EmbeddedPlotLevelAccessor: the blocks of a plot, by position relative to its
// centre block; blocks go only into chunks the plot has.
package dev.ryanhcode.sable.sublevel.plot;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public final class EmbeddedPlotLevelAccessor implements BlockGetter {
    private final LevelPlot plot;
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();

    EmbeddedPlotLevelAccessor(LevelPlot plot) {
        this.plot = plot;
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        return blocks.getOrDefault(pos, Blocks.AIR.defaultBlockState());
    }

    /** Places the block; false, and nothing placed, where the plot has no chunk. */
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        BlockPos center = plot.getCenterBlock();
        if (!plot.hasChunk(new ChunkPos(center.offset(pos.getX(), pos.getY(), pos.getZ())))) {
            return false;
        }
        if (state.isAir()) {
            blocks.remove(pos);
        } else {
            blocks.put(new BlockPos(pos.getX(), pos.getY(), pos.getZ()), state);
        }
        return true;
    }
}
