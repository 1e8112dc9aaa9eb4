/*
 * Drives the precision assembly cell's screen in both directions. Before each background pass,
 * feed() reads the block entity at the menu's position and pushes open progress, slot contents,
 * the queue, the hero title and the status into the page. In the other direction, the page's
 * numbered settings pass through the sink lambda and become PrecisionAssemblyCellPayload packets.
 * Recipe names and icons are built once at construction in menu.recipes() order, and the sink
 * decodes a recipe index against that same order. The queue mirrors are rebuilt only when a hash
 * of the queue changes. Typed characters and backspace reach the page before the base screen, and
 * closing sends the container-close packet before the base close runs.
 */
package com.ralvivio.v1.client.screen;

import com.ralvivio.v1.client.ui.orrery.MachineScreen;
import com.ralvivio.v1.client.ui.orrery.MachineSettings;
import com.ralvivio.v1.client.ui.orrery.OrreryImage;
import com.ralvivio.v1.client.ui.orrery.PrecisionAssemblyCellPage;
import com.ralvivio.v1.common.net.PrecisionAssemblyCellPayload;
import com.ralvivio.v1.industry.assembly.AssemblyNgQueue;
import com.ralvivio.v1.industry.assembly.cell.PrecisionAssemblyCellBlockEntity;
import com.ralvivio.v1.industry.assembly.cell.PrecisionAssemblyCellMenu;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.MenuAccess;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ServerboundContainerClosePacket;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import org.lwjgl.glfw.GLFW;

/**
 * Screen of the precision assembly cell: feeds the page from the cell's block
 * entity and the menu's recipe list, and sends the page's actions to the server.
 */
public class PrecisionAssemblyCellScreen extends MachineScreen implements MenuAccess<PrecisionAssemblyCellMenu>
{
    private static final int BACKSPACE = GLFW.GLFW_KEY_BACKSPACE;

    private final PrecisionAssemblyCellMenu menu;
    private final PrecisionAssemblyCellPage page;

    /** Names, counts and icons rebuilt from the queue when it changes; empty until seen. */
    private String[] queueNames = new String[0];
    /**
     * These arrays run parallel to queueNames: entry i's remaining count and icon sit at index i
     * of each array, and rebuildQueue replaces all three together.
     */
    private int[] queueCounts = new int[0];
    private ItemStack[] queueIcons = new ItemStack[0];
    /** Hash of the last fed queue, so the mirrors are rebuilt only on change. */
    private long queueKey = Long.MIN_VALUE;

    public PrecisionAssemblyCellScreen(PrecisionAssemblyCellMenu menu, Inventory inventory, Component title)
    {
        // The page is built here with names and icons taken in menu.recipes() order. Routing it
        // through the private constructor lets the same instance reach both super() and the page
        // field.
        this(menu, title, new PrecisionAssemblyCellPage(new Words(), names(menu), icons(menu)));
    }

    private PrecisionAssemblyCellScreen(PrecisionAssemblyCellMenu menu, Component title, PrecisionAssemblyCellPage page)
    {
        // sink(menu) captures this menu, so settings are decoded against the same recipe list that
        // supplied the names and icons.
        super(title, page, sink(menu));
        this.menu = menu;
        this.page = page;
    }

    @Override
    public PrecisionAssemblyCellMenu getMenu()
    {
        return menu;
    }

    public PrecisionAssemblyCellPage cellPage()
    {
        return page;
    }

    private static String[] names(PrecisionAssemblyCellMenu menu)
    {
        // Gives one name per recipe, index-aligned with menu.recipes(); that index is what an add
        // setting later packs into its value.
        String[] out = new String[menu.recipes().size()];
        for (int i = 0; i < out.length; i++)
        {
            out[i] = Component.translatable(menu.recipes().get(i).nameKey()).getString();
        }
        return out;
    }

    private static ItemStack[] icons(PrecisionAssemblyCellMenu menu)
    {
        ItemStack[] out = new ItemStack[menu.recipes().size()];
        for (int i = 0; i < out.length; i++)
        {
            ItemStack stack = ItemStack.EMPTY;
            // If the item id fails to parse, or the registry lookup gives null, the slot stays
            // ItemStack.EMPTY, so the array never holds null.
            Identifier id = Identifier.tryParse(menu.recipes().get(i).itemId());
            if (id != null)
            {
                Item item = BuiltInRegistries.ITEM.getValue(id);
                if (item != null)
                {
                    stack = new ItemStack(item);
                }
            }
            out[i] = stack;
        }
        return out;
    }

    /** Localised words for the page. */
    private static final class Words implements PrecisionAssemblyCellPage.Words
    {
        private static String t(String key, Object... args)
        {
            return Component.translatable(key, args).getString();
        }

        @Override
        public String ready()
        {
            return t("ouka.precision_assembly_cell.screen.hero.ready");
        }

        @Override
        public String queued(int count)
        {
            return t("ouka.precision_assembly_cell.screen.hero.queued", count);
        }

        @Override
        public String search()
        {
            return t("ouka.precision_assembly_cell.screen.search");
        }

        @Override
        public String input()
        {
            return t("ouka.precision_assembly_cell.screen.input");
        }

        @Override
        public String output()
        {
            return t("ouka.precision_assembly_cell.screen.output");
        }

        @Override
        public String inventory()
        {
            return t("ouka.precision_assembly_cell.screen.inventory");
        }

        @Override
        public String repeat(int count)
        {
            return t("ouka.precision_assembly_cell.screen.repeat", count);
        }

        @Override
        public String made(long count)
        {
            return t("ouka.precision_assembly_cell.screen.made", count);
        }

        @Override
        public String state(PrecisionAssemblyCellPage.Line line)
        {
            // This switch expression has no default branch, so it compiles only while every Line
            // constant has a case here.
            return switch (line)
            {
                case RUNNING -> t("ouka.precision_assembly_cell.screen.state.running");
                case WAITING -> t("ouka.precision_assembly_cell.screen.state.waiting");
                case PAUSED -> t("ouka.precision_assembly_cell.screen.state.paused");
                case OUTPUT_FULL -> t("ouka.precision_assembly_cell.screen.state.output_full");
                case IDLE -> t("ouka.precision_assembly_cell.screen.state.idle");
            };
        }

        @Override
        public String pause()
        {
            return t("ouka.precision_assembly_cell.screen.button.pause");
        }

        @Override
        public String resume()
        {
            return t("ouka.precision_assembly_cell.screen.button.resume");
        }

        @Override
        public String clear()
        {
            return t("ouka.precision_assembly_cell.screen.button.clear");
        }

        @Override
        public String takeAll()
        {
            return t("ouka.precision_assembly_cell.screen.button.take_all");
        }

        @Override
        public String infinite()
        {
            // This is the only word not looked up through a translation key.
            return "\u221E";
        }
    }

    /**
     * Maps the page's call-backs to {@code PrecisionAssemblyCellPayload}
     * operations. An add packs the recipe index and count as
     * {@code index * 1000 + count}.
     */
    private static MachineSettings sink(PrecisionAssemblyCellMenu menu)
    {
        return (key, value) ->
        {
            switch (key)
            {
                case 0 ->
                {
                    // Example: a value of 2005 decodes to index 2 and count 5. A count must stay
                    // below 1000 to come back unchanged, since 1000 would read as the next index
                    // with a count of 0.
                    int index = (int) value / 1000;
                    int count = (int) value % 1000;
                    // An index outside the recipe list sends nothing; the packet that is sent
                    // names the recipe by its id string, not by the list index.
                    if (index >= 0 && index < menu.recipes().size())
                    {
                        send(menu, 0, menu.recipes().get(index).id(), count, 0);
                    }
                }
                // Key 1 sends the same payload action that clear() sends for each task, with the
                // task index in the value field.
                case 1 -> send(menu, 1, "", 0, (int) value);
                // Keys 2, 3, 5 and 7 map to payload actions 4, 3, 5 and 7. Key 3 puts its value in
                // the count field, while the others use the value field.
                case 2 -> send(menu, 4, "", 0, (int) value);
                case 3 -> send(menu, 3, "", (int) value, 0);
                // Key 4 has no payload of its own; it expands to one packet per queued task.
                case 4 -> clear(menu);
                case 5 -> send(menu, 5, "", 0, (int) value);
                // Key 6 ignores its value entirely.
                case 6 -> send(menu, 6, "", 0, 0);
                case 7 -> send(menu, 7, "", 0, (int) value);
                // Any other key is dropped without sending anything.
                default ->
                {
                }
            }
        };
    }

    /** Clear every task, removing from the back so each index stays current
     *  within its own packet. */
    private static void clear(PrecisionAssemblyCellMenu menu)
    {
        // Uses the client's copy of the queue; when there is no level, or no cell at the position,
        // nothing is sent.
        ClientLevel level = Minecraft.getInstance().level;
        if (level != null
                && level.getBlockEntity(menu.pos()) instanceof PrecisionAssemblyCellBlockEntity be)
        {
            // Example: a queue of three sends indices 2, then 1, then 0.
            for (int i = be.queue().size() - 1; i >= 0; i--)
            {
                send(menu, 1, "", 0, i);
            }
        }
    }

    private static void send(PrecisionAssemblyCellMenu menu, int action, String recipe, int count, int value)
    {
        ClientPlayNetworking.send(new PrecisionAssemblyCellPayload(menu.pos(), action, recipe, count, value));
    }

    @Override
    protected void paintBackdrop(GuiGraphicsExtractor graphics)
    {
        // The blur is drawn first so the vignette texture lands over it, stretched across the full
        // screen with an opaque white tint.
        extractBlurredBackground(graphics);
        // Vignette over the blurred world.
        OrreryImage.blit(graphics, SunV2Screen.VIGNETTE, 256, 0, 0, width, height, 0xFFFFFFFF);
    }

    @Override
    public void onClose()
    {
        // Tell the server the menu is closed.
        var mc = Minecraft.getInstance();
        // Both the player and its connection are checked before the packet, which names the menu
        // by containerId. super.onClose() runs whether or not the packet was sent.
        if (mc.player != null && mc.player.connection != null)
        {
            mc.player.connection.send(new ServerboundContainerClosePacket(menu.containerId));
        }
        super.onClose();
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick)
    {
        // Feeding before the base pass means the page draws this frame with the cell's current
        // state rather than the previous frame's.
        feed();
        super.extractBackground(graphics, mouseX, mouseY, partialTick);
    }

    /** Typed characters go to the page first. */
    @Override
    public boolean charTyped(CharacterEvent event)
    {
        int codepoint = event.codepoint();
        // Only BMP code points fit in a char.
        if (codepoint < 0x10000 && page.typeChar((char) codepoint))
        {
            return true;
        }
        return super.charTyped(event);
    }

    @Override
    public boolean keyPressed(KeyEvent event)
    {
        // Backspace is offered to the page first; if the page does not consume it, the base screen
        // handles it like any other key.
        if (event.key() == BACKSPACE && page.backspace())
        {
            return true;
        }
        return super.keyPressed(event);
    }

    private PrecisionAssemblyCellBlockEntity cell()
    {
        ClientLevel level = Minecraft.getInstance().level;
        // Returns null when no level is loaded, or when the block entity at the menu's position is
        // not a precision assembly cell.
        return level != null && level.getBlockEntity(menu.pos()) instanceof PrecisionAssemblyCellBlockEntity be
                ? be : null;
    }

    private void feed()
    {
        page.setOpen(openProgress());
        PrecisionAssemblyCellBlockEntity be = cell();
        // The inventory is null when there is no client player, and it is passed on to setContents
        // either way.
        Inventory inventory = minecraft != null && minecraft.player != null
                ? minecraft.player.getInventory() : null;
        // No block entity: an empty page.
        if (be == null)
        {
            // Returning here leaves the hero title, status and queue as the previous frame set
            // them.
            page.setContents(null, null, inventory);
            return;
        }
        page.setContents(be.inputs(), be.outputs(), inventory);
        AssemblyNgQueue<String> queue = be.queue();
        int busy = 0;
        // Counts the four stations that hold a non-empty result. For example, three busy stations
        // give 0.75 for setQueue's last argument.
        for (int s = 0; s < 4; s++)
        {
            if (!be.stationResult(s).isEmpty())
            {
                busy++;
            }
        }
        long key = queueKey(be, queue);
        // queueKey starts at Long.MIN_VALUE, which differs even from an empty queue's key of 0, so
        // the first feed always builds the mirrors.
        if (key != queueKey)
        {
            queueKey = key;
            rebuildQueue(be, queue);
        }
        // The hero title, status and queue length are pushed every frame; only the name, count and
        // icon arrays are cached.
        page.setHero(queueName(queue));
        page.setStatus(line(be, queue), be.made(), be.paused());
        page.setQueue(queueNames, queueCounts, queueIcons, queue.size(), busy / 4.0);
    }

    /** Hash of the queue's identity — rebuilds the mirrors only on change. */
    private static long queueKey(PrecisionAssemblyCellBlockEntity be, AssemblyNgQueue<String> queue)
    {
        // Seeding the key with the size separates queues of different lengths. Each entry then
        // folds in its recipe id's hash and its remaining count, so a change in one entry's
        // remaining count changes the key.
        long key = queue.size() * 1000003L;
        for (int i = 0; i < queue.size(); i++)
        {
            key = key * 31 + queue.get(i).recipe().hashCode();
            key = key * 31 + queue.get(i).remaining();
        }
        return key;
    }

    private void rebuildQueue(PrecisionAssemblyCellBlockEntity be, AssemblyNgQueue<String> queue)
    {
        int n = queue.size();
        String[] names = new String[n];
        int[] counts = new int[n];
        ItemStack[] icons = new ItemStack[n];
        // Each entry's name and icon are looked up by recipe id; an id not found gets the
        // unknown-recipe name and an empty icon.
        for (int i = 0; i < n; i++)
        {
            AssemblyNgQueue.Entry<String> e = queue.get(i);
            counts[i] = e.remaining();
            names[i] = recipeNameOf(e.recipe());
            icons[i] = recipeIconOf(e.recipe());
        }
        queueNames = names;
        queueCounts = counts;
        queueIcons = icons;
    }

    /** The hero title: the queue head's localised name. */
    private String queueName(AssemblyNgQueue<String> queue)
    {
        // With an empty queue the hero title is an empty string.
        if (queue.isEmpty())
        {
            return "";
        }
        return recipeNameOf(queue.get(0).recipe());
    }

    private String recipeNameOf(String id)
    {
        // Does a linear scan of the menu's recipes; an id with no match falls back to the shared
        // unknown-recipe key.
        for (PrecisionAssemblyCellMenu.Recipe r : menu.recipes())
        {
            if (r.id().equals(id))
            {
                return Component.translatable(r.nameKey()).getString();
            }
        }
        return Component.translatable("ouka.assembly_ng.screen.unknown_recipe").getString();
    }

    private ItemStack recipeIconOf(String id)
    {
        for (PrecisionAssemblyCellMenu.Recipe r : menu.recipes())
        {
            if (r.id().equals(id))
            {
                // Uses the same fallback as icons(): an unparseable id or a null lookup gives
                // EMPTY.
                Identifier item = Identifier.tryParse(r.itemId());
                Item found = item == null ? null : BuiltInRegistries.ITEM.getValue(item);
                return found == null ? ItemStack.EMPTY : new ItemStack(found);
            }
        }
        return ItemStack.EMPTY;
    }

    private PrecisionAssemblyCellPage.Line line(PrecisionAssemblyCellBlockEntity be, AssemblyNgQueue<String> queue)
    {
        // States are checked in priority order. A paused cell reads PAUSED even while running, and
        // WAITING means the cell is not running but tasks are still queued.
        if (be.paused())
        {
            return PrecisionAssemblyCellPage.Line.PAUSED;
        }
        if (be.running())
        {
            return PrecisionAssemblyCellPage.Line.RUNNING;
        }
        if (!queue.isEmpty())
        {
            return PrecisionAssemblyCellPage.Line.WAITING;
        }
        return PrecisionAssemblyCellPage.Line.IDLE;
    }

}
