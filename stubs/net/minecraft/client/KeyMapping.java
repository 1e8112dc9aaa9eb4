/** Stand-in for Minecraft's KeyMapping (not the real class): keeps its name, key and category, and counts presses for consumeClick. */
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import net.minecraft.resources.Identifier;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** A named key binding: its key, whether it is held, and the presses not consumed yet. */
public class KeyMapping {
    private static final List<KeyMapping> ALL = new ArrayList<>();

    private final String name;
    private final InputConstants.Key defaultKey;
    private InputConstants.Key key;
    private final Category category;
    private boolean down;
    private int clickCount;

    public KeyMapping(String name, InputConstants.Type type, int keyCode, Category category) {
        this.name = name;
        this.defaultKey = type.getOrCreate(keyCode);
        this.key = defaultKey;
        this.category = category;
        synchronized (ALL) {
            ALL.add(this);
        }
    }

    public KeyMapping(String name, int keyCode, Category category) {
        this(name, InputConstants.Type.KEYSYM, keyCode, category);
    }

    /** Every key mapping created so far. */
    public static List<KeyMapping> all() {
        synchronized (ALL) {
            return Collections.unmodifiableList(new ArrayList<>(ALL));
        }
    }

    /** Lets go of every held key, as the game does when a screen opens. */
    public static void releaseAll() {
        for (KeyMapping mapping : all()) {
            // Pending presses are kept here; Minecraft's releaseAll also clears them.
            mapping.down = false;
        }
    }

    public String getName() {
        return name;
    }

    public InputConstants.Key getDefaultKey() {
        return defaultKey;
    }

    public InputConstants.Key getKey() {
        return key;
    }

    public boolean isDown() {
        return down;
    }

    /** Presses or releases the key; a press adds one click. */
    public void setDown(boolean down) {
        // A press adds a click in this stub; Minecraft's setDown only sets the held state.
        if (down && !this.down) {
            clickCount++;
        }
        this.down = down;
    }

    /** Adds one press without changing the held state. */
    public void click() {
        clickCount++;
    }

    /** Takes one pending press, if any. */
    public boolean consumeClick() {
        if (clickCount == 0) {
            return false;
        }
        clickCount--;
        return true;
    }

    /** Whether the given key code is this mapping's key. */
    public boolean matches(int keyCode) {
        return key.value() == keyCode;
    }

    public void release() {
        down = false;
        clickCount = 0;
    }

    /** A group of key mappings, named by id. */
    public record Category(Identifier id) {
        private static final List<Category> CATEGORIES = new ArrayList<>();

        /** Creates and remembers a category. */
        public static Category register(Identifier id) {
            Category c = new Category(id);
            synchronized (CATEGORIES) {
                CATEGORIES.add(c);
            }
            return c;
        }
    }
}
