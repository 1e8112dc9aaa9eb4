/** Stand-in for Minecraft's GuiGraphicsExtractor (not the real class): accepts GUI draw calls and draws nothing; keeps the GUI size, a 2D pose stack, the scissor stack, the text drawn and the tooltip asked for this frame. */
package net.minecraft.client.gui;

import com.mojang.renderpearl.api.pipeline.RenderPipeline;
import net.minecraft.client.gui.navigation.ScreenRectangle;
import net.minecraft.client.renderer.state.gui.GuiRenderState;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.resources.Identifier;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;
import org.joml.Matrix3x2fStack;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Optional;

/** Where screens and HUD elements put what they draw (nothing is drawn). */
public class GuiGraphicsExtractor {
    private final GuiRenderState guiRenderState;
    private final int guiWidth;
    private final int guiHeight;
    private final Matrix3x2fStack pose = new Matrix3x2fStack(16);
    private final Deque<ScreenRectangle> scissors = new ArrayDeque<>();
    private final List<Component> tooltip = new ArrayList<>();
    private final List<Text> texts = new ArrayList<>();

    /** A line of text drawn at a GUI position. */
    public record Text(String text, int x, int y) {
    }

    public GuiGraphicsExtractor(GuiRenderState guiRenderState, int guiWidth, int guiHeight) {
        this.guiRenderState = guiRenderState;
        this.guiWidth = guiWidth;
        this.guiHeight = guiHeight;
    }

    public GuiGraphicsExtractor(int guiWidth, int guiHeight) {
        this(new GuiRenderState(), guiWidth, guiHeight);
    }

    public int guiWidth() {
        return guiWidth;
    }

    public int guiHeight() {
        return guiHeight;
    }

    public Matrix3x2fStack pose() {
        return pose;
    }

    public GuiRenderState guiRenderState() {
        return guiRenderState;
    }

    /** The tooltip lines asked for this frame (the last request wins). */
    public List<Component> tooltip() {
        return List.copyOf(tooltip);
    }

    /** The text drawn this frame, in order. */
    public List<Text> texts() {
        return List.copyOf(texts);
    }

    public void enableScissor(int x0, int y0, int x1, int y1) {
        ScreenRectangle r = new ScreenRectangle(x0, y0, Math.max(0, x1 - x0), Math.max(0, y1 - y0));
        ScreenRectangle top = scissors.peek();
        if (top != null) {
            ScreenRectangle cut = top.intersection(r);
            r = cut == null ? ScreenRectangle.empty() : cut;
        }
        scissors.push(r);
    }

    public void disableScissor() {
        if (scissors.isEmpty()) {
            throw new IllegalStateException("Scissor stack underflow");
        }
        scissors.pop();
    }

    /**
     * fill, fillGradient, horizontalLine, verticalLine and outline draw and record nothing in this
     * stub, whereas Minecraft draws the rectangles and lines.
     */
    public void fill(int x0, int y0, int x1, int y1, int argb) {
    }

    public void fill(RenderPipeline pipeline, int x0, int y0, int x1, int y1, int argb) {
    }

    public void fillGradient(int x0, int y0, int x1, int y1, int fromArgb, int toArgb) {
    }

    public void horizontalLine(int x0, int x1, int y, int argb) {
    }

    public void verticalLine(int x, int y0, int y1, int argb) {
    }

    public void outline(int x, int y, int width, int height, int argb) {
    }

    /**
     * Keeps only the string and its position, ignoring font, colour and shadow. Minecraft draws
     * the glyphs; the texts() record exists only in this stub.
     */
    public void text(Font font, String text, int x, int y, int argb, boolean shadow) {
        texts.add(new Text(text, x, y));
    }

    public void text(Font font, String text, int x, int y, int argb) {
        text(font, text, x, y, argb, true);
    }

    public void text(Font font, Component text, int x, int y, int argb, boolean shadow) {
        text(font, text.getString(), x, y, argb, shadow);
    }

    public void text(Font font, Component text, int x, int y, int argb) {
        text(font, text.getString(), x, y, argb, true);
    }

    public void text(Font font, FormattedCharSequence text, int x, int y, int argb, boolean shadow) {
        text(font, text.text(), x, y, argb, shadow);
    }

    public void text(Font font, FormattedCharSequence text, int x, int y, int argb) {
        text(font, text.text(), x, y, argb, true);
    }

    /**
     * The centredText overloads record nothing, so centred text never appears in texts(), while
     * Minecraft draws it centred on x.
     */
    public void centeredText(Font font, String text, int x, int y, int argb) {
    }

    public void centeredText(Font font, Component text, int x, int y, int argb) {
    }

    public void centeredText(Font font, FormattedCharSequence text, int x, int y, int argb) {
    }

    /**
     * Wrapped text is neither drawn nor recorded here; Minecraft splits it to the width and draws
     * each line.
     */
    public void textWithWordWrap(Font font, FormattedText text, int x, int y, int width, int argb, boolean shadow) {
    }

    public void textWithWordWrap(Font font, FormattedText text, int x, int y, int width, int argb) {
    }

    /**
     * Item, decoration and blit calls draw nothing in this stub, while Minecraft renders the item
     * or texture.
     */
    public void item(ItemStack stack, int x, int y) {
    }

    public void item(ItemStack stack, int x, int y, int seed) {
    }

    public void fakeItem(ItemStack stack, int x, int y) {
    }

    public void itemDecorations(Font font, ItemStack stack, int x, int y) {
    }

    public void itemDecorations(Font font, ItemStack stack, int x, int y, String countText) {
    }

    public void blit(RenderPipeline pipeline, Identifier texture, int x, int y, float u, float v, int width, int height,
            int textureWidth, int textureHeight) {
    }

    public void blit(RenderPipeline pipeline, Identifier texture, int x, int y, float u, float v, int width, int height,
            int textureWidth, int textureHeight, int argb) {
    }

    public void blit(RenderPipeline pipeline, Identifier texture, int x, int y, float u, float v, int width, int height,
            int regionWidth, int regionHeight, int textureWidth, int textureHeight, int argb) {
    }

    /**
     * Only the text is stored; font and position are ignored, unlike Minecraft, which uses them to
     * place the tooltip.
     */
    public void setTooltipForNextFrame(Font font, Component text, int x, int y) {
        tooltip.clear();
        tooltip.add(text);
    }

    public void setTooltipForNextFrame(Font font, List<? extends FormattedText> lines, Optional<?> image, int x, int y) {
        tooltip.clear();
        for (FormattedText line : lines) {
            tooltip.add(Component.literal(line.getString()));
        }
    }

    public void setComponentTooltipForNextFrame(Font font, List<Component> lines, int x, int y) {
        tooltip.clear();
        tooltip.addAll(lines);
    }
}
