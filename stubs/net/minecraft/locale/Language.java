/** Stand-in for Minecraft's Language (not the real class): translation strings by key, empty until some are injected. */
package net.minecraft.locale;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.util.FormattedCharSequence;

/** The current language's translations. */
public class Language {
    /**
     * Starts with no translations, unlike Minecraft, which loads the bundled English strings by
     * default.
     */
    private static Language instance = new Language(Map.of());

    private final Map<String, String> translations;

    public Language(Map<String, String> translations) {
        this.translations = new HashMap<>(translations);
    }

    public static Language getInstance() {
        return instance;
    }

    /** Makes a language the current one (the client does this after reading its lang files). */
    public static void inject(Language language) {
        instance = language;
    }

    public boolean has(String key) {
        return translations.containsKey(key);
    }

    public String getOrDefault(String key) {
        return getOrDefault(key, key);
    }

    public String getOrDefault(String key, String fallback) {
        return translations.getOrDefault(key, fallback);
    }

    /** Text laid out for drawing (left to right). */
    public FormattedCharSequence getVisualOrder(FormattedText text) {
        return FormattedCharSequence.forward(text.getString(), net.minecraft.network.chat.Style.EMPTY);
    }
}
