// Stand-in for Minecraft's Level: one side's world, holding its blocks.
package net.minecraft.world.level;

import java.util.HashMap;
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

    /**
     * Only block boxes count and the entity argument is ignored, where Minecraft also checks other
     * entities and the world border.
     */
    public boolean noCollision(Entity entity, AABB area) {
        return getBlockCollisions(area).isEmpty();
    }
}
