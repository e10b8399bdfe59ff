// Stand-in for NeoForge's RegisterClientExtensionsEvent: where mods give items client extensions.
package net.neoforged.neoforge.client.extensions.common;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.world.item.Item;
import net.neoforged.bus.api.Event;

public class RegisterClientExtensionsEvent extends Event {
    static final Map<Item, IClientItemExtensions> EXTENSIONS = new ConcurrentHashMap<>();

    public void registerItem(IClientItemExtensions extensions, Item... items) {
        for (Item item : items) {
            // A second registration for the same item silently replaces the first in this stub,
            // whereas NeoForge throws.
            EXTENSIONS.put(item, extensions);
        }
    }
}
