// Stand-in for Minecraft's BlockState: a placed block's state, here just its block.
package net.minecraft.world.level.block.state;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

public final class BlockState {
    private final Block block;

    public BlockState(Block block) {
        this.block = block;
    }

    public boolean isAir() {
        return block == Blocks.AIR;
    }

    public VoxelShape getCollisionShape(BlockGetter level, BlockPos pos) {
        return block.collisionShape();
    }

    /**
     * The context is ignored here, though some Minecraft blocks shape their collisions by it.
     */
    public VoxelShape getCollisionShape(BlockGetter level, BlockPos pos, CollisionContext context) {
        return block.collisionShape();
    }
}
