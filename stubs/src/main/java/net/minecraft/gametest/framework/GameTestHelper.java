// Stand-in for Minecraft's GameTestHelper: a running game test's level, its structure's origin, its
// assertions and its outcome.
package net.minecraft.gametest.framework;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Block;

public class GameTestHelper {
    private final ServerLevel level;
    private final BlockPos origin;
    private boolean succeeded;

    public GameTestHelper(ServerLevel level, BlockPos origin) {
        this.level = level;
        this.origin = origin;
    }

    public ServerLevel getLevel() {
        return level;
    }

    /** A plain player in the test's level, not a server player with a connection. */
    public Player makeMockPlayer(GameType gameType) {
        return new Player(level, gameType) {
        };
    }

    public BlockPos absolutePos(BlockPos relative) {
        return origin.offset(relative.getX(), relative.getY(), relative.getZ());
    }

    public void setBlock(int x, int y, int z, Block block) {
        level.setBlockAndUpdate(absolutePos(new BlockPos(x, y, z)), block.defaultBlockState());
    }

    public void assertTrue(boolean condition, String message) {
        if (!condition) {
            throw new GameTestAssertException(message);
        }
    }

    public void succeed() {
        succeeded = true;
    }

    public boolean hasSucceeded() {
        return succeeded;
    }
}
