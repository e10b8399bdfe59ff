// Stand-in for Minecraft's SynchedEntityData: an entity's data entries by accessor id, defined once
// per entity and filled from data packets on the other side.
package net.minecraft.network.syncher;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public final class SynchedEntityData {
    private static final Map<Class<?>, AtomicInteger> NEXT_IDS = new HashMap<>();
    private final Object entity;
    private final Map<Integer, Object> values;

    private SynchedEntityData(Object entity, Map<Integer, Object> values) {
        this.entity = entity;
        this.values = values;
    }

    /** Ids are numbered per defining class, after the ids its superclasses took. */
    public static synchronized <T> EntityDataAccessor<T> defineId(Class<?> owner, EntityDataSerializer<T> serializer) {
        int offset = 0;
        for (Class<?> type = owner.getSuperclass(); type != null; type = type.getSuperclass()) {
            AtomicInteger taken = NEXT_IDS.get(type);
            offset += taken == null ? 0 : taken.get();
        }
        int id = offset + NEXT_IDS.computeIfAbsent(owner, key -> new AtomicInteger()).getAndIncrement();
        return new EntityDataAccessor<>(id, serializer);
    }

    @SuppressWarnings("unchecked")
    public <T> T get(EntityDataAccessor<T> accessor) {
        if (!values.containsKey(accessor.id())) {
            throw new IllegalArgumentException("Entity data " + accessor.id() + " is not defined for " + entity.getClass());
        }
        return (T) values.get(accessor.id());
    }

    public <T> void set(EntityDataAccessor<T> accessor, T value) {
        get(accessor);
        values.put(accessor.id(), value);
    }

    public void assignValues(List<DataValue<?>> entries) {
        for (DataValue<?> entry : entries) {
            if (!values.containsKey(entry.id())) {
                throw new IllegalStateException("Entity data " + entry.id() + " is not defined for " + entity.getClass());
            }
            values.put(entry.id(), entry.value());
        }
    }

    public static final class Builder {
        private final Object entity;
        private final Map<Integer, Object> values = new HashMap<>();

        public Builder(Object entity) {
            this.entity = entity;
        }

        public <T> Builder define(EntityDataAccessor<T> accessor, T value) {
            if (values.containsKey(accessor.id())) {
                throw new IllegalArgumentException("Duplicate entity data id " + accessor.id());
            }
            values.put(accessor.id(), value);
            return this;
        }

        public SynchedEntityData build() {
            return new SynchedEntityData(entity, values);
        }
    }

    public record DataValue<T>(int id, EntityDataSerializer<T> serializer, T value) {
        public static <T> DataValue<T> create(EntityDataAccessor<T> accessor, T value) {
            return new DataValue<>(accessor.id(), accessor.serializer(), value);
        }
    }
}
