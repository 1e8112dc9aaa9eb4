/*
 * Drives the assembly line screen. Each background draw reads the client copy of the line's block
 * entity at the menu position and folds everything the page shows into one fingerprint. It
 * rebuilds a Snapshot for the page only when that number changes. Page controls arrive at the sink
 * as integer keys and leave as queue payloads carrying an operation code, recipe id, count and
 * index. Between draws the only mutable state is lastKey.
 */
package com.ralvivio.v1.client.screen;

import com.ralvivio.v1.client.ui.orrery.AssemblyNgPage;
import com.ralvivio.v1.client.ui.orrery.MachineScreen;
import com.ralvivio.v1.client.ui.orrery.MachineSettings;
import com.ralvivio.v1.client.ui.orrery.OrreryImage;
import com.ralvivio.v1.common.net.AssemblyNgQueuePayload;
import com.ralvivio.v1.industry.assembly.AssemblyNgBlockEntity;
import com.ralvivio.v1.industry.assembly.AssemblyNgMenu;
import com.ralvivio.v1.industry.assembly.AssemblyNgQueue;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.MenuAccess;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ServerboundContainerClosePacket;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

/**
 * The assembly line screen: {@link AssemblyNgPage} in a {@link MachineScreen}, its
 * controls sent to the server as queue payloads.
 */
public class AssemblyNgScreen extends MachineScreen implements MenuAccess<AssemblyNgMenu> {

    private final AssemblyNgMenu menu;
    /** The kicker, hoisted once — it never changes over the screen's life. */
    private final String labelUpper;
    /**
     * Long.MIN_VALUE marks that nothing has been shown yet, so the first draw rebuilds unless the
     * fingerprint happens to equal it.
     */
    private long lastKey = Long.MIN_VALUE;

    public AssemblyNgScreen(AssemblyNgMenu menu, Inventory inventory, Component title) {
        // sink is static and takes the menu argument because it runs before this.menu is assigned.
        super(title, new AssemblyNgPage(), sink(menu));
        this.menu = menu;
        // Locale.ROOT keeps the upper-casing independent of the player's default locale.
        this.labelUpper = title.getString().toUpperCase(Locale.ROOT);
    }

    @Override
    public AssemblyNgMenu getMenu() {
        return menu;
    }

    @Override
    protected void paintBackdrop(GuiGraphicsExtractor graphics) {
        extractBlurredBackground(graphics);
        OrreryImage.blit(graphics, SunV2Screen.VIGNETTE, 256, 0, 0, width, height, 0xFFFFFFFF);
    }

    @Override
    public void onClose() {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player != null && mc.player.connection != null) {
            // Tells the server the container with this id is closed. The packet is skipped when
            // there is no player or connection, but the screen still closes.
            mc.player.connection.send(new ServerboundContainerClosePacket(menu.containerId));
        }
        super.onClose();
    }

    private static MachineSettings sink(AssemblyNgMenu menu) {
        // Keys 0 to 2 forward the value as an index (op 4) or a count (ops 2 and 3). Keys 3, 4 and
        // 5 enqueue the recipe at index value for 1, 8 or endless (-1) rounds. Key 6 clears the
        // queue, and unknown keys do nothing. The casts truncate the value, so 2.9 becomes recipe
        // 2.
        return (key, value) -> {
            switch (key) {
                case 0 -> send(menu, 4, "", 0, (int) value);
                case 1 -> send(menu, 2, "", (int) value, 0);
                case 2 -> send(menu, 3, "", (int) value, 0);
                case 3 -> add(menu, (int) value, 1);
                case 4 -> add(menu, (int) value, 8);
                case 5 -> add(menu, (int) value, -1);
                case 6 -> clear(menu);
                default -> {}
            }
        };
    }

    /** Enqueue one recipe to the server queue — {@code count} rounds, or {@code -1} endless. */
    private static void add(AssemblyNgMenu menu, int recipeIndex, int count) {
        // An out-of-range index sends nothing; with three recipes, index 3 is dropped.
        if (recipeIndex < 0 || recipeIndex >= menu.recipes().size()) return;
        send(menu, 0, menu.recipes().get(recipeIndex).id(), count, 0);
    }

    /** Removes every queue entry, last first, so the remaining indices stay valid. */
    private static void clear(AssemblyNgMenu menu) {
        ClientLevel level = Minecraft.getInstance().level;
        // The entry count comes from this client's block entity, so the removal indices are the
        // ones this client last saw. With no block entity, nothing is sent.
        if (level == null || !(level.getBlockEntity(menu.pos()) instanceof AssemblyNgBlockEntity be)) return;
        for (int i = be.queue().size() - 1; i >= 0; i--) {
            send(menu, 1, "", 0, i);
        }
    }

    private static void send(AssemblyNgMenu menu, int op, String recipe, int count, int index) {
        ClientPlayNetworking.send(new AssemblyNgQueuePayload(menu.pos(), op, recipe, count, index));
    }

    /** Feeds the page before every background draw. */
    @Override
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        // Feeding before the super call lets this frame draw the fresh snapshot.
        feed();
        super.extractBackground(graphics, mouseX, mouseY, partialTick);
    }

    private AssemblyNgBlockEntity line() {
        ClientLevel level = Minecraft.getInstance().level;
        // Returns null when there is no level or the block at the menu position is not an assembly
        // line.
        return level != null && level.getBlockEntity(menu.pos()) instanceof AssemblyNgBlockEntity be ? be : null;
    }

    private void feed() {
        if (!(page() instanceof AssemblyNgPage page)) return;
        // The open progress is handed to the page on every draw.
        page.setOpen(openProgress());
        AssemblyNgBlockEntity be = line();
        // Without a block entity the page keeps its last snapshot, although the open progress
        // above is still updated.
        if (be == null) return;
        AssemblyNgQueue<String> queue = be.queue();
        // The batch display and the throughput — all derived here, rebuilt only when
        // something changes.
        int done = be.shownBatchDone();
        int total = be.shownBatchQueued();
        int perMinute = AssemblyNgScreenModel.perMinute(
                be.shownRecentTimes(), be.shownRecentCount(), minecraft.level.getGameTime());
        long key = fingerprint(be, queue, done, total, perMinute);
        // An unchanged fingerprint means the page already shows these values, so all string
        // building is skipped.
        if (key == lastKey) return;
        lastKey = key;

        List<AssemblyNgPage.Job> jobs = new ArrayList<>();
        for (int i = 0; i < queue.size(); i++) {
            AssemblyNgQueue.Entry<String> e = queue.get(i);
            // Only the head entry is marked current, and only while the line runs.
            boolean current = i == 0 && be.running();
            jobs.add(new AssemblyNgPage.Job(
                    recipeName(e.recipe()),
                    e.remaining() < 0 ? "∞" : "×" + e.remaining(),
                    current,
                    recipeIcon(e.recipe())));
        }
        List<AssemblyNgPage.Recipe> recipes = new ArrayList<>();
        for (AssemblyNgMenu.Recipe r : menu.recipes()) {
            recipes.add(new AssemblyNgPage.Recipe(Component.translatable(r.nameKey()).getString(), iconOf(r.itemId())));
        }
        // The ratio is clamped and guarded: done 12 of total 10 gives 1.0, and total 0 gives 0
        // instead of dividing by zero.
        double progress = total <= 0 ? 0 : Math.min(done, total) / (double) total;
        // The empty state needs both an empty queue and no batch total. A finished batch with
        // total 10 still shows its hero line.
        boolean empty = queue.isEmpty() && total == 0;
        String hero;
        String number;
        if (empty) {
            hero = Component.translatable("ouka.assembly_ng.screen.empty.title").getString();
            number = "";
        } else if (total > 0) {
            hero = Component.translatable("ouka.assembly_ng.screen.hero", done, total).getString();
            number = String.valueOf(done);
        } else {
            // A queue without a batch total shows the queue depth instead.
            hero = Component.translatable("ouka.assembly_ng.screen.hero.queued", queue.size()).getString();
            number = String.valueOf(queue.size());
        }
        // stateWord returns fixed English words, which are mapped here to translation keys. Paused
        // wins over running.
        String stateWord = switch (AssemblyNgScreenModel.stateWord(be.running(), be.paused(), !queue.isEmpty())) {
            case "paused" -> Component.translatable("ouka.assembly_ng.screen.state.paused").getString();
            case "running" -> Component.translatable("ouka.assembly_ng.screen.state.running").getString();
            case "waiting for materials" -> Component.translatable("ouka.assembly_ng.screen.state.waiting").getString();
            default -> Component.translatable("ouka.assembly_ng.screen.state.idle").getString();
        };
        // The arguments are positional, so their order must match the Snapshot record's
        // components.
        page.update(new AssemblyNgPage.Snapshot(
                hero, number, empty,
                Component.translatable("ouka.assembly_ng.screen.empty.hint").getString(),
                labelUpper,
                be.running(),
                jobs,
                progress,
                recipes,
                Component.translatable("ouka.assembly_ng.screen.state", stateWord).getString(),
                Component.translatable("ouka.assembly_ng.screen.per_minute", perMinute).getString(),
                Component.translatable("ouka.assembly_ng.screen.energy",
                        AssemblyNgScreenModel.energy(be.energyUsed())).getString(),
                Component.translatable("ouka.assembly_ng.screen.button.more").getString(),
                Component.translatable("ouka.assembly_ng.screen.button.less").getString(),
                Component.translatable("ouka.assembly_ng.screen.recipes").getString(),
                Component.translatable("ouka.assembly_ng.screen.made", be.made()).getString(),
                "∞", "×8",
                Component.translatable("ouka.assembly_ng.screen.button.smart").getString(),
                Component.translatable(be.paused() ? "ouka.assembly_ng.screen.button.resume"
                        : "ouka.assembly_ng.screen.button.pause").getString(),
                Component.translatable("ouka.assembly_ng.screen.button.clear").getString(),
                be.smart(),
                be.paused()));
    }

    /** Everything the page shows, folded to a number — repaint only on change. */
    private long fingerprint(AssemblyNgBlockEntity be, AssemblyNgQueue<String> queue,
                             int done, int total, int perMinute) {
        // These are the 64-bit FNV offset basis and prime, applied to whole values rather than to
        // bytes.
        long h = 1469598103934665603L;
        h = mixHash(h, queue.size());
        for (int i = 0; i < queue.size(); i++) {
            AssemblyNgQueue.Entry<String> e = queue.get(i);
            // The recipe id enters only through its hashCode.
            h = mixHash(h, e.recipe().hashCode());
            h = mixHash(h, e.remaining());
        }
        h = mixHash(h, done);
        h = mixHash(h, total);
        h = mixHash(h, perMinute);
        h = mixHash(h, be.energyUsed());
        h = mixHash(h, be.made());
        // The three flags are packed into bits 1, 2 and 4, so one mix covers them all.
        h = mixHash(h, (be.running() ? 1 : 0) | (be.paused() ? 2 : 0) | (be.smart() ? 4 : 0));
        // Including the selected language makes a language change rebuild every translated string.
        h = mixHash(h, minecraft.getLanguageManager().getSelected().hashCode());
        return h;
    }

    private static long mixHash(long h, long v) {
        // XOR first, then multiply, so the order of mixes matters: mixing 1 then 2 differs from 2
        // then 1.
        return (h ^ v) * 0x100000001b3L;
    }

    private String recipeName(String id) {
        for (AssemblyNgMenu.Recipe r : menu.recipes()) {
            // The first recipe with a matching id wins. An id missing from the menu falls through
            // to the unknown-recipe label.
            if (r.id().equals(id)) return Component.translatable(r.nameKey()).getString();
        }
        return Component.translatable("ouka.assembly_ng.screen.unknown_recipe").getString();
    }

    private ItemStack recipeIcon(String id) {
        for (AssemblyNgMenu.Recipe r : menu.recipes()) {
            // Same lookup as recipeName; a missing id gives EMPTY, so the row draws no icon.
            if (r.id().equals(id)) return iconOf(r.itemId());
        }
        return ItemStack.EMPTY;
    }

    /**
     * The stack a registry id names — EMPTY when the id is junk or unresolved, which the
     * rows treat as "draw no icon".
     */
    static ItemStack iconOf(String itemId) {
        // A null id or a malformed string both leave id null. An id that parses but is not
        // registered yields an empty Optional, which also gives EMPTY.
        Identifier id = itemId == null ? null : Identifier.tryParse(itemId);
        if (id == null) return ItemStack.EMPTY;
        return BuiltInRegistries.ITEM.getOptional(id).map(net.minecraft.world.item.ItemStack::new).orElse(ItemStack.EMPTY);
    }
}
