// Stand-in for Minecraft's Block: a block type with its collision boxes.
package net.minecraft.world.level.block;

import java.util.List;

import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.VoxelShape;

public class Block {
    private final VoxelShape shape;
    private final BlockState defaultState;

    public Block(List<AABB> collisionBoxes) {
        this.shape = new VoxelShape(collisionBoxes);
        this.defaultState = new BlockState(this);
    }

    public BlockState defaultBlockState() {
        return defaultState;
    }

    /**
     * One fixed shape per block, unlike Minecraft, where shapes can vary by state and position.
     */
    public VoxelShape collisionShape() {
        return shape;
    }
}
