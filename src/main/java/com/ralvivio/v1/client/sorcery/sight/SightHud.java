package com.ralvivio.v1.client.sorcery.sight;

import com.ralvivio.v1.client.sorcery.SorceryClientData;
import com.ralvivio.v1.client.sorcery.hud.SorceryGlyphs;
import com.ralvivio.v1.sorcery.sight.Sight;
import com.ralvivio.v1.sorcery.sight.SightBracketRule;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;

/**
 * The lens made visible: corner brackets on the living things the scan kept, and a ring on each
 * open weak point while keen sight is active.
 *
 * <p>The frame is found through {@link SightProjection}, from the camera figures captured during
 * level rendering. What was drawn on the last frame is kept so that {@link #rect} and {@link #ring}
 * can answer where a body's frame and ring are, as fractions of the screen.
 */
public final class SightHud {

    private SightHud() {
    }

    /** The set bit removes this layer and only this one. */
    public static final int CONTROL_BRACKETS_OFF = 1;
    /** Frames only what has a clear line from the eye to the box's centre. */
    public static final int CONTROL_DEPTH_TESTED = 2;
    /** Mark players too, at any distance. */
    public static final int CONTROL_MARKS_PLAYERS = 4;
    public static final int CONTROL_AURA_OFF = 8;
    /** Pulse weak points even with {@code hideLightningFlash} set. */
    public static final int CONTROL_STEADY_IGNORED = 16;

    /** The corners are two hooks each and read as brackets. */
    static final int GOLD = 0xF2C75C;
    static final int IVORY = 0xFFF8E6;
    static final int SHADOW = 0x1A1014;
    /** Below this on either axis the frame is widened to this size around its centre. */
    static final int MIN_SIZE = 8;
    /** One full breath of the weak point ring, in game ticks. */
    static final int PULSE_TICKS = 40;

    // Scratch buffers: the per-frame path never allocates.
    private static final double[] BOX = new double[6];
    private static final double[] RECT = new double[4];
    private static final double[] CENTRE = new double[3];
    private static final double[] SCREEN = new double[2];
    private static final int[] DRAWN_ID = new int[SightTable.MAX];
    private static final int[] DRAWN_RECT = new int[SightTable.MAX * 4];
    private static final int[] DRAWN_RING = new int[SightTable.MAX * 2];
    private static final boolean[] DRAWN_RING_SHOWN = new boolean[SightTable.MAX];
    private static int drawn;
    private static int control;
    // Screen size of the last extracted frame, used to turn drawn pixels into fractions.
    private static int lastWidth = 1;
    private static int lastHeight = 1;

    /**
     * Replaces every bit at once; CONTROL_BRACKETS_OFF is checked on each frame and
     * CONTROL_MARKS_PLAYERS on each scan tick, so a change lands on the next of each.
     */
    public static void setControl(int bits) {
        control = bits;
    }

    public static int control() {
        return control;
    }

    /** How many frames were drawn on the last extracted frame. */
    public static int drawn() {
        return drawn;
    }

    /**
     * The frame drawn for a body on the last extracted frame, as fractions of the screen
     * (left, top, right, bottom). {@code false} when no frame was drawn for it.
     */
    public static boolean rect(int id, double[] out) {
        // Linear search over the rows drawn last frame; when one id sits in two rows the first one
        // wins.
        for (int row = 0; row < drawn; row++) {
            if (DRAWN_ID[row] == id) {
                // Pixels are divided by the last frame's clamped size, so a 0-pixel axis divides
                // by 1 rather than by zero.
                out[0] = (double) DRAWN_RECT[row * 4] / lastWidth;
                out[1] = (double) DRAWN_RECT[row * 4 + 1] / lastHeight;
                out[2] = (double) DRAWN_RECT[row * 4 + 2] / lastWidth;
                out[3] = (double) DRAWN_RECT[row * 4 + 3] / lastHeight;
                return true;
            }
        }
        return false;
    }

    /** The centre of the weak point ring drawn for a body, as {@link #rect} finds the frame. */
    public static boolean ring(int id, double[] out) {
        for (int row = 0; row < drawn; row++) {
            // A row whose frame was drawn but whose weak point projected behind the camera answers
            // false here.
            if (DRAWN_ID[row] == id && DRAWN_RING_SHOWN[row]) {
                out[0] = (double) DRAWN_RING[row * 2] / lastWidth;
                out[1] = (double) DRAWN_RING[row * 2 + 1] / lastHeight;
                return true;
            }
        }
        return false;
    }

    static void extract(GuiGraphicsExtractor guiGraphics, DeltaTracker deltaTracker) {
        // Reset before any early return, so a skipped frame reports nothing drawn and rect and
        // ring find nothing.
        drawn = 0;
        Minecraft minecraft = Minecraft.getInstance();
        LocalPlayer player = minecraft.player;
        ClientLevel level = minecraft.level;
        if (player == null || level == null || (control & CONTROL_BRACKETS_OFF) != 0) {
            return;
        }
        SightTable table = SightScan.TABLE;
        if (table.count() == 0
            || !SightBracketRule.shows(SightClient.lensUp(player), true, false, false)) {
            return;
        }

        int width = guiGraphics.guiWidth();
        int height = guiGraphics.guiHeight();
        // Clamped to at least 1 only for the fraction lookups; projection still uses the raw size.
        lastWidth = Math.max(1, width);
        lastHeight = Math.max(1, height);
        // The same partial tick drives box interpolation and the pulse, so rings and frames move
        // in step.
        float partial = deltaTracker.getGameTimeDeltaPartialTick(false);
        boolean keen = SightClient.active() == Sight.KEEN;
        // With the game's flash hiding on, the ring holds still unless told otherwise.
        boolean steady = minecraft.options.hideLightningFlash().get() && (control & CONTROL_STEADY_IGNORED) == 0;
        float pulse = steady ? 1.0f : pulse(level.getGameTime(), partial);
        double keenRange = SorceryClientData.current().sight().keenRange();

        for (int row = 0; row < table.count(); row++) {
            table.box(row, partial, BOX);
            if ((control & CONTROL_DEPTH_TESTED) != 0 && !clear(level, player, BOX)) {
                continue;
            }
            if (!SightProjection.bounds(BOX, width, height, RECT)) {
                continue; // Behind us, or too close to call.
            }
            // Frames only partly on screen are still drawn; only one wholly past an edge is
            // skipped.
            if (RECT[2] < 0 || RECT[0] > width || RECT[3] < 0 || RECT[1] > height) {
                continue; // Off screen.
            }
            // A frame far wider than the screen belongs to a box the camera is nearly inside: not drawn.
            if (RECT[2] - RECT[0] > width * 2.0) {
                continue;
            }

            // Rounded outward, so the frame never ends up smaller than the projected box.
            int left = (int) Math.floor(RECT[0]);
            int top = (int) Math.floor(RECT[1]);
            int right = (int) Math.ceil(RECT[2]);
            int bottom = (int) Math.ceil(RECT[3]);
            if (right - left < MIN_SIZE) {
                // Re-centres on the old midpoint: left 100, right 104 gives middle 98, so 98 to
                // 106.
                int middle = (left + right - MIN_SIZE) / 2;
                left = middle;
                right = middle + MIN_SIZE;
            }
            if (bottom - top < MIN_SIZE) {
                int middle = (top + bottom - MIN_SIZE) / 2;
                top = middle;
                bottom = middle + MIN_SIZE;
            }

            // Inside half the keen radius the frame is whole, farther out it thins.
            int alpha = alpha(fade(Math.sqrt(table.distanceSquared(row)), keenRange));
            // Hook arm is a third of the shorter side, held between 3 and 10; an 8-pixel frame
            // gets 3.
            int arm = Math.min(10, Math.min(right - left, bottom - top) / 3);
            arm = Math.max(3, arm);

            int id = table.id(row);
            // A bound body reads in ivory with heavier hooks.
            if (SightClient.bound(id)) {
                // The shadow is drawn first and one pixel down-right, at half the frame's alpha.
                hooks(guiGraphics, left + 1, top + 1, right + 1, bottom + 1, arm, 2, argb(SHADOW, alpha / 2));
                hooks(guiGraphics, left, top, right, bottom, arm, 2, argb(IVORY, alpha));
            } else {
                // Gold over a one-pixel shadow.
                hooks(guiGraphics, left + 1, top + 1, right + 1, bottom + 1, arm, 1, argb(SHADOW, alpha / 2));
                hooks(guiGraphics, left, top, right, bottom, arm, 1, argb(GOLD, alpha));
                // Bosses get a second, inner set of brackets.
                if (table.boss(row)) {
                    // Inset by 2 with shorter arms; on an 8-pixel frame this leaves a 4-pixel
                    // inner square.
                    hooks(
                        guiGraphics,
                        left + 2,
                        top + 2,
                        right - 2,
                        bottom - 2,
                        Math.max(2, arm - 2),
                        1,
                        argb(GOLD, alpha));
                }
            }

            // Rows are recorded in draw order, so slot never passes the table count and stays
            // within MAX.
            int slot = drawn++;
            DRAWN_ID[slot] = id;
            DRAWN_RECT[slot * 4] = left;
            DRAWN_RECT[slot * 4 + 1] = top;
            DRAWN_RECT[slot * 4 + 2] = right;
            DRAWN_RECT[slot * 4 + 3] = bottom;
            DRAWN_RING_SHOWN[slot] = false;

            // Only keen sight marks weak points.
            if (keen && table.weakOpen(row)) {
                table.weakCentre(row, partial, CENTRE);
                if (SightProjection.project(CENTRE[0], CENTRE[1], CENTRE[2], width, height, SCREEN)) {
                    int cx = (int) Math.round(SCREEN[0]);
                    int cy = (int) Math.round(SCREEN[1]);
                    // The ring's alpha is the frame's scaled by the pulse: 255 at pulse 0.7 gives
                    // 179.
                    int ringAlpha = alpha(alpha / 255.0f * pulse);
                    // Glyph 7 is the ring, centred on the weak point.
                    SorceryGlyphs.draw(
                        guiGraphics,
                        7,
                        cx - SorceryGlyphs.width(7) / 2,
                        cy - SorceryGlyphs.height(7) / 2,
                        argb(GOLD, ringAlpha));
                    // Glyph 8 beside the ring marks a weak point whose damage the body does not own.
                    if (!table.weakOwned(row)) {
                        SorceryGlyphs.draw(
                            guiGraphics,
                            8,
                            cx + SorceryGlyphs.width(7) / 2 + 3,
                            cy - SorceryGlyphs.height(8) / 2,
                            argb(GOLD, ringAlpha));
                    }
                    // Ring position is stored only once the weak point has projected.
                    DRAWN_RING[slot * 2] = cx;
                    DRAWN_RING[slot * 2 + 1] = cy;
                    DRAWN_RING_SHOWN[slot] = true;
                }
            }
        }
    }

    /**
     * Nearby reads whole, the edge of the radius reads thinnest: a linear 1.0–0.4 across the outer
     * half of the radius.
     */
    public static float fade(double distance, double keenRange) {
        // Written negated so that a NaN or non-positive range also gives full strength.
        if (!(keenRange > 0.0)) {
            return 1.0f;
        }
        // With range 20: distance 10 or less gives 1.0, 15 gives 0.7, 20 or more gives 0.4.
        double far = Math.max(0.0, Math.min(1.0, (distance / keenRange - 0.5) / 0.5));
        return (float) (1.0 - 0.6 * far);
    }

    /** Triangle wave over {@link #PULSE_TICKS}: seven-tenths to one. */
    public static float pulse(long gameTime, float partial) {
        // Game time is taken mod PULSE_TICKS before it becomes a float, so precision does not fade
        // as the world ages.
        float phase = ((gameTime % PULSE_TICKS) + partial) / PULSE_TICKS;
        float triangle = phase < 0.5f ? phase * 2.0f : 2.0f - phase * 2.0f;
        return 0.7f + 0.3f * triangle;
    }

    private static int alpha(float brightness) {
        // Clamped so a brightness outside 0 to 1 cannot spill into the colour bits.
        return Math.max(0, Math.min(255, Math.round(brightness * 255.0f)));
    }

    private static int argb(int rgb, int alpha) {
        // Expects rgb to carry no alpha bits of its own and alpha to be within 0 to 255.
        return (alpha << 24) | rgb;
    }

    /** One ray from the eye to the centre of the box against block colliders; true when nothing is hit. */
    private static boolean clear(ClientLevel level, LocalPlayer player, double[] box) {
        Vec3 eye = player.getEyePosition();
        // Only the box centre is tested, so a body half behind a wall is framed or dropped by
        // where its centre falls.
        Vec3 aim = new Vec3((box[0] + box[3]) * 0.5, (box[1] + box[4]) * 0.5, (box[2] + box[5]) * 0.5);
        return level.clip(new ClipContext(eye, aim, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, CollisionContext.empty()))
            .getType() == HitResult.Type.MISS;
    }

    /** An L at each corner: two fills each. Brackets, not a rectangle. */
    private static void hooks(GuiGraphicsExtractor g, int left, int top, int right, int bottom, int arm, int weight, int color) {
        // Top-left.
        g.fill(left, top, left + arm, top + weight, color);
        // The vertical stroke starts below the horizontal one so the corner pixels are not filled
        // twice; that matters for translucent colours.
        g.fill(left, top + weight, left + weight, top + arm, color);
        // Top-right.
        g.fill(right - arm, top, right, top + weight, color);
        g.fill(right - weight, top + weight, right, top + arm, color);
        // Bottom-left.
        g.fill(left, bottom - weight, left + arm, bottom, color);
        g.fill(left, bottom - arm, left + weight, bottom - weight, color);
        // Bottom-right.
        g.fill(right - arm, bottom - weight, right, bottom, color);
        g.fill(right - weight, bottom - arm, right, bottom - weight, color);
    }
}
