// Stand-in for Minecraft's Language: the translations loaded from the mods' en_us lang files.
package net.minecraft.locale;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

public final class Language {
    private static final Language INSTANCE = new Language();
    private final Map<String, String> translations = new HashMap<>();

    public static Language getInstance() {
        return INSTANCE;
    }

    public void load(JsonObject lang) {
        for (Map.Entry<String, JsonElement> entry : lang.entrySet()) {
            translations.put(entry.getKey(), entry.getValue().getAsString());
        }
    }

    /** The translation, or the key itself when there is none. */
    public String getOrDefault(String key) {
        return translations.getOrDefault(key, key);
    }
}
