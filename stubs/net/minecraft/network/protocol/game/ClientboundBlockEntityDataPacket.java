/** Stand-in for Minecraft's ClientboundBlockEntityDataPacket (not the real class): a block entity's update tag. */
package net.minecraft.network.protocol.game;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;

/** Carries a block entity's position, type and update tag to the client. */
public final class ClientboundBlockEntityDataPacket implements Packet<ClientGamePacketListener> {
    private final BlockPos pos;
    private final BlockEntityType<?> type;
    private final CompoundTag tag;

    private ClientboundBlockEntityDataPacket(BlockPos pos, BlockEntityType<?> type, CompoundTag tag) {
        this.pos = pos;
        this.type = type;
        this.tag = tag;
    }

    /** The packet for a block entity, with the tag from its {@code getUpdateTag}. */
    public static ClientboundBlockEntityDataPacket create(BlockEntity blockEntity) {
        // With no level this stub sends an empty tag; Minecraft's create fails on the null level.
        CompoundTag tag = blockEntity.getLevel() == null ? new CompoundTag()
                : blockEntity.getUpdateTag(blockEntity.getLevel().registryAccess());
        return new ClientboundBlockEntityDataPacket(blockEntity.getBlockPos(), blockEntity.getType(), tag);
    }

    public BlockPos getPos() {
        return pos;
    }

    public BlockEntityType<?> getType() {
        return type;
    }

    public CompoundTag getTag() {
        return tag;
    }
}
