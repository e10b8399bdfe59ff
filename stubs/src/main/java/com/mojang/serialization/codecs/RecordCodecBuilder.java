// Stand-in for DataFixerUpper's RecordCodecBuilder: builds a MapCodec for a record from its fields.
package com.mojang.serialization.codecs;

import com.mojang.serialization.MapCodec;

import java.util.function.BiFunction;
import java.util.function.Function;

public final class RecordCodecBuilder<O, F> {
    private final MapCodec<F> field;

    public RecordCodecBuilder(MapCodec<F> field) {
        this.field = field;
    }

    public static <O> MapCodec<O> mapCodec(Function<Instance<O>, Built<O>> builder) {
        return builder.apply(new Instance<>()).codec;
    }

    public static final class Instance<O> {
        /**
         * Only two-field groups here; DataFixerUpper's Instance groups up to sixteen fields.
         */
        public <F1, F2> Group2<O, F1, F2> group(RecordCodecBuilder<O, F1> first, RecordCodecBuilder<O, F2> second) {
            return new Group2<>(first, second);
        }
    }

    public record Group2<O, F1, F2>(RecordCodecBuilder<O, F1> first, RecordCodecBuilder<O, F2> second) {
        public Built<O> apply(Instance<O> instance, BiFunction<F1, F2, O> constructor) {
            return new Built<>(object -> constructor.apply(first.field.decode(object), second.field.decode(object)));
        }
    }

    /** The finished record codec. */
    public static final class Built<O> {
        private final MapCodec<O> codec;

        private Built(MapCodec<O> codec) {
            this.codec = codec;
        }
    }
}
