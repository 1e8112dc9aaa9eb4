/** Stand-in for Minecraft's MutableComponent (not the real class): literal text or translation key, style and siblings. */
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.function.UnaryOperator;
import net.minecraft.ChatFormatting;
import net.minecraft.locale.Language;

/** A component that can be styled and appended to. */
public final class MutableComponent implements Component {
    /**
     * Only the literal text or the translation key, fallback and arguments are kept as content;
     * Minecraft's component contents have further kinds, such as score, selector and keybind, with
     * no field here.
     */
    private final String literal;
    private final String key;
    private final String fallback;
    private final Object[] args;
    private final List<Component> siblings = new ArrayList<>();
    private Style style = Style.EMPTY;

    private MutableComponent(String literal, String key, String fallback, Object[] args) {
        this.literal = literal;
        this.key = key;
        this.fallback = fallback;
        this.args = args;
    }

    static MutableComponent ofLiteral(String text) {
        return new MutableComponent(text, null, null, new Object[0]);
    }

    static MutableComponent ofTranslation(String key, String fallback, Object[] args) {
        return new MutableComponent(null, key, fallback, args == null ? new Object[0] : args.clone());
    }

    /** The translation key, or null for a literal. */
    public String getKey() {
        return key;
    }

    /** The translation arguments. */
    public Object[] getArgs() {
        return args.clone();
    }

    /** The literal text, or null for a translation. */
    public String getLiteral() {
        return literal;
    }

    @Override
    public String getContentString() {
        if (literal != null) {
            return literal;
        }
        Language language = Language.getInstance();
        if (!language.has(key)) {
            return fallback != null ? fallback : key;
        }
        String pattern = language.getOrDefault(key);
        Object[] plain = new Object[args.length];
        for (int i = 0; i < args.length; i++) {
            plain[i] = args[i] instanceof Component c ? c.getString() : args[i];
        }
        try {
            // String.format accepts any Java format specifier here, so a pattern with %d formats a
            // number. Minecraft's translations read only %s, %n$s and %% and treat other
            // specifiers as a format error.
            return String.format(pattern, plain);
        } catch (java.util.IllegalFormatException e) {
            return pattern;
        }
    }

    @Override
    public Style getStyle() {
        return style;
    }

    @Override
    public List<Component> getSiblings() {
        return siblings;
    }

    public MutableComponent setStyle(Style newStyle) {
        this.style = newStyle;
        return this;
    }

    public MutableComponent append(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    public MutableComponent append(String text) {
        return append(Component.literal(text));
    }

    public MutableComponent withStyle(Style newStyle) {
        // Replaces the whole style, like setStyle. Minecraft's withStyle(Style) merges the given
        // style over the current one, so fields left unset in the argument keep their old values
        // there.
        this.style = newStyle;
        return this;
    }

    public MutableComponent withStyle(UnaryOperator<Style> change) {
        this.style = change.apply(style);
        return this;
    }

    public MutableComponent withStyle(ChatFormatting format) {
        this.style = style.applyFormat(format);
        return this;
    }

    public MutableComponent withStyle(ChatFormatting... formats) {
        this.style = style.applyFormats(formats);
        return this;
    }

    public MutableComponent withColor(int rgb) {
        this.style = style.withColor(rgb);
        return this;
    }

    @Override
    public MutableComponent copy() {
        MutableComponent out = new MutableComponent(literal, key, fallback, args.clone());
        out.style = style;
        for (Component s : siblings) {
            out.siblings.add(s.copy());
        }
        return out;
    }

    @Override
    public MutableComponent plainCopy() {
        return new MutableComponent(literal, key, fallback, args.clone());
    }

    @Override
    public boolean equals(Object o) {
        // Equality ignores the fallback text, so two translations with the same key and arguments
        // but different fallbacks are equal here. Minecraft's translatable contents compare the
        // fallback too.
        return this == o || (o instanceof MutableComponent m && Objects.equals(literal, m.literal)
                && Objects.equals(key, m.key) && Arrays.equals(args, m.args) && style.equals(m.style)
                && siblings.equals(m.siblings));
    }

    @Override
    public int hashCode() {
        return Objects.hash(literal, key, Arrays.hashCode(args), style, siblings);
    }

    @Override
    public String toString() {
        return literal != null ? "literal{" + literal + "}" + siblingsText()
                : "translation{key='" + key + "', args=" + Arrays.toString(args) + "}" + siblingsText();
    }

    private String siblingsText() {
        return siblings.isEmpty() ? "" : siblings.toString();
    }
}
