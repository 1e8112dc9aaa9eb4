/*
 * Draws the miner's container screen: slots and tool details on the left, and on the right a
 * status dot, an energy bar with a percentage, and three controls for area radius, depth and frame
 * preview. The controls take their starting values from the block entity's area component when the
 * client level has one, and otherwise from the menu's synced fields. Each edit sends a
 * MinerConfigPayload and resets sinceChange. containerTick counts ticks, and once ADOPT_AFTER
 * ticks pass with no edit it writes the current area values back into the widgets. The readouts in
 * extractLabels read the widgets first, so they follow an edit before the server answers.
 */
package com.ralvivio.v1.client.screen;

import com.ralvivio.v1.client.render.HoloBoxes;
import com.ralvivio.v1.client.screen.glass.GlassPanel;
import com.ralvivio.v1.client.screen.glass.GlassSlider;
import com.ralvivio.v1.client.screen.glass.GlassTheme;
import com.ralvivio.v1.client.screen.glass.GlassToggle;
import com.ralvivio.v1.common.component.MinerAreaComponent;
import com.ralvivio.v1.common.net.MinerConfigPayload;
import com.ralvivio.v1.industry.miner.MinerConfig;
import com.ralvivio.v1.industry.miner.MinerState;
import com.ralvivio.v1.industry.miner.ResonantMinerBlockEntity;
import com.ralvivio.v1.industry.miner.ResonantMinerMenu;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

import org.jspecify.annotations.Nullable;

/**
 * The Resonant Miner's screen: the tool and output slots on the left, a
 * column of state, energy and area controls on the right.
 *
 * <p>Edits flow client → server through one {@link MinerConfigPayload};
 * optimistic values persist for {@link #ADOPT_AFTER} ticks so the block
 * entity's echo never yanks a control out from under a drag in progress.
 */
public class ResonantMinerScreen extends AbstractContainerScreen<ResonantMinerMenu> {

    /** Idle ticks before server values are adopted over optimistic ones. */
    static final int ADOPT_AFTER = 10;

    // ---- geometry ----------------------------------------------------------

    public static final int LEFT_WIDTH = 176;
    /**
     * LEFT_WIDTH 176 plus an 8 px gutter gives 184, so the right column starts just past the
     * gutter.
     */
    public static final int COLUMN_X = 184;
    public static final int COLUMN_WIDTH = 100;
    /**
     * 176 + 8 + 100 + 8 = 292, so the column ends 8 px short of the right edge, which is the
     * `right` edge that extractLabels aligns values to.
     */
    public static final int WIDTH = LEFT_WIDTH + 8 + COLUMN_WIDTH + 8;
    public static final int HEIGHT = 222;

    /**
     * Each row is chained from the one above, so moving one row shifts every row below it:
     * ENERGY_BAR_Y 51, AREA_Y 64, RADIUS_Y 75, DEPTH_Y 97, SLIDER_Y 108, FRAME_Y 130,
     * FRAME_TOGGLE_Y 141, NOTE_Y 166, all inside HEIGHT 222.
     */
    static final int STATE_Y = 24;
    static final int ENERGY_Y = 40;
    static final int ENERGY_BAR_Y = ENERGY_Y + 11;
    static final int AREA_Y = ENERGY_BAR_Y + 13;
    static final int RADIUS_Y = AREA_Y + 11;
    static final int DEPTH_Y = RADIUS_Y + 22;
    static final int SLIDER_Y = DEPTH_Y + 11;
    static final int FRAME_Y = SLIDER_Y + 22;
    static final int FRAME_TOGGLE_Y = FRAME_Y + 11;
    static final int NOTE_Y = FRAME_TOGGLE_Y + 25;

    private static final int CONTROL_H = 14;
    private static final int TITLE_RULE_Y = 17;
    /**
     * Appended by fit when a label is cut to width.
     */
    private static final FormattedText ELLIPSIS = FormattedText.of("…");

    private static final Component AREA =
        Component.translatable("ouka.resonant_miner.screen.area");
    private static final Component DEPTH =
        Component.translatable("ouka.resonant_miner.screen.depth");
    private static final Component FRAME =
        Component.translatable("ouka.resonant_miner.screen.frame");
    private static final Component SHOWN =
        Component.translatable("ouka.resonant_miner.screen.shown");
    private static final Component HIDDEN =
        Component.translatable("ouka.resonant_miner.screen.hidden");
    private static final Component ENERGY =
        Component.translatable("ouka.resonant_miner.screen.energy");
    private static final Component OUTPUT =
        Component.translatable("ouka.resonant_miner.screen.output");
    private static final Component NO_TOOL =
        Component.translatable("ouka.resonant_miner.screen.no_tool");
    private static final Component SILK_TOUCH =
        Component.translatable("ouka.resonant_miner.screen.silk_touch");
    private static final Component NOTE =
        Component.translatable("ouka.resonant_miner.hint.power");

    /**
     * Replaced in init once leftPos and topPos are known.
     */
    private GlassPanel panel;
    /**
     * The widgets stay null until init runs, so containerTick and extractLabels check each one
     * before use.
     */
    private @Nullable GlassToggle radius;
    private @Nullable GlassSlider depth;
    private @Nullable GlassToggle frame;
    /** Ticks since the last committed edit; drives the adoption read. */
    private int sinceChange = Integer.MAX_VALUE;

    public ResonantMinerScreen(ResonantMinerMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title, WIDTH, HEIGHT);
        // A zero-sized placeholder keeps panel non-null before init builds the real one.
        this.panel = new GlassPanel(0, 0, 0, 0);
    }

    /** Panel bounds in GUI coordinates, straight from {@link GlassPanel}. */
    public int[] panelBounds() {
        // A new array each call, in the order x, y, width, height.
        return new int[] {panel.x(), panel.y(), panel.width(), panel.height()};
    }

    /** GUI-space centre of one radius segment. Empty when the widget was
     * never initialised. */
    public double[] radiusCentre(int index) {
        return radius == null ? new double[0] : radius.segmentCentre(index);
    }

    /** Area readouts in display units — blocks across the footprint. */
    static List<Component> radiusLabels() {
        List<Component> labels = new ArrayList<>();
        // r = 0..2 gives sides 1, 3 and 5. The list index equals the radius, because the toggle's
        // selected index is sent as the RADIUS value and seeded from a.radius().
        for (int r = 0; r <= 2; r++) {
            int side = 2 * r + 1;
            labels.add(Component.literal(side + "×" + side));
        }
        return labels;
    }

    private @Nullable ResonantMinerBlockEntity miner() {
        // Null when there is no client level or the block at the menu's position is not a miner.
        return minecraft.level != null
            && minecraft.level.getBlockEntity(menu.pos()) instanceof ResonantMinerBlockEntity m
            ? m : null;
    }

    private MinerAreaComponent area() {
        ResonantMinerBlockEntity m = miner();
        // The fallback builds a component from the menu's synced radius, depth, silk touch and
        // preview.
        return m != null ? m.area()
            : new MinerAreaComponent(menu.radius(), menu.depth(), menu.silkTouch(), menu.preview());
    }

    private MinerState state() {
        ResonantMinerBlockEntity m = miner();
        return m != null ? m.state() : menu.state();
    }

    @Override
    protected void init() {
        super.init();
        // super.init has just set leftPos and topPos. The widgets below are rebuilt from the
        // current area each time init runs.
        this.panel = new GlassPanel(leftPos, topPos, imageWidth, imageHeight);

        MinerAreaComponent a = area();
        int x = leftPos + COLUMN_X;
        // The selected index is a.radius(), and a change sends the index itself as the new radius.
        radius = addRenderableWidget(new GlassToggle(x, topPos + RADIUS_Y, COLUMN_WIDTH, CONTROL_H,
            AREA, radiusLabels(), new int[0], a.radius(),
            index -> send(MinerConfig.Op.RADIUS, index)));
        // The slider spans depth 1 to 16 and sends its value unchanged.
        depth = addRenderableWidget(new GlassSlider(x, topPos + SLIDER_Y, COLUMN_WIDTH, CONTROL_H,
            DEPTH, 1, 16, a.depth(),
            value -> send(MinerConfig.Op.DEPTH, value)));
        // Index 0 means shown and 1 means hidden, so preview true selects 0. On change, index 0 is
        // sent as 1 and index 1 as 0.
        frame = addRenderableWidget(new GlassToggle(x, topPos + FRAME_TOGGLE_Y, COLUMN_WIDTH, CONTROL_H,
            FRAME, List.of(SHOWN, HIDDEN), new int[0], a.preview() ? 0 : 1,
            index -> send(MinerConfig.Op.PREVIEW, index == 0 ? 1 : 0)));
    }

    private void send(MinerConfig.Op op, int value) {
        // The op goes on the wire as its ordinal, so reordering MinerConfig.Op changes what each
        // number means.
        ClientPlayNetworking.send(new MinerConfigPayload(menu.pos(), op.ordinal(), value));
        // Restarting the counter holds off adoption for the next ADOPT_AFTER ticks.
        sinceChange = 0;
    }

    @Override
    protected void containerTick() {
        super.containerTick();
        // The counter stays at Integer.MAX_VALUE once there, so it cannot overflow. Because it
        // starts there, the first tick adopts at once. After send sets it to 0, ticks raise it to
        // 1, 2 and so on, and adoption resumes on the tick it reaches 10.
        sinceChange = sinceChange == Integer.MAX_VALUE ? Integer.MAX_VALUE : sinceChange + 1;
        if (sinceChange < ADOPT_AFTER) {
            return; // an edit is in flight; keep the optimistic values
        }
        MinerAreaComponent a = area();
        // Runs on every idle tick, keeping each existing widget on the authoritative area values.
        if (radius != null) radius.setSelectedQuietly(a.radius());
        if (depth != null) depth.setValueQuietly(a.depth());
        if (frame != null) frame.setSelectedQuietly(a.preview() ? 0 : 1);
    }

    @Override
    public boolean isPauseScreen() {
        // The game keeps running while this screen is open.
        return false;
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        // Order matters: blur first, then the panel, then rules and wells drawn over it.
        extractBlurredBackground(graphics);
        panel.extract(graphics);

        int x = leftPos;
        int y = topPos;
        // Title rule and the column rule between the two columns.
        GlassTheme.hairline(graphics, x + 8, x + imageWidth - 8, y + TITLE_RULE_Y);
        // A 1 px vertical rule 5 px left of the column, from 5 px below the title rule down to 8
        // px above the bottom.
        graphics.fill(x + COLUMN_X - 5, topPos + TITLE_RULE_Y + 5,
            x + COLUMN_X - 4, topPos + imageHeight - 8, 0x26FFFFFF);

        // A well behind every slot.
        for (Slot slot : menu.slots) {
            // Each well is 18×18, one pixel larger on every side than the 16×16 item.
            GlassTheme.well(graphics, x + slot.x - 1, y + slot.y - 1,
                x + slot.x + 17, y + slot.y + 17);
        }

        // The energy bar.
        int barY = topPos + ENERGY_BAR_Y;
        GlassTheme.well(graphics, x + COLUMN_X, barY, x + COLUMN_X + COLUMN_WIDTH, barY + 6);
        // Permille is clamped to 0..1000 and scaled to the 98 px inside the well. For 333 that is
        // 98 × 333 / 1000 = 32.63, which rounds to 33.
        int fillWidth = Math.round((COLUMN_WIDTH - 2) * Math.clamp(menu.energyPermille(), 0, 1000) / 1000f);
        // At 0 permille nothing is filled.
        if (fillWidth > 0) {
            graphics.fill(x + COLUMN_X + 1, barY + 1, x + COLUMN_X + 1 + fillWidth, barY + 5, 0xFF7DFFB0);
        }
    }

    @Override
    protected void extractLabels(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        // Label coordinates are relative to the panel, whereas extractBackground adds leftPos and
        // topPos itself.
        graphics.text(font, fit(title, imageWidth - 16), 8, 6, 0xFFF5F5F7);

        // The tool: name, durability, Silk Touch badge.
        final int TOOL_X = 30;
        final int TOOL_SIDE = 8;
        // 176 − 30 − 8 = 138 px for the tool text.
        int toolWidth = LEFT_WIDTH - TOOL_X - TOOL_SIDE;
        // Slot 0 holds the tool.
        ItemStack tool = menu.getSlot(0).getItem();
        if (tool.isEmpty()) {
            // y 30 sits between the name line (26) and the sub line (36) used when a tool is
            // present.
            graphics.text(font, fit(NO_TOOL, toolWidth), TOOL_X, 30, 0xFFFFC857);
        } else {
            graphics.text(font, fit(tool.getHoverName(), toolWidth), TOOL_X, 26, 0xFFF5F5F7);
            // A second line, so a durability read and a badge never fight the
            // tool's name for the same horizontal space.
            int sub = 36;
            int charge = TOOL_X;
            if (tool.isDamageableItem()) {
                // Shows remaining over maximum durability: max 250 with damage 40 reads "210 /
                // 250".
                String cond = (tool.getMaxDamage() - tool.getDamageValue()) + " / " + tool.getMaxDamage();
                graphics.text(font, cond, charge, sub, 0xFFA1A1AA);
                // Moves the badge's start past the durability text plus a 6 px gap.
                charge += font.width(cond) + 6;
            }
            if (area().silkTouch()) {
                // The badge gets whatever width is left up to the tool column's right edge,
                // floored at 0.
                graphics.text(font, fit(SILK_TOUCH, Math.max(0, TOOL_X + toolWidth - charge)),
                    charge, sub, 0xE6FF7FA8);
            }
        }
        graphics.text(font, OUTPUT, 8, 61, 0xFFA1A1AA);
        graphics.text(font, playerInventoryTitle, 8, 129, 0xFFA1A1AA);

        // Status light: a Tone dot.
        int right = WIDTH - 8;
        MinerState state = state();
        int light = stateColour(state);
        // Two overlapping fills, a 3×5 upright and a 5×3 crossbar, form a small rounded dot.
        graphics.fill(COLUMN_X + 1, STATE_Y + 1,
            COLUMN_X + 4, STATE_Y + 6, light);
        graphics.fill(COLUMN_X, STATE_Y + 2,
            COLUMN_X + 5, STATE_Y + 5, light);
        // 91 px is the column width minus the 9 px offset of the text after the dot.
        graphics.text(font, fit(Component.translatable(state.key()), 91),
            COLUMN_X + 9, STATE_Y, 0xFFF5F5F7);

        // Integer division truncates, so 999 permille reads "99%".
        String percent = Math.clamp(menu.energyPermille(), 0, 1000) / 10 + "%";
        graphics.text(font, ENERGY, COLUMN_X, ENERGY_Y, 0xFFA1A1AA);
        graphics.text(font, percent, right - font.width(percent),
            ENERGY_Y, 0xFFF5F5F7);

        MinerAreaComponent a = area();
        // Live area readouts: what a drag is on its way to.
        int side = radius != null ? 2 * radius.selected() + 1 : a.side();
        int depthValue = depth != null ? depth.value() : a.depth();
        // Radius index 1 and depth 8 give "3 × 3 × 8".
        String size = side + " × " + side + " × " + depthValue;
        graphics.text(font, AREA, COLUMN_X, AREA_Y, 0xFFF5F5F7);
        graphics.text(font, size, right - font.width(size), AREA_Y, 0xFFA1A1AA);
        String d = String.valueOf(depthValue);
        graphics.text(font, DEPTH, COLUMN_X, DEPTH_Y, 0xFFF5F5F7);
        graphics.text(font, d, right - font.width(d), DEPTH_Y, 0xFFF5F5F7);
        graphics.text(font, FRAME, COLUMN_X, FRAME_Y, 0xFFF5F5F7);

        // Wrapped to the column width.
        graphics.textWithWordWrap(font, NOTE, COLUMN_X, NOTE_Y,
            COLUMN_WIDTH, 0xFFA1A1AA);
    }

    /** The status dot's colour from the Tone palette. */
    static int stateColour(MinerState state) {
        HoloBoxes.Tone tone;
        // Blocked is tested first, so any blocked state shows BLOCKED even if it would otherwise
        // count as working.
        if (state.blocked()) {
            tone = HoloBoxes.Tone.BLOCKED;
        } else if (state == MinerState.WORKING) {
            tone = HoloBoxes.Tone.WORKING;
        } else {
            tone = HoloBoxes.Tone.IDLE;
        }
        return HoloBoxes.edgeArgb(tone);
    }

    private FormattedCharSequence fit(Component text, int maxWidth) {
        // Text that fits is returned whole. Otherwise it is cut to maxWidth minus the ellipsis
        // width, and the ellipsis is appended. This is the same logic as ScreenText.ellipsize.
        if (font.width(text) <= maxWidth) {
            return text.getVisualOrderText();
        }
        FormattedText cut = font.substrByWidth(text, Math.max(0, maxWidth - font.width(ELLIPSIS)));
        return Language.getInstance().getVisualOrder(FormattedText.composite(cut, ELLIPSIS));
    }
}
