package com.ralvivio.v1.client.maglev.aboard;

import com.ralvivio.v1.maglev.aboard.Aboard;
import com.ralvivio.v1.maglev.aboard.AboardRegistry;
import com.ralvivio.v1.maglev.aboard.CarFrameHost;
import com.ralvivio.v1.maglev.motion.CarPose;
import com.ralvivio.v1.maglev.net.SeatUsePayload;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.phys.HitResult;

/**
 * Right-click seat sitting, client edge: translate the crosshair into the car's
 * {@link CarLayout} using the boarding offset and send the seat index to the server.
 *
 * <p>The look ray is rotated into the car frame by the boarding snapshot's orientation
 * ({@link CarPose#xx}.. fields).
 */
public final class SeatAim {
    /** Whether the use key was down on the previous tick. */
    private static boolean wasDown;

    private SeatAim() {}

    static void tick(Minecraft minecraft) {
        boolean down = minecraft.options.keyUse.isDown();
        // Acting only on the tick the key goes down means holding the use key sends one seat
        // request, not one per tick.
        boolean pressed = down && !wasDown;
        wasDown = down;
        if (!pressed) {
            return;
        }
        LocalPlayer player = minecraft.player;
        // Passengers and spectators do not take part in seat sitting.
        if (player == null || player.isPassenger() || player.isSpectator()) {
            return;
        }
        Aboard board = AboardRegistry.aboard(player);
        if (board == null || board.remote() || board.host().isRemoved()) {
            return;
        }
        // Anything in the crosshair belongs to the world, not to sitting down.
        HitResult hit = minecraft.hitResult;
        // A block or entity hit by the crosshair gets the normal use action, so no seat request is
        // sent.
        if (hit != null && hit.getType() != HitResult.Type.MISS) {
            return;
        }
        // Likewise any usable item in either hand.
        if (usable(player.getMainHandItem()) || usable(player.getOffhandItem())) {
            return;
        }

        var host = board.host();
        com.ralvivio.v1.maglev.cabin.CarKind kind =
                com.ralvivio.v1.maglev.car.RyuseiCarEntity.kindOf(host);

        // Look ray in the car frame, using the orientation of the boarding snapshot.
        CarPose pose = board.snapshot;
        net.minecraft.world.phys.Vec3 look = player.getViewVector(1f);
        // Each row of the snapshot orientation gives one car-frame component of the world look
        // vector; the vector is rotated, not translated.
        double dx = look.x * pose.xx + look.y * pose.xy + look.z * pose.xz;
        double dy = look.x * pose.yx + look.y * pose.yy + look.z * pose.yz;
        double dz = look.x * pose.zx + look.y * pose.zy + look.z * pose.zz;

        // Eye height above the car-local feet position.
        double eyeLy = board.ly + (player.getEyeY() - player.getY());
        int seat = com.ralvivio.v1.maglev.cabin.CarLayout.seatAt(kind, board.lx, eyeLy, board.lz,
                dx, dy, dz, 3.0);
        // A negative seat index means the ray hit no seat, so nothing is sent.
        if (seat >= 0) {
            ClientPlayNetworking.send(new SeatUsePayload(((CarFrameHost) host).frameId(), seat));
        }
    }

    /** Whether right-clicking now would use {@code stack} rather than sit down. */
    private static boolean usable(net.minecraft.world.item.ItemStack stack) {
        // Items with a use animation take the right-click for themselves; an empty hand never
        // blocks sitting.
        return !stack.isEmpty()
                && stack.getItem().getUseAnimation(stack) != net.minecraft.world.item.ItemUseAnimation.NONE;
    }
}
