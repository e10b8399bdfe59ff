// Stand-in for NeoForge's ModConfigSpec: named config values with defaults and ranges, read once
// the config is loaded; a loaded number out of range is corrected to the nearest bound, and a value
// that is missing or of the wrong type falls back to its default.
// Comments and translation keys label values in the config file and screen, which this host does
// not write or draw, so they are not kept.
package net.neoforged.neoforge.common;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class ModConfigSpec {
    private final List<ConfigValue<?>> values;
    private boolean loaded;

    private ModConfigSpec(List<ConfigValue<?>> values) {
        this.values = List.copyOf(values);
    }

    /** Loads the values from what the file holds, by path. */
    public void load(Map<String, Object> file) {
        for (ConfigValue<?> value : values) {
            value.load(file.get(value.path));
        }
        loaded = true;
    }

    public static final class Builder {
        private final List<ConfigValue<?>> values = new ArrayList<>();

        public Builder comment(String comment) {
            return this;
        }

        public Builder translation(String translation) {
            return this;
        }

        public <E extends Enum<E>> EnumValue<E> defineEnum(String path, E defaultValue) {
            EnumValue<E> value = new EnumValue<>(path, defaultValue);
            values.add(value);
            return value;
        }

        public IntValue defineInRange(String path, int defaultValue, int min, int max) {
            IntValue value = new IntValue(path, defaultValue, min, max);
            values.add(value);
            return value;
        }

        public ModConfigSpec build() {
            ModConfigSpec spec = new ModConfigSpec(values);
            values.forEach(value -> value.spec = spec);
            return spec;
        }
    }

    public abstract static class ConfigValue<T> {
        private final String path;
        private final T defaultValue;
        private ModConfigSpec spec;
        private T value;

        ConfigValue(String path, T defaultValue) {
            this.path = path;
            this.defaultValue = defaultValue;
        }

        public T get() {
            if (spec == null || !spec.loaded) {
                throw new IllegalStateException("Cannot get config value before config is loaded: " + path);
            }
            return value;
        }

        public void set(T value) {
            this.value = value;
        }

        @SuppressWarnings("unchecked")
        void load(Object raw) {
            Object read = convert(raw);
            value = read != null ? (T) read : defaultValue;
        }

        abstract Object convert(Object raw);
    }

    public static final class EnumValue<E extends Enum<E>> extends ConfigValue<E> {
        private final Class<E> type;

        EnumValue(String path, E defaultValue) {
            super(path, defaultValue);
            this.type = defaultValue.getDeclaringClass();
        }

        /** The file holds an enum value by its constant name, in any case. */
        @Override
        Object convert(Object raw) {
            for (E constant : type.getEnumConstants()) {
                if (constant == raw || raw instanceof String name && constant.name().equalsIgnoreCase(name)) {
                    return constant;
                }
            }
            return null;
        }
    }

    public static final class IntValue extends ConfigValue<Integer> {
        private final int min;
        private final int max;

        IntValue(String path, int defaultValue, int min, int max) {
            super(path, defaultValue);
            this.min = min;
            this.max = max;
        }

        @Override
        Object convert(Object raw) {
            return raw instanceof Number number ? Math.clamp(number.longValue(), min, max) : null;
        }
    }
}
