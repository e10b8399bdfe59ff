/*
 * Declares the boot state that other code reads and writes by casting a player to this type,
 * covering attachment mode, support id, and the enabled and jumping flags.
 */
package eu.ralrivex.gravityboots;

import java.util.UUID;

/** Duck interface implemented onto the player by mixin. */
public interface PlayerBootState {

    byte gravityboots$getMode();

    void gravityboots$setMode(byte mode);

    UUID gravityboots$getSupport();

    void gravityboots$setSupport(UUID support);

    boolean gravityboots$isEnabled();

    void gravityboots$setEnabled(boolean enabled);

    void gravityboots$syncAttachment();

    boolean gravityboots$isJumping();

    void gravityboots$setJumping(boolean jumping);
}
