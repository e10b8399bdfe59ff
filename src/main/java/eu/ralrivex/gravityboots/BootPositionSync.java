package eu.ralrivex.gravityboots;

import dev.ryanhcode.sable.sublevel.SubLevel;

/**
 * Receives the sub-level an entity is tracking so its position can be synced to it.
 */
public interface BootPositionSync {
    /**
     * The prefix matches the other gravityboots$ hooks cast onto Player, such as PlayerBootState.
     */
    void gravityboots$syncPosition(SubLevel trackingSubLevel);
}
