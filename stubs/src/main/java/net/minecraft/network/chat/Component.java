// Stand-in for Minecraft's Component: chat text, literal or a translation key with arguments, shown
// through the loaded language.
package net.minecraft.network.chat;

import java.util.Arrays;
import java.util.Objects;

import net.minecraft.locale.Language;

public final class Component {
    private final String literal;
    private final String key;
    private final Object[] args;

    private Component(String literal, String key, Object[] args) {
        this.literal = literal;
        this.key = key;
        this.args = args;
    }

    public static Component literal(String text) {
        return new Component(text, null, new Object[0]);
    }

    public static Component translatable(String key) {
        return new Component(null, key, new Object[0]);
    }

    public static Component translatable(String key, Object... args) {
        return new Component(null, key, args.clone());
    }

    /** The text as shown: a translation's %s and %d fill in with the arguments, themselves shown. */
    public String getString() {
        if (literal != null) {
            return literal;
        }
        Object[] shown = Arrays.stream(args).map(arg -> arg instanceof Component component ? component.getString() : arg).toArray();
        // Formats with String.format, so a specifier that does not fit its argument throws here,
        // unlike Minecraft, which supports only %s placeholders and shows the raw text when
        // formatting fails.
        return String.format(Language.getInstance().getOrDefault(key), shown);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Component component && Objects.equals(literal, component.literal)
                && Objects.equals(key, component.key) && Arrays.equals(args, component.args);
    }

    @Override
    public int hashCode() {
        return Objects.hash(literal, key, Arrays.hashCode(args));
    }

    @Override
    public String toString() {
        return literal != null ? "literal{" + literal + "}" : "translation{key='" + key + "', args=" + Arrays.toString(args) + "}";
    }
}
