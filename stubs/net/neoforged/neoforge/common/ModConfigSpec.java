// Stand-in for NeoForge's ModConfigSpec, written for this mod's calls (velvetro.tkvm_wither.config.ModConfig):
// a builder of commented, range-checked values under TOML tables, and the spec that loads them.
package net.neoforged.neoforge.common;

import com.electronwill.nightconfig.core.CommentedConfig;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The values of one config file, each at its path of tables with its default, comment and check.
 * ConfigTracker reads the file and hands it to load(); the value handles then return what was read.
 */
public class ModConfigSpec {
    private static final Logger LOGGER = LoggerFactory.getLogger(ModConfigSpec.class);

    private final List<ConfigValue<?>> values;
    private final Map<List<String>, String> tableComments;

    private ModConfigSpec(List<ConfigValue<?>> values, Map<List<String>, String> tableComments) {
        this.values = List.copyOf(values);
        this.tableComments = Map.copyOf(tableComments);
    }

    /**
     * Takes every value from the parsed file. A value that is missing, of the wrong type or out of
     * range is put back to its default in the config as well. Comments are set on keys and tables.
     * Returns true when something was put back, so the file should be written again.
     */
    public boolean load(CommentedConfig config) {
        boolean corrected = false;
        for (ConfigValue<?> value : values) {
            Object raw = config.get(value.path);
            if (!value.load(raw)) {
                if (raw != null) {
                    LOGGER.warn("Config value {} = {} is invalid, put back to {}", String.join(".", value.path), raw, value.defaultValue);
                }
                config.set(value.path, value.defaultValue);
                corrected = true;
            }
            if (value.comment != null) {
                config.setComment(value.path, value.comment);
            }
        }
        tableComments.forEach((path, comment) -> {
            if (config.contains(path)) {
                config.setComment(path, comment);
            }
        });
        return corrected;
    }

    /**
     * Collects values in definition order. Each push opens a table, each pop closes one, and a
     * comment attaches to the next define or push.
     */
    public static class Builder {
        private final List<String> path = new ArrayList<>();
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private final Map<List<String>, String> tableComments = new LinkedHashMap<>();
        private String comment;

        public Builder comment(String... lines) {
            comment = String.join("\n", lines);
            return this;
        }

        public Builder push(String name) {
            path.add(name);
            String text = takeComment();
            if (text != null) {
                tableComments.put(List.copyOf(path), text);
            }
            return this;
        }

        public Builder pop() {
            if (path.isEmpty()) {
                throw new IllegalStateException("pop() without a matching push()");
            }
            path.remove(path.size() - 1);
            return this;
        }

        public BooleanValue define(String name, boolean defaultValue) {
            return add(new BooleanValue(keyPath(name), defaultValue, takeComment()));
        }

        public IntValue defineInRange(String name, int defaultValue, int min, int max) {
            return add(new IntValue(keyPath(name), defaultValue, min, max, rangeComment(min, max)));
        }

        public DoubleValue defineInRange(String name, double defaultValue, double min, double max) {
            return add(new DoubleValue(keyPath(name), defaultValue, min, max, rangeComment(min, max)));
        }

        public ModConfigSpec build() {
            if (!path.isEmpty()) {
                throw new IllegalStateException("push() without a matching pop(): " + path);
            }
            return new ModConfigSpec(values, tableComments);
        }

        private <V extends ConfigValue<?>> V add(V value) {
            values.add(value);
            return value;
        }

        private List<String> keyPath(String name) {
            List<String> full = new ArrayList<>(path);
            full.add(name);
            return List.copyOf(full);
        }

        private String takeComment() {
            String text = comment;
            comment = null;
            return text;
        }

        private String rangeComment(Object min, Object max) {
            String text = takeComment();
            String range = "Range: " + min + " ~ " + max;
            return text == null ? range : text + "\n" + range;
        }
    }

    /** A handle on one value: get() returns the loaded value, or the default before loading. */
    public static class ConfigValue<T> {
        private final List<String> path;
        private final T defaultValue;
        private final String comment;
        private final Function<Object, T> check;
        private volatile T value;

        ConfigValue(List<String> path, T defaultValue, String comment, Function<Object, T> check) {
            this.path = path;
            this.defaultValue = defaultValue;
            this.comment = comment;
            this.check = check;
        }

        /**
         * Before loading this returns the default, whereas NeoForge's get() throws
         * IllegalStateException until the config has been loaded.
         */
        public T get() {
            T loaded = value;
            return loaded != null ? loaded : defaultValue;
        }

        /** Keeps the raw value if it passes the check (null when it does not), and says whether it did. */
        private boolean load(Object raw) {
            value = raw == null ? null : check.apply(raw);
            return value != null;
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        IntValue(List<String> path, int defaultValue, int min, int max, String comment) {
            super(path, defaultValue, comment, raw -> raw instanceof Integer i && i >= min && i <= max ? i : null);
        }
    }

    /** Takes any TOML number (an integer such as 750 reads as 750.0); NaN never passes the range. */
    public static class DoubleValue extends ConfigValue<Double> {
        DoubleValue(List<String> path, double defaultValue, double min, double max, String comment) {
            super(path, defaultValue, comment,
                raw -> raw instanceof Number n && n.doubleValue() >= min && n.doubleValue() <= max ? n.doubleValue() : null);
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(List<String> path, boolean defaultValue, String comment) {
            super(path, defaultValue, comment, raw -> raw instanceof Boolean b ? b : null);
        }
    }
}
