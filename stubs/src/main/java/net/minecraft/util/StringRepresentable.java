// Stand-in for Minecraft's StringRepresentable: an enum saved by its serialized name.
package net.minecraft.util;

import com.google.gson.JsonElement;

import com.mojang.serialization.Codec;

import java.util.function.Supplier;

/**
 * Finds constants by scanning serialized names; decode throws on an unknown name, where
 * Minecraft's codec gives an error result.
 */
public interface StringRepresentable {
    String getSerializedName();

    static <E extends Enum<E> & StringRepresentable> EnumCodec<E> fromEnum(Supplier<E[]> values) {
        return new EnumCodec<>(values.get());
    }

    final class EnumCodec<E extends Enum<E> & StringRepresentable> implements Codec<E> {
        private final E[] values;

        private EnumCodec(E[] values) {
            this.values = values;
        }

        /** The constant with that serialized name, or null. */
        public E byName(String name) {
            for (E value : values) {
                if (value.getSerializedName().equals(name)) {
                    return value;
                }
            }
            return null;
        }

        @Override
        public E decode(JsonElement json) {
            E value = byName(json.getAsString());
            if (value == null) {
                throw new IllegalArgumentException("Unknown element name: " + json);
            }
            return value;
        }
    }
}
