// Stand-in for Create's items: those the mod's recipes and game tests name, registered by id.
package com.simibubi.create;

import com.simibubi.create.content.equipment.armor.BacktankItem;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

public final class AllItems {
    private AllItems() {
    }

    /** The copper backtank holds 1000 units of air. */
    public static void register() {
        BuiltInRegistries.ITEM.register(id("copper_backtank"), new BacktankItem(new Item.Properties(), 1000));
        for (String name : new String[] {"copper_sheet", "brass_sheet", "electron_tube", "andesite_alloy",
                "copper_diving_boots", "fluid_pipe", "cogwheel"}) {
            BuiltInRegistries.ITEM.register(id(name), new Item(new Item.Properties()));
        }
    }

    private static ResourceLocation id(String name) {
        return ResourceLocation.fromNamespaceAndPath("create", name);
    }
}
