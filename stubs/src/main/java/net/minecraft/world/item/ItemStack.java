// Stand-in for Minecraft's ItemStack: an item, a count and data components on top of the item's
// defaults; capabilities are looked up through what RegisterCapabilitiesEvent registered.
package net.minecraft.world.item;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import com.mojang.serialization.Codec;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.capabilities.ItemCapability;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack(null, 0);
    /** {"id": item, "count": n, "components": {type id: saved value}}. */
    public static final Codec<ItemStack> CODEC = ItemStack::fromJson;
    private final Item item;
    private int count;
    private final Map<DataComponentType<?>, Object> components;

    public ItemStack(Item item) {
        this(item, 1);
    }

    public ItemStack(Item item, int count) {
        this.item = item;
        this.count = count;
        this.components = item == null ? new HashMap<>() : new HashMap<>(item.components());
    }

    private ItemStack(Item item, int count, Map<DataComponentType<?>, Object> components) {
        this.item = item;
        this.count = count;
        this.components = new HashMap<>(components);
    }

    public boolean isEmpty() {
        return item == null || count <= 0 || item == Items.AIR;
    }

    public Item getItem() {
        return isEmpty() ? null : item;
    }

    public boolean is(Item other) {
        return !isEmpty() && item == other;
    }

    public int getCount() {
        return isEmpty() ? 0 : count;
    }

    public ItemStack copy() {
        return isEmpty() ? EMPTY : new ItemStack(item, count, components);
    }

    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<? extends T> type) {
        return (T) components.get(type);
    }

    @SuppressWarnings("unchecked")
    public <T> T getOrDefault(DataComponentType<? extends T> type, T defaultValue) {
        return components.containsKey(type) ? (T) components.get(type) : defaultValue;
    }

    @SuppressWarnings("unchecked")
    public <T> T set(DataComponentType<? super T> type, T value) {
        if (this == EMPTY) {
            throw new UnsupportedOperationException("The empty stack holds no data");
        }
        return (T) (value == null ? components.remove(type) : components.put(type, value));
    }

    @SuppressWarnings("unchecked")
    public <T> T remove(DataComponentType<? extends T> type) {
        return (T) components.remove(type);
    }

    public <T> T getCapability(ItemCapability<T, Void> capability) {
        return isEmpty() ? null : capability.getCapability(this, null);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static ItemStack fromJson(JsonElement json) {
        JsonObject object = json.getAsJsonObject();
        ResourceLocation id = ResourceLocation.parse(object.get("id").getAsString());
        if (!BuiltInRegistries.ITEM.containsKey(id)) {
            throw new IllegalArgumentException("Unknown item " + id);
        }
        // Any count is accepted and a missing one gives 1, while Minecraft's codec rejects counts
        // outside 1 to 99 and rejects air, which here decodes to an empty stack.
        ItemStack stack = new ItemStack(BuiltInRegistries.ITEM.get(id), object.has("count") ? object.get("count").getAsInt() : 1);
        if (object.has("components")) {
            for (Map.Entry<String, JsonElement> entry : object.getAsJsonObject("components").entrySet()) {
                DataComponentType type = BuiltInRegistries.DATA_COMPONENT_TYPE.get(ResourceLocation.parse(entry.getKey()));
                if (type == null || type.codec() == null) {
                    throw new IllegalArgumentException("Unknown saved component " + entry.getKey());
                }
                stack.set(type, type.codec().decode(entry.getValue()));
            }
        }
        return stack;
    }

    @Override
    public String toString() {
        return getCount() + " " + (isEmpty() ? "air" : BuiltInRegistries.ITEM.getKey(item)) + " " + components;
    }
}
