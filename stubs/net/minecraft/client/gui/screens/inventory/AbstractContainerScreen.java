/** Stand-in for Minecraft's AbstractContainerScreen (not the real class): a screen over a container menu: image size, position, slots under the mouse and the hovered stack's tooltip, clicks sent to the menu. */
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

import java.util.List;

/** A container screen: its menu, the panel size and position, and the labels. */
public abstract class AbstractContainerScreen<T extends AbstractContainerMenu> extends Screen implements MenuAccess<T> {
    protected final T menu;
    protected final Inventory playerInventory;
    protected final Component playerInventoryTitle;
    protected int imageWidth = 176;
    protected int imageHeight = 166;
    protected int leftPos;
    protected int topPos;
    protected int titleLabelX;
    protected int titleLabelY;
    protected int inventoryLabelX;
    protected int inventoryLabelY;
    protected Slot hoveredSlot;

    protected AbstractContainerScreen(T menu, Inventory playerInventory, Component title, int imageWidth, int imageHeight) {
        super(title);
        this.menu = menu;
        this.playerInventory = playerInventory;
        this.playerInventoryTitle = Component.translatable("container.inventory");
        this.imageWidth = imageWidth;
        this.imageHeight = imageHeight;
        this.titleLabelX = 8;
        this.titleLabelY = 6;
        this.inventoryLabelX = 8;
        this.inventoryLabelY = imageHeight - 94;
    }

    protected AbstractContainerScreen(T menu, Inventory playerInventory, Component title) {
        this(menu, playerInventory, title, 176, 166);
    }

    /** Centres the panel in the screen. */
    @Override
    protected void init() {
        this.leftPos = (this.width - this.imageWidth) / 2;
        this.topPos = (this.height - this.imageHeight) / 2;
    }

    @Override
    public T getMenu() {
        return menu;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
        hoveredSlot = getHoveredSlot(mouseX, mouseY);
        extractContents(graphics, mouseX, mouseY, partialTick);
        extractTooltip(graphics, mouseX, mouseY);
    }

    /** Draws the labels and slots; nothing is drawn. */
    public void extractContents(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        extractSlots(graphics, mouseX, mouseY);
        extractLabels(graphics, mouseX, mouseY);
        extractCarriedItem(graphics, mouseX, mouseY);
    }

    /** Draws every active slot. */
    protected void extractSlots(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        for (Slot slot : menu.slots) {
            if (slot.isActive()) {
                extractSlot(graphics, slot, mouseX, mouseY);
            }
        }
    }

    /** Draws the stack carried on the cursor, if any. */
    protected void extractCarriedItem(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        ItemStack carried = menu.getCarried();
        if (!carried.isEmpty()) {
            graphics.item(carried, mouseX - 8, mouseY - 8);
            graphics.itemDecorations(font, carried, mouseX - 8, mouseY - 8);
        }
    }

    /** The tooltip lines of a stack shown in this screen: its name and its item's lines, in the client's level. */
    protected List<Component> getTooltipFromContainerItem(ItemStack stack) {
        return stack.getTooltipLines(Item.TooltipContext.of(minecraft.level), TooltipFlag.NORMAL);
    }

    /** Draws one slot (its item); nothing is drawn. */
    protected void extractSlot(GuiGraphicsExtractor graphics, Slot slot, int mouseX, int mouseY) {
        // Only the slot's item is drawn, without the stack count and other decorations that the
        // game's container screen adds.
        graphics.item(slot.getItem(), slot.x, slot.y);
    }

    protected void extractLabels(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        graphics.text(font, title, titleLabelX, titleLabelY, 0xFF404040, false);
        graphics.text(font, playerInventoryTitle, inventoryLabelX, inventoryLabelY, 0xFF404040, false);
    }

    protected void extractTooltip(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        // The tooltip shows even while a stack is carried on the cursor, whereas the game's
        // container screen shows it only when nothing is carried.
        if (hoveredSlot != null && hoveredSlot.hasItem()) {
            List<Component> lines = getTooltipFromContainerItem(hoveredSlot.getItem());
            graphics.setComponentTooltipForNextFrame(font, lines, mouseX, mouseY);
        }
    }

    /** Whether a point (screen coordinates) is inside a rectangle given relative to the panel. */
    protected boolean isHovering(int x, int y, int width, int height, double mouseX, double mouseY) {
        double mx = mouseX - leftPos;
        double my = mouseY - topPos;
        return mx >= x - 1 && mx < x + width + 1 && my >= y - 1 && my < y + height + 1;
    }

    private Slot getHoveredSlot(double mouseX, double mouseY) {
        for (Slot slot : menu.slots) {
            if (slot.isActive() && isHovering(slot.x, slot.y, 16, 16, mouseX, mouseY)) {
                return slot;
            }
        }
        return null;
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        if (super.mouseClicked(event, doubleClick)) {
            return true;
        }
        // Only single clicks on a slot or outside the panel reach the menu here; the game's
        // container screen also handles drag splitting and double-click collecting, which this
        // stub leaves out.
        Slot slot = getHoveredSlot(event.x(), event.y());
        boolean outside = event.x() < leftPos || event.y() < topPos
                || event.x() >= leftPos + imageWidth || event.y() >= topPos + imageHeight;
        if (slot != null) {
            slotClicked(slot, slot.index, event.button(), event.hasShiftDown() ? ContainerInput.QUICK_MOVE : ContainerInput.PICKUP);
            return true;
        }
        if (outside) {
            slotClicked(null, -999, event.button(), ContainerInput.PICKUP);
            return true;
        }
        return false;
    }

    /** Sends a slot click to the menu through the game mode, as the player. */
    protected void slotClicked(Slot slot, int slotId, int button, ContainerInput input) {
        if (slot != null) {
            slotId = slot.index;
        }
        if (minecraft.gameMode != null && minecraft.player != null) {
            minecraft.gameMode.handleContainerInput(menu.containerId, slotId, button, input, minecraft.player);
        }
    }

    @Override
    public void tick() {
        super.tick();
        if (minecraft.player != null && minecraft.player.isAlive()) {
            containerTick();
        } else {
            onClose();
        }
    }

    protected void containerTick() {
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    @Override
    public void onClose() {
        if (minecraft.player != null) {
            minecraft.player.closeContainer();
        }
        super.onClose();
    }
}
