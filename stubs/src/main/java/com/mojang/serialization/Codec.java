// Stand-in for DataFixerUpper's Codec: reads and writes a value as JSON; a value it cannot read fails
// with an IllegalArgumentException.
package com.mojang.serialization;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

import java.util.function.Function;

public interface Codec<A> {
    A decode(JsonElement json);

    JsonElement encode(A value);

    static <A> Codec<A> of(Function<JsonElement, A> decoder, Function<A, JsonElement> encoder) {
        return new Codec<>() {
            @Override
            public A decode(JsonElement json) {
                return decoder.apply(json);
            }

            @Override
            public JsonElement encode(A value) {
                return encoder.apply(value);
            }
        };
    }

    static Codec<Integer> intRange(int min, int max) {
        return of(json -> {
            int value = json.getAsInt();
            if (value < min || value > max) {
                throw new IllegalArgumentException("Value " + value + " outside of range [" + min + ":" + max + "]");
            }
            return value;
        }, JsonPrimitive::new);
    }

    default MapCodec<A> fieldOf(String name) {
        return MapCodec.of(object -> {
            if (!object.has(name)) {
                throw new IllegalArgumentException("No key " + name + " in " + object);
            }
            return decode(object.get(name));
        }, (value, object) -> object.add(name, encode(value)));
    }
}
