// Stand-in for DataFixerUpper's Codec: reads a value from JSON; a value it cannot read fails with an
// IllegalArgumentException.
package com.mojang.serialization;

import com.google.gson.JsonElement;

public interface Codec<A> {
    A decode(JsonElement json);

    static Codec<Integer> intRange(int min, int max) {
        return json -> {
            int value = json.getAsInt();
            if (value < min || value > max) {
                throw new IllegalArgumentException("Value " + value + " outside of range [" + min + ":" + max + "]");
            }
            return value;
        };
    }

    default MapCodec<A> fieldOf(String name) {
        return object -> {
            if (!object.has(name)) {
                throw new IllegalArgumentException("No key " + name + " in " + object);
            }
            return decode(object.get(name));
        };
    }
}
