// Stand-in for Create's BacktankUtil: the air in worn backtanks, spending it, and the item bar of
// gear that runs on it, which shows the share of air left in the local player's tanks, however many
// uses a tank gives.
package com.simibubi.create.content.equipment.armor;

import com.simibubi.create.AllDataComponents;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

public final class BacktankUtil {
    private BacktankUtil() {
    }

    public static int getAir(ItemStack backtank) {
        return backtank.getOrDefault(AllDataComponents.BACKTANK_AIR, 0);
    }

    public static int maxAir(ItemStack backtank) {
        return backtank.getItem() instanceof BacktankItem item ? item.getMaxAir() : 0;
    }

    /** The backtanks worn in the entity's armor slots that still hold air, in slot order. */
    public static List<ItemStack> getAllWithAir(LivingEntity entity) {
        List<ItemStack> tanks = new ArrayList<>();
        for (EquipmentSlot slot : EnumSet.range(EquipmentSlot.FEET, EquipmentSlot.HEAD)) {
            ItemStack stack = entity.getItemBySlot(slot);
            if (stack.getItem() instanceof BacktankItem && getAir(stack) > 0) {
                tanks.add(stack);
            }
        }
        return tanks;
    }

    public static void consumeAir(LivingEntity entity, ItemStack backtank, int amount) {
        backtank.set(AllDataComponents.BACKTANK_AIR, Math.max(0, getAir(backtank) - amount));
    }

    /** Shown while the local player has backtanks with air. */
    public static boolean isBarVisible(ItemStack stack, int usesPerTank) {
        return !localTanks().isEmpty();
    }

    public static int getBarWidth(ItemStack stack, int usesPerTank) {
        return Math.round(13.0F * airFraction());
    }

    /** Deep blue when full, paling as the air runs out. */
    public static int getBarColor(ItemStack stack, int usesPerTank) {
        return Mth.hsvToRgb(0.6F, 0.5F + 0.5F * airFraction(), 1.0F);
    }

    private static List<ItemStack> localTanks() {
        Minecraft minecraft = Minecraft.getInstance();
        return minecraft == null || minecraft.player == null ? List.of() : getAllWithAir(minecraft.player);
    }

    private static float airFraction() {
        List<ItemStack> tanks = localTanks();
        int max = tanks.stream().mapToInt(BacktankUtil::maxAir).sum();
        return max == 0 ? 0.0F : Mth.clamp((float) tanks.stream().mapToInt(BacktankUtil::getAir).sum() / max, 0.0F, 1.0F);
    }
}
