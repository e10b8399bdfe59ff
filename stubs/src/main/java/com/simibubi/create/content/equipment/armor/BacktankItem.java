// Stand-in for Create's BacktankItem: a worn tank of compressed air.
package com.simibubi.create.content.equipment.armor;

import net.minecraft.world.item.Item;

public class BacktankItem extends Item {
    private final int maxAir;

    public BacktankItem(Properties properties, int maxAir) {
        super(properties);
        this.maxAir = maxAir;
    }

    public int getMaxAir() {
        return maxAir;
    }
}
