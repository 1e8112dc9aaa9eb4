/** Stand-in for Minecraft's CharacterEvent (not the real class): a typed character. */
package net.minecraft.client.input;

/** A typed character: its code point and modifier bits. */
public record CharacterEvent(int codepoint, int modifiers) {
    public CharacterEvent(int codepoint) {
        this(codepoint, 0);
    }

    /** The character as a string. */
    public String codepointAsString() {
        return Character.toString(codepoint);
    }

    public boolean isAllowedChatCharacter() {
        // Lets the section sign through, unlike Minecraft, which rejects it.
        return codepoint >= ' ' && codepoint != 127;
    }
}
