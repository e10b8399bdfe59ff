/*
 * Client-only entry point under the same mod id that installs NeoForge's generic configuration
 * screen, so the mod list can open and edit the registered config values.
 */
package eu.ralrivex.gravityboots;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.client.gui.ConfigurationScreen;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;

@Mod(value = CreateGravityBoots.MOD_ID, dist = Dist.CLIENT)
public final class CreateGravityBootsClient {

    public CreateGravityBootsClient(ModContainer container) {
        container.registerExtensionPoint(IConfigScreenFactory.class, ConfigurationScreen::new);
    }
}
