package com.ralvivio.v1.common.shelter;

import com.ralvivio.v1.common.registry.OukaSounds;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;

/** The feedback a player gets when a shelter block refuses to break for them. */
public final class ShelterRefusal {
    private ShelterRefusal() {}

    /** Tells the player the block is shelter, plays the deflect sound and flashes the field at it. */
    public static void refuseBreak(ServerPlayer player, BlockPos pos) {
        player.sendOverlayMessage(Component.translatable("ouka.shelter.refuse_break"));
        // A null player sends the sound to every nearby client, the refused player included.
        player.level().playSound(null, pos, OukaSounds.SHELTER_DEFLECT, SoundSource.BLOCKS, 1.0F, 1.0F);
        // The flash comes after the message and sound so the field shows at the refused block.
        ShelterFieldEntity.flash(player.level(), pos);
    }
}
