/*
 * Shows a centred glass panel with the question, a summary of the offer and two pill buttons. init
 * wraps the question to the width on hand, then sizes and centres the panel around the wrapped
 * lines. extractRenderState and mouseClicked both work out the pill positions from the same left,
 * top, panelW and panelH fields, so the drawn buttons and their hit areas line up. The left pill
 * sends a migration request built from the offer's silo and vault and then closes the screen; the
 * right pill only closes it. Both drawing and clicks rely on the layout fields that init fills.
 */
package com.ralvivio.v1.client.screen;

import com.ralvivio.v1.client.ui.orrery.GlassPanel;
import com.ralvivio.v1.client.ui.orrery.Squircle;
import com.ralvivio.v1.common.net.SiloMigrateOfferPayload;
import com.ralvivio.v1.common.net.SiloMigratePayload;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

/**
 * Offers to migrate the contents of a silo: shows the question and a summary
 * of the offer, with a button that sends the migration request and one that
 * closes the screen.
 */
public final class SubspaceMigrationScreen extends Screen {

    /** Wide enough for a short question to sit on one clean line. */
    private static final int MIN_W = 260;
    private static final int PILL_H = 22;
    private static final int PILL_W = 110;
    private static final int PILL_GAP = 8;
    private static final int ACCENT = 0xFF8E9BFF;
    /**
     * The question is measured and drawn at this scale, so wrapping and centring use the same
     * widths the text is drawn with.
     */
    private static final double TITLE_SIZE = 4.0 / 3.0;
    /** A line at the title's size breathes past the text that lives at size 1. */
    private static final int LINE_H = 14;
    /** Frame around everything. */
    private static final int MARGIN = 16;

    /**
     * Supplies the total and kinds for the summary, and the silo and vault for the request sent by
     * the left pill.
     */
    private final SiloMigrateOfferPayload offer;
    /** The title, wrapped to the panel's width. */
    private List<String> lines = List.of();
    /**
     * Layout written by init and read by both drawing and click testing.
     */
    private int left;
    private int top;
    private int panelW;
    private int panelH;

    public SubspaceMigrationScreen(SiloMigrateOfferPayload offer) {
        super(Component.translatable("ouka.subspace_silo.migrate.title"));
        this.offer = offer;
    }

    private final String question = Component.translatable("ouka.subspace_silo.migrate.title").getString();

    /**
     * Returning false keeps a single-player game running while this screen is open.
     */
    @Override
    public boolean isPauseScreen() {
        return false;
    }

    @Override
    protected void init() {
        // The bound never drops below MIN_W, so on a very narrow window the panel can be wider
        // than the screen and left or top go negative. For example, a width of 400 gives a maxBox
        // of 376 and a textMax of min(376, 320) - 32 = 288.
        int maxBox = Math.max(MIN_W, this.width - 24);
        // The question is wrapped first and the panel is sized around it.
        int textMax = Math.min(maxBox, 320) - MARGIN * 2;
        lines = wrap(question, textMax);
        int widest = 0;
        for (String l : lines) {
            widest = Math.max(widest, GlassPanel.textWidth(l, TITLE_SIZE));
        }
        // The widest line plus the margins, clamped between MIN_W and maxBox; a widest line of 200
        // gives max(260, 232) = 260.
        panelW = Math.min(maxBox, Math.max(MIN_W, widest + MARGIN * 2));
        // Margins, then room for the first question line and the summary, then 14 per extra line,
        // then the gap and the pill row. A one-line question gives 32 + 48 + 0 + 14 + 22 = 116.
        panelH = MARGIN * 2 + 48 + LINE_H * (lines.size() - 1)
                + 14 + PILL_H;
        this.left = (this.width - panelW) / 2;
        this.top = (this.height - panelH) / 2;
    }

    /** Break text at word boundaries so each line fits; overlong words are split by character. */
    static List<String> wrap(String text, int maxW) {
        List<String> out = new ArrayList<>();
        String line = "";
        for (String word : text.split(" ")) {
            String cand = line.isEmpty() ? word : line + " " + word;
            if (GlassPanel.textWidth(cand, TITLE_SIZE) <= maxW) {
                line = cand;
                continue;
            }
            if (!line.isEmpty()) {
                out.add(line);
                line = "";
            }
            StringBuilder piece = new StringBuilder();
            for (int i = 0; i < word.length(); i++) {
                String next = piece.toString() + word.charAt(i);
                // The length check puts at least one character in each piece, so a single
                // character wider than maxW still forms its own line instead of an empty one.
                if (piece.length() > 0 && GlassPanel.textWidth(next, TITLE_SIZE) > maxW) {
                    out.add(piece.toString());
                    piece = new StringBuilder();
                }
                piece.append(word.charAt(i));
            }
            line = piece.toString();
        }
        if (!line.isEmpty()) {
            out.add(line);
        }
        return out;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mx, int my, float partialTick) {
        int x = left, y = top, w = panelW, h = panelH;
        GlassPanel.shadows(g, x, y, x + w, y + h, 1.0, 1.0);
        Squircle.fill(g, x, y, x + w, y + h, 18, 0x8C0E1016);
        Squircle.rim(g, x, y, x + w, y + h, 18, 0x59FFFFFF, 0x14000000);
        // A one-pixel highlight along the top edge, inset by the corner radius of 18 so it stays
        // off the rounded corners.
        g.fill(x + 18, y, x + w - 18, y + 1, 0x40FFFFFF);
        int cy = y + MARGIN;
        for (int i = 0; i < lines.size(); i++) {
            String line = lines.get(i);
            GlassPanel.text(g, line, x + (w - GlassPanel.textWidth(line, TITLE_SIZE)) / 2,
                    cy + i * LINE_H, TITLE_SIZE, 0xFFF5F5F7);
        }
        // Summary of the offer under the question.
        String summary = GlassPanel.fitted(Component.translatable("ouka.subspace_silo.migrate.summary",
                SubspaceSiloScreen.compact(offer.total()), offer.kinds()).getString(), 1.0, w - MARGIN * 2);
        // The summary sits 26 below the first line, shifted down by 14 for each extra wrapped
        // line.
        GlassPanel.text(g, summary, x + (w - GlassPanel.textWidth(summary, 1.0)) / 2,
                cy + 26 + LINE_H * (lines.size() - 1), 1.0, 0xFFA1A1A6);
        // Centres both pills and the gap (228 wide); in a 260-wide panel the first pill starts 16
        // in.
        int bx = x + (w - (PILL_W * 2 + PILL_GAP)) / 2;
        int by = y + pillY();
        GlassPanel.pill(g, bx, by, bx + PILL_W, by + PILL_H, PILL_H / 2, ACCENT, 0x59FFFFFF);
        String move = Component.translatable("ouka.subspace_silo.migrate.move").getString();
        GlassPanel.text(g, move, bx + (PILL_W - GlassPanel.textWidth(move, 1.0)) / 2,
                by + 7, 1.0, 0xFF0B0E1A);
        int lx = bx + PILL_W + PILL_GAP;
        GlassPanel.pill(g, lx, by, lx + PILL_W, by + PILL_H, PILL_H / 2,
                0x1AFFFFFF, 0x40FFFFFF);
        String later = Component.translatable("ouka.subspace_silo.migrate.later").getString();
        GlassPanel.text(g, later, lx + (PILL_W - GlassPanel.textWidth(later, 1.0)) / 2,
                by + 7, 1.0, 0xFFF5F5F7);
    }

    /** Bottom-aligned, one margin above the panel's lower edge. */
    private int pillY() {
        // With the one-line height of 116 this is 116 - 16 - 22 = 78 below the top.
        return panelH - MARGIN - PILL_H;
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        double mx = event.x(), my = event.y();
        int by = top + pillY();
        // These must match the drawing formulas in extractRenderState, or clicks would miss the
        // drawn pills.
        int bx = left + (panelW - (PILL_W * 2 + PILL_GAP)) / 2;
        // The ranges are half-open; clicks in the gap or outside the pill row fall through to the
        // default handling.
        if (my >= by && my < by + PILL_H) {
            if (mx >= bx && mx < bx + PILL_W) {
                ClientPlayNetworking.send(new SiloMigratePayload(offer.silo(), offer.vault()));
                onClose();
                return true;
            }
            int lx = bx + PILL_W + PILL_GAP;
            if (mx >= lx && mx < lx + PILL_W) {
                onClose();
                return true;
            }
        }
        return super.mouseClicked(event, doubleClick);
    }
}
