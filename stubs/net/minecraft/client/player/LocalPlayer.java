/** Stand-in for Minecraft's LocalPlayer (not the real class): the player controlled by this client. */
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;
import net.minecraft.client.Minecraft;
import net.minecraft.client.Options;
import net.minecraft.client.gui.screens.inventory.MenuAccess;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.protocol.game.ServerboundContainerClosePacket;
import net.minecraft.network.protocol.game.ServerboundPlayerCommandPacket;
import net.minecraft.network.protocol.game.ServerboundPlayerInputPacket;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Input;
import net.minecraft.world.phys.HitResult;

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

    /** Turns the view by mouse movement (0.15 degrees per unit), pitch kept within +-90. */
    public void turn(double yRotDelta, double xRotDelta) {
        float dx = (float) xRotDelta * 0.15F;
        float dy = (float) yRotDelta * 0.15F;
        setXRot(Math.clamp(getXRot() + dx, -90.0F, 90.0F));
        setYRot(getYRot() + dy);
    }

    /** Reads the held keys: sneaking with the shift key; sprinting starts with the sprint key and lasts while moving forward. */
    @Override
    public void aiStep() {
        Options options = Minecraft.getInstance().options;
        input = new Input(options.keyUp.isDown(), options.keyDown.isDown(), options.keyLeft.isDown(),
                options.keyRight.isDown(), options.keyJump.isDown(), options.keyShift.isDown(), options.keySprint.isDown());
        setShiftKeyDown(input.shift());
        setSprinting(input.forward() && (isSprinting() || input.sprint()));
        super.aiStep();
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

    /** Sends the sprint state when it changed; the server player is not moved by the stand-in. */
    protected void sendPosition() {
        if (isSprinting() != wasSprinting) {
            connection.send(new ServerboundPlayerCommandPacket(this, isSprinting()
                    ? ServerboundPlayerCommandPacket.Action.START_SPRINTING : ServerboundPlayerCommandPacket.Action.STOP_SPRINTING));
            wasSprinting = isSprinting();
        }
    }

    /** What the player is looking at, within reach (nothing is ray-cast in the stand-in). */
    protected HitResult raycastHitResult(float partialTick, Entity camera) {
        return null;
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
