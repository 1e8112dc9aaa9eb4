/** Stand-in for Minecraft's InteractionHand (not the real class): the hand a player acts with. */
package net.minecraft.world;

import io.netty.buffer.ByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

/** Main or off hand. */
public enum InteractionHand {
    MAIN_HAND,
    OFF_HAND;

    /** Writes the hand as its ordinal. */
    public static final StreamCodec<ByteBuf, InteractionHand> STREAM_CODEC =
            ByteBufCodecs.VAR_INT.map(i -> values()[i], InteractionHand::ordinal);

    /** The equipment slot of this hand. */
    public net.minecraft.world.entity.EquipmentSlot asEquipmentSlot() {
        return this == MAIN_HAND ? net.minecraft.world.entity.EquipmentSlot.MAINHAND
                : net.minecraft.world.entity.EquipmentSlot.OFFHAND;
    }
}
