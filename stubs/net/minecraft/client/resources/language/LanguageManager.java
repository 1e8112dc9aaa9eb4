/** Stand-in for Minecraft's LanguageManager (not the real class): the selected language code. */
package net.minecraft.client.resources.language;

/** The client language. */
public class LanguageManager {
    private String selected = "en_us";

    /**
     * Always en_us here; Minecraft follows the chosen language.
     */
    public String getSelected() {
        return selected;
    }
}
