/** Stand-in for Minecraft's Screen (not the real class): a screen with a title, a GUI size set by init, and its widgets; input goes to the widgets. */
package net.minecraft.client.gui.screens;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** A screen: title, size, children (input) and renderables (drawn), focus and dragging. */
public abstract class Screen implements GuiEventListener, Renderable {
    protected final Component title;
    public int width;
    public int height;
    protected Minecraft minecraft;
    protected Font font;
    private final List<GuiEventListener> children = new ArrayList<>();
    private final List<Renderable> renderables = new ArrayList<>();
    private GuiEventListener focused;
    private boolean dragging;
    private boolean initialized;

    protected Screen(Component title) {
        this.title = title;
        this.minecraft = Minecraft.getInstance();
        this.font = minecraft.font;
    }

    /** Sets the GUI size and (re)builds the widgets through {@link #init()}. */
    public final void init(int width, int height) {
        this.minecraft = Minecraft.getInstance();
        this.font = minecraft.font;
        this.width = width;
        this.height = height;
        if (!initialized) {
            initialized = true;
        }
        rebuildWidgets();
    }

    /** Resizes the screen; the widgets are built again. */
    public void resize(int width, int height) {
        init(width, height);
    }

    protected void rebuildWidgets() {
        clearWidgets();
        setFocused((GuiEventListener) null);
        init();
    }

    /** Builds the widgets; screens override it. */
    protected void init() {
    }

    protected <T extends GuiEventListener & Renderable> T addRenderableWidget(T widget) {
        renderables.add(widget);
        children.add(widget);
        return widget;
    }

    protected void removeWidget(GuiEventListener listener) {
        if (listener instanceof Renderable r) {
            renderables.remove(r);
        }
        children.remove(listener);
        if (focused == listener) {
            focused = null;
        }
    }

    protected void clearWidgets() {
        renderables.clear();
        children.clear();
        focused = null;
    }

    public List<? extends GuiEventListener> children() {
        return Collections.unmodifiableList(children);
    }

    public List<Renderable> renderables() {
        return Collections.unmodifiableList(renderables);
    }

    public GuiEventListener getFocused() {
        return focused;
    }

    public void setFocused(GuiEventListener listener) {
        if (focused != null && focused != listener) {
            focused.setFocused(false);
        }
        focused = listener;
        if (listener != null) {
            listener.setFocused(true);
        }
    }

    @Override
    public void setFocused(boolean focused) {
    }

    @Override
    public boolean isFocused() {
        return true;
    }

    public void setDragging(boolean dragging) {
        this.dragging = dragging;
    }

    /** Draws the background, then every renderable. */
    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        extractBackground(graphics, mouseX, mouseY, partialTick);
        for (Renderable r : new ArrayList<>(renderables)) {
            r.extractRenderState(graphics, mouseX, mouseY, partialTick);
        }
    }

    /** Draws what is behind the widgets: the backdrop. */
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        paintBackdrop(graphics);
    }

    /** Paints what is behind the screen's panel: the blurred world by default. */
    protected void paintBackdrop(GuiGraphicsExtractor graphics) {
        extractBlurredBackground(graphics);
    }

    /** The blurred world behind a screen; nothing is drawn. */
    protected void extractBlurredBackground(GuiGraphicsExtractor graphics) {
    }

    public void tick() {
    }

    public boolean isPauseScreen() {
        return true;
    }

    public boolean shouldCloseOnEsc() {
        return true;
    }

    /** Closes this screen. */
    public void onClose() {
        minecraft.setScreen(null);
    }

    /** Called when the screen is replaced or closed. */
    public void removed() {
    }

    public void added() {
    }

    public static boolean hasShiftDown() {
        return Minecraft.getInstance().hasShiftDown();
    }

    public static boolean hasControlDown() {
        return Minecraft.getInstance().hasControlDown();
    }

    /** The topmost child under the point. */
    public GuiEventListener getChildAt(double x, double y) {
        for (GuiEventListener child : children) {
            if (child.isMouseOver(x, y)) {
                return child;
            }
        }
        // Null when no child is under the point, where the game's screen returns an empty Optional
        // instead.
        return null;
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        for (GuiEventListener child : new ArrayList<>(children)) {
            if (child.mouseClicked(event, doubleClick)) {
                setFocused(child);
                if (event.isLeft()) {
                    setDragging(true);
                }
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent event) {
        setDragging(false);
        GuiEventListener under = getChildAt(event.x(), event.y());
        if (under != null && under.mouseReleased(event)) {
            return true;
        }
        return focused != null && focused != under && focused.mouseReleased(event);
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent event, double dx, double dy) {
        return focused != null && dragging && event.isLeft() && focused.mouseDragged(event, dx, dy);
    }

    @Override
    public boolean mouseScrolled(double x, double y, double scrollX, double scrollY) {
        GuiEventListener under = getChildAt(x, y);
        return under != null && under.mouseScrolled(x, y, scrollX, scrollY);
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        if (event.isEscape() && shouldCloseOnEsc()) {
            onClose();
            return true;
        }
        // Apart from Escape, keys go only to the focused child; the game's screen also moves focus
        // with Tab and the arrow keys, which this stub does not do.
        return focused != null && focused.keyPressed(event);
    }

    @Override
    public boolean keyReleased(KeyEvent event) {
        return focused != null && focused.keyReleased(event);
    }

    @Override
    public boolean charTyped(CharacterEvent event) {
        return focused != null && focused.charTyped(event);
    }

    @Override
    public boolean isMouseOver(double x, double y) {
        return true;
    }

    public void insertText(String text, boolean overwrite) {
    }
}
