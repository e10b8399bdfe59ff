// Stand-in for Minecraft's ServerLevel: the server's world with its players and recipes; each tick
// handles what the players' clients sent, ticks each player through its connection, then sends each
// player's changed entity data to its client.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.HolderLookup;
import net.minecraft.network.protocol.game.ClientboundSetEntityDataPacket;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.Level;

public class ServerLevel extends Level {
    private final RecipeManager recipeManager;
    private final HolderLookup.Provider registries = new HolderLookup.Provider() {
    };
    private final List<ServerPlayer> players = new ArrayList<>();

    public ServerLevel(RecipeManager recipeManager) {
        super(false);
        this.recipeManager = recipeManager;
    }

    public RecipeManager getRecipeManager() {
        return recipeManager;
    }

    public HolderLookup.Provider registryAccess() {
        return registries;
    }

    public void addPlayer(ServerPlayer player) {
        players.add(player);
    }

    public void tick() {
        for (ServerPlayer player : List.copyOf(players)) {
            player.connection.getConnection().handleReceived();
            player.connection.tick();
        }
        for (ServerPlayer player : players) {
            List<SynchedEntityData.DataValue<?>> changed = player.getEntityData().packDirty();
            if (changed != null) {
                player.connection.send(new ClientboundSetEntityDataPacket(player.getId(), changed));
            }
        }
    }
}
