/** Stand-in for Minecraft's EditBox (not the real class): a text field keeping its value, cursor, max length, hint and responder, and taking typed keys. */
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.Font;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import org.lwjgl.glfw.GLFW;

import java.util.function.Consumer;
import java.util.function.Predicate;

/** A single-line text field. */
public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private int cursor;
    private int highlight;
    private boolean bordered = true;
    private int textColor = 0xFFE0E0E0;
    private Component hint;
    private Consumer<String> responder;
    private Predicate<String> filter = s -> true;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public EditBox(Font font, int width, int height, Component message) {
        this(font, 0, 0, width, height, message);
    }

    public String getValue() {
        return value;
    }

    /** Sets the text (cut to the max length) and tells the responder. */
    public void setValue(String text) {
        if (!filter.test(text)) {
            return;
        }
        value = text.length() > maxLength ? text.substring(0, maxLength) : text;
        cursor = value.length();
        highlight = cursor;
        if (responder != null) {
            responder.accept(value);
        }
    }

    public void setResponder(Consumer<String> responder) {
        this.responder = responder;
    }

    public void setFilter(Predicate<String> filter) {
        this.filter = filter;
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
        if (value.length() > maxLength) {
            setValue(value.substring(0, maxLength));
        }
    }

    public int getMaxLength() {
        return maxLength;
    }

    public void setBordered(boolean bordered) {
        this.bordered = bordered;
    }

    public boolean isBordered() {
        return bordered;
    }

    public void setTextColor(int color) {
        this.textColor = color;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setHint(Component hint) {
        this.hint = hint;
    }

    public Component getHint() {
        return hint;
    }

    public int getCursorPosition() {
        return cursor;
    }

    public void setCursorPosition(int pos) {
        cursor = Math.clamp(pos, 0, value.length());
    }

    /**
     * The select flag is ignored and the highlight is left where it was, while Minecraft also
     * moves the highlight to the cursor when select is false.
     */
    public void moveCursorToEnd(boolean select) {
        cursor = value.length();
    }

    /** Inserts text at the cursor. */
    public void insertText(String text) {
        // Any selection is ignored, and an insertion that would pass maxLength is dropped whole.
        // Minecraft replaces the selection and cuts the inserted text to fit.
        String next = value.substring(0, cursor) + text + value.substring(cursor);
        if (next.length() > maxLength || !filter.test(next)) {
            return;
        }
        int at = cursor + text.length();
        setValue(next);
        cursor = at;
    }

    /** Sets the other end of the selection (kept within the text). */
    public void setHighlightPos(int pos) {
        highlight = Math.clamp(pos, 0, value.length());
    }

    public Font font() {
        return font;
    }

    @Override
    public boolean charTyped(CharacterEvent event) {
        if (!isActive() || !isFocused() || !event.isAllowedChatCharacter()) {
            return false;
        }
        insertText(event.codepointAsString());
        return true;
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        if (!isActive() || !isFocused()) {
            return false;
        }
        switch (event.key()) {
            case GLFW.GLFW_KEY_BACKSPACE -> {
                if (cursor > 0) {
                    int at = cursor - 1;
                    setValue(value.substring(0, at) + value.substring(cursor));
                    cursor = at;
                }
                return true;
            }
            case GLFW.GLFW_KEY_DELETE -> {
                if (cursor < value.length()) {
                    int at = cursor;
                    setValue(value.substring(0, cursor) + value.substring(cursor + 1));
                    cursor = at;
                }
                return true;
            }
            case GLFW.GLFW_KEY_LEFT -> {
                // Shift is not checked, so arrow keys never extend a selection here, unlike
                // Minecraft.
                setCursorPosition(cursor - 1);
                return true;
            }
            case GLFW.GLFW_KEY_RIGHT -> {
                setCursorPosition(cursor + 1);
                return true;
            }
            case GLFW.GLFW_KEY_HOME -> {
                cursor = 0;
                return true;
            }
            case GLFW.GLFW_KEY_END -> {
                cursor = value.length();
                return true;
            }
            default -> {
                return false;
            }
        }
    }

    @Override
    public void onClick(MouseButtonEvent event, boolean doubleClick) {
        setFocused(true);
        // A click puts the cursor at the end of the text, while Minecraft places it at the clicked
        // character.
        cursor = value.length();
    }

    @Override
    public boolean isMouseOver(double mx, double my) {
        return visible && mx >= getX() && my >= getY() && mx < getX() + width && my < getY() + height;
    }
}
