// Stand-in for Minecraft's Screen: a menu screen.
package net.minecraft.client.gui.screens;

public class Screen {
}
