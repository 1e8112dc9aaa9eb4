package com.ralvivio.v1.client.wonder;

import com.ralvivio.v1.wonder.WonderGunItem;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.player.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;

/**
 * Raises a player's arms to a held Wonder gun in third-person views.
 *
 * <p>The arm angles follow the head part, so the carry tracks where the player looks.
 * Sleeping, riding and elytra flight keep their own poses.</p>
 */
public final class WonderThirdPersonArms {

    // The carry angles in radians, added to the head's rotation.
    private static final float RIGHT_PITCH = -1.4f;
    private static final float RIGHT_YAW = -0.3f;

    private static final float LEFT_PITCH = -1.4f;
    private static final float LEFT_YAW = 0.8f;

    private WonderThirdPersonArms() {}

    /** Poses the arms for a Wonder gun held in the main hand. */
    public static void apply(PlayerModel model, AvatarRenderState state) {
        Minecraft minecraft = Minecraft.getInstance();
        // In first person the local player's view model is drawn instead, so its third-person arms
        // are left unchanged; other players on screen are still posed.
        if (minecraft.level == null || minecraft.options.getCameraType().isFirstPerson()
                && minecraft.player != null && state.id == minecraft.player.getId()) {
            return;
        }
        Entity entity = minecraft.level.getEntity(state.id);
        if (!(entity instanceof AbstractClientPlayer player)) {
            return;
        }
        // Main hand only.
        ItemStack stack = player.getMainHandItem();
        // Only the main hand is checked; a gun in the off hand leaves the default arm pose.
        if (WonderGunItem.rosterOf(stack) == null) {
            return;
        }
        // These states already set their own arm poses, which must not be overridden.
        if (player.isSleeping() || player.isPassenger() || player.isFallFlying()) {
            return;
        }
        ModelPart head = model.head;
        // Head angles are added so the arms follow the look. With a head pitch of 0.2 the right
        // arm gets -1.4 + 0.2 = -1.2 rad.
        model.rightArm.xRot = RIGHT_PITCH + head.xRot;
        model.rightArm.yRot = RIGHT_YAW + head.yRot;
        model.leftArm.xRot = LEFT_PITCH + head.xRot;
        model.leftArm.yRot = LEFT_YAW + head.yRot;
    }
}
