/*
 * Registers a HUD element that draws a spirit panel each frame for the local player. It draws only
 * once the player's vein is opened and either the status key is held or a focus or lens is in
 * hand. Text components are cached in static fields and rebuilt only when the numbers they show
 * change. refreshSpirit runs on every visible frame and refreshStatus only while status is held.
 * Both must run before the panel size is computed, because the width comes from the cached text
 * widths. The control bits passed to setControl can hide the panel or freeze the bar.
 */
package com.ralvivio.v1.client.sorcery.hud;

import com.ralvivio.v1.OukaMod;
import com.ralvivio.v1.client.sorcery.SorceryClientData;
import com.ralvivio.v1.client.sorcery.SorceryKeys;
import com.ralvivio.v1.client.sorcery.sight.SightClient;
import com.ralvivio.v1.sorcery.data.VeinRules;
import com.ralvivio.v1.sorcery.sight.Sight;
import com.ralvivio.v1.sorcery.vein.SorceryHands;
import com.ralvivio.v1.sorcery.vein.SpiritVeinComponent;
import com.ralvivio.v1.sorcery.vein.SpiritVeins;

import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;

// The spirit gauge: a panel with the spirit glyph and count, a level bar and
// five tier glyphs, plus the current sight mode. With the status key held it
// also shows regeneration, cycles and the next threshold.
public final class SpiritHud {
    private SpiritHud() {}

    /**
     * These are screen pixels. BAR_X and BAR_Y are absolute positions, not offsets from X and Y.
     */
    public static final int X = 4;
    public static final int Y = 4;
    public static final int BAR_X = 8;
    public static final int BAR_Y = 19;
    public static final int BAR_WIDTH = 80;
    public static final int BAR_HEIGHT = 5;
    /**
     * MIN_WIDTH equals BAR_X + BAR_WIDTH. ROW is the vertical step between the three status lines.
     */
    private static final int MIN_WIDTH = 88;
    private static final int BASE_HEIGHT = 34;
    private static final int ROW = 10;

    private static final int PANEL = 0x90100812;
    private static final int EDGE = 0x90FFB7C5;
    private static final int IVORY = 0xFFFFF8E6;
    private static final int GOLD = 0xFFF2C75C;
    public static final int BAR_COLOUR = 0xFFFFB7C5;
    private static final int TEXT = 0xFFFFE8EF;
    private static final int EMPTY = 0x60FFF8E6;

    // Control bits set from outside: CONTROL_OFF hides the gauge, CONTROL_STALE
    // freezes the bar at the spirit shown when the bit was first seen.
    public static final int CONTROL_OFF = 1;
    public static final int CONTROL_STALE = 2;

    /**
     * extract reads this on every frame, and only setControl writes it.
     */
    private static volatile int control;

    /**
     * These are the cache keys for spiritLine. Starting them at -1 makes the first refresh rebuild
     * the text for any non-negative spirit and capacity.
     */
    private static int shownSpirit = -1;
    private static int shownCapacity = -1;
    private static Component spiritLine = Component.empty();
    private static int spiritWidth;

    /**
     * These are the cache keys for the status lines. statusRules is compared by reference, so a
     * new VeinRules object rebuilds the lines even if its values are equal.
     */
    private static int statusCapacity = -1;
    private static int statusCycles = -1;
    private static int statusTier = -1;
    private static VeinRules statusRules;
    private static Component regenLine = Component.empty();
    private static Component cyclesLine = Component.empty();
    private static Component nextLine = Component.empty();
    private static int statusWidth;

    /**
     * The frozen spirit for CONTROL_STALE, where -1 means nothing has been captured yet.
     * setControl clears it, so each new control value captures afresh.
     */
    private static int staleSpirit = -1;

    public static void init() {
        HudElementRegistry.addLast(OukaMod.id("sorcery_spirit"), SpiritHud::extract);
    }

    public static void setControl(final int bits) {
        control = bits;
        staleSpirit = -1;
    }

    private static void extract(final GuiGraphicsExtractor graphics, final DeltaTracker delta) {
        final Minecraft minecraft = Minecraft.getInstance();
        final LocalPlayer player = minecraft.player;
        if (player == null || (control & CONTROL_OFF) != 0) {
            return;
        }
        final SpiritVeinComponent vein =
            player.getAttachedOrElse(SpiritVeins.VEIN, SpiritVeinComponent.CLOSED);
        if (!vein.opened()) {
            return;
        }
        // Shown only while the status key is held or a focus or lens is in hand.
        final boolean status = SorceryKeys.statusOpen();
        if (!status && !SorceryHands.focus(player) && !SorceryHands.lens(player)) {
            return;
        }
        final Font font = minecraft.font;

        refreshSpirit(font, vein);
        // The spirit text starts at BAR_X + 12. With a text width w, it ends at 20 + w while the
        // panel ends at X + width = 24 + w, leaving a 4-pixel margin. For a 40-pixel line that
        // gives 8 + 8 + 40 + 4 = 60, so MIN_WIDTH (88) wins.
        int width = Math.max(MIN_WIDTH, BAR_X + 8 + spiritWidth + 4);
        int height = BASE_HEIGHT;
        if (status) {
            refreshStatus(font, vein);
            width = Math.max(width, statusWidth + 8);
            // Adds room for the three status lines of ROW pixels each.
            height += 3 * ROW;
        }

        graphics.fill(X, Y, X + width, Y + height, PANEL);
        graphics.outline(X, Y, width, height, EDGE);

        SorceryGlyphs.draw(graphics, SorceryGlyphs.SPIRIT, BAR_X, Y + 3, BAR_COLOUR);
        graphics.text(font, spiritLine, BAR_X + 12, Y + 4, TEXT);

        int shown = vein.spirit();
        if ((control & CONTROL_STALE) != 0) {
            if (staleSpirit < 0) {
                staleSpirit = shown;
            }
            shown = staleSpirit;
        }
        // Multiply in longs so the product cannot overflow.
        final int capacity = Math.max(1, vein.capacity());
        // Spirit is clamped into 0..capacity before scaling, so the bar never draws past its end.
        // For example, 30 of 120 fills 80 * 30 / 120 = 20 pixels. Capacity is raised to at least 1
        // to avoid a division by zero.
        final int filled = (int) (BAR_WIDTH * (long) Math.max(0, Math.min(capacity, shown)) / capacity);
        // The empty track is painted first so the filled part lands on top of it.
        graphics.fill(BAR_X, BAR_Y, BAR_X + BAR_WIDTH, BAR_Y + BAR_HEIGHT, EMPTY);
        graphics.fill(BAR_X, BAR_Y, BAR_X + filled, BAR_Y + BAR_HEIGHT, BAR_COLOUR);

        // Five tier glyphs under the bar, gold up to the reached rite tier.
        for (int tier = 0; tier < 5; tier++) {
            // For example, riteTier 3 makes tiers 0, 1 and 2 gold. Any value of 5 or more shows
            // all five glyphs gold.
            final boolean reached = tier < vein.riteTier();
            // The tier glyphs are 5 pixels wide and placed 7 pixels apart, leaving a 2-pixel gap
            // between them.
            SorceryGlyphs.draw(graphics, reached ? SorceryGlyphs.TIER_FULL : SorceryGlyphs.TIER_EMPTY,
                BAR_X + tier * 7, BAR_Y + BAR_HEIGHT + 5, reached ? GOLD : EMPTY);
        }

        final Sight seen = SightClient.mode();
        // The sight glyph is drawn only for a mode the vein can see. It is 9 pixels wide and
        // placed 13 pixels in from the panel's right edge, which leaves 4 pixels of margin.
        if (seen != Sight.NONE && vein.sees(seen)) {
            SorceryGlyphs.draw(graphics, seen == Sight.KEEN ? SorceryGlyphs.SIGHT_KEEN : SorceryGlyphs.SIGHT_STILLNESS,
                X + width - 13, Y + 23, IVORY);
        }

        if (status) {
            // This equals Y + BASE_HEIGHT because Y is 4, so the first status line starts right
            // where the base area ends.
            final int line = BASE_HEIGHT + 4;
            graphics.text(font, regenLine, BAR_X, line, TEXT);
            graphics.text(font, cyclesLine, BAR_X, line + ROW, TEXT);
            graphics.text(font, nextLine, BAR_X, line + 2 * ROW, TEXT);
        }
    }

    private static void refreshSpirit(final Font font, final SpiritVeinComponent vein) {
        // Translatable components and their font widths are rebuilt only when spirit or capacity
        // differs from the cached pair.
        if (vein.spirit() == shownSpirit && vein.capacity() == shownCapacity) {
            return;
        }
        shownSpirit = vein.spirit();
        shownCapacity = vein.capacity();
        spiritLine = Component.translatable("ouka.hud.sorcery.spirit", vein.spirit(), vein.capacity());
        spiritWidth = font.width(spiritLine);
    }

    private static void refreshStatus(final Font font, final SpiritVeinComponent vein) {
        // Components allocate: build them only when a number moved.
        final VeinRules rules = SorceryClientData.current().vein();
        if (vein.capacity() == statusCapacity && vein.cycles() == statusCycles
                && vein.riteTier() == statusTier && rules == statusRules) {
            return;
        }
        statusCapacity = vein.capacity();
        statusCycles = vein.cycles();
        statusTier = vein.riteTier();
        statusRules = rules;

        // Regeneration per second from the vein rules, rounded to one decimal.
        final float perSecond = rules.regenFlat() + rules.regenPerCapacity() * vein.capacity();
        regenLine = Component.translatable("ouka.hud.sorcery.regen",
            String.valueOf(Math.round(perSecond * 10.0f) / 10.0f));
        cyclesLine = Component.translatable("ouka.hud.sorcery.cycles", vein.cycles());
        // At tier 5 or above no threshold is looked up, and the full text is shown instead.
        nextLine = vein.riteTier() >= 5
            ? Component.translatable("ouka.hud.sorcery.full")
            : Component.translatable("ouka.hud.sorcery.next",
                rules.thresholds().get(Math.max(1, vein.riteTier()) - 1));
        // The widest of the three lines sets statusWidth, which extract widens by 8 pixels when
        // sizing the panel.
        statusWidth = Math.max(font.width(regenLine),
            Math.max(font.width(cyclesLine), font.width(nextLine)));
    }
}
