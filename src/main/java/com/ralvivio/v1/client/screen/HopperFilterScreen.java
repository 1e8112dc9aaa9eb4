package com.ralvivio.v1.client.screen;

import com.ralvivio.v1.client.screen.glass.GlassPanel;
import com.ralvivio.v1.client.screen.glass.GlassTheme;
import com.ralvivio.v1.common.component.HopperFilterComponent;
import com.ralvivio.v1.common.net.HopperFilterPayload;
import com.ralvivio.v1.industry.hopper.HopperFilterConfig;
import com.ralvivio.v1.industry.hopper.HopperFilterMenu;
import com.ralvivio.v1.industry.hopper.HopperFilterMode;
import com.ralvivio.v1.industry.hopper.HyperImpulseHopperBlockEntity;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.transfer.v1.item.ItemVariant;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.tags.TagKey;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;

import org.jspecify.annotations.Nullable;
import org.lwjgl.glfw.GLFW;

/**
 * The Hyper Impulse Hopper's filter screen: a row of five filter chips, one per
 * filter slot, showing and cycling each slot's match mode, and a pace gauge.
 *
 * <p>Chip clicks are sent to the server; the clicked choice is shown locally for a
 * short grace period and then the screen adopts the server's state again, so a
 * rejected change snaps back.
 */
public class HopperFilterScreen extends AbstractContainerScreen<HopperFilterMenu> {

    /** Ticks a click-set slot shows its own choice before adopting the server's state. */
    static final int ADOPT_AFTER = 10;

    /** Panel footprint. */
    public static final int WIDTH = 176;
    public static final int HEIGHT = 136;

    /** Filter chip row. */
    static final int CHIP_Y = 39, CHIP_W = 16, CHIP_H = 11;
    /** The filter's label column. */
    static final int LABEL_X = 8;
    /** The pace gauge — three bars, rest → impulse. */
    static final int PACE_X = 146, PACE_Y = 21;
    private static final int TITLE_RULE_Y = 16;

    /** Mode colours for the chip bars and glyphs. */
    static final int EXACT_COLOUR = 0xFF3FD8FF;
    static final int TAG_COLOUR = 0xE6FF7FA8;
    static final int DAMAGE_COLOUR = 0xFFFFC857;

    private static final FormattedText ELLIPSIS = FormattedText.of("…");
    private static final Component FILTER = Component.translatable("ouka.hyper_impulse_hopper.screen.filter");
    private static final Component CHIP_HINT = Component.translatable("ouka.hyper_impulse_hopper.screen.chip_hint");
    private static final Component EMPTY_SLOT = Component.translatable("ouka.hyper_impulse_hopper.screen.empty_slot");
    private static final Component NO_TAG = Component.translatable("ouka.hyper_impulse_hopper.screen.no_tag");
    private static final Component[] PACES = {
        Component.translatable("ouka.hyper_impulse_hopper.screen.pace.rest"),
        Component.translatable("ouka.hyper_impulse_hopper.screen.pace.slow"),
        Component.translatable("ouka.hyper_impulse_hopper.screen.pace.impulse")
    };

    private record Pending(HopperFilterMode mode, @Nullable TagKey<Item> tag, int since, ItemVariant ghost) {}

    /**
     * One entry per filter slot, indexed 0–4 to match the five chips; null means the server's
     * state is shown.
     */
    private final @Nullable Pending[] pending = new Pending[5];
    private GlassPanel panel = new GlassPanel(0, 0, 0, 0);
    private int ticks;

    public HopperFilterScreen(HopperFilterMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title, WIDTH, HEIGHT);
    }

    // ─── Pure geometry & state ──────────────────────────────────────────────────

    /** The panel rectangle (left, top, width, height). */
    public int[] panelBounds() {
        return new int[] { panel.x(), panel.y(), panel.width(), panel.height() };
    }

    /** Screen centre of filter chip {@code slot}. */
    public double[] chipCentre(int slot) {
        return new double[] { leftPos + chipX(slot) + CHIP_W / 2.0,
            topPos + CHIP_Y + CHIP_H / 2.0 };
    }

    /** Chip column for {@code slot}. */
    static int chipX(int slot) {
        // Chips sit on an 18px pitch from x = 44: slot 0 at 44, slot 4 at 116.
        return 44 + slot * 18;
    }

    /** The hopper we opened the screen on, if still loaded. */
    private @Nullable HyperImpulseHopperBlockEntity hopper() {
        // The block entity is looked up again on every call, so the screen shows null-safe
        // defaults once the hopper unloads or is replaced.
        return minecraft.level != null
            && minecraft.level.getBlockEntity(menu.pos()) instanceof HyperImpulseHopperBlockEntity h ? h : null;
    }

    private HopperFilterComponent filter() {
        HyperImpulseHopperBlockEntity h = hopper();
        return h == null ? HopperFilterComponent.EMPTY : h.filter();
    }

    /** The click-set slot's pending state, while the ghost still matches. */
    private @Nullable Pending pending(int slot) {
        Pending p = pending[slot];
        // A pending choice is only honoured while the slot still holds the same ghost item; if the
        // filter item changed, the click no longer applies and the server's state shows at once.
        return p != null && p.ghost().equals(filter().ghost(slot)) ? p : null;
    }

    /** Display mode for {@code slot}: the fresh click, else the server's rule. */
    private Optional<HopperFilterMode> shownMode(int slot) {
        Optional<HopperFilterComponent.Entry> entry = filter().entry(slot);
        if (entry.isEmpty()) return Optional.empty();
        Pending p = pending(slot);
        return Optional.of(p != null ? p.mode() : entry.get().mode());
    }

    /** Display anchor tag for {@code slot}. */
    private @Nullable TagKey<Item> shownTag(int slot) {
        Pending p = pending(slot);
        if (p != null) return p.tag();
        return filter().entry(slot).flatMap(HopperFilterComponent.Entry::tag).orElse(null);
    }

    /** The ghost's tags in a stable, sorted order — what the tag chip cycles through. */
    static List<TagKey<Item>> tagsOf(ItemVariant ghost) {
        // A blank ghost has no tags, so the tag mode is skipped for it when cycling.
        if (ghost.isBlank()) return List.of();
        // Sorting by id string gives every client the same order, so cycling forward steps through
        // the tags predictably and the "n of m" count stays steady.
        return ghost.tags()
            .sorted(Comparator.comparing(key -> key.location().toString()))
            .toList();
    }

    /** Ring successor of {@code mode} in {@code direction} (±1), skipping the tag
     *  mode when there is nothing to anchor it to. */
    static HopperFilterMode cycle(HopperFilterMode mode, int direction, boolean hasTags) {
        HopperFilterMode[] modes = HopperFilterMode.values();
        HopperFilterMode next = mode;
        // The do-while always moves at least one step; with no tags it passes over TAG, and the
        // ring ends where it started only if every other mode were TAG.
        do {
            // floorMod keeps a backward step from the first mode on the last instead of a negative
            // index.
            next = modes[Math.floorMod(next.ordinal() + direction, modes.length)];
        } while (next == HopperFilterMode.TAG && !hasTags);
        return next;
    }

    // ─── Lifecycle ──────────────────────────────────────────────────────────────

    @Override
    protected void init() {
        super.init();
        panel = new GlassPanel(leftPos, topPos, imageWidth, imageHeight);
    }

    @Override
    protected void containerTick() {
        super.containerTick();
        ticks++;
        for (int i = 0; i < pending.length; i++) {
            Pending p = pending[i];
            // After ADOPT_AFTER ticks (10) the slot's local choice is dropped whether or not the
            // server confirmed, so a rejected change reverts.
            if (p != null && ticks - p.since() >= ADOPT_AFTER) pending[i] = null;
        }
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    // ─── Input ──────────────────────────────────────────────────────────────────

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        for (int slot = 0; slot < 5; slot++) {
            if (isHovering(chipX(slot), CHIP_Y, CHIP_W, CHIP_H, event.x(), event.y())) {
                // A click on a chip is consumed here even if clickChip does nothing, so it never
                // reaches the slot logic underneath.
                clickChip(slot, event.button(), event.hasShiftDown());
                return true;
            }
        }
        return super.mouseClicked(event, doubleClick);
    }

    private void clickChip(int slot, int button, boolean shift) {
        ItemVariant ghost = filter().ghost(slot);
        Optional<HopperFilterMode> mode = shownMode(slot);
        // Chips on empty slots, or slots without a filter entry, ignore clicks.
        if (ghost.isBlank() || mode.isEmpty()) return;
        List<TagKey<Item>> tags = tagsOf(ghost);

        // Shift+right clears the slot outright.
        if (shift && button == GLFW.GLFW_MOUSE_BUTTON_RIGHT) {
            send(HopperFilterConfig.Op.CLEAR, slot, 0, "");
            // Clearing sends no local preview; the pending choice is dropped so the cleared state
            // shows as soon as the server applies it.
            pending[slot] = null;
            return;
        }
        // The fourth mouse button cycles the tag anchor while in tag mode.
        if (button == GLFW.GLFW_MOUSE_BUTTON_4 && mode.get() == HopperFilterMode.TAG && !tags.isEmpty()) {
            TagKey<Item> current = shownTag(slot);
            // An unknown or missing tag gives index -1, so the next pick wraps to the first tag.
            int i = current == null ? -1 : tags.indexOf(current);
            TagKey<Item> next = tags.get(Math.floorMod(i + 1, tags.size()));
            send(HopperFilterConfig.Op.TAG, slot, 0, next.location().toString());
            pending[slot] = new Pending(HopperFilterMode.TAG, next, ticks, ghost);
            return;
        }
        // Right cycles the mode forward, the fourth button backward.
        if (button != GLFW.GLFW_MOUSE_BUTTON_RIGHT && button != GLFW.GLFW_MOUSE_BUTTON_4) return;
        HopperFilterMode next = cycle(mode.get(), button == GLFW.GLFW_MOUSE_BUTTON_RIGHT ? 1 : -1, !tags.isEmpty());
        // When cycling lands back on the current mode there is nothing to send.
        if (next == mode.get()) return;
        send(HopperFilterConfig.Op.MODE, slot, next.ordinal(), "");
        // Entering tag mode previews the first sorted tag as the anchor.
        pending[slot] = new Pending(next, next == HopperFilterMode.TAG ? tags.getFirst() : null, ticks, ghost);
    }

    private void send(HopperFilterConfig.Op op, int slot, int value, String tag) {
        ClientPlayNetworking.send(new HopperFilterPayload(menu.pos(), op.ordinal(), slot, value, tag));
    }

    // ─── Rendering ──────────────────────────────────────────────────────────────

    @Override
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        extractBlurredBackground(graphics);
        panel.extract(graphics);
        int x = leftPos, y = topPos;
        // A hairline under the title.
        GlassTheme.hairline(graphics, x + 8, x + imageWidth - 8, y + TITLE_RULE_Y);

        // A holo well behind every slot of the menu.
        for (Slot slot : menu.slots) {
            GlassTheme.well(graphics, x + slot.x - 1, y + slot.y - 1, x + slot.x + 17, y + slot.y + 17);
        }

        // Filter chips under their slots, brighter on hover — they are buttons. A set
        // slot gets a bar in its mode's colour.
        for (int slot = 0; slot < 5; slot++) {
            int cx = x + chipX(slot), cy = y + CHIP_Y;
            Optional<HopperFilterMode> mode = shownMode(slot);
            boolean hovered = isHovering(chipX(slot), CHIP_Y, CHIP_W, CHIP_H, mouseX, mouseY);
            GlassTheme.glass(graphics, cx, cy, cx + CHIP_W, cy + CHIP_H,
                mode.isEmpty() ? 0x0AFFFFFF : (hovered ? 0x33FFFFFF : 0x1FFFFFFF));
            if (mode.isPresent()) {
                graphics.fill(cx + 2, cy + CHIP_H - 2, cx + CHIP_W - 2, cy + CHIP_H - 1,
                    modeColour(mode.get()));
            }
        }

        // The pace gauge: three bars rising rest → impulse; lit up to the pace.
        HyperImpulseHopperBlockEntity hopper = hopper();
        // Pace is clamped to 0–2 so it can index three bars and PACES; a missing hopper reads as
        // rest.
        int pace = hopper == null ? 0 : Math.clamp(hopper.pace(), 0, 2);
        for (int k = 0; k < 3; k++) {
            // Bar k sits (2 − k) × 6 px down: k = 0 at +12, k = 2 at +0.
            int ly = y + PACE_Y + (2 - k) * 6;           // rest at the bottom, impulse on top
            GlassTheme.well(graphics, x + PACE_X, ly, x + PACE_X + 8, ly + 5);
            // Bars light up to and including the current pace, so rest still shows one lit bar.
            if (k <= pace) {
                graphics.fill(x + PACE_X + 1, ly + 1, x + PACE_X + 7, ly + 4,
                    k == 0 ? 0xFFA1A1AA : (k == 1 ? 0xFF7DFFB0 : 0xE6FF7FA8));
            }
        }
    }

    /** Colour of a filter mode. */
    static int modeColour(HopperFilterMode mode) {
        return switch (mode) {
            case EXACT -> EXACT_COLOUR;
            case TAG -> TAG_COLOUR;
            case IGNORE_DAMAGE -> DAMAGE_COLOUR;
        };
    }

    /** Glyph drawn on a chip for a filter mode. */
    static String modeGlyph(HopperFilterMode mode) {
        return switch (mode) {
            case EXACT -> "=";
            case TAG -> "#";
            case IGNORE_DAMAGE -> "~";
        };
    }

    @Override
    protected void extractLabels(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        graphics.text(font, fit(title, imageWidth - 2 * LABEL_X), LABEL_X, 5, 0xFFF5F5F7);
        graphics.text(font, fit(FILTER, 32), LABEL_X, CHIP_Y - 14, 0xFFA1A1AA);
        // Each chip's mode glyph at its centre; empty slots show a faint dot.
        for (int slot = 0; slot < 5; slot++) {
            Optional<HopperFilterMode> mode = shownMode(slot);
            String glyph = mode.map(HopperFilterScreen::modeGlyph).orElse("·");
            int colour = mode.map(HopperFilterScreen::modeColour).orElse(0xFF5C5C66);
            graphics.centeredText(font, glyph, chipX(slot) + CHIP_W / 2, CHIP_Y + 1, colour);
        }
    }

    @Override
    protected void extractTooltip(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        super.extractTooltip(graphics, mouseX, mouseY);
        // While an item is carried, the chip tooltips are held back.
        if (!menu.getCarried().isEmpty()) return; // the item's own tooltip owns the glass
        for (int slot = 0; slot < 5; slot++) {
            if (isHovering(chipX(slot), CHIP_Y, CHIP_W, CHIP_H, mouseX, mouseY)) {
                graphics.setComponentTooltipForNextFrame(font, chipLines(slot), mouseX, mouseY);
                return;
            }
            // Over an empty filter slot, say that it is empty.
            if (isHovering(chipX(slot), 20, CHIP_W, 16, mouseX, mouseY)
                    && filter().ghost(slot).isBlank()) {
                graphics.setTooltipForNextFrame(font, EMPTY_SLOT, mouseX, mouseY);
                return;
            }
        }
        // The pace gauge: the current gait, with the tier's rate at full impulse.
        if (isHovering(PACE_X, PACE_Y, 8, 17, mouseX, mouseY)) {
            HyperImpulseHopperBlockEntity hopper = hopper();
            int pace = hopper == null ? 0 : Math.clamp(hopper.pace(), 0, 2);
            // The rate line appears only at full impulse on a non-base tier; otherwise the plain
            // gait name is shown.
            Component gait = pace == 2 && hopper != null && !hopper.tier().isBase()
                ? Component.translatable("ouka.hyper_impulse_hopper.screen.pace.impulse_rate",
                    hopper.tier().rate())
                : PACES[pace];
            graphics.setTooltipForNextFrame(font,
                Component.translatable("ouka.hyper_impulse_hopper.screen.pace", gait), mouseX, mouseY);
        }
    }

    private List<Component> chipLines(int slot) {
        List<Component> lines = new ArrayList<>();
        ItemVariant ghost = filter().ghost(slot);
        Optional<HopperFilterMode> mode = shownMode(slot);
        if (ghost.isBlank() || mode.isEmpty()) {
            lines.add(EMPTY_SLOT);
            return lines;
        }
        lines.add(Component.translatable("ouka.hyper_impulse_hopper.screen.slot",
                slot + 1, Component.translatable(mode.get().key()))
            .withColor(modeColour(mode.get())));
        List<TagKey<Item>> tags = tagsOf(ghost);
        TagKey<Item> tag = shownTag(slot);
        // In tag mode with no shown tag, neither the tag line nor the no-tag line is added.
        if (mode.get() == HopperFilterMode.TAG && tag != null) {
            lines.add(Component.translatable("ouka.hyper_impulse_hopper.screen.tag",
                tag.location().toString(), (tags.indexOf(tag) + 1), tags.size()));
        } else if (tags.isEmpty()) {
            lines.add(NO_TAG.copy().withColor(0xFFA1A1AA));
        }
        lines.add(CHIP_HINT.copy().withColor(0xFFA1A1AA));
        return lines;
    }

    private FormattedCharSequence fit(Component text, int width) {
        if (font.width(text) <= width) return text.getVisualOrderText();
        // Room is made for the ellipsis first; the max keeps the cut width from going below zero
        // when the limit is narrower than the ellipsis.
        FormattedText cut = font.substrByWidth(text, Math.max(0, width - font.width(ELLIPSIS)));
        return Language.getInstance().getVisualOrder(FormattedText.composite(cut, ELLIPSIS));
    }
}
