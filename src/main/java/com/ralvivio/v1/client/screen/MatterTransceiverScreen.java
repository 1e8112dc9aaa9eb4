package com.ralvivio.v1.client.screen;

import com.ralvivio.v1.client.screen.glass.GlassButton;
import com.ralvivio.v1.client.screen.glass.GlassPanel;
import com.ralvivio.v1.client.screen.glass.GlassSlider;
import com.ralvivio.v1.client.screen.glass.GlassTheme;
import com.ralvivio.v1.client.screen.glass.GlassToggle;
import com.ralvivio.v1.common.component.TransceiverLinkComponent;
import com.ralvivio.v1.common.net.TransceiverConfigPayload;
import com.ralvivio.v1.industry.transceiver.BeamMode;
import com.ralvivio.v1.industry.transceiver.MatterTransceiverBlockEntity;
import com.ralvivio.v1.industry.transceiver.ReceiverState;
import com.ralvivio.v1.industry.transceiver.TransceiverConfig;
import com.ralvivio.v1.industry.transceiver.TransceiverLinks;
import com.ralvivio.v1.industry.transceiver.TransceiverTier;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * Configuration screen for a matter transceiver. A sender panel lists the receivers it feeds and
 * holds the transfer settings; a receiver panel shows the one sender it is linked to.
 */
public class MatterTransceiverScreen extends Screen {

    /** Ticks after the player's last change before the controls follow the server's values again. */
    static final int ADOPT_AFTER = 10;

    /** The panel is never wider than this. */
    private static final int PANEL_MAX_WIDTH = 300;

    private static final int PAD = 10;
    /** Vertical padding added to a row's text height. */
    private static final int ROW_PAD = 4;
    private static final int BUTTON_H = 12;
    private static final int CONTROL_H = 14;
    /** Height of one settings line. */
    private static final int SETTING_H = 20;
    private static final int PRIORITY_W = 12;
    private static final int PRIORITY_VALUE_W = 18;
    private static final int GAP = 6;
    /** Gap between the distance and the state word. */
    private static final int STATE_GAP = 8;
    /** Coordinates giving the widest possible place label. */
    private static final int WIDEST_XZ = -30_000_000;
    private static final int WIDEST_Y = -2032;

    private static final int TEXT = 0xFFF5F5F7;
    private static final int TEXT_DIM = 0xFFA1A1AA;

    private static final Component UNLINK = Component.translatable("ouka.transceiver.screen.unlink");
    private static final Component RATE = Component.translatable("ouka.transceiver.screen.rate");
    private static final Component BEAM = Component.translatable("ouka.transceiver.screen.beam");
    private static final Component COLOUR = Component.translatable("ouka.transceiver.screen.colour");
    private static final Component NOTE = Component.translatable("ouka.transceiver.screen.receiver_note");
    private static final Component HINT = Component.translatable("ouka.transceiver.hint.link");
    /** Tooltip shown on each priority button. */
    private static final Component PRIORITY_HINT = Component.translatable("ouka.transceiver.screen.priority_hint");

    private final BlockPos pos;

    private GlassPanel panel = new GlassPanel(0, 0, 0, 0);

    /** Which shape the widgets were last built for; a change of shape rebuilds them. */
    private @Nullable Shape built;

    /**
     * Ticks since the local player last sent a change: 0 right after a change, {@code MAX_VALUE}
     * when no change has been sent yet.
     */
    private int sinceChange = Integer.MAX_VALUE;

    /** The facts about the transceiver that the layout depends on. */
    private record Shape(boolean sender, @Nullable BlockPos senderPos, List<BlockPos> receivers) {

    }

    private @Nullable GlassSlider rate;

    private @Nullable GlassToggle beam;
    private @Nullable GlassToggle colour;

    /** Priority buttons for the receiver on each row; {@code null} where there is no such row. */
    private final GlassButton[] lower = new GlassButton[4];

    private final GlassButton[] raise = new GlassButton[4];

    private int dividerY;
    private int rowsTop;
    /** Where the role line is drawn. */
    private int roleTop;
    /** Where the settings begin. */
    private int settingsTop;

    /** The one height every row shares. */
    private int rowHeight;
    /** How many lines the place and the state below it take. */
    private int placeLines = 1;
    private int stateLines = 1;
    /** Right edge of a row's text. */
    private int textEnd;
    /** Right edge the distance is drawn against. */
    private int distanceRight;
    private int stateX;
    /** Left edge of the priority value column. */
    private int priorityValueX;

    public MatterTransceiverScreen(BlockPos pos) {
        super(Component.translatable("block.ouka.matter_transceiver"));
        // Kept immutable so the position this screen is bound to cannot change under it.
        this.pos = pos.immutable();
    }

    public BlockPos pos() {
        return pos;
    }

    /** The panel's x, y, width and height. */
    public int[] panelBounds() {
        return new int[]{panel.x(), panel.y(), panel.width(), panel.height()};
    }

    /** Centre of one colour segment; empty when there is no colour control. */
    public double[] colourCentre(int index) {
        // An empty array, not null, is what callers get when the colour control is absent.
        return colour == null ? new double[0] : colour.segmentCentre(index);
    }

    private @Nullable MatterTransceiverBlockEntity transceiver() {
        return minecraft.level != null
                && minecraft.level.getBlockEntity(pos) instanceof MatterTransceiverBlockEntity te ? te : null;
    }

    private static Shape shapeOf(@Nullable MatterTransceiverBlockEntity te) {
        if (te == null) {
            return new Shape(false, null, List.of());
        }
        // The receiver list is copied, so the stored shape is a snapshot and keeps its value when
        // the block entity's list changes.
        return new Shape(te.isSender(), te.sender(), List.copyOf(te.receivers()));
    }

    @Override
    protected void init() {
        MatterTransceiverBlockEntity te = transceiver();
        Shape shape = shapeOf(te);
        built = shape;
        // Rebuilt whenever the shape changes, so every widget reference starts empty.
        rate = null;
        beam = null;
        colour = null;
        Arrays.fill(lower, null);
        Arrays.fill(raise, null);

        BlockPos senderPos = shape.senderPos();
        boolean receiver = !shape.sender() && senderPos != null;

        // Keeps an 8-pixel margin each side on narrow windows; otherwise the panel is at most 300
        // wide.
        int pw = Math.min(PANEL_MAX_WIDTH, width - 16);
        int inner = pw - PAD * 2;
        int font = this.font.lineHeight;

        // Buttons are laid out right to left from the panel's inner edge.
        int unlinkW = Math.max(BUTTON_H * 3, this.font.width(UNLINK) + 10);
        int unlinkX = pw - PAD - unlinkW;
        int raiseX = unlinkX - GAP - PRIORITY_W;
        int valueX = raiseX - PRIORITY_VALUE_W;
        int lowerX = valueX - PRIORITY_W;
        // Text in a row stops short of the leftmost button: the priority buttons on a sender, the
        // unlink button on a receiver.
        int rightEdge = (shape.sender() ? lowerX : unlinkX) - GAP;

        // Rows are sized from the widest text they can hold: the prefix column, the widest
        // possible place, every distance and every state word.
        int marker = 0;
        if (shape.sender()) {
            for (int i = 0; i < 4; i++) {
                marker = Math.max(marker, this.font.width(prefix(i)));
            }
        }
        List<Component> placeStates = new ArrayList<>();
        // Measured with the longest prefix and the most negative coordinates, so every real place
        // fits in the line count worked out here, whatever receivers are added later.
        placeStates.add(Component.literal(place(shape.sender() ? prefix(3) : "", WIDEST_XZ, WIDEST_Y, WIDEST_XZ)));
        // The tier's full range is measured too, so a receiver linked later at maximum distance
        // still fits the column.
        int distanceW = this.font.width(metres(tierOf().range()));
        List<BlockPos> fed = shape.sender() ? shape.receivers()
                : receiver ? List.of(senderPos)
                : List.of();
        for (int i = 0; i < fed.size(); i++) {
            BlockPos targetPos = fed.get(i);
            placeStates.add(Component.literal(place(
                    shape.sender() ? prefix(i) : "", targetPos.getX(), targetPos.getY(), targetPos.getZ())));
            // Without a block entity no dimension is known, and the distance is then measured as
            // if the target were in the player's dimension.
            Identifier peerDimension = te == null ? null
                    : shape.sender() ? te.receiverDimension(i) : te.senderDimension();
            distanceW = Math.max(distanceW, this.font.width(distanceText(targetPos, peerDimension)));
        }
        List<Component> states = new ArrayList<>();
        for (ReceiverState state : ReceiverState.values()) {
            states.add(Component.translatable(stateKey(state)));
        }

        // The distance column is right-aligned after the widest prefix, so the numbers line up
        // under every row number.
        int distanceRight = PAD + marker + distanceW;
        int stateX = distanceRight + STATE_GAP;
        placeLines = ScreenText.lineCount(this.font, rightEdge - PAD, placeStates);
        stateLines = ScreenText.lineCount(this.font, rightEdge - stateX, states);
        // Every row gets the same height: enough for the wrapped place and state lines, and never
        // less than a button plus padding. Two lines of 9-pixel text give 22.
        rowHeight = Math.max(BUTTON_H + ROW_PAD, (placeLines + stateLines) * font + ROW_PAD);
        int titleLines = ScreenText.lineCount(this.font, inner, title);
        int roleHeight = ScreenText.lineCount(this.font, inner,
                roleVariants(shape, te == null ? null : te.senderDimension())) * font;
        int roleOffset = 8 + titleLines * font + 3;
        int dividerOffset = roleOffset + roleHeight + 3;
        int rowsOffset = dividerOffset + GAP;
        int body = shape.sender() ? 4 * rowHeight
                : receiver ? rowHeight + 2 + ScreenText.lineCount(this.font, inner, NOTE) * font
                : 2 + ScreenText.lineCount(this.font, inner, HINT) * font;
        int settingsOffset = rowsOffset + body + PAD;
        // A linked receiver has no settings, so its panel ends after the rows. Every other shape
        // also reserves three setting lines.
        int contentH = receiver ? rowsOffset + body + 8 : settingsOffset + 3 * SETTING_H + GAP;
        // Clamped to 8 pixels under the screen height, so on a short window the content can run
        // past the panel's bottom.
        panel = GlassPanel.centred(width, height, pw, Math.min(contentH, height - 8));

        int px = panel.x();

        roleTop = panel.y() + roleOffset;
        dividerY = panel.y() + dividerOffset;
        rowsTop = panel.y() + rowsOffset;
        settingsTop = panel.y() + settingsOffset;
        this.textEnd = px + rightEdge;
        this.distanceRight = px + distanceRight;
        this.stateX = px + stateX;
        priorityValueX = px + valueX;

        if (shape.sender()) {
            for (int i = 0; i < shape.receivers().size(); i++) {
                BlockPos receiverPos = shape.receivers().get(i);
                Identifier receiverDimension = te == null ? null : te.receiverDimension(i);
                // Centres the button in its row: a row of 22 and a button of 12 give an offset of
                // 5.
                int rowY = rowsTop + i * rowHeight + (rowHeight - BUTTON_H) / 2;
                final int index = i;
                lower[i] = addRenderableWidget(new GlassButton(
                        px + lowerX, rowY, PRIORITY_W, BUTTON_H,
                        Component.literal("-"),
                        () -> priority(index, receiverPos, -1)));
                raise[i] = addRenderableWidget(new GlassButton(
                        px + raiseX, rowY, PRIORITY_W, BUTTON_H,
                        Component.literal("+"),
                        () -> priority(index, receiverPos, 1)));
                lower[i].setTooltip(Tooltip.create(PRIORITY_HINT));
                raise[i].setTooltip(Tooltip.create(PRIORITY_HINT));

                addRenderableWidget(new GlassButton(
                        px + unlinkX, rowY, unlinkW, BUTTON_H,
                        UNLINK, () -> send(TransceiverConfig.Op.UNLINK, receiverPos, receiverDimension, 0)));
            }
        } else if (receiver) {
            addRenderableWidget(new GlassButton(
                    px + unlinkX, rowsTop + (rowHeight - BUTTON_H) / 2, unlinkW, BUTTON_H,
                    UNLINK, () -> send(TransceiverConfig.Op.UNLINK, senderPos,
                    te == null ? null : te.senderDimension(), 0)));
        }

        // A sender, and an unlinked block that is not yet a receiver, both get the settings. A
        // linked receiver does not.
        if (!receiver) {
            int labelW = word(RATE, BEAM, COLOUR) + 8;
            int col = panel.x() + PAD + labelW;
            int span = inner - labelW;
            TransceiverLinkComponent link = te == null ? TransceiverLinkComponent.DEFAULT : te.link();
            TransceiverTier tier = tierOf();
            // Each control sits 3 pixels into its settings line; the rate slider leaves room for its readout.
            int settingY = settingsTop;
            // The rate runs from 1 to the tier's maximum. The slider is 22 narrower than the other
            // controls to leave room for the value drawn at the right.
            rate = addRenderableWidget(new GlassSlider(
                    col, settingY + 3, span - 22, CONTROL_H,
                    RATE, 1, TransceiverSettingsModel.rateMax(tier),
                    TransceiverSettingsModel.rateValue(link, tier),
                    value -> send(TransceiverConfig.Op.RATE, pos, value)));
            settingY += SETTING_H;
            beam = addRenderableWidget(new GlassToggle(
                    col, settingY + 3, span, CONTROL_H,
                    BEAM, List.of(Component.translatable("ouka.transceiver.screen.always"),
                    Component.translatable("ouka.transceiver.screen.while_moving"),
                    Component.translatable("ouka.transceiver.screen.off")),
                    new int[0], BeamMode.of(link).ordinal(),
                    index -> send(TransceiverConfig.Op.BEAM_MODE, pos, index)));
            settingY += SETTING_H;
            List<Component> names = new ArrayList<>();
            for (String key : TransceiverSettingsModel.colourNameKeys(tier)) {
                names.add(Component.translatable(key));
            }
            colour = addRenderableWidget(new GlassToggle(
                    col, settingY + 3, span, CONTROL_H,
                    COLOUR, names, TransceiverSettingsModel.swatches(tier),
                    TransceiverSettingsModel.colourIndex(link, tier),
                    index -> send(TransceiverConfig.Op.COLOUR, pos,
                    TransceiverSettingsModel.colourAt(tier, index))));
        }
    }

    /** The transceiver's tier, or {@code NORMAL} when it cannot be read. */
    private TransceiverTier tierOf() {
        return minecraft != null && minecraft.level != null
                && minecraft.level.getBlockEntity(pos) instanceof MatterTransceiverBlockEntity te
                ? te.tier() : TransceiverTier.NORMAL;
    }

    /** Nudges the {@code index}th listed receiver's priority one step, staying within ±9. */
    private void priority(int index, BlockPos receiverPos, int delta) {
        MatterTransceiverBlockEntity te = transceiver();
        // The row index comes from the layout when the button was made. It is checked against the
        // live list, which may have shrunk before the click.
        if (te == null || index >= te.receivers().size()) {
            return;
        }
        int current = te.link().priority(index);
        // Priorities stay within -9 to 9. A step past either bound sends nothing, which matches
        // the buttons that tick disables at the limits.
        if (current + delta < -9 || current + delta > 9) {
            return;
        }
        send(TransceiverConfig.Op.PRIORITY, receiverPos, te.receiverDimension(index), current + delta);
    }

    private void send(TransceiverConfig.Op op, BlockPos target, int value) {
        // Settings for the transceiver itself are addressed in the player's current dimension.
        send(op, target, here(), value);
    }

    private void send(TransceiverConfig.Op op, BlockPos target, @Nullable Identifier dimension, int value) {
        // A target without a known dimension is addressed in the player's own dimension.
        ClientPlayNetworking.send(new TransceiverConfigPayload(pos, op.ordinal(), target, value,
                dimension == null ? here() : dimension));
        // Each sent change restarts the wait before server values are adopted again.
        sinceChange = 0;
    }

    /** The dimension the player is in, or the overworld when there is no level. */
    private Identifier here() {
        return minecraft.level == null ? TransceiverLinks.OVERWORLD : minecraft.level.dimension().identifier();
    }

    /** A row's distance in metres, or a dimension note when the target is in another dimension. */
    private String distanceText(BlockPos target, @Nullable Identifier dimension) {
        if (dimension != null && !dimension.equals(here())) {
            return Component.translatable("ouka.transceiver.screen.other_dimension").getString();
        }
        return distance(pos, target) + " m";
    }

    @Override
    public void tick() {
        super.tick();
        MatterTransceiverBlockEntity te = transceiver();
        Player player = minecraft.player;
        // Closes when the block is gone, the player is dead or has left, or the player's eyes are
        // more than 8 blocks from the block's centre. The squared distances are compared to avoid
        // a square root.
        if (te == null || player == null || !player.isAlive()
                || player.getEyePosition().distanceToSqr(Vec3.atCenterOf(pos)) > 8.0 * 8.0) {
            onClose();
            return;
        }
        // Shape is a record holding a copied receiver list, so equals compares the sender flag,
        // the sender position and every receiver in order. Any link or unlink then rebuilds the
        // widgets instead of leaving buttons bound to stale rows.
        if (!shapeOf(te).equals(built)) {
            rebuildWidgets();
            return;
        }

        // Once the player's last change has settled, the controls follow the server's values.
        sinceChange = sinceChange == Integer.MAX_VALUE ? Integer.MAX_VALUE : sinceChange + 1;
        TransceiverLinkComponent link = te.link();
        // During the first ADOPT_AFTER ticks after a change, the server's older values would drag
        // a slider or toggle back under the player. So adoption waits, and the quiet setters avoid
        // sending the value straight back.
        if (sinceChange >= ADOPT_AFTER) {
            if (rate != null) {
                rate.setValueQuietly(link.transferRate());
            }
            if (beam != null) {
                beam.setSelectedQuietly(BeamMode.of(link).ordinal());
            }
            if (colour != null) {
                colour.setSelectedQuietly(TransceiverSettingsModel.colourIndex(link, tierOf()));
            }
        }
        // Also bounded by the array length because the link may list more targets than there are
        // rows. raise is filled in the same loop as lower, so checking lower alone is enough.
        for (int i = 0; i < link.targets().size() && i < lower.length; i++) {
            if (lower[i] != null) {
                lower[i].active = link.priority(i) > -9;
                raise[i].active = link.priority(i) < 9;
            }
        }
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        extractBlurredBackground(graphics);
        panel.extract(graphics);
        GlassTheme.hairline(graphics, panel.x() + PAD, panel.right() - PAD, dividerY);
        if (rate != null) {
            // The hairline sits 5 pixels above the first setting line and is drawn only when the
            // settings exist.
            int backingTop = settingsTop - 5;
            GlassTheme.hairline(graphics, panel.x() + PAD, panel.right() - PAD, backingTop);
        }
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
        MatterTransceiverBlockEntity te = transceiver();
        int px = panel.x();
        int left = px + PAD;
        int inner = panel.width() - PAD * 2;

        ScreenText.draw(graphics, font, title, left, panel.y() + 8, inner,
                TEXT);

        Shape shape = built;
        if (te == null || shape == null) {
            return;
        }

        Component role = role(shape, te);
        ScreenText.draw(graphics, font, role, left, roleTop,
                balancedWidth(role, inner), TEXT_DIM);

        // The priority value is centred vertically on its buttons.
        int markTextDy = (rowHeight - BUTTON_H) / 2 + (BUTTON_H - font.lineHeight) / 2 + 1;
        if (shape.sender()) {
            TransceiverLinkComponent link = te.link();
            for (int i = 0; i < link.targets().size() && i < 4; i++) {
                int rowTop = rowsTop + i * rowHeight;
                row(graphics, prefix(i), link.targets().get(i), te.receiverDimension(i), te.state(i), rowTop);
                int p = link.priority(i);
                // Positive values get an explicit plus sign, so +3 and -3 have the same form.
                String mark = p > 0 ? "+" + p : String.valueOf(p);
                // Centred in the 18-pixel value column between the two buttons.
                int markX = priorityValueX + (PRIORITY_VALUE_W - font.width(mark)) / 2;
                graphics.text(font, mark, markX, rowTop + markTextDy, TEXT);
            }
        } else if (shape.senderPos() != null) {
            BlockPos senderPos = shape.senderPos();
            // Reads the state from the sender's side, because only the sender tracks a state for
            // each receiver. If the sender is not loaded or no longer lists this block, the row
            // shows UNLOADED.
            ReceiverState senderState = minecraft.level != null
                    && minecraft.level.getBlockEntity(senderPos) instanceof MatterTransceiverBlockEntity sender
                    && sender.receivers().contains(pos)
                    ? sender.state(sender.receivers().indexOf(pos))
                    : ReceiverState.UNLOADED;
            row(graphics, "", senderPos, te.senderDimension(), senderState, rowsTop);
            graphics.textWithWordWrap(font, NOTE, left, rowsTop + rowHeight + 2,
                    inner, TEXT_DIM, false);
        } else {
            graphics.textWithWordWrap(font, HINT, left, rowsTop, inner,
                    TEXT_DIM, false);
        }

        if (rate != null) {
            // Each setting line carries its label and, for the rate, its readout on the right.
            int labelY = settingsTop + (SETTING_H - font.lineHeight) / 2 + 1;
            graphics.text(font, RATE, left, labelY, TEXT);
            graphics.text(font, BEAM, left, labelY + SETTING_H,
                    TEXT);
            graphics.text(font, COLOUR, left, labelY + 2 * SETTING_H,
                    TEXT);
            String value = String.valueOf(rate.value());
            graphics.text(font, value, panel.right() - PAD - font.width(value),
                    labelY, TEXT);
        }
    }

    /** The line describing which end of the link this transceiver is. */
    private Component role(Shape shape, MatterTransceiverBlockEntity te) {
        if (shape.sender()) {
            return senderRole(te.receivers().size(), te.readyReceivers());
        }
        BlockPos senderPos = shape.senderPos();
        return senderPos != null
                ? receiverRole(senderPos, te.senderDimension())
                : Component.translatable("ouka.transceiver.status.unlinked");
    }

    /** Every line the role can be for this shape, measured when the layout is built. */
    private List<Component> roleVariants(Shape shape, @Nullable Identifier senderDimension) {
        if (shape.sender()) {
            List<Component> variants = new ArrayList<>();
            // Measures all 25 pairs of total and ready counts from 0 to 4. The role line's wrapped
            // height then stays fixed while receivers connect or fill, and the layout never
            // shifts.
            for (int total = 0; total <= 4; total++) {
                for (int ready = 0; ready <= 4; ready++) {
                    variants.add(senderRole(total, ready));
                }
            }
            return variants;
        }
        BlockPos senderPos = shape.senderPos();
        return List.of(senderPos != null
                ? receiverRole(senderPos, senderDimension)
                : Component.translatable("ouka.transceiver.status.unlinked"));
    }

    private static Component senderRole(int total, int ready) {
        return Component.translatable("ouka.transceiver.screen.sender", total, 4, ready);
    }

    private Component receiverRole(BlockPos senderPos, @Nullable Identifier senderDimension) {
        // A sender in another dimension gets its dimension named instead of a distance.
        if (senderDimension != null && !senderDimension.equals(here())) {
            return Component.translatable("ouka.transceiver.status.receiver_other_dimension",
                    senderPos.getX(), senderPos.getY(), senderPos.getZ(),
                    senderDimension.toString());
        }
        return Component.translatable("ouka.transceiver.status.receiver",
                senderPos.getX(), senderPos.getY(), senderPos.getZ(), distance(pos, senderPos));
    }

    /** The narrowest width that wraps the text to no more lines than the full width does. */
    private int balancedWidth(Component line, int width) {
        // Binary search for the smallest width that still wraps to the same line count. This keeps
        // a wrapped role line from ending in one short dangling word. Text that fits on one line
        // keeps the full width.
        int lines = ScreenText.lines(font, line, width).size();
        if (lines <= 1) {
            return width;
        }
        int low = 1;
        int high = width;
        while (low < high) {
            // The unsigned shift halves the sum without a sign problem even if the sum overflows.
            int mid = (low + high) >>> 1;
            if (ScreenText.lines(font, line, mid).size() <= lines) {
                high = mid;
            } else {
                low = mid + 1;
            }
        }
        return high;
    }

    /**
     * One row: the marked place on top, and below it the distance, right-aligned to a shared
     * column, followed by the state word.
     */
    private void row(
            GuiGraphicsExtractor graphics,
            String mark,
            BlockPos target,
            @Nullable Identifier targetDimension,
            ReceiverState state,
            int rowTop
    ) {
        int left = panel.x() + PAD;
        // Centres the place and state block vertically in the shared row height.
        int lineY = rowTop + (rowHeight - (placeLines + stateLines) * font.lineHeight) / 2 + 1;
        Component markText = Component.literal(place(mark, target.getX(), target.getY(), target.getZ()));
        ScreenText.draw(graphics, font, markText, left, lineY,
                textEnd - left, TEXT);
        int belowY = lineY + placeLines * font.lineHeight;
        String meters = distanceText(target, targetDimension);
        graphics.text(font, meters, distanceRight - font.width(meters),
                belowY, TEXT_DIM);
        ScreenText.draw(graphics, font, Component.translatable(stateKey(state)), stateX, belowY,
                textEnd - stateX, stateColour(state));
    }

    private static String prefix(int i) {
        // One-based row number followed by two spaces.
        return i + 1 + "  ";
    }

    private static String place(String mark, int x, int y, int z) {
        return mark + x + ", " + y + ", " + z;
    }

    private static String metres(int range) {
        // An unbounded range is shown as infinity rather than as a huge number.
        return range == Integer.MAX_VALUE
                ? "∞ m"
                : String.format(java.util.Locale.ROOT, "%.1f", (double) range) + " m";
    }

    /** The straight-line distance between two positions, to one decimal. */
    static String distance(BlockPos from, BlockPos to) {
        return String.format(java.util.Locale.ROOT, "%.1f",
                Math.sqrt(TransceiverLinks.distanceSquared(from, to)));
    }

    /** The translation key for a receiver's state. */
    static String stateKey(ReceiverState state) {
        return switch (state) {
            case READY -> "ouka.transceiver.state.ready";
            case FULL -> "ouka.transceiver.state.full";
            case UNLOADED -> "ouka.transceiver.state.unloaded";
            case NO_STORAGE -> "ouka.transceiver.state.no_storage";
            case UNLINKED -> "ouka.transceiver.state.unlinked";
            case SOURCE -> "ouka.transceiver.state.source";
        };
    }

    static int stateColour(ReceiverState state) {
        return switch (state) {
            case READY -> 0xFF7DFFB0;
            case FULL, NO_STORAGE, SOURCE -> 0xFFFFC857;
            case UNLOADED -> TEXT_DIM;
            case UNLINKED -> 0xFFFF6B7A;
        };
    }

    private int word(Component a, Component b, Component c) {
        return Math.max(this.font.width(a), Math.max(this.font.width(b), this.font.width(c)));
    }
}
