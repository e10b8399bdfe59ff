/*
 * Records, per thread, which player's boots are being drawn; set swaps in a new player and returns
 * the old one so a caller can restore it afterwards, and isRendering compares by identity.
 */
package eu.ralrivex.gravityboots;

import net.minecraft.world.entity.player.Player;

/** Thread-local marker for the player whose boots are currently being rendered. */
public final class BootRenderContext {

    private static final ThreadLocal<Player> PLAYER = new ThreadLocal<>();

    private BootRenderContext() {
    }

    public static Player set(Player player) {
        Player previous = PLAYER.get();
        if (player == null) {
            PLAYER.remove();
        } else {
            PLAYER.set(player);
        }
        return previous;
    }

    public static boolean isRendering(Player player) {
        return PLAYER.get() == player;
    }
}
