/*
 * Shows a Wonder attachment's tooltip from its part code: the material hint lines, a usage line,
 * and, when the code names a loaded part, the socket it mounts in.
 */
package com.ralvivio.v1.wonder;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/** A Wonder attachment item — a part a Wonder gun fits, identified by its part code. */
public class WonderAttachmentItem extends Item {
    /**
     * The part code keys both the material hints and the loaded part definitions, and it is the
     * text after wonder_part_ in a mounted part id.
     */
    private final String code;

    public WonderAttachmentItem(final Item.Properties properties, final String code) {
        super(properties);
        this.code = code;
    }

    public String code() { return this.code; }

    @Override
    public void appendHoverText(final ItemStack stack, final Item.TooltipContext ctx, final net.minecraft.world.item.component.TooltipDisplay display, final java.util.function.Consumer<net.minecraft.network.chat.Component> lines, final net.minecraft.world.item.TooltipFlag flag) {
        super.appendHoverText(stack, ctx, display, lines, flag);
        for (final net.minecraft.network.chat.Component line : WonderPartHints.lines(this.code)) {
            lines.accept(line);
        }
        lines.accept(Component.translatable("ouka.wonder.tip.part_use"));
        // Looked up on every tooltip render, so it follows whatever part set is loaded at the
        // time; a code with no definition just skips the socket line.
        final com.ralvivio.v1.firearm.part.FittingDefinition part =
                com.ralvivio.v1.wonder.data.WonderAttachmentDefinitions.current().parts().get(this.code);
        if (part != null) {
            lines.accept(Component.translatable("ouka.wonder.tip.part_socket", Component.translatable(socketKey(part.socket()))));
        }
    }

    /** The lang key of a socket's display name. */
    public static String socketKey(final com.ralvivio.v1.firearm.Socket socket) {
        // A switch expression over the enum must cover every constant, so a new socket needs a
        // case and a lang key here.
        return switch (socket) {
            case OPTIC -> "ouka.wonder.socket.optic";
            case MUZZLE -> "ouka.wonder.socket.muzzle";
            case UNDERBARREL -> "ouka.wonder.socket.underbarrel";
            case MAGAZINE -> "ouka.wonder.socket.magazine";
            case STOCK -> "ouka.wonder.socket.stock";
            case RAIL -> "ouka.wonder.socket.rail";
        };
    }
}
