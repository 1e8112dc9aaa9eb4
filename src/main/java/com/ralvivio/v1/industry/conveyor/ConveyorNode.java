/*
 * Declares what the network needs from each conveyor point: its lane and position, the positions
 * of downstream nodes, which sources it accepts, how it hands off front items, and a stored count
 * of synced lane changes.
 */
package com.ralvivio.v1.industry.conveyor;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;

/**
 * レーンを持つコンベヤ網の一地点。
 */
public interface ConveyorNode {
    BlockPos nodePos();

    ConveyorLane<ItemStack> lane();

    /** このノードの送り先ノードの位置。 */
    long[] downstream(ServerLevel level);

    /** この送り元から受け取れるか。 */
    boolean acceptsFrom(BlockPos source);

    /** ティックの前に呼ばれる。 */
    default void beforeTick(ServerLevel level) {
    }

    /**
     * 正面に達した品を送り出す。
     *
     * @return 送り先が引き継いだなら true
     */
    boolean handOff(ServerLevel level, ConveyorLane.Cargo<ItemStack> cargo);

    /** この Entity が破棄済みか。 */
    boolean isRemoved();

    /** 同期済みの変更数。 */
    int syncedChanges();

    /**
     * Paired with syncedChanges; ConveyorBlockEntity only stores the value.
     */
    void setSyncedChanges(int changes);
}
