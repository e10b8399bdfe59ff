// Stand-in for NeoForge's ModConfigSpec: named config values with defaults and ranges, read once
// the config is loaded; a loaded value that is missing or out of range falls back to its default.
package net.neoforged.neoforge.common;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

public final class ModConfigSpec {
    private final List<ConfigValue<?>> values;
    private boolean loaded;

    private ModConfigSpec(List<ConfigValue<?>> values) {
        this.values = List.copyOf(values);
    }

    public List<ConfigValue<?>> getValues() {
        return values;
    }

    /** Loads the values from what the file holds, by path. */
    public void load(Map<String, Object> file) {
        for (ConfigValue<?> value : values) {
            value.load(file.get(value.path));
        }
        loaded = true;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public static final class Builder {
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private String comment;
        private String translation;

        public Builder comment(String comment) {
            this.comment = comment;
            return this;
        }

        public Builder translation(String translation) {
            this.translation = translation;
            return this;
        }

        public <E extends Enum<E>> EnumValue<E> defineEnum(String path, E defaultValue) {
            return add(new EnumValue<>(path, defaultValue));
        }

        public IntValue defineInRange(String path, int defaultValue, int min, int max) {
            return add(new IntValue(path, defaultValue, min, max));
        }

        private <V extends ConfigValue<?>> V add(V value) {
            ConfigValue<?> added = value;
            added.comment = comment;
            added.translationKey = translation;
            comment = null;
            translation = null;
            values.add(added);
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
        private final Predicate<Object> valid;
        private ModConfigSpec spec;
        private String comment;
        private String translationKey;
        private T value;

        ConfigValue(String path, T defaultValue, Predicate<Object> valid) {
            this.path = path;
            this.defaultValue = defaultValue;
            this.valid = valid;
        }

        public String getPath() {
            return path;
        }

        public T getDefault() {
            return defaultValue;
        }

        public String getComment() {
            return comment;
        }

        public String getTranslationKey() {
            return translationKey;
        }

        public T get() {
            if (spec == null || !spec.isLoaded()) {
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
            value = read != null && valid.test(read) ? (T) read : defaultValue;
        }

        Object convert(Object raw) {
            return raw;
        }
    }

    public static final class EnumValue<E extends Enum<E>> extends ConfigValue<E> {
        EnumValue(String path, E defaultValue) {
            super(path, defaultValue, value -> defaultValue.getDeclaringClass().isInstance(value));
        }

        /** The file holds an enum value by its constant name. */
        @Override
        Object convert(Object raw) {
            for (E constant : getDefault().getDeclaringClass().getEnumConstants()) {
                if (constant == raw || constant.name().equals(raw)) {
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
            super(path, defaultValue, value -> value instanceof Integer i && i >= min && i <= max);
            this.min = min;
            this.max = max;
        }

        public int getMin() {
            return min;
        }

        public int getMax() {
            return max;
        }
    }
}
