/*
 * Finds the player's Gravity Boots: the vanilla feet slot is checked first, and the Curios lookup
 * is used only when that slot lacks the boots and the curios mod is loaded.
 */
package eu.ralrivex.gravityboots;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.fml.ModList;

/** Resolves Gravity Boots in the vanilla boot slot or a supported Curios slot. */
public final class BootEquipment {
    private BootEquipment() {
    }

    public static ItemStack getBoots(Player player) {
        ItemStack feet = player.getItemBySlot(EquipmentSlot.FEET);
        if (feet.is(CreateGravityBoots.GRAVITY_BOOTS.get())) {
            return feet;
        }
        return ModList.get().isLoaded("curios") ? CuriosCompat.getBoots(player) : ItemStack.EMPTY;
    }

    public static boolean hasBoots(Player player) {
        // True when either lookup found boots; an empty stack means none are worn.
        return !getBoots(player).isEmpty();
    }
}
