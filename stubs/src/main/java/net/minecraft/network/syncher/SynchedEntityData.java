// Stand-in for Minecraft's SynchedEntityData: an entity's data entries by accessor id, defined once
// per entity; the entries a side changes are packed to be sent, and filled from data packets on the
// other side.
package net.minecraft.network.syncher;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stores each entity's values in a map by accessor id, built once through the Builder, and lists
 * ids that set changed so packDirty can hand them over.
 */
public final class SynchedEntityData {
    private static final Map<Class<?>, AtomicInteger> NEXT_IDS = new HashMap<>();
    private final Object entity;
    private final Map<Integer, DataValue<?>> values;
    private final Set<Integer> dirty = new LinkedHashSet<>();

    private SynchedEntityData(Object entity, Map<Integer, DataValue<?>> values) {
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
        return (T) values.get(accessor.id()).value();
    }

    public <T> void set(EntityDataAccessor<T> accessor, T value) {
        if (!Objects.equals(get(accessor), value)) {
            values.put(accessor.id(), DataValue.create(accessor, value));
            dirty.add(accessor.id());
        }
    }

    /** The entries changed since the last call, or null for none. */
    public List<DataValue<?>> packDirty() {
        List<DataValue<?>> changed = dirty.isEmpty() ? null : dirty.stream().<DataValue<?>>map(values::get).toList();
        dirty.clear();
        return changed;
    }

    /**
     * Unlike Minecraft, which calls the entity's onSyncedDataUpdated for the assigned entries,
     * this stub only stores the values and tells the entity nothing.
     */
    public void assignValues(List<DataValue<?>> entries) {
        for (DataValue<?> entry : entries) {
            if (!values.containsKey(entry.id())) {
                throw new IllegalStateException("Entity data " + entry.id() + " is not defined for " + entity.getClass());
            }
            values.put(entry.id(), entry);
        }
    }

    public static final class Builder {
        private final Object entity;
        private final Map<Integer, DataValue<?>> values = new HashMap<>();

        public Builder(Object entity) {
            this.entity = entity;
        }

        public <T> Builder define(EntityDataAccessor<T> accessor, T value) {
            if (values.containsKey(accessor.id())) {
                throw new IllegalArgumentException("Duplicate entity data id " + accessor.id());
            }
            values.put(accessor.id(), DataValue.create(accessor, value));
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
