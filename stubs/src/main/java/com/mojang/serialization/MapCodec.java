// Stand-in for DataFixerUpper's MapCodec: reads a value from fields of a JSON object.
package com.mojang.serialization;

import com.google.gson.JsonObject;

import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.function.Function;

public interface MapCodec<A> {
    A decode(JsonObject object);

    /** Only reading is done here, so the getter that would write the field is not kept. */
    default <O> RecordCodecBuilder<O, A> forGetter(Function<O, A> getter) {
        return new RecordCodecBuilder<>(this);
    }
}
