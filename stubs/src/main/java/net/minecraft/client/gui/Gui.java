// Stand-in for Minecraft's Gui: the in-game overlay, here the action bar and the chat lines.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;

public class Gui {
    private final List<Component> chat = new ArrayList<>();
    private Component overlayMessage;

    public void show(Component message, boolean actionBar) {
        if (actionBar) {
            overlayMessage = message;
        } else {
            chat.add(message);
        }
    }

    /** What the action bar shows; null before any message. */
    public Component getOverlayMessage() {
        return overlayMessage;
    }

    public List<Component> getChat() {
        return chat;
    }
}
