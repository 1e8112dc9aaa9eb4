/** Stand-in for Minecraft's FirstPersonHandsAndItemsRenderer (not the real class): each frame extracts the local player's hands and held items and submits one arm with its item per hand: the item's model, or for an empty main hand the player's arm through its AvatarRenderer (nothing is drawn). */
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.entity.player.AvatarRenderer;
import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.client.renderer.state.level.FirstPersonHandsAndItemsRenderState;
import net.minecraft.client.renderer.state.level.PlayerRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.player.PlayerModelPart;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

/** First-person hands. */
public class FirstPersonHandsAndItemsRenderer {
    private final PlayerRenderState playerState = new PlayerRenderState();
    private final FirstPersonHandsAndItemsRenderState handsState = new FirstPersonHandsAndItemsRenderState();

    /** Extracts the player's hands, then submits the main hand's arm and item, then the off hand's. */
    public void submitHandsWithItems(float partialTick, PoseStack pose, SubmitNodeCollector nodes, LocalPlayer player,
            int light) {
        extract(player, light);
        float xRot = player.getXRot(partialTick);
        for (InteractionHand hand : InteractionHand.values()) {
            float height = hand == InteractionHand.MAIN_HAND ? handsState.mainHandHeight : handsState.offHandHeight;
            float attack = hand == player.swingingArm ? playerState.attackTime : 0.0F;
            submitArmWithItem(playerState, handsState, partialTick, xRot, hand, attack, player.getItemInHand(hand),
                    1.0F - height, pose, nodes, light);
        }
    }

    /** The player's light, arm, skin and sleeves, and the held items resolved for first-person display. */
    private void extract(LocalPlayer player, int light) {
        playerState.lightCoords = light;
        // The stand-in keeps no swing progress, only whether a swing is on.
        playerState.attackTime = 0.0F;
        playerState.mainArm = player.getMainArm();
        playerState.isInvisible = player.isInvisible();
        playerState.skin = player.getSkin();
        playerState.showRightSleeve = player.isModelPartShown(PlayerModelPart.RIGHT_SLEEVE);
        playerState.showLeftSleeve = player.isModelPartShown(PlayerModelPart.LEFT_SLEEVE);
        HumanoidArm mainArm = player.getMainArm();
        resolve(handsState.mainHandItem, player.getMainHandItem(), mainArm, player);
        resolve(handsState.offHandItem, player.getOffhandItem(), mainArm.getOpposite(), player);
        // The stand-in has no equip animation: both hands stay fully raised.
        handsState.mainHandHeight = 1.0F;
        handsState.offHandHeight = 1.0F;
    }

    private static void resolve(ItemStackRenderState state, ItemStack stack, HumanoidArm arm, LocalPlayer player) {
        ItemDisplayContext context = arm == HumanoidArm.RIGHT
                ? ItemDisplayContext.FIRST_PERSON_RIGHT_HAND : ItemDisplayContext.FIRST_PERSON_LEFT_HAND;
        ItemModelResolver.INSTANCE.updateForTopItem(state, stack, context, player.level(), player, player.getId());
    }

    /**
     * Submits one arm with its item, on its side of the view and lowered by {@code inverseArmHeight}: a held item's
     * model, or, for an empty main hand of a visible player, the player's arm through its {@code AvatarRenderer}.
     */
    protected void submitArmWithItem(PlayerRenderState player, FirstPersonHandsAndItemsRenderState hands, float partialTick,
            float xRot, InteractionHand hand, float attack, ItemStack stack, float inverseArmHeight, PoseStack pose,
            SubmitNodeCollector nodes, int light) {
        boolean mainHand = hand == InteractionHand.MAIN_HAND;
        HumanoidArm arm = mainHand ? player.mainArm : player.mainArm.getOpposite();
        pose.pushPose();
        pose.translate(arm == HumanoidArm.RIGHT ? 0.5F : -0.5F, -0.5F - inverseArmHeight, -0.75F);
        if (stack.isEmpty()) {
            if (mainHand && !player.isInvisible) {
                Minecraft minecraft = Minecraft.getInstance();
                AvatarRenderer<?> renderer = (AvatarRenderer<?>) (Object)
                        minecraft.getEntityRenderDispatcher().getRenderer(minecraft.player);
                if (arm == HumanoidArm.RIGHT) {
                    renderer.renderRightHand(pose, nodes, light, player.skin.body().texturePath(), player.showRightSleeve);
                } else {
                    renderer.renderLeftHand(pose, nodes, light, player.skin.body().texturePath(), player.showLeftSleeve);
                }
            }
        } else {
            ItemStackRenderState item = mainHand ? hands.mainHandItem : hands.offHandItem;
            item.submit(pose, nodes, light, OverlayTexture.NO_OVERLAY, 0);
        }
        pose.popPose();
    }
}
