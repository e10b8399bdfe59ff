// Stand-in for Minecraft's Gui: the in-game overlay, here the action bar; this host has no chat window.
package net.minecraft.client.gui;

import net.minecraft.network.chat.Component;

public class Gui {
    private Component overlayMessage;

    public void show(Component message, boolean actionBar) {
        if (actionBar) {
            overlayMessage = message;
        }
    }

    /** What the action bar shows; null before any message. */
    public Component getOverlayMessage() {
        return overlayMessage;
    }
}
