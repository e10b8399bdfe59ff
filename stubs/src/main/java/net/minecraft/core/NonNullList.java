// Stand-in for Minecraft's NonNullList: a fixed list that holds no nulls.
package net.minecraft.core;

import java.util.AbstractList;
import java.util.List;
import java.util.Objects;

public final class NonNullList<E> extends AbstractList<E> {
    private final List<E> items;

    private NonNullList(List<E> items) {
        this.items = items;
    }

    @SafeVarargs
    public static <E> NonNullList<E> of(E defaultValue, E... elements) {
        Objects.requireNonNull(defaultValue);
        // set throws in this stub, since the list is immutable; Minecraft's list lets elements be
        // replaced.
        return new NonNullList<>(List.of(elements));
    }

    @Override
    public E get(int index) {
        return items.get(index);
    }

    @Override
    public int size() {
        return items.size();
    }
}
