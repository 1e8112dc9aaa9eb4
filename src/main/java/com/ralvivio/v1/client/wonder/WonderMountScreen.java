package com.ralvivio.v1.client.wonder;

import com.ralvivio.v1.client.firearm.ArsenalKeys;
import com.ralvivio.v1.client.screen.MountScreenModel;
import com.ralvivio.v1.firearm.GunMods;
import com.ralvivio.v1.firearm.data.GunDefinition;
import com.ralvivio.v1.firearm.net.GunMountPayload;
import com.ralvivio.v1.firearm.net.GunMountReplyPayload;
import com.ralvivio.v1.firearm.part.FittingDefinition;
import com.ralvivio.v1.firearm.part.PartEffects;
import com.ralvivio.v1.wonder.WonderAttachmentItem;
import com.ralvivio.v1.wonder.WonderFit;
import com.ralvivio.v1.wonder.WonderGunItem;
import com.ralvivio.v1.wonder.WonderRoster;
import com.ralvivio.v1.wonder.data.WonderDefinitions;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.jspecify.annotations.Nullable;

/**
 * The Wonders mount panel.
 *
 * <p>Opened for the wonder gun in the main hand. This screen only ever
 * {@linkplain ClientPlayNetworking sends} a {@link GunMountPayload}; the
 * status line is updated when the server's {@link GunMountReplyPayload}
 * comes back.
 *
 * <p>Every socket comes from the wielded gun's definition, and the
 * candidate list is the attachments the player is carrying, filtered by
 * {@link WonderFit}.
 *
 * <p><b>Pause state.</b> {@link #isPauseScreen()} is {@code false}.
 */
public final class WonderMountScreen extends Screen {

	/** Width cap: the panel never grows past this, however wide the window is. */
	static final int MAX_WIDTH = 320;

	static final int PAD = 8;

	static final int BUTTON_H = 14;
	static final int BUTTON_PAD = 6;
	static final int GAP = 3;
	static final int ROW_GAP = 3;
	static final int LABEL_W = 78;
	static final int CURRENT_W = 74;

	public static final String TITLE = "ouka.wonder.mount.title";
	public static final String HINT = "ouka.wonder.mount.hint";
	public static final String STEPS = "ouka.wonder.mount.steps";
	/**
	 * Reason drawn on a row for which nothing is carried, in a long and
	 * a short form; the short one is used when the layout is tight.
	 */
	public static final String NONE_CARRIED = "ouka.wonder.mount.none_carried";
	public static final String NONE_CARRIED_SHORT = "ouka.wonder.mount.none_carried_short";

	private static final int PANEL = 0xF0101820;
	private static final int EDGE = 0xFF6FA4AE;
	private static final int BUTTON_FILL = 0xFF1C2A34;
	private static final int BUTTON_FILL_HOVER = 0xFF2C4452;
	private static final int BUTTON_EDGE = 0xFF4C7380;
	private static final int MOUNTED_EDGE = 0xFFFF9A3C;
	private static final int TEXT = 0xFFE4F4F8;
	private static final int DIM = 0xFF7A98A0;
	private static final int FAINT = 0xFF506068;
	private static final int GOOD = 0xFF6FE07A;
	private static final int BAD = 0xFFFF6B5F;
	private static final int SAME = 0xFFA0A8AC;
	// Space between a row's remove button and its empty-socket reason.
	private static final int REASON_GAP = 6;

	/** The open panel, if any. */
	private static @Nullable WonderMountScreen open;

	/** Mount requests this client has sent. */
	private static int sentCount;

	// -- layout state, rebuilt on every relayout.

	private final WonderRoster roster;
	private final int slot;

	private final List<Row> rows = new ArrayList<>();
	private final List<Button> buttons = new ArrayList<>();
	// A socket the player is carrying nothing for prints a reason at this x.
	private final Map<com.ralvivio.v1.firearm.Socket, Integer> emptyReasonX =
			new java.util.EnumMap<>(com.ralvivio.v1.firearm.Socket.class);
	// Whether the empty-socket reason uses its short form, or is hidden
	// altogether; both are chosen by the layout loop.
	private boolean shortReasons, hideReasons;

	private int stepsY;

	private Component reasonText() {
		return Component.translatable(shortReasons ? NONE_CARRIED_SHORT : NONE_CARRIED);
	}

	private boolean showSteps = true;

	private int textWidth;
	private int left, top, panelWidth, panelHeight;
	private int statsY, footerY;

	private @Nullable String statusKey;
	private long waitingSince = -1L;

	/**
	 * Fingerprint of the window size, the mounted set and the carried
	 * attachment stacks; when it changes, the panel is laid out again.
	 */
	private String layoutSignature = "";

	// The column widths the last layout chose. Drawing reads these, not
	// the caps, so long names are cut to fit their column.
	private int labelW;
	private int currentW;
	// Whether this layout leaves out the stats block to fit the window.
	private boolean compact;

	private record Row(com.ralvivio.v1.firearm.Socket socket, int y) {
	}

	/** A mount choice, or the row's remove button when {@code part} is null. */
	private record Button(int x, int y, int w, int h, com.ralvivio.v1.firearm.Socket socket,
			@Nullable Identifier part, String label) {
		boolean remove() {
			return part == null;
		}

		boolean contains(double mx, double my) {
			return mx >= x && mx < x + w && my >= y && my < y + h;
		}
	}

	private WonderMountScreen(WonderRoster roster, int slot) {
		super(Component.translatable(TITLE));
		this.roster = roster;
		this.slot = slot;
	}

	/**
	 * Opens the panel for the main-hand wonder gun. Returns false without
	 * a word when the player is not armed or holds no wonder gun.
	 */
	public static boolean tryOpen(Minecraft minecraft) {
		LocalPlayer player = minecraft.player;
		if (player == null || !ArsenalKeys.armed()) {
			return false;
		}
		WonderRoster roster = WonderGunItem.rosterOf(player.getMainHandItem());
		if (roster == null) {
			return false;
		}
		// The selected slot is captured here. tick() closes the panel if it changes, and send()
		// puts it in every request.
		minecraft.gui.setScreen(new WonderMountScreen(roster, player.getInventory().getSelectedSlot()));
		return true;
	}

	public static @Nullable WonderMountScreen current() {
		return open;
	}

	/** Mount requests sent so far (see the field). */
	public static int sent() {
		return sentCount;
	}

	/** Forgets the open panel and closes it. */
	public static void reset() {
		// open is cleared before the screen is closed. removed() then finds open no longer equal
		// to itself and leaves it alone.
		WonderMountScreen screen = open;
		open = null;
		if (screen != null && screen.minecraft != null) {
			screen.minecraft.gui.setScreen(null);
		}
	}

	/** Handles the server's answer: ends the wait and sets the status line. */
	public static void reply(GunMountReplyPayload reply) {
		// A reply that arrives with no panel open is dropped.
		WonderMountScreen screen = open;
		if (screen == null) {
			return;
		}
		screen.waitingSince = -1L;
		// The verdict arrives as a signed byte, so masking with 0xFF maps it into 0..255 before
		// the status lookup; a byte of -1 becomes 255, not -1.
		screen.statusKey = com.ralvivio.v1.client.screen.MountScreenModel.statusKey(reply.verdict() & 0xFF);
	}

	// -- layout.

	@Override
	protected void init() {
		open = this;
		relayout();
	}

	private void relayout() {
		GunDefinition base = WonderDefinitions.gun(roster.id());
		// Layout measures text, so it needs the font, which is set before init() runs.
		Objects.requireNonNull(font);
		final int line = 9;
		// Each rung: {show steps, short reasons, hide reasons}. The first
		// rung whose panel fits the window is kept; the last one is kept
		// even when nothing fits.
		boolean[][] rungs = {
				{true, false, false}, {false, false, false},
				{false, true, false}, {false, true, true},
		};
		// Each pass clears every layout list before rebuilding, so a rung that is rejected leaves
		// nothing behind. If no rung breaks out, the values from the last rung stay in force.
		for (int i = 0; i < rungs.length; i++) {
			boolean steps = rungs[i][0];
			shortReasons = rungs[i][1];
			hideReasons = rungs[i][2];
			buttons.clear();
			rows.clear();
			emptyReasonX.clear();
			// The panel keeps 8 px of window on each side. In a 200-wide window the panel is 184,
			// textWidth is 168, and both label columns shrink to 168 / 3 = 56.
			panelWidth = Math.min(MAX_WIDTH, width - 16);
			textWidth = panelWidth - PAD * 2;
			// Each side column takes at most a third of the text width, which leaves at least a
			// third for the candidate buttons.
			labelW = Math.min(LABEL_W, textWidth / 3);
			currentW = Math.min(CURRENT_W, textWidth / 3);

			// The heading wraps too, so its measured lines push the rest down.
			int headingLines = Math.max(1, font.split(heading(), textWidth).size());
			// The extra 2 px separates the heading from the steps line or the first row.
			stepsY = PAD + headingLines * line + 2;
			int y = stepstart(steps, line);
			if (base != null) {
				for (com.ralvivio.v1.firearm.Socket socket : base.sockets()) {
					y = layoutRow(base, socket, y);
				}
			}
			// The statistics block reserves seven lines whatever the gun.
			int statsBlock = 7 * line + ROW_GAP + 2;
			int full = y + ROW_GAP
					+ statsBlock // the stats block
					+ line * 4 // caption and status lines
					+ 2 + PAD;
			// When the full panel is taller than the window less its 4 px margin, the stats block
			// is dropped and the footer moves up to where the stats would have started.
			compact = full > height - 4;
			statsY = y + ROW_GAP;
			// The footer sits directly under the rows in compact mode and under the seven-line
			// stats block otherwise.
			footerY = compact ? y + ROW_GAP : statsY + statsBlock;
			// The four lines after the footer hold the caption and the status, which may wrap. The
			// extra 2 px matches the gap drawn between them.
			panelHeight = footerY + line * 4 + 2 + PAD;
			showSteps = steps;
			// 2 px of margin top and bottom.
			if (panelHeight <= height - 4) {
				break;
			}
		}
		left = (width - panelWidth) / 2;
		// When the panel is taller than the window, it is pinned 2 px from the top instead of
		// being centred off-screen.
		top = Math.max(2, (height - panelHeight) / 2);
		layoutSignature = signature();
	}

	/** First row's y, given whether the steps line is showing. */
	private int stepstart(boolean steps, int line) {
		if (!steps) {
			// Without the steps line, the first row takes the position the steps would have had.
			return stepsY;
		}
		int stepLines = Math.max(1, font.split(Component.translatable(STEPS), textWidth).size());
		return stepsY + stepLines * line + ROW_GAP;
	}

	/** Everything that changes the layout: window size, mounted set, carried attachments. */
	private String signature() {
		StringBuilder text = new StringBuilder();
		text.append(width).append('x').append(height).append('|');
		GunMods mods = mods();
		text.append(mods == null ? "-" : mods.mounted().toString());
		LocalPlayer player = minecraft == null ? null : minecraft.player;
		if (player != null) {
			// Slot positions are recorded along with the counts.
			for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
				ItemStack stack = player.getInventory().getItem(i);
				if (stack.getItem() instanceof WonderAttachmentItem) {
					text.append('|').append(i).append(':').append(stack.getCount());
				}
			}
		}
		return text.toString();
	}

	private String fit(String text, int width) {
		if (font.width(text) <= width) {
			return text;
		}
		String cut = text;
		// The cut stops once the text is empty, so a column narrower than the ellipsis yields the
		// ellipsis on its own.
		while (!cut.isEmpty() && font.width(cut + "\u2026") > width) {
			cut = cut.substring(0, cut.length() - 1);
		}
		return cut + "\u2026";
	}

	private int layoutRow(GunDefinition base, com.ralvivio.v1.firearm.Socket socket, int y) {
		rows.add(new Row(socket, y));
		int x0 = PAD + labelW + currentW;
		int x = x0;
		int limit = panelWidth - PAD;
		// No label is allowed to make a button wider than textWidth, so a button that starts at
		// PAD always fits before the limit.
		int maxLabel = textWidth - BUTTON_PAD * 2;
		List<Candidate> candidates = candidates(base, socket);
		for (Candidate candidate : candidates) {
			String label = fit(label(candidate), maxLabel);
			int w = font.width(label) + BUTTON_PAD * 2;
			// If a button would pass the limit, it wraps to the next line at the candidate column
			// x0. When it is too wide even there, it starts at PAD instead, beneath the label and
			// current columns.
			if (x + w > limit) {
				x = x0;
				y += BUTTON_H + ROW_GAP;
				if (x0 + w > limit) {
					x = PAD;
				}
			}
			// A candidate button carries its item id, which is what a click sends as the part.
			buttons.add(new Button(x, y, w, BUTTON_H, socket, candidate.item(), label));
			x += w + GAP;
		}
		String remove = Component.translatable("ouka.firearm.mount.remove").getString();
		int removeW = font.width(remove) + BUTTON_PAD * 2;
		// The remove button follows the same wrapping rule as the candidates, so it can land on a
		// line of its own.
		if (x + removeW > limit) {
			x = x0;
			y += BUTTON_H + ROW_GAP;
			if (x0 + removeW > limit) {
				x = PAD;
			}
		}
		// The remove button is always added, even when a socket has no candidates.
		buttons.add(new Button(x, y, removeW, BUTTON_H, socket, null, remove));
		// Nothing carried for this socket: the reason goes to the right of
		// the row's remove button.
		if (candidates.isEmpty() && !hideReasons) {
			int reasonX = x + removeW + REASON_GAP;
			emptyReasonX.put(socket, reasonX);
			// A wide translation wraps the reason and the row grows.
			int lines = font.split(reasonText(), Math.max(20, limit - reasonX)).size();
			// A row is at least one button tall. It grows when the wrapped reason needs more lines
			// than that.
			return y + Math.max(BUTTON_H, lines * font.lineHeight) + ROW_GAP;
		}
		return y + BUTTON_H + ROW_GAP;
	}

	// -- the choice list: carried parts that fit this gun.

	/** One mount option: an attachment item, its part, and how many are carried. */
	record Candidate(Identifier item, FittingDefinition part, int carried) {
	}

	private List<Candidate> candidates(GunDefinition base, com.ralvivio.v1.firearm.Socket socket) {
		// The part code is the item id's path past its "wonder_part_" prefix.
		Map<Identifier, Integer> counts = new LinkedHashMap<>();
		LocalPlayer player = minecraft == null ? null : minecraft.player;
		if (player != null) {
			for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
				ItemStack stack = player.getInventory().getItem(i);
				if (stack.getItem() instanceof WonderAttachmentItem) {
					counts.merge(BuiltInRegistries.ITEM.getKey(stack.getItem()), stack.getCount(), Integer::sum);
				}
			}
		}
		List<Candidate> out = new ArrayList<>();
		for (Map.Entry<Identifier, Integer> entry : counts.entrySet()) {
			// Every WonderAttachmentItem id path is taken to begin with "wonder_part_", and the
			// part code is whatever follows it. A path such as "wonder_part_scope" gives the code
			// "scope".
			String code = entry.getKey().getPath().substring("wonder_part_".length());
			FittingDefinition part = ClientWonderDefs.parts().get(code);
			if (part == null || part.socket() != socket) {
				continue;
			}
			// A part that does not fit this gun is not offered.
			if (WonderFit.fit(base, part) != WonderFit.Verdict.OK) {
				continue;
			}
			out.add(new Candidate(entry.getKey(), part, entry.getValue()));
		}
		return out;
	}

	/** Name plus carried count, with the count left out for infinite materials. */
	private String label(Candidate candidate) {
		String designation = com.ralvivio.v1.client.screen.MountScreenModel.designation(nameOf(candidate.item()).getString());
		LocalPlayer player = minecraft == null ? null : minecraft.player;
		if (player == null || player.hasInfiniteMaterials()) {
			return designation;
		}
		return designation + " " + Component.translatable("ouka.firearm.mount.carried",
				Integer.toString(candidate.carried())).getString();
	}

	/** Heading = "<title> - <gun name>". */
	private Component heading() {
		LocalPlayer player = minecraft == null ? null : minecraft.player;
		// Before a player exists, the heading shows only the title.
		Component name = player == null ? Component.empty() : player.getMainHandItem().getHoverName();
		return Component.translatable(TITLE).append(" - ").append(name);
	}

	private Component nameOf(Identifier id) {
		Item item = BuiltInRegistries.ITEM.getOptional(id).orElse(null);
		// An id that is missing from the registry is shown as the raw id text.
		return item == null ? Component.literal(id.toString()) : new ItemStack(item).getHoverName();
	}

	/** The mounted set, read off the wielded item. */
	private @Nullable GunMods mods() {
		LocalPlayer player = minecraft == null ? null : minecraft.player;
		return player == null ? null : WonderGunItem.mods(player.getMainHandItem());
	}

	private @Nullable Identifier mounted(com.ralvivio.v1.firearm.Socket socket) {
		GunMods mods = mods();
		return mods == null ? null : mods.at(socket);
	}

	private boolean waiting() {
		return minecraft != null && minecraft.level != null
				&& com.ralvivio.v1.client.screen.MountScreenModel.waiting(waitingSince, minecraft.level.getGameTime());
	}

	private com.ralvivio.v1.client.screen.MountScreenModel.Reason reasonOf(Button button) {
		boolean waiting = waiting();
		if (button.remove()) {
			return com.ralvivio.v1.client.screen.MountScreenModel.removeReason(
					mounted(button.socket()) != null, false, waiting);
		}
		LocalPlayer player = minecraft == null ? null : minecraft.player;
		// Players with infinite materials pass their carried count along with the creative flag,
		// so the model can ignore the count for them.
		boolean creative = player != null && player.hasInfiniteMaterials();
		int carried = carried(button.part());
		return com.ralvivio.v1.client.screen.MountScreenModel.reason(
				creative, carried, button.part().equals(mounted(button.socket())), false, waiting);
	}

	/**
	 * This counts the item across every inventory slot, not only the slots that hold attachment
	 * items.
	 */
	private int carried(Identifier id) {
		LocalPlayer player = minecraft == null ? null : minecraft.player;
		Item item = BuiltInRegistries.ITEM.getOptional(id).orElse(null);
		if (player == null || item == null) {
			return 0;
		}
		int count = 0;
		for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
			ItemStack stack = player.getInventory().getItem(i);
			if (stack.is(item)) {
				count += stack.getCount();
			}
		}
		return count;
	}

	// -- externally observable geometry.

	/** Test hook: the centre of a row's button, or null when there is none. */
	public double @Nullable[] buttonCentre(com.ralvivio.v1.firearm.Socket socket, @Nullable Identifier part) {
		for (Button button : buttons) {
			if (button.socket() == socket && Objects.equals(button.part(), part)) {
				return new double[] {left + button.x() + button.w() / 2.0, top + button.y() + button.h() / 2.0};
			}
		}
		return null;
	}

	/** Test hook: whether a row's button is enabled. */
	public boolean buttonEnabled(com.ralvivio.v1.firearm.Socket socket, @Nullable Identifier part) {
		for (Button button : buttons) {
			if (button.socket() == socket && Objects.equals(button.part(), part)) {
				return reasonOf(button) == MountScreenModel.Reason.OK;
			}
		}
		return false;
	}

	/** Test hook: the panel and every button lie inside the window. */
	public boolean fitsWindow(int guiWidth, int guiHeight) {
		if (buttons.isEmpty() || left < 0 || top < 0 || left + panelWidth > guiWidth || top + panelHeight > guiHeight) {
			return false;
		}
		for (Button button : buttons) {
			if (button.x() < 0 || button.x() + button.w() > panelWidth || button.y() + button.h() > panelHeight) {
				return false;
			}
		}
		return true;
	}

	/** Test hook: the status line's key. */
	public @Nullable String statusKey() {
		return statusKey;
	}

	/** Test hook: whether the empty-socket reason is shown for this socket. */
	public boolean noneCarriedShown(com.ralvivio.v1.firearm.Socket socket) {
		return emptyReasonX.containsKey(socket);
	}

	/** Test hook: is this the panel for that roster? */
	public boolean isOpenFor(WonderRoster roster) {
		return this.roster == roster;
	}

	/** Test hook: the current statistics as their rows render them. */
	public List<String> statLines() {
		List<String> lines = new ArrayList<>();
		for (MountScreenModel.Stat stat : currentStats()) {
			lines.add(statText(stat).getString());
		}
		return lines;
	}

	private List<MountScreenModel.Stat> currentStats() {
		GunDefinition base = WonderDefinitions.gun(roster.id());
		// A gun id with no definition yields no stats lines.
		return base == null ? List.of() : MountScreenModel.stats(base, fitted(base, mods()), false);
	}

	/** Base definition with the mounted attachments' fittings applied. */
	private GunDefinition fitted(GunDefinition base, @Nullable GunMods mods) {
		List<FittingDefinition> fittings = new ArrayList<>();
		if (mods != null) {
			for (Identifier id : mods.mounted().values()) {
				String code = id.getPath();
				if (code.startsWith("wonder_part_")) {
					FittingDefinition part = ClientWonderDefs.parts()
							.get(code.substring("wonder_part_".length()));
					if (part != null) {
						fittings.add(part);
					}
				}
			}
		}
		// With nothing mounted that resolves to a part, the base definition is used as it is.
		return fittings.isEmpty() ? base : PartEffects.apply(base, fittings);
	}

	/** The statistics with this button's part mounted; empty for a remove button. */
	private List<MountScreenModel.Stat> previewStats(Button button) {
		GunDefinition base = WonderDefinitions.gun(roster.id());
		if (base == null || button.remove()) {
			return List.of();
		}
		FittingDefinition part = ClientWonderDefs.parts()
				.get(button.part().getPath().substring("wonder_part_".length()));
		if (part == null) {
			return List.of();
		}
		// With no mods read from the wielded item, the preview starts from GunMods.NONE.
		GunMods mods = mods() == null ? GunMods.NONE : mods();
		GunMods next = mods.with(button.socket(), button.part());
		return MountScreenModel.stats(base, fitted(base, next), false);
	}

	static Component statText(MountScreenModel.Stat stat) {
		return stat.argKey() != null
				? Component.translatable(stat.key(), Component.translatable(stat.argKey()))
				: Component.translatable(stat.key(), stat.args());
	}

	// -- lifecycle.

	@Override
	public void tick() {
		super.tick();
		LocalPlayer player = minecraft == null ? null : minecraft.player;
		// The roster is compared by identity, and the selected slot must be the one captured at
		// open. Switching to another copy of the same gun therefore closes the panel.
		boolean valid = player != null && player.isAlive() && !player.isSpectator()
				&& WonderGunItem.rosterOf(player.getMainHandItem()) == roster
				&& player.getInventory().getSelectedSlot() == slot;
		if (!valid) {
			// The player died, became a spectator, or no longer holds this gun.
			onClose();
			return;
		}
		// Lay out again when the mounted set or carried attachments changed.
		if (!signature().equals(layoutSignature)) {
			relayout();
		}
		// A wait that times out without a reply is cleared here, which re-enables the buttons that
		// were blocked only by waiting.
		if (waitingSince >= 0L && !waiting()) {
			waitingSince = -1L;
			// A wait that ended without a reply clears its status line.
			if ("ouka.firearm.mount.waiting".equals(statusKey)) {
				statusKey = null;
			}
		}
	}

	@Override
	public void removed() {
		super.removed();
		// Only this panel's own registration is cleared. A newer panel that has already set open
		// keeps it.
		if (open == this) {
			open = null;
		}
		MountKey.closed(minecraft == null || minecraft.level == null ? 0L : minecraft.level.getGameTime());
	}

	// -- input.

	@Override
	public boolean keyPressed(KeyEvent event) {
		// The mount key's default binding (Z) closes the panel.
		if (event.key() == ArsenalKeys.mountKey().getDefaultKey().getValue()) {
			onClose();
			return true;
		}
		return super.keyPressed(event);
	}

	@Override
	public boolean isPauseScreen() {
		return false;
	}

	// -- rendering.

	@Override
	public void extractBackground(net.minecraft.client.gui.GuiGraphicsExtractor g, int mx, int my, float pt) {
		super.extractBackground(g, mx, my, pt);
		g.fill(left, top, left + panelWidth, top + panelHeight, PANEL);
		g.outline(left, top, panelWidth, panelHeight, EDGE);
	}

	@Override
	public void extractRenderState(net.minecraft.client.gui.GuiGraphicsExtractor g, int mx, int my, float pt) {
		super.extractRenderState(g, mx, my, pt);
		Objects.requireNonNull(font);
		final int line = 9;

		g.textWithWordWrap(font, heading(), left + PAD, top + PAD, textWidth, TEXT, false);
		if (showSteps) {
			g.textWithWordWrap(font, Component.translatable(STEPS), left + PAD, top + stepsY, textWidth, DIM, false);
		}

		Button hovered = null;
		for (Button button : buttons) {
			// Buttons do not overlap in layout, but if they did, the last one in the list would be
			// the one treated as hovered.
			if (button.contains(mx - left, my - top)) {
				hovered = button;
			}
		}

		for (Row row : rows) {
			Identifier mounted = mounted(row.socket());
			String label = Component.translatable(MountScreenModel.socketKey(row.socket())).getString();
			g.text(font, fit(label, labelW - 4), left + PAD, top + row.y() + 3, TEXT, false);
			String current = mounted == null
					? Component.translatable("ouka.firearm.mount.empty").getString()
					: fit(MountScreenModel.designation(nameOf(mounted).getString()), currentW - 6);
			g.text(font, current, left + PAD + labelW, top + row.y() + 3,
					mounted == null ? FAINT : MOUNTED_EDGE, false);
			// This socket has no candidates: say so beside its remove button.
			Integer reasonX = emptyReasonX.get(row.socket());
			if (reasonX != null) {
				g.textWithWordWrap(font, reasonText(), left + reasonX, top + row.y() + 3,
						panelWidth - PAD - reasonX, FAINT, false);
			}
		}

		for (Button button : buttons) {
			drawButton(g, button, button == hovered);
		}

		// Current statistics, left out in the compact layout.
		List<MountScreenModel.Stat> now = currentStats();
		List<MountScreenModel.Stat> preview = hovered == null ? List.of() : previewStats(hovered);
		// In the compact layout this loop draws nothing, since the stats area is not reserved.
		for (int i = 0; i < now.size() && !compact; i++) {
			int y = top + statsY + i * line;
			String text = statText(now.get(i)).getString();
			g.text(font, text, left + PAD, y, DIM, false);
			// A hovered part prints the figures with it mounted beside the
			// current ones, coloured by whether they get better or worse.
			if (i < preview.size()) {
				MountScreenModel.Stat next = preview.get(i);
				MountScreenModel.Change change = MountScreenModel.compare(now.get(i), next);
				int colour = change == MountScreenModel.Change.BETTER ? GOOD
						: change == MountScreenModel.Change.WORSE ? BAD : SAME;
				g.text(font, "-> " + statText(next).getString(), left + PAD + font.width(text) + 6, y, colour, false);
			}
		}

		int footer = top + footerY;
		// The caption names the hovered part, or shows the hint otherwise.
		Component caption = hovered == null
				? Component.translatable(HINT)
				: hovered.remove()
				? Component.translatable(HINT)
				: nameOf(hovered.part());
		g.textWithWordWrap(font, caption, left + PAD, footer, textWidth,
				hovered == null || hovered.remove() ? DIM : TEXT, false);
		if (statusKey != null) {
			boolean ok = statusKey.startsWith("ouka.firearm.mount.ok.");
			boolean waiting = "ouka.firearm.mount.waiting".equals(statusKey);
			// The status follows the caption's measured length so a
			// wrapped caption does not draw over it.
			int captionLines = Math.max(1, font.split(caption, textWidth).size());
			g.textWithWordWrap(font, Component.translatable(statusKey), left + PAD,
					footer + captionLines * line + 2, textWidth,
					waiting ? DIM : ok ? GOOD : BAD, false);
		}
	}

	private void drawButton(net.minecraft.client.gui.GuiGraphicsExtractor g, Button button, boolean hovered) {
		boolean enabled = reasonOf(button) == MountScreenModel.Reason.OK;
		// A remove button is never outlined as mounted.
		boolean mounted = !button.remove() && button.part().equals(mounted(button.socket()));
		int x = left + button.x();
		int y = top + button.y();
		g.fill(x, y, x + button.w(), y + button.h(), hovered && enabled ? BUTTON_FILL_HOVER : BUTTON_FILL);
		g.outline(x, y, button.w(), button.h(), mounted ? MOUNTED_EDGE : BUTTON_EDGE);
		// With the 14 px button height and a 9 px line, the label sits (14 - 9) / 2 + 1 = 3 px
		// down, the same offset the row labels use.
		g.text(font, button.label(), x + BUTTON_PAD, y + (button.h() - font.lineHeight) / 2 + 1,
				enabled ? TEXT : FAINT, false);
	}

	@Override
	public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
		for (Button button : buttons) {
			if (button.contains(event.x() - left, event.y() - top)) {
				if (reasonOf(button) == MountScreenModel.Reason.OK) {
					send(button.socket(), button.part());
				}
				// A disabled button still takes the click.
				return true;
			}
		}
		return super.mouseClicked(event, doubleClick);
	}

	/** Sends the mount request and shows the waiting status until the reply. */
	void send(com.ralvivio.v1.firearm.Socket socket, @Nullable Identifier part) {
		LocalPlayer player = minecraft == null ? null : minecraft.player;
		if (player == null || minecraft.level == null) {
			return;
		}
		// The count rises only when a request is actually sent, after the player and level checks.
		sentCount++;
		waitingSince = minecraft.level.getGameTime();
		statusKey = "ouka.firearm.mount.waiting";
		ClientPlayNetworking.send(new GunMountPayload(
				(byte) slot, (byte) socket.ordinal(), part == null ? "" : part.toString()));
	}
}
