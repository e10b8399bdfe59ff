// Stand-in for Minecraft's Level: one side's world, holding its blocks.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

public abstract class Level implements BlockGetter {
    public final boolean isClientSide;
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();

    protected Level(boolean clientSide) {
        this.isClientSide = clientSide;
    }

    public boolean isClientSide() {
        return isClientSide;
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        return blocks.getOrDefault(pos, Blocks.AIR.defaultBlockState());
    }

    public boolean setBlockAndUpdate(BlockPos pos, BlockState state) {
        if (state.isAir()) {
            blocks.remove(pos);
        } else {
            blocks.put(pos, state);
        }
        return true;
    }

    /** The world blocks' collision boxes, in world coordinates, that touch the area. */
    public List<AABB> getBlockCollisions(Entity entity, AABB area) {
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

    public boolean noCollision(Entity entity, AABB area) {
        return getBlockCollisions(entity, area).isEmpty();
    }
}
