// Stand-in for NeoForge's RegisterCapabilitiesEvent: where mods give items their capabilities.
package net.neoforged.neoforge.capabilities;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.Event;

public class RegisterCapabilitiesEvent extends Event {
    public <T, C> void registerItem(ItemCapability<T, C> capability, ICapabilityProvider<ItemStack, C, T> provider, Item... items) {
        for (Item item : items) {
            capability.register(item, provider);
        }
    }
}
