/*
 * Draws a nine-slot container screen and the player inventory using only solid fills and
 * gradients, with no texture. The constructor keeps the raw title; init measures it against
 * TITLE_WIDTH and, if it is too wide, stores a cut line with an ellipsis plus a tooltip holding
 * the full title, either as one line or word-wrapped. extractBackground paints the frame, box,
 * slot wells, tier seams, label rule and decorations at leftPos/topPos. extractLabels draws text
 * at panel-relative positions, and extractTooltip shows the full title when the cut line is
 * hovered.
 */
package com.ralvivio.v1.client.washitsu;

import com.ralvivio.v1.client.screen.ScreenText;
import com.ralvivio.v1.washitsu.furniture.JubakoMenu;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;

/**
 * 漆重箱 GUI。テクスチャを使わず、漆・朱・金の塗りだけで箱と 9 マスを描く。
 * 題が長すぎるときは切り詰め、ホバーで全文をツールチップに出す。
 */
public class UrushiJubakoScreen extends AbstractContainerScreen<JubakoMenu> {

    public static final int WIDTH = 176;
    public static final int HEIGHT = 166;

    // palette
    public static final int URUSHI = 0xFF1B1716; // 漆の地
    public static final int URUSHI_HI = 0xFF3B3431; // 漆の明るい色
    public static final int URUSHI_DEEP = 0xFF0E0B0A; // 漆の暗い色
    public static final int SHU = 0xFF7C2118; // 朱
    public static final int SHU_HI = 0xFFA23626; // 朱の明るい色
    public static final int SHU_LO = 0xFF5A160F; // 朱の影
    public static final int KIN = 0xFFD7A83D; // 金
    public static final int KIN_HI = 0xFFF2D173; // 金の明るい色
    public static final int KIN_LO = 0xFFA67A26; // 金の影

    // geometry — テクスチャを使わないので、寸法はすべてここで決める。
    static final int BOX_X = 61; // 9 マスの箱の内側の原点
    static final int BOX_Y = 16;
    /**
     * 54 is three 18-pixel slot cells; the tier seams in extractBackground and the tier label rows
     * step by the same 18.
     */
    static final int BOX_W = 54;
    static final int BOX_H = 54;
    static final int RIM = 2; // 箱の縁の厚み
    static final int TITLE_Y = 4;
    static final int TITLE_WIDTH = 160; // これを超える題は切り詰める
    static final int TOOLTIP_WIDTH = 200; // 題の全文を出すツールチップの最大幅
    static final int INVENTORY_LABEL_Y = 74; // インベントリ見出しの高さ
    static final int RULE_Y = 77; // 見出し右の区切り線の高さ
    static final int RULE_GAP = 4; // 見出しと区切り線の間隔

    /**
     * Appended by cut, and its width counts toward the limit.
     */
    private static final String ELLIPSIS = "\u2026";

    // 三段の段名
    private static final Component[] TIER_NAMES = { Component.translatable("ouka.washitsu.jubako.tier_1"),
            Component.translatable("ouka.washitsu.jubako.tier_2"), Component.translatable("ouka.washitsu.jubako.tier_3") };

    // 右肩の散らし桜(画面座標)
    private static final int[][] SAKURA = { { 140, 26 }, { 156, 40 }, { 136, 56 } };
    // 下部に流す波線の高さのずれ
    private static final int[] WAVE = { 0, 1, 1, 1, 2, 2, 3, 3, 3, 3, 3, 3, 2, 2, 1, 1, 0, 0, -1, -1 };

    /**
     * Holds the full title until init runs, then the cut line if the title was too wide.
     */
    private Component titleLine;
    /**
     * False until init; the title tooltip is only shown while this is true.
     */
    private boolean titleCut;
    /**
     * Stays empty unless the title was cut.
     */
    private List<Component> titleTooltip = List.of();

    public UrushiJubakoScreen(JubakoMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title, WIDTH, HEIGHT);
        this.titleLabelY = TITLE_Y;
        this.inventoryLabelY = INVENTORY_LABEL_Y;
        this.titleLine = title;
    }

    @Override
    protected void init() {
        super.init();
        // Done in init rather than the constructor because it needs the font and the screen width,
        // and it is recomputed whenever the screen is initialised again.
        this.titleCut = !ScreenText.fits(this.font, this.title, TITLE_WIDTH);
        this.titleLine = this.titleCut ? cut(this.title.getString(), TITLE_WIDTH) : this.title;
        // Keeps an 8-pixel margin on each side in narrow windows: a screen 180 wide gives min(200,
        // 164) = 164.
        int tooltipWidth = Math.min(TOOLTIP_WIDTH, this.width - 16);
        // Gives no tooltip if the title was not cut, the whole title if it fits the tooltip width,
        // and otherwise the wrapped lines.
        this.titleTooltip = !this.titleCut ? List.of()
                : ScreenText.fits(this.font, this.title, tooltipWidth) ? List.of(this.title)
                        : wrap(this.title.getString(), tooltipWidth);
    }

    /** 幅に収まるよう、省略記号を付けて一行に切り詰める。 */
    private Component cut(String text, int width) {
        // Fast path: text that already fits is returned without an ellipsis.
        if (this.font.width(text) <= width) {
            return Component.literal(text);
        }
        int end = text.length();
        // Drops one code point at a time from the end until prefix plus ellipsis fits; stepping by
        // code points keeps surrogate pairs whole. If even the ellipsis alone is too wide, end
        // reaches 0 and only the ellipsis is returned.
        while (end > 0 && this.font.width(text.substring(0, end) + ELLIPSIS) > width) {
            end = text.offsetByCodePoints(end, -1);
        }
        // Trailing spaces are stripped so the ellipsis does not follow a gap.
        return Component.literal(text.substring(0, end).stripTrailing() + ELLIPSIS);
    }

    /** ツールチップ用の折り返し(コードポイント境界・空白優先)。 */
    private List<Component> wrap(String text, int width) {
        List<Component> lines = new ArrayList<>();
        int start = 0;
        while (start < text.length() && text.charAt(start) == ' ') {
            start++;
        }
        // A blank or all-space text yields an empty list.
        if (start >= text.length()) {
            return lines;
        }
        while (start < text.length()) {
            int end = start;
            int lastSpace = -1;
            // Grows the line one code point at a time while it still fits, remembering the last
            // space passed.
            while (end < text.length()) {
                int next = text.offsetByCodePoints(end, 1);
                if (this.font.width(text.substring(start, next)) > width) {
                    break;
                }
                if (text.charAt(end) == ' ') {
                    lastSpace = end;
                }
                end = next;
            }
            // Forces at least one code point onto the line, so a glyph wider than the limit still
            // moves start forward and the loop ends.
            if (end == start) {
                end = text.offsetByCodePoints(start, 1);
            }
            if (end == text.length()) {
                lines.add(Component.literal(text.substring(start).stripTrailing()));
                break;
            }
            // Breaks at the last space when the line stopped inside a word. If only "ab c" of "ab
            // cd" fits, end stops at 'd' and lastSpace is 2, so this line is "ab" and the next one
            // starts at "cd". Because start never sits on a space, lastSpace is always past start
            // and breakAt always moves forward.
            int breakAt = text.charAt(end) != ' ' && lastSpace >= 0 ? lastSpace : end;
            lines.add(Component.literal(text.substring(start, breakAt).stripTrailing()));
            start = breakAt;
            while (start < text.length() && text.charAt(start) == ' ') {
                start++;
            }
        }
        return lines;
    }

    /** 画面上のパネルの位置と大きさ(x, y, 幅, 高さ)。 */
    public int[] panelBounds() {
        // Uses screen coordinates and builds a new array on each call.
        return new int[] { this.leftPos, this.topPos, this.imageWidth, this.imageHeight };
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor gfx, int mouseX, int mouseY, float partialTick) {
        // The parent draws first, so the fills below land on top of it.
        super.extractBackground(gfx, mouseX, mouseY, partialTick);
        int x = this.leftPos;
        int y = this.topPos;

        // 金の影 → 金帯 → 漆地
        gfx.fill(x, y, x + WIDTH, y + HEIGHT, KIN_LO);
        gfx.fill(x + 1, y + 1, x + WIDTH - 1, y + HEIGHT - 1, KIN);
        gfx.fill(x + 2, y + 2, x + WIDTH - 2, y + HEIGHT - 2, URUSHI);
        // 上端に光を受けた漆の光沢
        gfx.fillGradient(x + 2, y + 2, x + WIDTH - 2, y + 2 + 12, URUSHI_HI, URUSHI);

        // —— 箱の縁どり ——
        int bx = x + BOX_X;
        int by = y + BOX_Y;
        // Three nested fills leave a 1-pixel gold line, a 1-pixel light lacquer line, then the
        // lacquer ground. With BOX_X 61, BOX_W 54 and RIM 2, the gold spans panel x 58 to 118.
        gfx.fill(bx - RIM - 1, by - RIM - 1, bx + BOX_W + RIM + 1, by + BOX_H + RIM + 1, KIN);
        gfx.fill(bx - RIM, by - RIM, bx + BOX_W + RIM, by + BOX_H + RIM, URUSHI_HI);
        gfx.fill(bx - RIM + 1, by - RIM + 1, bx + BOX_W + RIM - 1, by + BOX_H + RIM - 1, URUSHI);

        // 箱の 9 マス
        for (int i = 0; i < 9; i++) {
            // Relies on the first nine menu slots being the box; slot positions are
            // panel-relative, and the -1 makes room for the well's 18-pixel frame around the
            // 16-pixel item area.
            Slot slot = this.menu.slots.get(i);
            well(gfx, x + slot.x - 1, y + slot.y - 1, SHU_LO, SHU, SHU_HI);
        }
        // 段を分ける金線
        for (int tier = 1; tier < 3; tier++) {
            // Seams fall at BOX_Y+18 and BOX_Y+36, as 1-pixel lines just above each tier boundary,
            // spanning the rim as well.
            int seam = by + tier * 18;
            gfx.fill(bx - RIM, seam - 1, bx + BOX_W + RIM, seam, KIN);
        }
        // インベントリ見出しの右に区切り線を引く
        int ruleX = this.inventoryLabelX + this.font.width(this.playerInventoryTitle) + RULE_GAP;
        // Skips the rule when the inventory label is so long that no room is left before the
        // 8-pixel right margin.
        if (ruleX < WIDTH - 8) {
            gfx.fill(x + ruleX, y + RULE_Y, x + WIDTH - 8, y + RULE_Y + 1, KIN_LO);
        }
        // プレイヤー側のスロット
        for (int i = 9; i < this.menu.slots.size(); i++) {
            Slot slot = this.menu.slots.get(i);
            well(gfx, x + slot.x - 1, y + slot.y - 1, 0xFF050404, URUSHI_DEEP, URUSHI_HI);
        }

        // 装飾の散らし桜
        for (int[] flower : SAKURA) {
            sakura(gfx, x + flower[0], y + flower[1]);
        }
        // 下部の波線
        for (int i = 0; i < WAVE.length; i++) {
            // The 20 offsets become 1-pixel dots every 2 pixels from panel x 126 to 164, wavering
            // around y 64.
            gfx.fill(x + 126 + i * 2, y + 64 + WAVE[i], x + 127 + i * 2, y + 65 + WAVE[i], KIN_LO);
        }
    }

    /** スロットの枠: 左上に影、右下に光、内側に本体。 */
    private static void well(GuiGraphicsExtractor gfx, int x, int y, int shadow, int body, int shine) {
        // An 18×18 shine square, then a 17×17 shadow, then a body inset by 1. This leaves shadow
        // on the top and left edges and shine on the bottom and right.
        gfx.fill(x, y, x + 18, y + 18, shine);
        gfx.fill(x, y, x + 17, y + 17, shadow);
        gfx.fill(x + 1, y + 1, x + 17, y + 17, body);
    }

    /** 金の五弁桜 — 5 つの花びらと明るい芯。 */
    private static void sakura(GuiGraphicsExtractor gfx, int x, int y) {
        // Five 2×2 gold petals around the centre, then a 2×2 bright core drawn last over the
        // middle.
        gfx.fill(x - 1, y - 3, x + 1, y - 1, KIN);
        gfx.fill(x - 3, y - 1, x - 1, y + 1, KIN);
        gfx.fill(x + 1, y - 1, x + 3, y + 1, KIN);
        gfx.fill(x - 2, y + 1, x, y + 3, KIN);
        gfx.fill(x, y + 1, x + 2, y + 3, KIN);
        gfx.fill(x - 1, y - 1, x + 1, y + 1, KIN_HI);
    }

    /**
     * Positions here are relative to the panel, unlike the leftPos/topPos offsets used in
     * extractBackground.
     */
    protected void extractLabels(GuiGraphicsExtractor gfx, int mouseX, int mouseY) {
        // 題は切り詰めた行で描き、全文はツールチップで出す
        gfx.text(this.font, this.titleLine, this.titleLabelX, this.titleLabelY, KIN_HI, false);
        for (int tier = 0; tier < 3; tier++) {
            // Rows land at y 22, 40 and 58: 16 (the BOX_Y value, written literally), +1 to the
            // slot top, +18 per tier, +5 to centre the text in the row. Moving the box means
            // changing this too.
            gfx.text(this.font, TIER_NAMES[tier], 8, 16 + 1 + tier * 18 + 5, KIN, false);
        }
        gfx.text(this.font, this.playerInventoryTitle, this.inventoryLabelX, this.inventoryLabelY, KIN_HI, false);
    }

    @Override
    protected void extractTooltip(GuiGraphicsExtractor gfx, int mouseX, int mouseY) {
        super.extractTooltip(gfx, mouseX, mouseY);
        // Suppressed while an item is held on the cursor.
        if (this.titleCut && this.menu.getCarried().isEmpty()) {
            // The hover area is the full TITLE_WIDTH by one line, whatever the cut line's actual
            // width.
            if (isHovering(this.titleLabelX, this.titleLabelY, TITLE_WIDTH, this.font.lineHeight, mouseX, mouseY)) {
                gfx.setComponentTooltipForNextFrame(this.font, this.titleTooltip, mouseX, mouseY);
            }
        }
    }
}
