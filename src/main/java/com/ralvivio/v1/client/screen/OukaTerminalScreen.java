package com.ralvivio.v1.client.screen;

import com.ralvivio.v1.client.OukaClientSounds;
import com.ralvivio.v1.client.render.OukaPipelines;
import com.ralvivio.v1.common.aura.AuraPresets;
import com.ralvivio.v1.common.beacon.OukaBeaconBlockEntity;
import com.ralvivio.v1.common.component.AuraChannel;
import com.ralvivio.v1.common.component.BeaconKind;
import com.ralvivio.v1.common.component.BeaconTuningComponent;
import com.ralvivio.v1.common.net.BeaconTuningPayload;
import com.ralvivio.v1.common.registry.OukaSounds;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * The Ouka beacon's holographic tuning terminal — a frosted glass panel over the world.
 *
 * <p>One slider per aura channel, plus a row of preset buttons and an OFF switch. Local edits
 * go out while dragging (at most every {@link #SEND_EVERY} ticks), when a drag settles
 * ({@link #send()}), on a preset and when the screen closes.
 *
 * <p>While nothing local is pending, the sliders follow the beacon's state again once
 * {@link #ADOPT_AFTER} ticks have passed since the last local edit, so a late echo can't snap
 * a slider back under your hand. The screen doesn't pause the game.
 */
public final class OukaTerminalScreen extends Screen {
    /** Hold-sends go out at most every 4 ticks while a slider is dragged. */
    static final int SEND_EVERY = 4;

    /** Ticks after a local edit during which machine echoes don't adopt — re-editing resets it. */
    static final int ADOPT_AFTER = 10;

    private static final int PANEL_TOP = 0xB8_16_0A_14;
    private static final int PANEL_BOTTOM = 0xC8_0A_06_10;
    private static final int EDGE = 0xB0_FF_B7_C5;
    private static final int EDGE_SOFT = 0x40_FF_B7_C5;
    private static final int TEXT = 0xFF_FF_E8_EF;
    private static final int TEXT_DIM = 0xFF_C9_A6_B2;
    private static final int ONLINE = 0xFF_7D_FF_D8;
    private static final int OFFLINE = 0xFF_FF_6B_7A;

    private static final int PANEL_MAX_WIDTH = 560;
    private static final int PANEL_MAX_HEIGHT = 276;

    /** Slider width the effect column is first sized against; the fallback allows down to 80. */
    private static final int SLIDER_WIDTH = 100;
    private static final int SLIDER_MIN_WIDTH = 80;
    private static final int ROW_MIN = 12;

    /** Row height floor in compact mode, where the effect shows on a single detail line. */
    private static final int COMPACT_ROW_MIN = 10;
    private static final int ROW_MAX = 19;
    private static final int GAP = 3;
    private static final int BOTTOM_MARGIN = 10;
    private static final int BUTTON_HEIGHT = 20;
    private static final int BUTTON_GAP = 6;
    private static final int BUTTON_ROW_GAP = 4;
    private static final int BUTTON_PAD = 12;

    /** Levels sampled to measure the effect phrases a channel can show when sizing the layout. */
    private static final float[] WIDEST_LEVELS = {
        0.99F, 1.00F,
        4.99F, 5.00F,
        9.99F, 10.00F, 19.99F, 5.00F,
    };

    private static final Component HEADER = Component.translatable("ouka.terminal.header");
    private static final Component HALO_HEADER = Component.translatable("ouka.terminal.halo.header");
    private static final Component STATUS_ONLINE = Component.translatable("ouka.terminal.status.online");
    private static final Component STATUS_OFFLINE = Component.translatable("ouka.terminal.status.offline");
    private static final Component STATUS_BROKEN = Component.translatable("ouka.terminal.status.broken");
    private static final Component READ_ONLY = Component.translatable("ouka.terminal.read_only");

    private final BlockPos centre;
    private final boolean canEdit;
    /**
     * Both arrays are indexed by channel ordinal, and their length is set by the number of
     * channels.
     */
    private final HoloSlider[] sliders = new HoloSlider[AuraChannel.values().length];
    private final int[] rowY = new int[AuraChannel.values().length];

    // Layout state, computed in init and read when drawing.
    private int panelX, panelY, panelWidth, panelHeight, innerWidth;
    private int subheaderY, rowTop, rowHeight, effectX, effectWidth;
    private boolean compact;
    private int detailY, readOnlyY;
    /** The channel the compact detail line falls back to — the last one edited, or the first active one. */
    private @Nullable AuraChannel focus;

    /** Set by local edits; cleared when a send goes out. */
    private boolean unsent;

    /** Ticks since the last send / last local edit — both saturate instead of overflowing. */
    private int sinceSend = Integer.MAX_VALUE;

    private int sinceChange = Integer.MAX_VALUE;

    /** Which beacon flavour this screen speaks for. */
    private final BeaconKind kind;

    public OukaTerminalScreen(BlockPos centre, boolean canEdit) {
        this(
                centre,
                canEdit,
                Minecraft.getInstance().level != null
                                && Minecraft.getInstance().level.getBlockEntity(centre)
                                        instanceof OukaBeaconBlockEntity beacon
                        ? beacon.kind()
                        : BeaconKind.OUKA);
    }

    public OukaTerminalScreen(BlockPos centre, boolean canEdit, BeaconKind kind) {
        super(Component.translatable(
                kind == BeaconKind.HALO ? "ouka.terminal.halo.title" : "ouka.terminal.title"));
        this.centre = centre.immutable();
        this.canEdit = canEdit;
        this.kind = kind;
    }

    /** Which flavour this screen presents. */
    public BeaconKind kind() {
        return kind;
    }

    private Component header() {
        return kind == BeaconKind.HALO ? HALO_HEADER : HEADER;
    }

    public BlockPos centre() {
        return centre;
    }

    /** Whether this client may edit — read-only means sliders lock and no packet goes out. */
    public boolean canEdit() {
        return canEdit;
    }

    /** The glass panel's bounds {@code { x, y, width, height }} — stable across frames. */
    public int[] panelBounds() {
        return new int[] {panelX, panelY, panelWidth, panelHeight};
    }

    /** A channel's current slider value, or 0 before the sliders exist. */
    public float level(AuraChannel channel) {
        HoloSlider slider = sliders[channel.ordinal()];
        // This returns 0 before init has built the sliders.
        return slider == null ? 0f : slider.value();
    }

    private @Nullable OukaBeaconBlockEntity beacon() {
        return minecraft.level != null
                        && minecraft.level.getBlockEntity(centre) instanceof OukaBeaconBlockEntity beacon
                ? beacon
                : null;
    }

    // Each flavour has its own subheader sentence; a Halo also shows its range and, while it
    // has fewer than 328 blocks, a pedestal hint after a dash.
    private Component subheader(Component status, int blocks) {
        if (kind == BeaconKind.HALO) {
            // The radius is printed in the root locale with grouping separators, so the digits
            // don't change with the player's locale.
            String range = String.format(Locale.ROOT, "%,d", (long) kind.radius());
            Component line = Component.translatable(
                    "ouka.terminal.halo.subheader", status, blocks, 328, range);
            // While the beacon has fewer than 328 blocks, the pedestal hint is added after a dash.
            return blocks < 328
                    ? line.copy().append(" — ").append(Component.translatable("ouka.terminal.halo.pedestal_hint"))
                    : line;
        }
        return Component.translatable(
                "ouka.terminal.subheader", status, blocks, 328);
    }

    /** The status word together with the durability percentage. */
    private static Component stateLine(Component status, int durabilityPercent) {
        return Component.translatable("ouka.terminal.status.durability", status, durabilityPercent);
    }

    /** Every effect phrase a channel can wear, as the wrap width can meet them (see {@link #WIDEST_LEVELS}). */
    private static List<Component> widestEffects(AuraChannel channel) {
        List<Component> variants = new ArrayList<>();
        for (float level : WIDEST_LEVELS) {
            variants.add(AuraText.effect(channel, level));
        }
        return variants;
    }

    private int[] effectLines(List<List<Component>> variants, int width) {
        int[] lines = new int[variants.size()];
        for (int i = 0; i < lines.length; i++) {
            lines[i] = ScreenText.lineCount(font, width, variants.get(i));
        }
        return lines;
    }

    private static boolean within(int[] lines, int[] limit) {
        for (int i = 0; i < lines.length; i++) {
            if (lines[i] > limit[i]) {
                return false;
            }
        }
        return true;
    }

    /** An effect column's width, its per-channel line counts and the row height that fits them. */
    private record Columns(int effectWidth, int[] lines, int rowHeight) {}

    @Nullable
    private Columns columns(
            List<List<Component>> variants, int widestEffect, int room, int rowSpace) {
        // With no width left beside the slider, no effect column can exist.
        if (room <= 0) {
            return null;
        }
        int width;
        if (widestEffect <= room) {
            width = widestEffect; // everything in one line — no column to search
        } else {
            // Narrowest width that wraps no channel into more lines than the full room does.
            int[] limit = effectLines(variants, room);
            // Binary search over widths 1..room; it keeps the smallest width whose line count per
            // channel never exceeds the count at the full room, so the column is as narrow as
            // possible without adding wrapped lines.
            int lo = 1, hi = room;
            while (lo < hi) {
                int mid = (lo + hi) >>> 1;
                // This relies on line counts only growing as the width shrinks; the search
                // converges on the first width where that holds.
                if (within(effectLines(variants, mid), limit)) {
                    hi = mid;
                } else {
                    lo = mid + 1;
                }
            }
            width = hi;
        }
        int[] lines = effectLines(variants, width);
        int extra = 0;
        int most = 1;
        for (int count : lines) {
            extra += (count - 1) * font.lineHeight;
            most = Math.max(most, count);
        }
        // Each extra wrapped line takes a font line out of the shared row space, and the rest is
        // split evenly across channels. For example, with 9-pixel lines, two channels that wrap to
        // two lines and 120 pixels of room leave (120 - 18) / 6 = 17 per row for six channels,
        // within the cap of 19.
        int rowHeight = Math.min(ROW_MAX, (rowSpace - extra) / lines.length);
        // A column is rejected if any phrase needs three or more lines or the rows would drop
        // below ROW_MIN; a null result makes the caller try the narrower slider or go compact.
        return most <= 2 && rowHeight >= ROW_MIN ? new Columns(width, lines, rowHeight) : null;
    }

    @Override
    protected void init() {
        final int line = font.lineHeight;
        final int channels = AuraChannel.values().length;
        panelWidth = Math.min(PANEL_MAX_WIDTH, width - 16);
        panelHeight = Math.min(PANEL_MAX_HEIGHT, height - 12);
        panelX = (width - panelWidth) / 2;
        panelY = (height - panelHeight) / 2;
        innerWidth = panelWidth - 20;
        final int inner = innerWidth;

        OukaBeaconBlockEntity beacon = beacon();
        BeaconTuningComponent tuning =
                beacon == null ? BeaconTuningComponent.OFF : beacon.tuning();
        // Focus is only chosen the first time, so a resize that calls init again keeps the channel
        // the player last edited.
        if (focus == null) {
            focus = AuraChannel.SPEED;
            for (AuraChannel channel : AuraChannel.values()) {
                if (tuning.level(channel) > 0f) {
                    focus = channel;
                    break;
                }
            }
        }
        // Measure the header and every subheader variant before placing the rows below them.
        int headerLines = ScreenText.lineCount(font, inner, header());
        // The subheader is sized for the widest of its variants, so the rows below don't move when
        // the status or the block count changes while the screen is open.
        int subheaderLines = ScreenText.lineCount(
                font,
                inner,
                subheader(stateLine(STATUS_ONLINE, 100), 328),
                subheader(stateLine(STATUS_OFFLINE, 100), 328),
                subheader(stateLine(STATUS_BROKEN, 100), 328),
                subheader(stateLine(STATUS_OFFLINE, 100), 0));
        // The 8 is the top padding and the 4 is the gap under the header; rowTop adds the gap
        // under the subheader and 6 more for the divider line drawn at rowTop - 6.
        subheaderY = panelY + 8 + headerLines * line + 4;
        rowTop = subheaderY + subheaderLines * line + 4 + 6;

        // The presets plus the OFF switch — button widths follow the words they carry, so a
        // longer language regrows or rewraps the row rather than cropping them.
        List<Component> labels = new ArrayList<>();
        for (AuraPresets preset : AuraPresets.ALL) {
            labels.add(Component.translatable(preset.key()));
        }
        labels.add(Component.translatable("ouka.terminal.preset.off"));
        int buttons = labels.size();
        int[] need = new int[buttons];
        int widestNeed = 0;
        int needSum = 0;
        for (int i = 0; i < buttons; i++) {
            need[i] = font.width(labels.get(i)) + BUTTON_PAD;
            widestNeed = Math.max(widestNeed, need[i]);
            needSum += need[i];
        }
        int avail = inner - (buttons - 1) * BUTTON_GAP;
        final int[] buttonWidths = new int[buttons];
        final boolean twoRows;
        if (widestNeed <= avail / buttons) {
            // Every label fits an even share: equal buttons.
            twoRows = false;
            Arrays.fill(buttonWidths, avail / buttons);
        } else if (needSum <= avail) {
            // The labels fit in total but not evenly: long buttons keep their width and the
            // rest share what is left. The share is recomputed until it stops changing.
            twoRows = false;
            int share = avail / buttons;
            // The share can only settle once each button is classed as fixed or free, so at most
            // one pass per button is run; the loop stops early when the share repeats.
            for (int pass = 0; pass < buttons; pass++) {
                int fixedSum = 0;
                int free = 0;
                for (int each : need) {
                    if (each > share) {
                        fixedSum += each;
                    } else {
                        free++;
                    }
                }
                // When every button is wider than the share, no free button is left to divide the
                // rest, so the share is kept.
                int next = free == 0 ? share : (avail - fixedSum) / free;
                if (next == share) {
                    break;
                }
                share = next;
            }
            for (int i = 0; i < buttons; i++) {
                // A button never gets narrower than its label needs; the short ones take the
                // recomputed share.
                buttonWidths[i] = Math.max(need[i], share);
            }
        } else {
            // The labels don't fit in one row: two rows of half-width buttons.
            twoRows = true;
            // In two rows each button is half the inner width, so two sit side by side with one
            // gap.
            Arrays.fill(buttonWidths, (inner - BUTTON_GAP) / 2);
        }
        int buttonRows = twoRows ? 2 : 1;
        int buttonTop = panelY + panelHeight - BOTTOM_MARGIN - buttonRows * BUTTON_HEIGHT
                - (buttonRows - 1) * BUTTON_ROW_GAP;
        // Rows and the compact detail line fit above this line: the buttons, or the read-only
        // notice when the client can't edit.
        int above = buttonTop;
        if (!canEdit) {
            readOnlyY = buttonTop - GAP - ScreenText.lineCount(font, inner, READ_ONLY) * line;
            above = readOnlyY;
        }
        int nameWidth = 0;
        int widestEffect = 0;
        List<List<Component>> variants = new ArrayList<>();
        for (AuraChannel channel : AuraChannel.values()) {
            nameWidth = Math.max(nameWidth, font.width(AuraText.name(channel)));
            List<Component> widest = widestEffects(channel);
            variants.add(widest);
            for (Component effect : widest) {
                widestEffect = Math.max(widestEffect, font.width(effect));
            }
        }
        // The level readout is measured at level 5 and this width is reserved for every row.
        int levelWidth = font.width("Lv " + AuraText.level(5f));
        // The 10 is the gutter on the right, matching the inner padding of panelX + 10.
        int fixed = nameWidth + 6 + 6 + levelWidth + 10; // name, gaps, level readout, gutter
        int rowSpace = above - GAP - rowTop;

        // Try an effect column beside a 100-wide slider, then beside an 80-wide one; if neither
        // fits, the layout goes compact.
        int[] lines = new int[channels];
        Arrays.fill(lines, 1);
        Columns columns = columns(variants, widestEffect, inner - fixed - SLIDER_WIDTH, rowSpace);
        if (columns == null) {
            columns = columns(variants, widestEffect, inner - fixed - SLIDER_MIN_WIDTH, rowSpace);
        }
        compact = columns == null;

        // Sliders start after the widest channel name and a 6-pixel gap, so every row lines up.
        int sliderX = panelX + 10 + nameWidth + 6;
        final int sliderWidth;
        if (columns != null) {
            lines = columns.lines();
            effectWidth = columns.effectWidth();
            rowHeight = columns.rowHeight();
            sliderWidth = inner - fixed - effectWidth;
        } else {
            // Compact: the effect moves to one detail line under the rows, sized for the tallest
            // wrap of any channel's phrases after its name.
            int detailLines = 1;
            for (AuraChannel channel : AuraChannel.values()) {
                detailLines = Math.max(
                        detailLines,
                        ScreenText.lineCount(
                                font,
                                inner - font.width(AuraText.name(channel)) - 6,
                                variants.get(channel.ordinal())));
            }
            detailY = above - GAP - detailLines * line;
            // In compact mode the rows split the space above the detail line, but never below
            // COMPACT_ROW_MIN, even if that pushes them past detailY.
            rowHeight =
                    Math.max(COMPACT_ROW_MIN, Math.min(ROW_MAX, (detailY - 4 - rowTop) / channels));
            effectWidth = 0;
            // With no effect column, the slider takes all the width left after the name, the two
            // gaps and the level readout.
            sliderWidth = inner - nameWidth - 6 - 6 - levelWidth;
        }
        effectX = panelX + panelWidth - 10 - effectWidth;
        int y = rowTop;
        for (AuraChannel channel : AuraChannel.values()) {
            rowY[channel.ordinal()] = y;
            // A row that wraps its effect into more lines pushes every row below it down by one
            // font line for each extra line.
            y += rowHeight + (lines[channel.ordinal()] - 1) * line;
        }
        for (AuraChannel channel : AuraChannel.values()) {
            sliders[channel.ordinal()] = addRenderableWidget(new HoloSlider(
                    sliderX,
                    rowY[channel.ordinal()],
                    sliderWidth,
                    rowHeight - 2,
                    AuraText.name(channel),
                    tuning.level(channel),
                    canEdit,
                    value -> {
                        focus = channel;
                        changed();
                    },
                    this::settled));
        }

        int total = (buttons - 1) * BUTTON_GAP;
        for (int each : buttonWidths) {
            total += each;
        }
        int rowStart = twoRows ? panelX + 10 : panelX + 10 + (inner - total) / 2;
        int x = rowStart;
        int buttonY = buttonTop;
        for (int i = 0; i < buttons; i++) {
            // The second row starts at the halfway index; with an odd count, the second row takes
            // the extra button.
            if (twoRows && i == buttons / 2) {
                x = rowStart;
                buttonY += BUTTON_HEIGHT + BUTTON_ROW_GAP;
            }
            // Indices past the presets belong to the OFF switch, which is passed to apply as null.
            AuraPresets preset = i < AuraPresets.ALL.size() ? AuraPresets.ALL.get(i) : null;
            Button button = addRenderableWidget(
                    Button.builder(labels.get(i), pressed -> apply(preset)).bounds(x, buttonY, buttonWidths[i], BUTTON_HEIGHT).build());
            button.active = canEdit;
            x += buttonWidths[i] + BUTTON_GAP;
        }
    }

    /** null = OFF (everything to 0). Sets every slider to the preset's level; one packet follows. */
    private void apply(@Nullable AuraPresets preset) {
        OukaClientSounds.ui(
                OukaSounds.TERMINAL_PRESET, 0.8f, preset == null ? 0.84f : 1f);
        for (AuraChannel channel : AuraChannel.values()) {
            float level = preset == null ? 0f : preset.levels().getOrDefault(channel, 0f);
            // Values are set quietly so the slider's own change callback doesn't fire once per
            // channel; the single changed and send below stand in for it.
            sliders[channel.ordinal()].setValueQuietly(level);
        }
        changed();
        // A preset goes out right away instead of waiting for a drag to settle.
        send();
    }

    /** A local edit is live immediately and goes to the server when it settles or the drag throttle allows. */
    private void changed() {
        unsent = true;
        sinceChange = 0;
    }

    private void settled() {
        send();
    }

    /** Ships the full vector if local edits are unsent and we are allowed to edit. */
    private void send() {
        // Read-only screens never send; an edit that was already sent isn't sent again.
        if (!canEdit || !unsent) {
            return;
        }
        // The whole vector is built from OFF and every slider's current value, so each packet
        // carries all channels, not just the one that moved.
        BeaconTuningComponent tuning = BeaconTuningComponent.OFF;
        for (AuraChannel channel : AuraChannel.values()) {
            tuning = tuning.withLevel(channel, sliders[channel.ordinal()].value());
        }
        ClientPlayNetworking.send(BeaconTuningPayload.of(centre, tuning));
        unsent = false;
        // Resetting sinceSend restarts the throttle for hold-sends.
        sinceSend = 0;
    }

    @Override
    public void tick() {
        super.tick();
        OukaBeaconBlockEntity beacon = beacon();
        // The screen closes if the beacon is gone or the eye is more than 8 blocks away; squared
        // distances avoid a square root.
        if (beacon == null
                || minecraft.player == null
                || minecraft.player
                                .getEyePosition()
                                .distanceToSqr(Vec3.atCenterOf(centre))
                        > 8.0 * 8.0) {
            onClose(); // walked away or the beacon is gone
            return;
        }
        // The counters stop at Integer.MAX_VALUE, so a screen left open for a long time can't wrap
        // them negative.
        sinceSend = sinceSend == Integer.MAX_VALUE ? sinceSend : sinceSend + 1;
        sinceChange = sinceChange == Integer.MAX_VALUE ? sinceChange : sinceChange + 1;
        boolean dragging = false;
        for (HoloSlider slider : sliders) {
            dragging |= slider.dragging();
        }
        // While a slider is held, at most one packet goes out every SEND_EVERY ticks; the packet
        // at the end of the drag comes from settled.
        if (unsent && dragging && sinceSend >= SEND_EVERY) {
            send();
        }
        // Follow the beacon's state only when nothing local is pending, no slider is held and
        // the last edit has had time to reach the server.
        if (!unsent && !dragging && sinceChange >= ADOPT_AFTER) {
            for (AuraChannel channel : AuraChannel.values()) {
                sliders[channel.ordinal()].setValueQuietly(beacon.tuning().level(channel));
            }
        }
    }

    @Override
    public void removed() {
        // A pending edit is sent on close; send returns early when nothing is pending or the
        // client can't edit.
        send(); // belt and braces — a pending edit is never lost
        OukaClientSounds.ui(OukaSounds.TERMINAL_CLOSE, 0.7f, 1f);
        super.removed();
    }

    @Override
    public boolean isPauseScreen() {
        // The world keeps running behind the terminal.
        return false;
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        extractBlurredBackground(graphics); // the world through frosted glass
        int x0 = panelX, y0 = panelY, x1 = x0 + panelWidth, y1 = y0 + panelHeight;
        graphics.fill(OukaPipelines.TERMINAL_GLASS, x0, y0, x1, y1, PANEL_TOP);
        graphics.fillGradient(x0, y0, x1, y1, 0, 0x40_0A_06_10);
        graphics.outline(x0, y0, panelWidth, panelHeight, EDGE);           // crisp rim
        graphics.outline(x0 - 1, y0 - 1, panelWidth + 2, panelHeight + 2, EDGE_SOFT); // 1px glow
        // Corner brackets just outside the rim.
        int corner = 10;
        // Each entry is a corner's start point and the x and y directions its 10-pixel arms point
        // in, so they stay outside the rim.
        for (int[] c : new int[][] {{x0 - 3, y0 - 3, 1, 1}, {x1 + 2, y0 - 3, -1, 1}, {x0 - 3, y1 + 2, 1, -1}, {x1 + 2, y1 + 2, -1, -1}}) {
            // Min and max put the endpoints in order for arms that point left or up.
            graphics.horizontalLine(Math.min(c[0], c[0] + c[2] * corner), Math.max(c[0], c[0] + c[2] * corner), c[1], EDGE);
            graphics.verticalLine(c[0], Math.min(c[1], c[1] + c[3] * corner), Math.max(c[1], c[1] + c[3] * corner), EDGE);
        }
        graphics.horizontalLine(x0 + 8, x1 - 9, rowTop - 6, EDGE_SOFT);    // under the header block
        if (compact) {
            graphics.horizontalLine(x0 + 8, x1 - 9, detailY - 3, EDGE_SOFT); // above the lone detail line
        }
    }

    private @Nullable AuraChannel hovered(int mouseX, int mouseY) {
        if (mouseX < panelX || mouseX >= panelX + panelWidth) {
            return null;
        }
        for (AuraChannel channel : AuraChannel.values()) {
            int top = rowY[channel.ordinal()];
            // Hover checks only the base row height, so the extra lines of a wrapped effect don't
            // count as part of the row.
            if (mouseY >= top && mouseY < top + rowHeight) {
                return channel;
            }
        }
        return null;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);

        OukaBeaconBlockEntity beacon = beacon();
        BeaconTuningComponent tuning = beacon == null ? BeaconTuningComponent.OFF : beacon.tuning();
        boolean online = tuning.isActive();
        int left = panelX + 10;

        // A broken status beats the online or offline one; the subheader colour still follows only
        // whether the tuning is active.
        Component state = tuning.broken() ? STATUS_BROKEN : (online ? STATUS_ONLINE : STATUS_OFFLINE);
        ScreenText.draw(graphics, font, header(), left, panelY + 8, innerWidth, TEXT);
        ScreenText.draw(graphics, font, subheader(stateLine(state, tuning.durabilityPercent()), tuning.tierBlocksCount()),
                left, subheaderY, innerWidth, online ? ONLINE : OFFLINE);
        if (!canEdit) {
            ScreenText.draw(graphics, font, READ_ONLY, left, readOnlyY, innerWidth, TEXT_DIM);
        }

        for (AuraChannel channel : AuraChannel.values()) {
            HoloSlider slider = sliders[channel.ordinal()];
            // The label is centred against the slider, which is rowHeight - 2 tall, plus one
            // pixel.
            int y = rowY[channel.ordinal()] + (rowHeight - 2 - font.lineHeight) / 2 + 1; // centred in the slider box
            graphics.text(font, AuraText.name(channel), left, y, TEXT);
            graphics.text(font, "Lv " + AuraText.level(slider.value()), slider.getX() + slider.getWidth() + 6, y, TEXT);
            if (!compact) {
                // Bright while the channel is on, dim while idle.
                ScreenText.draw(
                        graphics,
                        font,
                        AuraText.effect(channel, slider.value()),
                        effectX,
                        y,
                        effectWidth,
                        slider.value() > 0f ? ONLINE : TEXT_DIM);
            }
        }

        if (compact) {
            AuraChannel shown = null;
            // If more than one slider reports dragging, the last one in channel order wins.
            for (AuraChannel channel : AuraChannel.values()) {
                if (sliders[channel.ordinal()].dragging()) {
                    shown = channel; // a held slider wins
                }
            }
            if (shown == null) {
                shown = hovered(mouseX, mouseY);
            }
            if (shown == null) {
                shown = focus == null ? AuraChannel.SPEED : focus; // otherwise the last edited channel
            }
            HoloSlider slider = sliders[shown.ordinal()];
            int markY = rowY[shown.ordinal()] + (rowHeight - 2 - font.lineHeight) / 2 + 1;
            // A small bar in the left margin marks which row the detail line is describing.
            graphics.fill(panelX + 4, markY, panelX + 6, markY + font.lineHeight - 1, EDGE);
            Component name = AuraText.name(shown);
            graphics.text(font, name, left, detailY, TEXT);
            int effectLeft = left + font.width(name) + 6;
            ScreenText.draw(
                    graphics,
                    font,
                    AuraText.effect(shown, slider.value()),
                    effectLeft,
                    detailY,
                    left + innerWidth - effectLeft,
                    slider.value() > 0f ? ONLINE : TEXT_DIM);
        }
    }
}
