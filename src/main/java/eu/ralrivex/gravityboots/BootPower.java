/*
 * Decides when the boots need power and draws it from the source chosen by the power mode: FE
 * stored on the boots, air from Create backtanks, or nothing in free mode. Continuous drain
 * applies once every 20 ticks while the player's up vector is tilted, and a face change has its
 * own configured cost. Creative players and zero costs always pass. The bar helpers map stored
 * energy onto the item bar.
 */
package eu.ralrivex.gravityboots;

import com.simibubi.create.content.equipment.armor.BacktankUtil;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

public final class BootPower {
    private BootPower() {
    }

    public static BootPowerMode mode(ItemStack boots) {
        // The config picks the mode. Only when the config says FE does the per-item component
        // count, with unmarked boots defaulting to FE. A backtank or free config overrides
        // whatever the item carries.
        return switch (GravityBootsConfig.BOOT_POWER_MODE.get()) {
            case FE -> boots.getOrDefault(CreateGravityBoots.BOOT_POWER_MODE.get(), BootPowerMode.FE);
            case CREATE_BACKTANK, FREE -> GravityBootsConfig.BOOT_POWER_MODE.get();
        };
    }

    /** Upright walking (worldUp close to +Y) is free; any tilt draws power. */
    public static boolean needsPower(Vec3 worldUp) {
        // A null up vector, meaning not attached, never needs power; a y of 0.99 or more counts as
        // upright.
        return worldUp != null && worldUp.y < 0.99;
    }

    public static boolean shouldConsumeContinuous(Player player, Vec3 worldUp) {
        // Used with consumeContinuous, this drains power once per 20 ticks, for example at
        // tickCount 0, 20 and 40.
        return needsPower(worldUp) && player.tickCount % 20 == 0;
    }

    public static boolean canConsumeContinuous(Player player, ItemStack boots) {
        return canConsume(player, boots, GravityBootsConfig.CONTINUOUS_POWER_COST.get());
    }

    public static boolean hasPower(Player player, ItemStack boots) {
        // True when at least one unit could be drawn, or always in creative or free mode.
        return canConsume(player, boots, 1);
    }

    public static boolean consumeContinuous(Player player, ItemStack boots) {
        return consume(player, boots, GravityBootsConfig.CONTINUOUS_POWER_COST.get());
    }

    public static boolean consumeFaceChange(Player player, ItemStack boots) {
        return consume(player, boots, GravityBootsConfig.FACE_CHANGE_POWER_COST.get());
    }

    private static boolean canConsume(Player player, ItemStack boots, int amount) {
        BootPowerMode mode = mode(boots);
        if (amount == 0 || player.isCreative() || mode == BootPowerMode.FREE) {
            return true;
        }
        return switch (mode) {
            case FE -> BootEnergyStorage.stored(boots) >= amount;
            case CREATE_BACKTANK -> totalBacktankAir(player) >= amount;
            case FREE -> true;
        };
    }

    private static boolean consume(Player player, ItemStack boots, int amount) {
        BootPowerMode mode = mode(boots);
        if (amount == 0 || player.isCreative() || mode == BootPowerMode.FREE) {
            return true;
        }
        // The check runs before anything is taken, so a backtank shortfall leaves the tanks
        // untouched instead of partly draining them.
        if (!canConsume(player, boots, amount)) {
            return false;
        }
        return switch (mode) {
            case FE -> new BootEnergyStorage(boots).extractEnergy(amount, false) == amount;
            case CREATE_BACKTANK -> {
                int remaining = amount;
                // Drains tanks in list order, taking as much from each as it holds until the
                // amount is met. For example, 10 needed from tanks holding 4 and 8 takes 4 from
                // the first and then 6 from the second.
                for (ItemStack backtank : BacktankUtil.getAllWithAir(player)) {
                    int consumed = Math.min(remaining, BacktankUtil.getAir(backtank));
                    BacktankUtil.consumeAir(player, backtank, consumed);
                    remaining -= consumed;
                    if (remaining == 0) {
                        break;
                    }
                }
                yield remaining == 0;
            }
            case FREE -> true;
        };
    }

    private static long totalBacktankAir(Player player) {
        // Summed as a long so that many full tanks cannot overflow an int.
        return BacktankUtil.getAllWithAir(player)
                .stream().mapToLong(BacktankUtil::getAir).sum();
    }

    public static int barWidth(ItemStack boots) {
        // 13 is the pixel width of the item bar, so a half-full store gives round(6.5) = 7.
        return Math.round(13.0f * Mth.clamp((float) BootEnergyStorage.stored(boots)
                / BootEnergyStorage.capacity(), 0.0f, 1.0f));
    }

    public static int barColor(ItemStack boots) {
        float fraction = Mth.clamp((float) BootEnergyStorage.stored(boots)
                / BootEnergyStorage.capacity(), 0.0f, 1.0f);
        // A hue of fraction/3 runs from red when empty to green when full.
        return Mth.hsvToRgb(fraction / 3.0f, 1.0f, 1.0f);
    }
}
