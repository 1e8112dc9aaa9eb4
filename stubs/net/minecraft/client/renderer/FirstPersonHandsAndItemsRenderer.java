/** Stand-in for Minecraft's FirstPersonHandsAndItemsRenderer (not the real class): draws the first-person hands and items (nothing is drawn). */
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.state.level.FirstPersonHandsAndItemsRenderState;
import net.minecraft.client.renderer.state.level.PlayerRenderState;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;

/** First-person hands. */
public class FirstPersonHandsAndItemsRenderer {
    /** Submits one arm with its item; nothing is drawn. */
    protected void submitArmWithItem(PlayerRenderState player, FirstPersonHandsAndItemsRenderState hands, float partialTick,
            float xRot, InteractionHand hand, float attack, ItemStack stack, float inverseArmHeight, PoseStack pose,
            SubmitNodeCollector nodes, int light) {
    }
}
