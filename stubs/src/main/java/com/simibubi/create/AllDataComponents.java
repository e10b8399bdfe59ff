// Stand-in for Create's AllDataComponents: the air a backtank holds.
package com.simibubi.create;

import com.mojang.serialization.Codec;

import net.minecraft.core.component.DataComponentType;

public final class AllDataComponents {
    public static final DataComponentType<Integer> BACKTANK_AIR = DataComponentType.<Integer>builder()
            .persistent(Codec.intRange(0, Integer.MAX_VALUE)).build();

    private AllDataComponents() {
    }
}
