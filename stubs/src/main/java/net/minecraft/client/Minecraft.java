// Stand-in for Minecraft's client: its player, level, connection, overlay, sounds, models and
// renderers, and the client tick.
package net.minecraft.client;

import net.minecraft.client.gui.Gui;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.client.sounds.SoundManager;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.common.NeoForge;

public class Minecraft {
    private static Minecraft instance;
    public LocalPlayer player;
    public ClientLevel level;
    public final Gui gui = new Gui();
    public final Camera camera = new Camera();
    private final SoundManager soundManager = new SoundManager();
    private final ModelManager modelManager = new ModelManager();
    private final EntityRenderDispatcher entityRenderDispatcher = new EntityRenderDispatcher();
    public final LevelRenderer levelRenderer = new LevelRenderer(entityRenderDispatcher);
    private ClientPacketListener connection;

    public Minecraft() {
        instance = this;
    }

    public static Minecraft getInstance() {
        return instance;
    }

    public ClientPacketListener getConnection() {
        return connection;
    }

    public void setConnection(ClientPacketListener connection) {
        this.connection = connection;
    }

    public SoundManager getSoundManager() {
        return soundManager;
    }

    public ModelManager getModelManager() {
        return modelManager;
    }

    /** Handles what the server sent, ticks the level and the player, then posts the tick event. */
    public void tick() {
        connection.getConnection().handleReceived();
        level.tick();
        if (player != null) {
            player.tick();
        }
        // Only the Post tick event is posted here; NeoForge also posts ClientTickEvent.Pre at the
        // start of the client tick.
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
    }
}
