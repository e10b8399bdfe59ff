// Stand-in for Minecraft's Blocks: the blocks the mod's game tests place, with their collision boxes.
package net.minecraft.world.level.block;

import java.util.List;

import net.minecraft.world.phys.AABB;

public final class Blocks {
    private static final AABB FULL = new AABB(0.0, 0.0, 0.0, 1.0, 1.0, 1.0);
    public static final Block AIR = new Block(List.of());
    public static final Block STONE = new Block(List.of(FULL));
    public static final Block OAK_LOG = new Block(List.of(FULL));
    /** Carpet collides only with its bottom sixteenth. */
    public static final Block WHITE_CARPET = new Block(List.of(new AABB(0.0, 0.0, 0.0, 1.0, 1.0 / 16.0, 1.0)));

    private Blocks() {
    }
}
