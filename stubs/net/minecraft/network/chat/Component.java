/** Stand-in for Minecraft's Component (not the real class): chat text, either literal or a translation key with arguments. */
package net.minecraft.network.chat;

import com.mojang.brigadier.Message;
import java.util.List;
import net.minecraft.util.FormattedCharSequence;

/** A text component; {@link MutableComponent} is the implementation. */
public interface Component extends FormattedText, Message {
    /** A literal text. */
    static MutableComponent literal(String text) {
        return MutableComponent.ofLiteral(text);
    }

    /** A translation key with arguments (components, numbers or strings). */
    static MutableComponent translatable(String key, Object... args) {
        return MutableComponent.ofTranslation(key, null, args);
    }

    /** A translation key with a fallback text and arguments. */
    static MutableComponent translatableWithFallback(String key, String fallback, Object... args) {
        return MutableComponent.ofTranslation(key, fallback, args);
    }

    /** An empty literal. */
    static MutableComponent empty() {
        return MutableComponent.ofLiteral("");
    }

    /** The style of this part. */
    Style getStyle();

    /** The components appended after this one. */
    List<Component> getSiblings();

    /** The literal text of this part alone, or its key (translated when the language knows it). */
    String getContentString();

    /** The plain text of this component and its siblings. */
    @Override
    default String getString() {
        StringBuilder sb = new StringBuilder(getContentString());
        for (Component sibling : getSiblings()) {
            sb.append(sibling.getString());
        }
        return sb.toString();
    }

    /** A mutable deep copy. */
    MutableComponent copy();

    /** A copy of this part without siblings or style. */
    MutableComponent plainCopy();

    /** The text as a drawable sequence. */
    default FormattedCharSequence getVisualOrderText() {
        // Siblings' own styles are lost here, since the whole string takes this part's style;
        // Minecraft keeps each part's style.
        return FormattedCharSequence.forward(getString(), getStyle());
    }
}
