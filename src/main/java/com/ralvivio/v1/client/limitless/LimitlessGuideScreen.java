package com.ralvivio.v1.client.limitless;

import com.ralvivio.v1.common.registry.OukaAttachments;
import com.ralvivio.v1.limitless.Limitless;
import com.ralvivio.v1.limitless.LimitlessGuide;
import com.ralvivio.v1.limitless.LimitlessState;
import com.ralvivio.v1.limitless.net.LimitlessActionPayload;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import org.lwjgl.glfw.GLFW;

/**
 * The Limitless guide.
 *
 * <p>Four views behind one screen -- the character list, a character's sections, a section's
 * entries, one entry's {@link LimitlessGuide.Entry#bodies() body}. Rows are plain text with a hover
 * tint. The game is not paused while the guide is open.
 */
public final class LimitlessGuideScreen extends Screen {

  /**
   * Drill-down order: each open moves one view deeper and back moves one view up.
   */
  private enum View {CHARACTERS, SECTIONS, ENTRIES, ARTICLE}

  /** A row's label and what clicking it does. */
  private record Row(Component label, Runnable action) {
  }

  private static final int LEFT = 16;
  private static final int TOP = 40;
  private static final int ROW_H = 16;
  private static final int TEXT_COLOUR = 0xFFFFFFFF;
  private static final int HEADING_COLOUR = 0xFFFFD27A;
  private static final int HOVER_COLOUR = 0x55FFFFFF;

  /**
   * page, section and entry are set on opening and never cleared, so back keeps earlier choices to
   * rebuild the parent view.
   */
  private View view = View.CHARACTERS;
  private LimitlessGuide.Page page;
  private LimitlessGuide.Section section;
  private LimitlessGuide.Entry entry;
  /** Rebuilt whenever the rows are drawn or clicked. */
  private final List<Row> rows = new ArrayList<>();

  public LimitlessGuideScreen() {
    super(Component.translatable("ouka.limitless.guide.title"));
  }

  @Override
  public boolean isPauseScreen() {
    return false;
  }

  /** Fills {@link #rows} for the current view, with a back row everywhere but the character list. */
  private void buildRows() {
    rows.clear();
    switch (view) {
      case CHARACTERS -> {
        for (LimitlessGuide.Page p : LimitlessGuide.PAGES) {
          // Each row holds its own page, section or entry in its lambda, so clicking opens exactly
          // that item.
          // While the player has no character, a character's row chooses it.
          rows.add(new Row(Component.translatable(p.button()), choosing()
            ? () -> ClientPlayNetworking.send(new LimitlessActionPayload(p.character(), Limitless.ACTION_CHOOSE, 0))
            : () -> open(p)));
        }
      }
      case SECTIONS -> {
        for (LimitlessGuide.Section s : page.sections()) {
          rows.add(new Row(Component.translatable(s.label()), () -> open(s)));
        }
      }
      case ENTRIES -> {
        for (LimitlessGuide.Entry e : section.entries()) {
          rows.add(new Row(Component.translatable(e.title()), () -> open(e)));
        }
      }
      default -> { /* ARTICLE has no rows */
      }
    }
    if (view != View.CHARACTERS) {
      // The back row is always last, which the article view relies on when it takes the final row.
      rows.add(new Row(Component.translatable("ouka.limitless.guide.back"), this::back));
    }
  }

  /** The character list of a player with no character yet: headed by the choose title and body. */
  private boolean choosing() {
    return view == View.CHARACTERS && minecraft.player != null
      && minecraft.player.getAttachedOrElse(OukaAttachments.LIMITLESS, LimitlessState.UNCHOSEN).character() == 0;
  }

  private List<FormattedCharSequence> chooseBody() {
    return font.split(Component.translatable(LimitlessGuide.CHOOSE_BODY), rowWidth());
  }

  private void open(LimitlessGuide.Page p) {
    this.page = p;
    this.view = View.SECTIONS;
  }

  private void open(LimitlessGuide.Section s) {
    this.section = s;
    this.view = View.ENTRIES;
  }

  private void open(LimitlessGuide.Entry e) {
    this.entry = e;
    this.view = View.ARTICLE;
  }

  private void back() {
    switch (view) {
      case SECTIONS -> view = View.CHARACTERS;
      case ENTRIES -> view = View.SECTIONS;
      case ARTICLE -> view = View.ENTRIES;
      default -> { /* CHARACTERS has no back */
      }
    }
  }

  @Override
  public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
    if (event.button() == GLFW.GLFW_MOUSE_BUTTON_LEFT) {
      // Rows are rebuilt before hit-testing so clicks match the rows for the current view, even if
      // nothing was drawn since the view changed.
      buildRows();
      for (int i = 0; i < rows.size(); i++) {
        int y = rowY(i);
        if (event.x() >= LEFT && event.x() < LEFT + rowWidth()
          && event.y() >= y && event.y() < y + ROW_H) {
          // Only the first hit row runs; the action changes the view, and the next draw or click
          // rebuilds the rows.
          rows.get(i).action().run();
          return true;
        }
      }
    }
    return super.mouseClicked(event, doubleClick);
  }

  @Override
  public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
    super.extractRenderState(graphics, mouseX, mouseY, partialTick);
    Font font = this.font;
    graphics.text(font, choosing() ? Component.translatable(LimitlessGuide.CHOOSE_TITLE) : title, LEFT, 16, HEADING_COLOUR);
    if (choosing()) {
      int y = TOP;
      for (FormattedCharSequence line : chooseBody()) {
        graphics.text(font, line, LEFT, y, TEXT_COLOUR);
        y += font.lineHeight + 2;
      }
    }

    if (view == View.ARTICLE) {
      drawArticle(graphics, font);
      return;
    }

    buildRows();
    for (int i = 0; i < rows.size(); i++) {
      int y = rowY(i);
      boolean hovered = mouseX >= LEFT && mouseX < LEFT + rowWidth()
        && mouseY >= y && mouseY < y + ROW_H;
      if (hovered) {
        // The tint stops 2 pixels short of the row height, leaving a gap between rows.
        graphics.fill(LEFT, y, LEFT + rowWidth(), y + ROW_H - 2, HOVER_COLOUR);
      }
      graphics.text(font, rows.get(i).label(), LEFT + 4, y + 3, TEXT_COLOUR);
    }
  }

  /** Draws the entry's title and wrapped bodies, then the back row pinned to the bottom of the screen. */
  private void drawArticle(GuiGraphicsExtractor graphics, Font font) {
    int width = rowWidth();
    int y = TOP;
    graphics.text(font, Component.translatable(entry.title()), LEFT, y, HEADING_COLOUR);
    y += ROW_H + 4;
    for (String body : entry.bodies()) {
      // Each body is wrapped to the row width; bodies are separated by 6 extra pixels.
      for (FormattedCharSequence line : font.split(Component.translatable(body), width)) {
        graphics.text(font, line, LEFT, y, TEXT_COLOUR);
        y += font.lineHeight + 2;
      }
      y += 6;
    }
    // In the article view the only row is back, placed by rowY at the bottom regardless of index.
    buildRows();
    Row back = rows.get(rows.size() - 1);
    graphics.text(font, back.label(), LEFT + 4, rowY(rows.size() - 1) + 3, TEXT_COLOUR);
  }

  private int rowY(int index) {
    if (view == View.ARTICLE) {
      return this.height - ROW_H - 8;
    }
    // The choose body, when shown, pushes the rows down by its lines.
    return TOP + index * ROW_H + (choosing() ? chooseBody().size() * (font.lineHeight + 2) : 0);
  }

  private int rowWidth() {
    // Width is the screen less both margins, capped at 320 and never under 120, even on screens
    // narrower than that.
    return Math.max(120, Math.min(this.width - 2 * LEFT, 320));
  }
}
