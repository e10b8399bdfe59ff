// Stand-in for DataFixerUpper's MapCodec: reads and writes a value as fields of a JSON object.
package com.mojang.serialization;

import com.google.gson.JsonObject;

import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.function.BiConsumer;
import java.util.function.Function;

public interface MapCodec<A> {
    A decode(JsonObject object);

    void encode(A value, JsonObject object);

    static <A> MapCodec<A> of(Function<JsonObject, A> decoder, BiConsumer<A, JsonObject> encoder) {
        return new MapCodec<>() {
            @Override
            public A decode(JsonObject object) {
                return decoder.apply(object);
            }

            @Override
            public void encode(A value, JsonObject object) {
                encoder.accept(value, object);
            }
        };
    }

    default <O> RecordCodecBuilder<O, A> forGetter(Function<O, A> getter) {
        return new RecordCodecBuilder<>(this, getter);
    }
}
