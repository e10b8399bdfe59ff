// Stand-in for Curios' ICuriosItemHandler: an entity's curio slots by slot type.
package top.theillusivec4.curios.api.type.capability;

import java.util.List;
import java.util.Optional;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import top.theillusivec4.curios.api.SlotResult;

public interface ICuriosItemHandler {
    /** Every slot holding the item, in slot order. */
    List<SlotResult> findCurios(Item item);

    /** The stacks of one slot type, if the entity has it. */
    Optional<List<ItemStack>> getStacksHandler(String identifier);

    void setEquippedCurio(String identifier, int index, ItemStack stack);
}
