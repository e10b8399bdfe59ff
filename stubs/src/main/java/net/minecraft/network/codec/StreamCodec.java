// Stand-in for Minecraft's StreamCodec: writes a value to a buffer and reads it back.
package net.minecraft.network.codec;

import java.util.function.BiFunction;
import java.util.function.Function;

public interface StreamCodec<B, V> {
    V decode(B buffer);

    void encode(B buffer, V value);

    static <B, V> StreamCodec<B, V> of(Encoder<B, V> encoder, Function<B, V> decoder) {
        return new StreamCodec<>() {
            @Override
            public V decode(B buffer) {
                return decoder.apply(buffer);
            }

            @Override
            public void encode(B buffer, V value) {
                encoder.encode(buffer, value);
            }
        };
    }

    /** Writes nothing and always reads the given value. */
    static <B, V> StreamCodec<B, V> unit(V value) {
        return of((buffer, written) -> {
            if (!written.equals(value)) {
                throw new IllegalStateException("Can't encode '" + written + "', expected '" + value + "'");
            }
        }, buffer -> value);
    }

    static <B, C, T1> StreamCodec<B, C> composite(StreamCodec<? super B, T1> codec, Function<C, T1> getter,
            Function<T1, C> constructor) {
        return of((buffer, value) -> codec.encode(buffer, getter.apply(value)),
                buffer -> constructor.apply(codec.decode(buffer)));
    }

    static <B, C, T1, T2> StreamCodec<B, C> composite(StreamCodec<? super B, T1> first, Function<C, T1> firstGetter,
            StreamCodec<? super B, T2> second, Function<C, T2> secondGetter, BiFunction<T1, T2, C> constructor) {
        return of((buffer, value) -> {
            first.encode(buffer, firstGetter.apply(value));
            second.encode(buffer, secondGetter.apply(value));
        }, buffer -> {
            T1 one = first.decode(buffer);
            return constructor.apply(one, second.decode(buffer));
        });
    }

    default <O> StreamCodec<B, O> map(Function<? super V, ? extends O> to, Function<? super O, ? extends V> from) {
        return of((buffer, value) -> encode(buffer, from.apply(value)), buffer -> to.apply(decode(buffer)));
    }

    @SuppressWarnings("unchecked")
    default <S extends B> StreamCodec<S, V> cast() {
        return (StreamCodec<S, V>) this;
    }

    @FunctionalInterface
    interface Encoder<B, V> {
        void encode(B buffer, V value);
    }
}
