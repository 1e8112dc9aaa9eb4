package com.ralvivio.v1.client.screen;

import com.ralvivio.v1.client.screen.glass.GlassButton;
import com.ralvivio.v1.client.screen.glass.GlassPanel;
import com.ralvivio.v1.client.screen.glass.GlassTheme;
import com.ralvivio.v1.client.screen.glass.GlassToggle;
import com.ralvivio.v1.client.screen.vault.VaultGridWidget;
import com.ralvivio.v1.common.component.IoBusConfigComponent;
import com.ralvivio.v1.common.net.IoBusConfigPayload;
import com.ralvivio.v1.industry.iobus.IoBusConfig;
import com.ralvivio.v1.industry.iobus.IoBusMenu;
import com.ralvivio.v1.industry.iobus.IoBusState;
import com.ralvivio.v1.industry.iobus.VaultIoBusBlockEntity;
import com.ralvivio.v1.industry.vault.VaultQuery;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.transfer.v1.item.ItemVariant;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

import org.jspecify.annotations.Nullable;
import org.lwjgl.glfw.GLFW;

/**
 * The config screen — the vault grid as an item source, a mode toggle, and the
 * allow-list with per-entry <b>keep</b> reserves. Right-clicking a grid cell
 * submits {@link IoBusConfig.Op#ADD}; short messages show in the hint line.
 */
public class VaultIoBusScreen extends AbstractContainerScreen<IoBusMenu> {

  /** Panel size. */
  public static final int WIDTH = 320;
  public static final int HEIGHT = 206;

  static final int PAD = 8;
  static final int SEARCH_Y = 22;

  // -- The vault grid --------------------------------------------------------
  static final int GRID_X = PAD;
  static final int GRID_Y = 38;
  public static final int COLUMNS = 7;
  public static final int ROWS = 5;
  static final int SCROLL_X = PAD + COLUMNS * 18 + 4;
  static final int SCROLL_W = 8;

  // -- Left column: grid, then the readout (state, total) and the hint. -------
  /** The left column's right edge, which the search well also ends at. */
  static final int LEFT_RIGHT = 146;
  static final int LEFT_W = LEFT_RIGHT - PAD;
  /** Below the grid. */
  static final int STATE_Y = GRID_Y + ROWS * 18 + 6;
  /**
   * The state readout's width; the transfer total's position is measured with the widest
   * expected figures, and {@code ScreenText} wraps whatever still doesn't fit.
   */
  static final int STATE_W = 129;
  static final int TOTAL_GAP = 3;
  static final int HINT_GAP = 5;
  static final long WIDEST_TOTAL = 999_999_999L;
  static final int WIDEST_KINDS = 99_999;

  // -- Right column: mode toggle, header and the entries. ---------------------
  static final int COLUMN_X = 156;
  static final int COLUMN_W = WIDTH - PAD - COLUMN_X;
  static final int MODE_Y = SEARCH_Y;
  static final int HEADER_Y = MODE_Y + 20;
  static final int ROWS_Y = HEADER_Y + 12;
  static final int ROW_H = 16;
  /** Size of the step and remove buttons. */
  static final int BUTTON = 12;
  /** Width of the keep well. */
  static final int KEEP_W = 66;
  /** Hover area of a row's icon and stored-amount caption. */
  static final int ROW_INFO_W = 46;
  /** Keep step with Shift held. */
  static final int BIG_STEP = 64;

  private static final Component MODE =
      Component.translatable("ouka.vault_io_bus.screen.mode");
  private static final Component HINT =
      Component.translatable("ouka.vault_io_bus.screen.hint");
  private static final Component IMPORT_HINT =
      Component.translatable("ouka.vault_io_bus.screen.import_hint");
  private static final Component KEEP_HINT =
      Component.translatable("ouka.vault_io_bus.screen.keep");
  private static final Component STEP_HINT =
      Component.translatable("ouka.vault_io_bus.screen.step");
  private static final Component REMOVE_HINT =
      Component.translatable("ouka.vault_io_bus.screen.remove");
  /** The title ellipsizes past this width. */
  static final int TITLE_W = 304;

  /** Glass look for the grid: cell wells, sunken track, glass knob. */
  private static final VaultGridWidget.Look GLASS = new VaultGridWidget.Look() {
    @Override
    public void cell(GuiGraphicsExtractor g, int x, int y) {
      // Inset one pixel on each side of an 18-pixel cell, giving the 16-pixel well an item fills.
      GlassTheme.well(g, x + 1, y + 1, x + 18 - 1, y + 18 - 1);
    }

    @Override
    public void track(GuiGraphicsExtractor g, int x0, int y0, int x1, int y1) {
      GlassTheme.well(g, x0, y0, x1, y1);
    }

    @Override
    public void knob(GuiGraphicsExtractor g, int x0, int y0, int x1, int y1, boolean scrollable) {
      GlassTheme.glass(g, x0, y0, x1, y1, scrollable ? 0x40FFFFFF : 0x0AFFFFFF);
    }

    @Override
    public int hover() {
      return 0x33FFFFFF;
    }
  };
  /** Rule under the title, spanning both columns. */
  private static final int TITLE_RULE_Y = SEARCH_Y - 5;

  private final VaultGridWidget grid;

  private GlassPanel panel = new GlassPanel(0, 0, 0, 0);
  private @Nullable EditBox search;
  private @Nullable GlassToggle mode;
  /** One row's widgets: step buttons, keep well, remove. */
  private record Row(GlassButton lower, KeepBox keep, GlassButton raise, GlassButton remove) {
    List<GuiEventListener> all() {
      return List.of(lower, keep, raise, remove);
    }
  }

  /** The widgets of each entry row. */
  private final List<Row> rows = new ArrayList<>();
  /** The variants the rows were built from, in config order; row indices refer to it. */
  private List<ItemVariant> builtRows = List.of();
  private final List<ItemStack> rowStacks = new ArrayList<>();
  /** Keep values as last set on this screen, ahead of the server's echo. */
  private final List<Long> localKeep = new ArrayList<>();

  private void layOutLeft() {
    List<Component> lines = new ArrayList<>();
    for (IoBusState state : IoBusState.values()) {
      lines.add(Component.translatable(state.key()));
    }
    int stateLines = ScreenText.lineCount(font, STATE_W, lines);
    int totalLines =
        ScreenText.lineCount(font, LEFT_W, status(WIDEST_TOTAL, WIDEST_KINDS));
    // Positions follow the widest wrapping of any state text and of the largest expected total, so
    // the readout does not shift as the state changes; the 3 and 5 match TOTAL_GAP and HINT_GAP.
    totalY = STATE_Y + stateLines * font.lineHeight + 3;
    hintY = totalY + totalLines * font.lineHeight + 5;
  }

  private static Component status(long total, int kinds) {
    return Component.translatable(
        "ouka.vault.status",
        VaultQuery.compact(total),
        VaultQuery.compact(Integer.MAX_VALUE),
        kinds);
  }

  /**
   * Replaces the entry rows with ones for {@code config}. A focused row widget is
   * unfocused before removal, and commits are suppressed while rebuilding.
   */
  private void buildRows(IoBusConfigComponent config) {
    // Set before any removal, because unfocusing a KeepBox calls commitKeep, which checks this
    // flag.
    rebuilding = true;
    var focused = getFocused();
    for (Row stale : rows) {
      for (GuiEventListener old : stale.all()) {
        // Unfocusing before removeWidget lets the box commit through its focus handler while its
        // row is still valid, and keeps the screen from holding a removed widget as focused.
        if (old == focused) {
          setFocused(null);
        }
        removeWidget(old);
      }
    }
    rows.clear();
    localKeep.clear();
    rowStacks.clear();
    List<ItemVariant> built = new ArrayList<>();
    // Widgets are laid out right to left from the column edge with 2-pixel gaps: remove, raise,
    // keep well, lower.
    int removeX = leftPos + COLUMN_X + COLUMN_W - BUTTON;
    int raiseX = removeX - 2 - BUTTON;
    int keepX = raiseX - 2 - KEEP_W;
    int lowerX = keepX - 2 - BUTTON;
    for (int i = 0; i < config.entries().size(); i++) {
      var entry = config.entries().get(i);
      built.add(entry.variant());
      rowStacks.add(entry.variant().toStack());
      localKeep.add(entry.keep());
      // The extra 2 centres the 12-pixel buttons in a 16-pixel row.
      int y = topPos + ROWS_Y + i * ROW_H + 2;
      int row = i;
      ItemVariant variant = entry.variant();
      var lower = addRenderableWidget(new GlassButton(lowerX, y, BUTTON, BUTTON,
          Component.literal("-"), () -> step(row, -1)));
      var keep = addRenderableWidget(
          new KeepBox(font, keepX + 3, y + 2, KEEP_W - 6, 10, row));
      keep.setValue(Long.toString(entry.keep()));
      var raise = addRenderableWidget(new GlassButton(raiseX, y, BUTTON, BUTTON,
          Component.literal("+"), () -> step(row, +1)));
      var remove = addRenderableWidget(new GlassButton(removeX, y, BUTTON, BUTTON,
          Component.literal("×"),
          () -> send(IoBusConfig.Op.REMOVE, row, 0, variant)));
      lower.setTooltip(Tooltip.create(STEP_HINT));
      raise.setTooltip(Tooltip.create(STEP_HINT));
      keep.setTooltip(Tooltip.create(KEEP_HINT));
      remove.setTooltip(Tooltip.create(REMOVE_HINT));
      rows.add(new Row(lower, keep, raise, remove));
    }
    // An immutable copy, so equals in containerTick compares against a fixed snapshot.
    builtRows = List.copyOf(built);
    rebuilding = false;
  }

  private static List<ItemVariant> variantsOf(IoBusConfigComponent config) {
    List<ItemVariant> variants = new ArrayList<>(config.entries().size());
    for (var entry : config.entries()) {
      variants.add(entry.variant());
    }
    return variants;
  }

  private void send(IoBusConfig.Op op, int index, long value, ItemVariant variant) {
    ClientPlayNetworking.send(
        new IoBusConfigPayload(menu.pos(), op.ordinal(), index, value, variant));
    // Hold off adopting server values until the change has had time to echo back.
    sinceChange = 0;
  }

  /**
   * Raise or lower the keep by {@code sign} steps — one, or a stack's worth with Shift.
   * Steps chain on the local value, so quick repeated clicks each count.
   */
  private void step(int row, int sign) {
    // A button from a row list that was since shortened could still fire; the bounds check makes
    // it a no-op.
    if (row >= localKeep.size()) {
      return;
    }
    boolean shift = minecraft.hasShiftDown();
    // The sum is computed in long, so stepping up from Integer.MAX_VALUE cannot overflow; with
    // Shift, a keep of 10 lowered goes to 0, not -54.
    long next =
        Math.clamp(localKeep.get(row) + sign * (shift ? 64L : 1L), 0, Integer.MAX_VALUE);
    setKeep(row, next);
  }

  /** Shows the keep in the row's box and sends it if it changed. */
  private void setKeep(int row, long value) {
    if (row >= localKeep.size()) {
      return;
    }
    // Never rewrite a box that is being edited.
    var rowBox = rows.get(row).keep();
    // Rewriting a focused box would discard what the user is typing; its own commit will write the
    // value on unfocus.
    if (!rowBox.isFocused()) {
      rowBox.setValue(Long.toString(value));
    }
    // The box is refreshed before this check so a clamped or snapped value still shows even when
    // nothing is sent.
    if (value == localKeep.get(row)) {
      return;
    }
    localKeep.set(row, value);
    // The row index and the variant are both sent, so the receiver has the variant to go by as
    // well as the position.
    send(IoBusConfig.Op.KEEP, row, value, builtRows.get(row));
  }

  /** Set while rows are rebuilt, so the focus changes it causes commit nothing. */
  private boolean rebuilding;
  private int totalY = 146;
  private int hintY = 160;

  /** Reads a keep box, clamps it and applies it. */
  private void commitKeep(int row) {
    if (rebuilding || row >= rows.size()) {
      return;
    }
    // An empty box snaps back to the current value.
    KeepBox box = rows.get(row).keep();
    String raw = box.getValue();
    // An empty box sends nothing and never turns into a keep of zero.
    if (raw.isEmpty()) {
      box.setValue(Long.toString(localKeep.get(row)));
      return;
    }
    // Numbers too large to parse saturate at the maximum.
    long parsed;
    try {
      parsed = Long.parseLong(raw);
    } catch (NumberFormatException tooBig) {
      parsed = Integer.MAX_VALUE;
    }
    long value = Math.clamp(parsed, 0, Integer.MAX_VALUE);
    box.setValue(Long.toString(value));
    setKeep(row, value);
  }

  private void add(VaultQuery.Entry entry) {
    ItemVariant variant = grid.variant(entry);
    IoBusConfigComponent config = config();
    if (config.indexOf(variant) >= 0) {
      notify(Component.translatable("ouka.vault_io_bus.screen.already"));
      return;
    }
    // The limit of nine is checked here for a message only; the same nine sizes the header and the
    // empty-column bounds.
    if (config.entries().size() >= 9) {
      notify(Component.translatable(
          "ouka.vault_io_bus.screen.full", 9));
      return;
    }
    // Index 0 and value 0 are placeholders; ADD goes by the variant.
    send(IoBusConfig.Op.ADD, 0, 0, variant);
  }

  private @Nullable Component notice;
  private int noticeTicks;

  private void notify(Component message) {
    notice = message;
    noticeTicks = 60;
  }

  /** Ticks after a local change before the server's mode and keeps are adopted again. */
  static final int ADOPT_AFTER = 10;
  /** Ticks since the last local change; MAX_VALUE until one is made. */
  private int sinceChange = Integer.MAX_VALUE;

  @Override
  protected void containerTick() {
    super.containerTick();
    if (noticeTicks > 0 && --noticeTicks == 0) {
      notice = null;
    }
    // Rebuild only when the set of entries actually changed.
    var config = config();
    // Comparing variant lists, not whole entries, means a keep or mode change alone never rebuilds
    // rows, so a focused keep box keeps its focus and text.
    if (!variantsOf(config).equals(builtRows)) {
      buildRows(config);
      // A rebuild already loaded the server's keeps into localKeep, so adoption is skipped this
      // tick.
      return;
    }
    // The counter saturates at MAX_VALUE instead of wrapping negative, which would hold off
    // adoption indefinitely.
    sinceChange = sinceChange == Integer.MAX_VALUE ? Integer.MAX_VALUE : sinceChange + 1;
    // Within ADOPT_AFTER ticks of a local send, the server may still report the old value;
    // adopting it would make the box jump back and then forward again.
    if (sinceChange < ADOPT_AFTER) {
      return;
    }
    if (mode != null) {
      // setSelectedQuietly is used so adopting the server's mode does not send a MODE packet back.
      mode.setSelectedQuietly(config.mode().ordinal());
    }
    // Adopt the server's keeps, leaving a box that is being edited alone.
    for (int i = 0; i < rows.size() && i < config.entries().size(); i++) {
      long server = config.entries().get(i).keep();
      // localKeep takes the server value even for a focused box, so a later commit compares
      // against what the server holds.
      localKeep.set(i, server);
      var box = rows.get(i).keep();
      if (!box.isFocused() && !box.getValue().equals(Long.toString(server))) {
        box.setValue(Long.toString(server));
      }
    }
  }

  @Override
  public boolean isPauseScreen() {
    return false;
  }

  private String gridQuery() {
    return search == null ? "" : search.getValue();
  }

  public VaultIoBusScreen(IoBusMenu menu, Inventory inventory, Component title) {
    super(menu, inventory, title, WIDTH, HEIGHT);
    grid = new VaultGridWidget(menu, GRID_X, GRID_Y, COLUMNS, ROWS, SCROLL_X, SCROLL_W, GLASS);
  }

  /** The position of the bus this screen configures. */
  public BlockPos pos() {
    return menu.pos();
  }

  /** The item grid. */
  public VaultGridWidget grid() {
    return grid;
  }

  /** The panel's [x, y, width, height]. */
  public int[] panelBounds() {
    return new int[] {panel.x(), panel.y(), panel.width(), panel.height()};
  }

  /**
   * [left, top, right, bottom] of the unused part of the entries column, or nothing
   * when all nine rows are in use.
   */
  public int[] glassOnlyBounds() {
    int used = rows.size();
    if (used >= 9) {
      return new int[0];
    }
    int left = leftPos + COLUMN_X;
    int top = topPos + ROWS_Y;
    // The bottom is fixed at nine rows down, so the area shrinks by ROW_H for each row in use.
    return new int[] {left + 2, top + used * ROW_H + 2, left + COLUMN_W - 2, top + 9 * ROW_H - 2};
  }

  /** Focuses the search box. */
  public void focusSearch() {
    if (search != null) {
      setFocused(search);
    }
  }

  /** Clears the search text. */
  public void clearSearch() {
    if (search != null) {
      search.setValue("");
    }
  }

  /** Number of entry rows shown. */
  public int entryRows() {
    return rows.size();
  }

  /** Focuses a row's keep box. */
  public void focusKeep(int index) {
    if (index >= 0 && index < rows.size()) {
      setFocused(rows.get(index).keep());
    }
  }

  /** Centre of a row's raise button. */
  public double[] raiseCentre(int index) {
    return index >= 0 && index < rows.size() ? centre(rows.get(index).raise()) : new double[0];
  }

  /** Centre of a mode segment. */
  public double[] modeCentre(int index) {
    return mode == null ? new double[0] : mode.segmentCentre(index);
  }

  private static double[] centre(GlassButton button) {
    return new double[] {
      button.getX() + button.getWidth() / 2.0, button.getY() + button.getHeight() / 2.0
    };
  }

  /** The block's entity on the client — null if it is not loaded. */
  private @Nullable VaultIoBusBlockEntity bus() {
    return minecraft != null
            && minecraft.level != null
            && minecraft.level.getBlockEntity(menu.pos()) instanceof VaultIoBusBlockEntity be
        ? be
        : null;
  }

  /** The bus's config, or the default when the bus is missing. */
  private IoBusConfigComponent config() {
    VaultIoBusBlockEntity be = bus();
    return be != null ? be.config() : IoBusConfigComponent.DEFAULT;
  }

  @Override
  protected void init() {
    super.init();
    layOutLeft(); // the readout's positions depend on how its text wraps
    // Keep the typed query across re-initialisation.
    String kept = search == null ? "" : search.getValue();
    panel = new GlassPanel(leftPos, topPos, imageWidth, imageHeight);
    grid.place(leftPos, topPos);
    EditBox field = new EditBox(font, leftPos + PAD + 3, topPos + SEARCH_Y + 2, LEFT_W - 6, 10,
        Component.translatable("ouka.vault.search"));
    field.setMaxLength(64);
    field.setBordered(false);
    field.setTextColor(0xFFF5F5F7);
    field.setHint(Component.translatable("ouka.vault.search.hint"));
    field.setValue(kept);
    // Any change to the query returns the grid to the top, so results are never scrolled past.
    field.setResponder(text -> grid.resetScroll());
    search = addRenderableWidget(field);
    IoBusConfigComponent config = config();
    mode = addRenderableWidget(new GlassToggle(leftPos + COLUMN_X, topPos + MODE_Y, COLUMN_W, 14,
        MODE,
        List.of(Component.translatable(IoBusConfigComponent.Mode.EXPORT.key()),
            Component.translatable(IoBusConfigComponent.Mode.IMPORT.key())),
        new int[0],
        config.mode().ordinal(),
        selected ->
            send(IoBusConfig.Op.MODE, 0, selected, ItemVariant.blank())));
    // Clearing rows first means buildRows removes no stale widgets; super.init already cleared the
    // screen's widgets, and an empty builtRows makes containerTick agree with the fresh build.
    rows.clear();
    builtRows = List.of();
    buildRows(config);
  }

  /** Title, entry count header, state line, transfer total and hint. */
  @Override
  protected void extractLabels(GuiGraphicsExtractor g, int mx, int my) {
    g.text(font, ScreenText.ellipsize(font, title, TITLE_W), 8, 6, 0xFFF5F5F7);
    IoBusConfigComponent config = config();
    ScreenText.draw(g, font,
        Component.translatable(
            "ouka.vault_io_bus.screen.entries", config.entries().size(), 9),
        COLUMN_X,
        HEADER_Y,
        COLUMN_W,
        0xFFF5F5F7);
    VaultIoBusBlockEntity bus = bus();
    IoBusState busState = bus == null ? IoBusState.IDLE : bus.state();
    // A small filled dot in the state's colour.
    int dot = stateColour(busState);
    g.fill(9, STATE_Y + 1, 12, STATE_Y + 6, dot);
    g.fill(8, STATE_Y + 2, 13, STATE_Y + 5, dot);
    int below =
        ScreenText.draw(
            g, font, Component.translatable(busState.key()), 17, STATE_Y, STATE_W, 0xFFF5F5F7);
    long total = 0;
    for (long count : menu.entries().values()) {
      total += count;
    }
    // `totalY` is the laid-out floor; the readout moves down if the state text ran longer.
    below =
        ScreenText.draw(g, font, status(total, menu.entries().size()), PAD, Math.max(totalY, below + 3),
            LEFT_W, 0xFFA1A1AA);
    Component hint = notice != null ? notice :
            config.mode() == IoBusConfigComponent.Mode.IMPORT ? IMPORT_HINT : HINT;
    ScreenText.draw(g, font, hint, PAD, Math.max(hintY, below + 5), LEFT_W,
        notice != null ? 0xFFFFC857 : 0xFFA1A1AA);
  }

  /** The state dot's colour. */
  static int stateColour(IoBusState state) {
    return switch (state) {
      case MOVING -> 0xFF7DFFB0;
      case FULL, NO_TARGET -> 0xFFFFC857;
      case NO_SILO -> 0xFFFF6B7A;
      case IDLE, WAITING -> 0xFFA1A1AA;
    };
  }

  @Override
  public void extractBackground(
      GuiGraphicsExtractor g, int mx, int my, float partialTick) {
    extractBlurredBackground(g);
    panel.extract(g);
    int ix = leftPos;
    int iy = topPos;
    GlassTheme.hairline(g, ix + PAD, ix + imageWidth - PAD, iy + TITLE_RULE_Y);
    // Divider between the two columns.
    g.fill(ix + COLUMN_X - 5, iy + TITLE_RULE_Y + 5, ix + COLUMN_X - 4, iy + imageHeight - PAD,
        0x26FFFFFF);
    GlassTheme.well(g, ix + PAD, iy + SEARCH_Y, ix + LEFT_RIGHT, iy + SEARCH_Y + 12);
    grid.extractCells(g);
    grid.extractScrollBar(g);
    // Wells behind the keep entries.
    for (Row row : rows) {
      KeepBox box = row.keep();
      GlassTheme.well(g, box.getX() - 3, box.getY() - 2,
          box.getX() + box.getWidth() + 3, box.getY() + 10);
    }
  }

  @Override
  public void extractContents(GuiGraphicsExtractor g, int mx, int my, float partialTick) {
    grid.rebuildIfNeeded(gridQuery());
    super.extractContents(g, mx, my, partialTick);
    grid.extractItems(g, font, mx, my);
    // Outline grid items that are already on the list.
    IoBusConfigComponent config = config();
    grid.forEachShown(
        (entry, sx, sy) -> {
          if (config.indexOf(grid.variant(entry)) >= 0) {
            g.outline(sx, sy, 16, 16, 0xE6FF7FA8);
          }
        });
    // Row icons follow builtRows and rowStacks, which buildRows fills together, so their indices
    // match.
    for (int row = 0; row < builtRows.size(); row++) {
      int y = topPos + ROWS_Y + row * ROW_H;
      g.item(rowStacks.get(row), leftPos + COLUMN_X, y);
      // Variants absent from the menu's entries show as 0 stored.
      long stored = menu.entries().getOrDefault(builtRows.get(row), 0L);
      g.text(font, VaultQuery.compact(stored), leftPos + COLUMN_X + 20, y + 4,
          0xFFA1A1AA);
    }
  }

  @Override
  protected void extractTooltip(
      GuiGraphicsExtractor g, int mx, int my) {
    super.extractTooltip(g, mx, my);
    // A cut-off title shows in full on hover.
    if (ScreenText.isCut(font, title, TITLE_W) && isHovering(8, 6, TITLE_W, font.lineHeight, mx, my)) {
      g.setTooltipForNextFrame(font, title, mx, my);
      return;
    }
    IoBusConfigComponent config = config();
    VaultQuery.Entry hovered = grid.entryAt(mx, my);
    if (hovered != null) {
      List<Component> tip = new ArrayList<>(getTooltipFromContainerItem(grid.stack(hovered)));
      tip.add(Component.translatable(
          "ouka.vault.count", String.format(Locale.ROOT, "%,d", hovered.count())));
      // The grid tooltip reads the keep from the config, unlike the row tooltip.
      int row = config.indexOf(grid.variant(hovered));
      if (row >= 0) {
        tip.add(
            Component.translatable(
                "ouka.vault_io_bus.screen.keep_count",
                String.format(
                    Locale.ROOT, "%,d", config.entries().get(row).keep())));
      }
      g.setComponentTooltipForNextFrame(font, tip, mx, my);
      return;
    }
    // A row's icon and caption show the stored amount and keep.
    for (int row = 0; row < builtRows.size(); row++) {
      if (isHovering(COLUMN_X, ROWS_Y + row * ROW_H, ROW_INFO_W, ROW_H, mx, my)) {
        ItemVariant variant = builtRows.get(row);
        List<Component> tip = new ArrayList<>(getTooltipFromContainerItem(rowStacks.get(row)));
        tip.add(
            Component.translatable(
                "ouka.vault.count",
                String.format(
                    Locale.ROOT, "%,d", menu.entries().getOrDefault(variant, 0L))));
        tip.add(
            Component.translatable(
                "ouka.vault_io_bus.screen.keep_count",
                String.format(Locale.ROOT, "%,d", localKeep.get(row))));
        g.setComponentTooltipForNextFrame(font, tip, mx, my);
        return;
      }
    }
  }

  @Override
  public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
    double mx = event.x();
    double my = event.y();
    // 5 * 18 is ROWS cells of 18 pixels, the scroll bar's height.
    if (isHovering(SCROLL_X, GRID_Y, SCROLL_W, 5 * 18, mx, my)) {
      grid.startDrag(my);
      return true;
    }
    if (grid.overGrid(mx, my)) {
      VaultQuery.Entry entry = grid.entryAt(mx, my);
      // Only a right click on an item adds it; any click over the grid is consumed so it never
      // reaches slots behind it.
      if (entry != null && event.button() == GLFW.GLFW_MOUSE_BUTTON_RIGHT) {
        add(entry);
      }
      return true;
    }
    return super.mouseClicked(event, doubleClick);
  }

  @Override
  public boolean mouseDragged(MouseButtonEvent event, double dx, double dy) {
    if (grid.dragging()) {
      grid.scrollTo(event.y());
      return true;
    }
    return super.mouseDragged(event, dx, dy);
  }

  @Override
  public boolean mouseReleased(MouseButtonEvent event) {
    // Called on every release, so a drag ends even when the button goes up outside the bar.
    grid.stopDrag();
    return super.mouseReleased(event);
  }

  @Override
  public boolean mouseScrolled(double mx, double my, double dx, double dy) {
    // The grid scrolls over its cells and over its scroll bar.
    if (grid.overGrid(mx, my) || isHovering(SCROLL_X, GRID_Y, SCROLL_W, 5 * 18, mx, my)) {
      grid.scrollBy(dy);
      return true;
    }
    return super.mouseScrolled(mx, my, dx, dy);
  }

  @Override
  public boolean keyPressed(KeyEvent event) {
    // Enter commits a keep and leaves the box.
    if (getFocused() instanceof KeepBox box && event.isConfirmation()) {
      // Commit before unfocusing: setFocused(null) would commit too, and the second commit finds
      // the value unchanged and sends nothing.
      commitKeep(box.row);
      setFocused(null);
      return true;
    }
    // A focused text box takes every key but Escape, so typing cannot close the screen.
    if (getFocused() instanceof EditBox edit && edit.isFocused() && !event.isEscape()) {
      edit.keyPressed(event);
      return true;
    }
    return super.keyPressed(event);
  }

  /** The keep well: digits only, committed when it loses focus. */
  private final class KeepBox extends EditBox {
    final int row;

    KeepBox(Font font, int x, int y, int width, int height, int row) {
      super(font, x, y, width, height, KEEP_HINT);
      // The hint label passed here is the keep hint, so the box's accessible name matches its
      // tooltip.
      this.row = row;
      // Ten digits fit Integer.MAX_VALUE, but also allow 9999999999, which commitKeep clamps down
      // to the maximum.
      setMaxLength(10); // 2 147 483 647
      setBordered(false);
      setTextColor(0xFFF5F5F7);
    }

    @Override
    public void insertText(String text) {
      // Pasted or typed text is stripped to digits, so a minus sign can never reach the parser;
      // "1a2" inserts as "12".
      super.insertText(text.replaceAll("[^0-9]", ""));
    }

    @Override
    public void setFocused(boolean focused) {
      boolean wasFocused = isFocused();
      super.setFocused(focused);
      if (focused && !wasFocused) {
        // Select the whole value on focus.
        moveCursorToEnd(false);
        setHighlightPos(0);
      } else if (!focused && wasFocused) {
        // Losing focus commits, so clicking elsewhere applies a typed keep just like Enter;
        // buildRows sets rebuilding so that unfocusing during a rebuild commits nothing.
        commitKeep(row);
      }
    }
  }
}
