// Stand-in for NeoForge's ConfigurationScreen: the generic screen that edits a mod's configs.
package net.neoforged.neoforge.client.gui;

import net.minecraft.client.gui.screens.Screen;
import net.neoforged.fml.ModContainer;

public class ConfigurationScreen extends Screen {
    /** This host draws no screens, so nothing is built from the mod's configs. */
    public ConfigurationScreen(ModContainer container, Screen parent) {
    }
}
