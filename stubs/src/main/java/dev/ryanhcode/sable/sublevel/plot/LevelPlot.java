// Stand-in for Sable's LevelPlot: a sub-level's own square of chunks, far out in its level.
package dev.ryanhcode.sable.sublevel.plot;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;

public class LevelPlot {
    /** Chunks from the centre chunk to the plot's edge. */
    private static final int RADIUS_CHUNKS = 32;
    private final BlockPos centerBlock;
    private final Set<ChunkPos> chunks = new HashSet<>();
    private final EmbeddedPlotLevelAccessor accessor = new EmbeddedPlotLevelAccessor(this);

    public LevelPlot(BlockPos centerBlock) {
        this.centerBlock = centerBlock;
    }

    public BlockPos getCenterBlock() {
        return centerBlock;
    }

    public ChunkPos getCenterChunk() {
        return new ChunkPos(centerBlock);
    }

    public void newEmptyChunk(ChunkPos chunk) {
        if (!containsChunk(chunk)) {
            throw new IllegalArgumentException("Chunk " + chunk + " lies outside the plot");
        }
        chunks.add(chunk);
    }

    boolean hasChunk(ChunkPos chunk) {
        return chunks.contains(chunk);
    }

    private boolean containsChunk(ChunkPos chunk) {
        ChunkPos center = getCenterChunk();
        return Math.abs(chunk.x() - center.x()) < RADIUS_CHUNKS && Math.abs(chunk.z() - center.z()) < RADIUS_CHUNKS;
    }

    /** Whether the column at x, z lies in the plot. */
    public boolean contains(double x, double z) {
        return containsChunk(new ChunkPos((int) Math.floor(x) >> 4, (int) Math.floor(z) >> 4));
    }

    public EmbeddedPlotLevelAccessor getEmbeddedLevelAccessor() {
        return accessor;
    }
}
