// Stand-in for Minecraft's BlockGetter: anything blocks can be read from, with their collision boxes.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

public interface BlockGetter {
    BlockState getBlockState(BlockPos pos);

    /** The blocks' collision boxes that touch the area, placed at their blocks. */
    default List<AABB> getBlockCollisions(AABB area) {
        List<AABB> boxes = new ArrayList<>();
        for (BlockPos pos : BlockPos.betweenClosed(BlockPos.containing(area.minX, area.minY - 1.0, area.minZ),
                BlockPos.containing(area.maxX, area.maxY, area.maxZ))) {
            for (AABB box : getBlockState(pos).getCollisionShape(this, pos).toAabbs()) {
                AABB placed = box.move(pos.getX(), pos.getY(), pos.getZ());
                if (placed.intersects(area)) {
                    boxes.add(placed);
                }
            }
        }
        return boxes;
    }
}
