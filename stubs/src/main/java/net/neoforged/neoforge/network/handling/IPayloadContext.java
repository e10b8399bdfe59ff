// Stand-in for NeoForge's IPayloadContext: where a payload arrived and how to act on it.
package net.neoforged.neoforge.network.handling;

import net.minecraft.world.entity.player.Player;

public interface IPayloadContext {
    /** Runs the work on the game thread; this host handles packets on that thread already. */
    void enqueueWork(Runnable work);

    Player player();
}
