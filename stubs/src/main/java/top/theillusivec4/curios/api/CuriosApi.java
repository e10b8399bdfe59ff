// Stand-in for Curios' CuriosApi: each living entity's curio inventory, with the slot types that the
// mods' data give its entity type (data/<mod>/curios/slots and entities).
package top.theillusivec4.curios.api;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.WeakHashMap;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import top.theillusivec4.curios.api.type.capability.ICuriosItemHandler;

/**
 * Gives players a lazily made slot map, one per entity, sized from the slot data added so far;
 * unlike Curios, which can give other entities slots, non-players always get none.
 */
public final class CuriosApi {
    /** Slot type to size, for the entity types "player" here. */
    private static final Map<String, Integer> PLAYER_SLOTS = new LinkedHashMap<>();
    private static final Map<LivingEntity, ICuriosItemHandler> INVENTORIES = Collections.synchronizedMap(new WeakHashMap<>());

    private CuriosApi() {
    }

    /** Gives the entity type the slot type, as a mod's curios data declares. */
    public static void addSlot(String entityType, String identifier, int size) {
        if ("player".equals(entityType)) {
            PLAYER_SLOTS.merge(identifier, size, Math::max);
        }
    }

    public static Optional<ICuriosItemHandler> getCuriosInventory(LivingEntity entity) {
        if (!(entity instanceof Player) || PLAYER_SLOTS.isEmpty()) {
            return Optional.empty();
        }
        // Sizes are read when a player is first seen, so slots added later never reach an existing
        // inventory.
        return Optional.of(INVENTORIES.computeIfAbsent(entity, key -> new Inventory(PLAYER_SLOTS)));
    }

    private static final class Inventory implements ICuriosItemHandler {
        private final Map<String, List<ItemStack>> slots = new LinkedHashMap<>();

        private Inventory(Map<String, Integer> sizes) {
            sizes.forEach((identifier, size) -> slots.put(identifier, new ArrayList<>(Collections.nCopies(size, ItemStack.EMPTY))));
        }

        @Override
        public List<SlotResult> findCurios(Item item) {
            List<SlotResult> found = new ArrayList<>();
            slots.forEach((identifier, stacks) -> {
                for (int index = 0; index < stacks.size(); index++) {
                    if (stacks.get(index).is(item)) {
                        found.add(new SlotResult(identifier, index, stacks.get(index)));
                    }
                }
            });
            return found;
        }

        @Override
        public Optional<List<ItemStack>> getStacksHandler(String identifier) {
            return Optional.ofNullable(slots.get(identifier));
        }

        @Override
        public void setEquippedCurio(String identifier, int index, ItemStack stack) {
            List<ItemStack> stacks = slots.get(identifier);
            if (stacks != null && index >= 0 && index < stacks.size()) {
                stacks.set(index, stack);
            }
        }
    }
}
