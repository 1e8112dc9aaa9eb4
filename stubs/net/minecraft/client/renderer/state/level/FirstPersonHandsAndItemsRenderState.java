/** Stand-in for Minecraft's FirstPersonHandsAndItemsRenderState (not the real class): the hands and held items as extracted for first-person drawing. */
package net.minecraft.client.renderer.state.level;

import net.minecraft.client.renderer.item.ItemStackRenderState;

/** The first-person hands state. */
public class FirstPersonHandsAndItemsRenderState {
    public final ItemStackRenderState mainHandItem = new ItemStackRenderState();
    public final ItemStackRenderState offHandItem = new ItemStackRenderState();
    public float mainHandHeight;
    public float offHandHeight;
}
