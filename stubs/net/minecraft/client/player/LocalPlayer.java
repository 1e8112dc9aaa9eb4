/** Stand-in for Minecraft's LocalPlayer (not the real class): the player controlled by this client. */
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;
import net.minecraft.client.Minecraft;
import net.minecraft.client.Options;
import net.minecraft.client.gui.screens.inventory.MenuAccess;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.protocol.game.ServerboundContainerClosePacket;
import net.minecraft.network.protocol.game.ServerboundMovePlayerPacket;
import net.minecraft.network.protocol.game.ServerboundPlayerCommandPacket;
import net.minecraft.network.protocol.game.ServerboundPlayerInputPacket;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.entity.player.Input;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/** The local player. */
public class LocalPlayer extends AbstractClientPlayer {
    public final ClientPacketListener connection;
    private Input input = new Input(false, false, false, false, false, false, false);
    private Input lastSentInput = input;
    private boolean wasSprinting;

    public LocalPlayer(ClientLevel level, GameProfile profile) {
        super(level, profile);
        this.connection = new ClientPacketListener();
    }

    /**
     * Turns the view by mouse movement (0.15 degrees per unit), pitch kept within +-90; a rider's vehicle hears of the
     * turn.
     */
    public void turn(double yRotDelta, double xRotDelta) {
        float dx = (float) xRotDelta * 0.15F;
        float dy = (float) yRotDelta * 0.15F;
        setXRot(Math.clamp(getXRot() + dx, -90.0F, 90.0F));
        setYRot(getYRot() + dy);
        if (getVehicle() != null) {
            getVehicle().onPassengerTurned(this);
        }
    }

    /**
     * Reads the held keys: sneaking with the shift key; sprinting starts with the sprint key and lasts while moving
     * forward; then walks while a movement key is held (not while riding).
     */
    @Override
    public void aiStep() {
        Options options = Minecraft.getInstance().options;
        input = new Input(options.keyUp.isDown(), options.keyDown.isDown(), options.keyLeft.isDown(),
                options.keyRight.isDown(), options.keyJump.isDown(), options.keyShift.isDown(), options.keySprint.isDown());
        setShiftKeyDown(input.shift());
        // Sprinting here needs only the forward key; the game also needs enough food and no item
        // in use.
        setSprinting(input.forward() && (isSprinting() || input.sprint()));
        super.aiStep();
        int forward = (input.forward() ? 1 : 0) - (input.backward() ? 1 : 0);
        int left = (input.left() ? 1 : 0) - (input.right() ? 1 : 0);
        if (!isPassenger()) {
            walk(left, forward);
        }
    }

    /**
     * A tick of walking: on the ground the keys add 0.98 of the movement speed (x1.3 sprinting, x0.3 sneaking,
     * diagonals no faster) along the facing, in the air or flying 0.02 of it; the player moves by its velocity against
     * the blocks, then keeps the ground's friction times 0.91 of it (0.546 on most blocks, 0.91 in the air), so it
     * settles at about 4.3 blocks a second walking, 5.6 sprinting and 1.3 sneaking. Unless flying, gravity (0.08) pulls
     * it down and the air keeps 0.98 of its fall.
     */
    private void walk(int left, int forward) {
        Vec3 v = getDeltaMovement();
        if (left != 0 || forward != 0) {
            double push = (onGround() && !getAbilities().flying ? getAttributeValue(Attributes.MOVEMENT_SPEED) : 0.02)
                    * 0.98 * (isSprinting() ? 1.3 : 1.0) * (isShiftKeyDown() ? 0.3 : 1.0) / Math.hypot(left, forward);
            double sin = Math.sin(Math.toRadians(getYRot()));
            double cos = Math.cos(Math.toRadians(getYRot()));
            v = v.add((left * cos - forward * sin) * push, 0.0, (forward * cos + left * sin) * push);
        }
        double keep = onGround() ? getBlockFrictionBelow() * 0.91 : 0.91;
        setDeltaMovement(v);
        move(MoverType.SELF, v);
        Vec3 after = getDeltaMovement();
        double fall = getAbilities().flying ? 0.0 : getGravity();
        setDeltaMovement(after.x * keep, (after.y - fall) * 0.98, after.z * keep);
    }

    /** A tick of the player, then the held keys and the sprint state to the server when they changed. */
    @Override
    public void tick() {
        super.tick();
        if (!input.equals(lastSentInput)) {
            connection.send(new ServerboundPlayerInputPacket(input));
            lastSentInput = input;
        }
        sendPosition();
    }

    /**
     * Sends the sprint state when it changed, and the position with the ground flag when the player moved (not while
     * riding: its vehicle places it).
     */
    protected void sendPosition() {
        if (isSprinting() != wasSprinting) {
            connection.send(new ServerboundPlayerCommandPacket(this, isSprinting()
                    ? ServerboundPlayerCommandPacket.Action.START_SPRINTING : ServerboundPlayerCommandPacket.Action.STOP_SPRINTING));
            wasSprinting = isSprinting();
        }
        // Only position packets are sent; the game also sends rotation changes and resends the
        // position every 20 ticks.
        if (!isPassenger() && (getX() != xo || getY() != yo || getZ() != zo)) {
            connection.send(new ServerboundMovePlayerPacket.Pos(getX(), getY(), getZ(), onGround()));
        }
    }

    /**
     * What the player is looking at: a ray from the camera's eye along its look through the block outlines, and one
     * against the boxes of the pickable entities in front; the nearer hit counts when it lies within the player's
     * entity (or block) interaction range, otherwise it is a miss at the end of the ray.
     */
    public HitResult raycastHitResult(float partialTick, Entity camera) {
        double blockRange = blockInteractionRange();
        double entityRange = entityInteractionRange();
        double reach = Math.max(blockRange, entityRange);
        Vec3 eye = camera.getEyePosition(partialTick);
        Vec3 look = camera.getViewVector(partialTick);
        Vec3 end = eye.add(look.scale(reach));
        BlockHitResult block = camera.level().clip(new ClipContext(eye, end, ClipContext.Block.OUTLINE,
                ClipContext.Fluid.NONE, camera));
        double blockDistanceSqr = block.getType() == HitResult.Type.MISS ? reach * reach
                : eye.distanceToSqr(block.getLocation());
        AABB ahead = camera.getBoundingBox().expandTowards(look.scale(reach)).inflate(1.0);
        EntityHitResult entity = ProjectileUtil.getEntityHitResult(camera, eye, end, ahead,
                e -> !e.isSpectator() && e.isPickable(), blockDistanceSqr);
        if (entity != null && eye.distanceToSqr(entity.getLocation()) <= entityRange * entityRange) {
            return entity;
        }
        if (entity == null && block.getType() != HitResult.Type.MISS && blockDistanceSqr <= blockRange * blockRange) {
            return block;
        }
        Vec3 back = eye.subtract(end);
        return BlockHitResult.miss(end, Direction.getApproximateNearest(back.x, back.y, back.z), BlockPos.containing(end));
    }

    @Override
    public void closeContainer() {
        if (containerMenu != null && containerMenu != inventoryMenu) {
            connection.send(new ServerboundContainerClosePacket(containerMenu.containerId));
            containerMenu.removed(this);
        }
        containerMenu = inventoryMenu;
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == this && mc.gui.screen() instanceof MenuAccess<?>) {
            mc.setScreen(null);
        }
    }
}
