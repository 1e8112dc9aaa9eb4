/*
 * Shows a sorter block's filter as six rows, one per side, each with nine rule cells, and lets the
 * player edit those rules by clicking cells. init sizes and centres the panel from the localized
 * side labels, title and hint. Each frame the grid is redrawn from the filter the block entity
 * currently holds, falling back to the one the screen was opened with; non-item rules get a corner
 * glyph and the hovered cell a tooltip. A click is mapped to a side and slot and sent as a
 * SorterRulePayload carrying a new rule or an empty Optional, and the screen never edits the
 * filter itself.
 */
package com.ralvivio.v1.client.screen;

import com.ralvivio.v1.common.component.SorterFilterComponent;
import com.ralvivio.v1.common.net.SorterRulePayload;
import com.ralvivio.v1.industry.conveyor.SorterBlockEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.lwjgl.glfw.GLFW;

public class SorterScreen extends Screen {
    /**
     * Direction.values() runs DOWN, UP, NORTH, SOUTH, WEST, EAST, and SIDE_KEYS is indexed in
     * parallel with it, so reordering one array without the other mislabels every row.
     */
    private static final Direction[] SIDES = Direction.values();
    private static final String[] SIDE_KEYS = {
            "ouka.sorter.side.down", "ouka.sorter.side.up", "ouka.sorter.side.north",
            "ouka.sorter.side.south", "ouka.sorter.side.west", "ouka.sorter.side.east"};

    private static final Component HINT = Component.translatable("ouka.sorter.hint");
    private static final int PAD = 8;
    private static final int GAP = 9;
    private static final int LABEL_GAP = 6;
    /**
     * ROW_H exceeds CELL by 2, leaving a two-pixel gap between the rows of cells.
     */
    private static final int ROW_H = 20;
    /**
     * Minimum panel-relative x of the first cell; init pushes it right when a side label is wider.
     */
    private static final int SLOT_X = 52;
    private static final int CELL = 18;

    /**
     * ARGB colours; the alpha byte comes first.
     */
    private static final int PANEL = 0xEE0E151B;
    private static final int EDGE = 0xFF3FCFE0;
    private static final int CELL_FILL = 0xFF081015;
    private static final int CELL_EDGE = 0x5535C8D8;
    private static final int TEXT = 0xFFBFF4FA;
    private static final int DIM = 0xFF6FA4AE;

    private final BlockPos pos;
    /**
     * Filter snapshot from opening time, used only when no sorter block entity can be found at
     * pos.
     */
    private final SorterFilterComponent opened;

    private int left;
    private int top;
    private int panelWidth;
    private int panelHeight;
    private int textWidth;
    private int slotX = SLOT_X;
    private int rowY;
    private int hintY;
    private final List<Component> hintLines = new ArrayList<>();

    public SorterScreen(BlockPos pos, SorterFilterComponent opened) {
        super(Component.translatable("block.ouka.spectral_sorter"));
        this.pos = pos;
        this.opened = opened;
    }

    @Override
    protected void init() {
        // Measures the widest side label, then slotX = max(52, 8 + widest + 6); a 50-pixel label
        // gives 64.
        int wB = 0;
        for (String key : SIDE_KEYS) {
            wB = Math.max(wB, this.font.width(Component.translatable(key)));
        }
        this.slotX = Math.max(SLOT_X, PAD + wB + LABEL_GAP);

        // Nine cells plus right padding; with slotX 52 this is 52 + 162 + 8 = 222, leaving
        // textWidth 206.
        this.panelWidth = this.slotX + 9 * CELL + PAD;
        this.textWidth = this.panelWidth - PAD * 2;

        int titleLines = ScreenText.lineCount(this.font, this.textWidth, this.title);
        // The rows start below the title as wrapped to textWidth, the same width
        // extractRenderState wraps it with.
        this.rowY = PAD + this.font.lineHeight * titleLines + GAP;

        // init runs again whenever the screen is resized, so without the clear the hint lines
        // would pile up.
        this.hintLines.clear();
        int hintH = 0;
        for (String line : phraseLines(this.font, HINT.getString(), this.textWidth)) {
            Component t = Component.literal(line);
            this.hintLines.add(t);
            // A single phrase wider than textWidth is still wrapped when drawn, so its wrapped
            // line count is added to hintH.
            hintH += ScreenText.lineCount(this.font, this.textWidth, t);
        }
        // The last row's top is rowY + 5 * 20; adding the 18-pixel cell and GAP places the hint
        // below it.
        this.hintY = this.rowY + (SIDES.length - 1) * ROW_H + CELL + GAP;
        this.panelHeight = this.hintY + this.font.lineHeight * hintH + PAD - 2;

        // Centres the panel; the offsets are recomputed on every init.
        this.left = (this.width - this.panelWidth) / 2;
        this.top = (this.height - this.panelHeight) / 2;
    }

    /**
     * Splits the hint at standalone "·" or "/" tokens into phrases, then packs phrases greedily
     * into lines no wider than maxW, rejoining each with the separator that preceded it. For "A ·
     * B / C" the phrases are A, B, C with separators "", "·", "/"; if all fit, one line "A · B /
     * C" results. A phrase that starts a new line drops its separator, and a phrase wider than
     * maxW is kept whole.
     */
    static List<String> phraseLines(Font font, String hint, int maxW) {
        List<String> phrases = new ArrayList<>();
        List<String> pre = new ArrayList<>();
        String pend = "";
        StringBuilder cur = new StringBuilder();
        // Runs of spaces count as one break; a blank hint yields a single empty word, which is
        // skipped, so the result is an empty list.
        String[] words = hint.trim().split(" +");
        for (String w : words) {
            // A separator met while no phrase is pending is appended as an ordinary word.
            if (cur.length() > 0 && ("\u00B7".equals(w) || "/".equals(w))) {
                phrases.add(cur.toString());
                // Each phrase records the separator seen before it; the first phrase gets "".
                pre.add(pend);
                pend = w;
                cur.setLength(0);
            } else if (!w.isEmpty()) {
                cur.append(cur.length() > 0 ? " " : "").append(w);
            }
        }
        if (cur.length() > 0) { phrases.add(cur.toString()); pre.add(pend); }

        List<String> out = new ArrayList<>();
        String line = "";
        for (int i = 0; i < phrases.size(); i++) {
            String cand = line + " " + pre.get(i) + " " + phrases.get(i);
            if (!line.isEmpty() && font.width(cand) <= maxW) {
                line = cand;
            } else {
                if (!line.isEmpty()) out.add(line);
                line = phrases.get(i);
            }
        }
        if (!line.isEmpty()) out.add(line);
        return out;
    }

    /**
     * Prefers the live block entity's filter so the grid reflects changes made by sent edits;
     * falls back to opened when there is no level or no sorter at pos.
     */
    private SorterFilterComponent filter() {
        if (this.minecraft != null && this.minecraft.level != null
                && this.minecraft.level.getBlockEntity(this.pos) instanceof SorterBlockEntity sorter) {
            return sorter.filter();
        }
        return this.opened;
    }

    @Override
    public boolean isPauseScreen() {
        // Returning false keeps a single-player world running while the screen is open.
        return false;
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        super.extractBackground(graphics, mouseX, mouseY, partialTick);
        // The panel is filled and outlined over the default background drawn by super.
        graphics.fill(this.left, this.top, this.left + this.panelWidth, this.top + this.panelHeight, PANEL);
        graphics.outline(this.left, this.top, this.panelWidth, this.panelHeight, EDGE);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
        graphics.textWithWordWrap(this.font, this.title, this.left + PAD, this.top + PAD, this.textWidth, TEXT, false);

        SorterFilterComponent filter = filter();
        Component tip = null;

        for (int i = 0; i < SIDES.length; i++) {
            // Screen y of row i's cells; mouseClicked recomputes the same geometry.
            int rowBase = this.top + this.rowY + i * ROW_H;
            graphics.text(this.font, Component.translatable(SIDE_KEYS[i]), this.left + PAD, rowBase + 5, DIM, false);
            List<SorterFilterComponent.Rule> rules = filter.rules(SIDES[i]);

            for (int slot = 0; slot < 9; slot++) {
                int x = this.left + this.slotX + slot * CELL;
                graphics.fill(x, rowBase, x + CELL, rowBase + CELL, CELL_FILL);
                graphics.outline(x, rowBase, CELL, CELL, CELL_EDGE);
                // A side with fewer than nine rules leaves the remaining cells empty.
                if (slot >= rules.size()) continue;
                SorterFilterComponent.Rule rule = rules.get(slot);
                graphics.item(iconOf(rule), x + 1, rowBase + 1);
                // Mark non-item rules (by mod / tag / data component / damaged).
                String mark = switch (rule.kind()) {
                    case ITEM -> "";
                    case TAG -> "#";
                    case MOD -> "@";
                    case COMPONENT -> "C";
                    case DAMAGED -> "D";
                };
                if (!mark.isEmpty()) {
                    // The glyph sits in the cell's bottom-right corner, one pixel inside the edge,
                    // drawn over the item icon.
                    graphics.text(this.font, mark, x + CELL - this.font.width(mark) - 1, rowBase + CELL - this.font.lineHeight,
                            0xFFFFFFFF, true);
                }
                // The bounds are half-open and the cells do not overlap, so at most one cell
                // matches.
                if (mouseX >= x && mouseX < x + CELL && mouseY >= rowBase && mouseY < rowBase + CELL) {
                    tip = describe(rule);
                }
            }
        }

        int y = this.top + this.hintY;
        // Advances by each line's wrapped height, matching the hintH sum that init used to size
        // the panel.
        for (Component line : this.hintLines) {
            graphics.textWithWordWrap(this.font, line, this.left + PAD, y, this.textWidth, DIM, false);
            y += ScreenText.lineCount(this.font, this.textWidth, line) * this.font.lineHeight;
        }

        if (tip != null) {
            // The tooltip is set after everything else, for the hovered cell only.
            graphics.setTooltipForNextFrame(this.font, tip, mouseX, mouseY);
        }
    }

    static ItemStack iconOf(SorterFilterComponent.Rule rule) {
        var id = Identifier.tryParse(rule.value());
        return switch (rule.kind()) {
            case ITEM -> id == null
                    ? new ItemStack(Items.BARRIER)
                    : new ItemStack(BuiltInRegistries.ITEM.getValue(id));
            case TAG -> {
                if (id != null) {
                    // The yield inside the loop returns the tag's first member; an unknown or
                    // empty tag falls through to the name tag.
                    for (var holder : BuiltInRegistries.ITEM.getTagOrEmpty(TagKey.create(Registries.ITEM, id))) {
                        yield new ItemStack(holder.value());
                    }
                }
                yield new ItemStack(Items.NAME_TAG);
            }
            case MOD -> {
                // First item in a matching namespace.
                for (var item : BuiltInRegistries.ITEM) {
                    if (BuiltInRegistries.ITEM.getKey(item).getNamespace().equals(rule.value())) {
                        yield new ItemStack(item);
                    }
                }
                yield new ItemStack(Items.BOOK);
            }
            case COMPONENT -> new ItemStack(Items.ENCHANTED_BOOK);
            case DAMAGED -> {
                ItemStack hurt = new ItemStack(Items.IRON_SWORD);
                // Half its maximum damage, so the icon shows a partly used durability bar.
                hurt.setDamageValue(hurt.getMaxDamage() / 2);
                yield hurt;
            }
        };
    }

    // Short localized label; the kind glyph on the cell marks it anyway.
    static Component describe(SorterFilterComponent.Rule rule) {
        return switch (rule.kind()) {
            case ITEM -> Component.translatable("ouka.sorter.rule.item", rule.value());
            case TAG -> Component.translatable("ouka.sorter.rule.tag", rule.value());
            case MOD -> Component.translatable("ouka.sorter.rule.mod", rule.value());
            case COMPONENT -> Component.translatable("ouka.sorter.rule.component", rule.value());
            // DAMAGED rules are built with an empty value, so this message takes no argument.
            case DAMAGED -> Component.translatable("ouka.sorter.rule.damaged");
        };
    }

    // Cycles a rule to the next kind that can describe the held stack (or, for
    // an item rule, that item).
    static Optional<SorterFilterComponent.Rule> next(
            SorterFilterComponent.Rule rule, ItemStack held) {
        // For non-item rules the held stack is used as is.
        ItemStack stack = held;
        // An item rule uses the held stack when it is that item, else the
        // rule's own item.
        if (rule.kind() == SorterFilterComponent.Kind.ITEM) {
            var id = Identifier.tryParse(rule.value());
            // An unknown item id leaves stack as the held item.
            if (id != null && BuiltInRegistries.ITEM.containsKey(id)) {
                stack = !held.isEmpty()
                        && BuiltInRegistries.ITEM.getKey(held.getItem()).equals(id)
                        ? held : new ItemStack(BuiltInRegistries.ITEM.getValue(id));
            }
        }
        // Empty hand on a non-item rule, so there is nothing to derive a new rule from and the
        // caller sends nothing.
        if (stack.isEmpty()) return Optional.empty();
        // Step to the next kind and wrap; skip kinds the stack can't express
        // (e.g. TAG with no tags) by trying each in turn.
        var kinds = SorterFilterComponent.Kind.values();
        // The exhaustive switches show exactly five kinds; from ordinal 3 the loop tries ordinals
        // 4, 0, 1, 2 and finally 3, so the current kind comes last.
        for (int i = 1; i <= kinds.length; i++) {
            var kind = kinds[(rule.kind().ordinal() + i) % kinds.length];
            Optional<SorterFilterComponent.Rule> out = make(kind, stack);
            if (out.isPresent()) return out;
        }
        return Optional.empty();
    }

    // Build a rule of `kind` describing `stack`, if that's expressible (e.g. a
    // COMPONENT rule needs a stack with added components).
    private static Optional<SorterFilterComponent.Rule> make(
            SorterFilterComponent.Kind kind, ItemStack stack) {
        // Registry id of the stack's item, such as a namespace:path pair, used by the ITEM and MOD
        // rules.
        var key = BuiltInRegistries.ITEM.getKey(stack.getItem());
        return switch (kind) {
            case ITEM -> Optional.of(new SorterFilterComponent.Rule(kind, key.toString()));
            // Uses whichever tag the stream yields first; an item with no tags gives empty, so
            // next skips TAG.
            case TAG -> stack.typeHolder().tags().findFirst()
                    .map(tag -> new SorterFilterComponent.Rule(kind, tag.location().toString()));
            case MOD -> Optional.of(new SorterFilterComponent.Rule(kind, key.getNamespace()));
            case COMPONENT -> {
                // Only components added on top of the item's defaults count; the first one with a
                // registry key wins.
                for (var changed : stack.getComponentsPatch().split().added().keySet()) {
                    var ck = BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(changed);
                    if (ck != null) {
                        yield Optional.of(new SorterFilterComponent.Rule(kind, ck.toString()));
                    }
                }
                yield Optional.empty();
            }
            // Damageable items only; the rule itself carries no value.
            case DAMAGED -> stack.isDamageableItem()
                    ? Optional.of(new SorterFilterComponent.Rule(kind, ""))
                    : Optional.empty();
        };
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // Hit-testing must mirror the layout in extractRenderState, or clicks will land on a
        // different cell than the one drawn.
        for (int i = 0; i < SIDES.length; i++) {
            int rowBase = this.top + this.rowY + i * ROW_H;
            for (int slot = 0; slot < 9; slot++) {
                int x = this.left + this.slotX + slot * CELL;
                if (event.x() >= x && event.x() < x + CELL
                        && event.y() >= rowBase && event.y() < rowBase + CELL) {
                    click(SIDES[i], slot, event.button(), event.hasShiftDown());
                    // Consumes the click so the base screen never sees cell clicks.
                    return true;
                }
            }
        }
        return super.mouseClicked(event, doubleClick);
    }

    private void click(Direction side, int slot, int button, boolean shift) {
        List<SorterFilterComponent.Rule> rules = filter().rules(side);
        var player = this.minecraft == null ? null : this.minecraft.player;
        // Uses the main-hand item; with no player the hand counts as empty.
        ItemStack held = player == null ? ItemStack.EMPTY : player.getMainHandItem();

        Optional<SorterFilterComponent.Rule> edit;
        if (shift) {
            // Shift-click with any button sends a removal, even for an empty slot.
            edit = Optional.empty();                  // shift = remove
        } else if (button == GLFW.GLFW_MOUSE_BUTTON_RIGHT) {
            if (slot >= rules.size()) return;         // nothing there to cycle
            edit = next(rules.get(slot), held);       // cycle the nested kind
            if (edit.isEmpty()) return;
        } else {
            if (held.isEmpty()) return;               // empty hand on a slot = no-op
            // Any non-right click with a held item sends an ITEM rule for it, even at a slot past
            // the current rule count.
            edit = make(SorterFilterComponent.Kind.ITEM, held); // add a held item
        }

        // The edit goes only to the server; the grid changes once the filter that filter() reads
        // changes.
        ClientPlayNetworking.send(new SorterRulePayload(this.pos, side, slot, edit));
    }
}
