/*
 * Draws the Skyport container as a rounded glass panel that fades and grows in, driven by a
 * spring. Each frame, extractRenderState steps the spring by the wall-clock time since the last
 * frame, dims the world, and draws the superclass content scaled about the panel's centre. Almost
 * every colour passes through c or scaleAlpha with the fade, so alpha follows the animation. Three
 * bay cards show each bay's state word, its route card's target and a progress bar, all read from
 * the menu. The target label is cached per bay in parallel arrays.
 */
package com.ralvivio.v1.client.screen;

import com.ralvivio.v1.client.ui.orrery.GlassPanel;
import com.ralvivio.v1.client.ui.orrery.Spring;
import com.ralvivio.v1.client.ui.orrery.Squircle;
import com.ralvivio.v1.industry.drone.DroneRouteCardItem;
import com.ralvivio.v1.industry.skyport.SkyportMenu;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

/**
 * The Skyport's panel: header hero, three live bays, the drone grid.
 */
public class SkyportScreen extends AbstractContainerScreen<SkyportMenu> {

    /**
     * The panel size also sets the centre that the opening scale pivots on.
     */
    static final int IMAGE_W = 178;
    static final int IMAGE_H = 238;
    static final int PAD = 8;
    static final int RADIUS_PANEL = 14;
    static final int HERO_Y = 20;
    static final int CARD_Y0 = 36;
    static final int CARD_W = 52;
    static final int CARD_H = 30;
    static final int CARD_GAP = 3;
    /**
     * Text scale factors passed to GlassPanel.text and fitted.
     */
    static final double HERO_SIZE = 1.4;
    static final double SMALL = 0.8;
    static final double COUNT = 0.55;

    /**
     * Passed to the spring that drives the opening animation.
     */
    private static final double OPEN_OMEGA = 20.0;
    /**
     * ARGB colours. c and scaleAlpha scale their alpha byte by the fade.
     */
    private static final int DIM = 0x73000000;
    private static final int PANEL_FILL = 0x8C0E1016;
    private static final int PANEL_TOP_LIGHT = 0x40FFFFFF;
    private static final int WELL = 0x1AFFFFFF;
    private static final int WELL_EDGE = 0x29FFFFFF;
    private static final int CARD_FILL = 0x14FFFFFF;
    private static final int CARD_LIGHT = 0x0FFFFFFF;
    private static final int BAR_FILL = 0x8CFFFFFF;

    /**
     * Starts at 0. tickSpring sets its target to 1 every frame.
     */
    private final Spring open = new Spring(0.0, OPEN_OMEGA, 1.0);
    /**
     * 0 means no frame has been drawn yet.
     */
    private long lastNanos;

    /** The target label is resolved from the card item once, not every
     * frame, and refreshed when the card changes. */
    private final ItemStack[] shownCard = new ItemStack[3];
    /**
     * Indexed by bay 0..2, alongside shownCard.
     */
    private final String[] shownTarget = new String[3];

    public SkyportScreen(SkyportMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title, IMAGE_W, IMAGE_H);
    }

    @Override
    public boolean isPauseScreen() {
        return false; // the Skyport runs while it is open
    }

    @Override
    protected void init() {
        super.init();
        // Shifts the panel down by PAD after super.init has placed it. leftPos is left unchanged.
        topPos += PAD;
    }

    private double fade() {
        // The spring can overshoot, so opacity is clamped to 0..1.
        return Math.clamp(open.position(), 0.0, 1.0);
    }

    private int c(int argb) {
        return GlassPanel.scaleAlpha(argb, fade());
    }

    private void tickSpring() {
        long now = System.nanoTime();
        // Seconds since the previous frame. The first frame steps by 0.
        double dt = lastNanos == 0 ? 0.0 : (now - lastNanos) / 1_000_000_000.0;
        lastNanos = now;
        open.setTarget(1.0);
        open.step(dt);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float a) {
        tickSpring();
        graphics.fill(0, 0, width, height, GlassPanel.scaleAlpha(DIM, fade()));

        // Overshoot up to 1.03 is allowed here: p 0 gives scale 0.9, p 1 gives 1.0, and p 1.03
        // gives 1.003.
        double p = Math.clamp(open.position(), 0.0, 1.03);
        double scale = 0.9 + 0.1 * p;
        double cx = leftPos + IMAGE_W / 2.0;
        double cy = topPos + IMAGE_H / 2.0;
        // Translate to the centre, scale, then translate back, which scales about the panel
        // centre. The push/pop pair limits this to the superclass draw.
        graphics.pose().pushMatrix();
        graphics.pose().translate((float) cx, (float) cy);
        graphics.pose().scale((float) scale);
        graphics.pose().translate((float) -cx, (float) -cy);
        super.extractRenderState(graphics, mouseX, mouseY, a); // background, slots, items
        graphics.pose().popMatrix();
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float a) {
        int x = leftPos;
        int y = topPos;
        double f = fade();
        // Shadow, squircle body, rim, then a 1 px top highlight running between the corner radii.
        GlassPanel.shadows(graphics, x, y, x + IMAGE_W, y + IMAGE_H, 1.0, f);
        Squircle.fill(graphics, x, y, x + IMAGE_W, y + IMAGE_H, RADIUS_PANEL, GlassPanel.scaleAlpha(PANEL_FILL, f));
        Squircle.rim(graphics, x, y, x + IMAGE_W, y + IMAGE_H, RADIUS_PANEL,
                GlassPanel.scaleAlpha(0x59FFFFFF, f), GlassPanel.scaleAlpha(0x14000000, f));
        graphics.fill(x + RADIUS_PANEL, y, x + IMAGE_W - RADIUS_PANEL, y + 1, GlassPanel.scaleAlpha(PANEL_TOP_LIGHT, f));

        // Slot wells.
        for (int slot = 0; slot < 30; slot++) {
            // Both loops draw identical wells. They need the menu to have at least 66 slots.
            Slot s = menu.slots.get(slot);
            well(graphics, x + s.x - 1, y + s.y - 1, x + s.x + 17, y + s.y + 17);
        }
        for (int slot = 30; slot < 66; slot++) {
            Slot s = menu.slots.get(slot);
            well(graphics, x + s.x - 1, y + s.y - 1, x + s.x + 17, y + s.y + 17);
        }

        // Three bay cards.
        for (int b = 0; b < 3; b++) {
            // Card x is PAD + b × 55. Bay 2 starts at 118 and ends at 170, leaving 8 px to the 178
            // edge.
            int bx = x + PAD + b * (CARD_W + CARD_GAP);
            int by = y + CARD_Y0;
            GlassPanel.pill(graphics, bx, by, bx + CARD_W, by + CARD_H, 6,
                    c(CARD_FILL), c(CARD_LIGHT));
        }
    }

    private void well(GuiGraphicsExtractor g, int x0, int y0, int x1, int y1) {
        // Each well is a squircle with corner radius 4, rim and fill faded together.
        Squircle.fill(g, x0, y0, x1, y1, 4, c(WELL));
        Squircle.rim(g, x0, y0, x1, y1, 4, c(WELL_EDGE), c(WELL_EDGE));
    }

    @Override
    public void extractContents(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float a) {
        int x = leftPos;
        int y = topPos;
        // Hero and cards are drawn first, then every non-empty slot's item and decorations on top.
        drawHero(graphics, x, y);
        for (int b = 0; b < 3; b++) {
            drawCard(graphics, x, y, b);
        }
        for (int i = 0; i < menu.slots.size(); i++) {
            Slot slot = menu.slots.get(i);
            if (!slot.getItem().isEmpty()) {
                graphics.item(slot.getItem(), x + slot.x, y + slot.y);
                graphics.itemDecorations(font, slot.getItem(), x + slot.x, y + slot.y);
            }
        }
    }

    @Override
    protected void extractLabels(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        // No vanilla labels: the panel draws its own text.
    }

    private void drawHero(GuiGraphicsExtractor g, int x, int y) {
        // The hero sentence gets the number of flying drones and the bay count, 3.
        String hero = Component.translatable("ouka.logistics_skyport.hero",
                menu.flying(), 3).getString();
        int w = GlassPanel.textWidth(hero, HERO_SIZE);
        // Centred: (178 − w) / 2.
        GlassPanel.text(g, hero, x + (IMAGE_W - w) / 2, y + HERO_Y, HERO_SIZE, c(0xFFF5F5F7));
    }

    private void drawCard(GuiGraphicsExtractor g, int x, int y, int bay) {
        int bx = x + PAD + bay * (CARD_W + CARD_GAP);
        int by = y + CARD_Y0;
        // As in stateKey: 1 loading, 2 flying, 3 returning, anything else home.
        int state = menu.bayState(bay);
        String word = Component.translatable(stateKey(state)).getString();
        // Flying and returning are brightest, loading is mid-grey, home is dimmest.
        int color = switch (state) {
            case 2, 3 -> 0xFFF5F5F7;
            case 1 -> 0xFFA1A1A6;
            default -> 0xFF6E6E73;
        };
        // The state word is cut to CARD_W − 8 = 44 px at SMALL scale.
        GlassPanel.text(g, GlassPanel.fitted(word, SMALL, CARD_W - 8), bx + 4, by + 4, SMALL, c(color));
        // Target of the bay's route card.
        GlassPanel.text(g, targetLabel(bay), bx + 4, by + 13, COUNT, c(0xFFA1A1A6));
        // Progress bar.
        int barY = by + CARD_H - 6;
        // A 44×2 track under the fill.
        GlassPanel.pill(g, bx + 4, barY, bx + CARD_W - 4, barY + 2, 1, c(0x0FFFFFFF), c(0x0FFFFFFF));
        int permille = menu.bayPermille(bay);
        // Integer math: 44 × 500 / 1000 = 22 px. Below 23 permille the result is 0, so no fill is
        // drawn.
        int filled = (CARD_W - 8) * Math.clamp(permille, 0, 1000) / 1000;
        if (filled > 0) {
            GlassPanel.pill(g, bx + 4, barY, bx + 4 + filled, barY + 2, 1, c(BAR_FILL), c(BAR_FILL));
        }
    }

    /** Target text from the card item, cached until the card changes. */
    private String targetLabel(int bay) {
        // Slots 0..2 hold each bay's route card.
        ItemStack card = menu.slots.get(bay).getItem();
        // The card is compared by reference, so a different ItemStack instance recomputes the
        // label.
        if (card == shownCard[bay] && shownTarget[bay] != null) {
            return shownTarget[bay];
        }
        shownCard[bay] = card;
        // When the card has a route, the label shows its target's x, y and z. Otherwise it shows
        // the no-route text.
        String label = DroneRouteCardItem.read(card)
                .map(t -> Component.translatable("ouka.logistics_skyport.target",
                        t.pos().getX(), t.pos().getY(), t.pos().getZ()).getString())
                .orElse(Component.translatable("ouka.logistics_skyport.no_route").getString());
        shownTarget[bay] = label;
        return label;
    }

    private static String stateKey(int state) {
        // Maps a bay state to its translation key. Values other than 1–3 fall to home.
        return switch (state) {
            case 1 -> "ouka.logistics_skyport.state.loading";
            case 2 -> "ouka.logistics_skyport.state.flying";
            case 3 -> "ouka.logistics_skyport.state.returning";
            default -> "ouka.logistics_skyport.state.home";
        };
    }
}
