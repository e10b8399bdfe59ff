/*
 * Finds gravity boots worn in a Curios slot rather than in the vanilla feet slot.
 */
package eu.ralrivex.gravityboots;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.SlotResult;

/** Looks up Gravity Boots in the player's Curios slots. */
public final class CuriosCompat {

    private CuriosCompat() {
    }

    /**
     * Returns ItemStack.EMPTY when the player has no Curios inventory or no boots in it. When
     * several slots hold boots, only the first match is used.
     */
    public static ItemStack getBoots(Player player) {
        return CuriosApi.getCuriosInventory(player)
                .flatMap(inventory -> inventory.findCurios(CreateGravityBoots.GRAVITY_BOOTS.get()).stream().findFirst())
                .map(SlotResult::stack)
                .orElse(ItemStack.EMPTY);
    }
}
