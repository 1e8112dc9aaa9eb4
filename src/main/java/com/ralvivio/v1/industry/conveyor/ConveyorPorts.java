/*
 * Registers item storage lookups for the conveyor, splitter and sorter block entities, so that
 * ItemStorage.SIDED finds each one's insertion port. A provider result of null exposes no storage
 * on that face.
 */
package com.ralvivio.v1.industry.conveyor;

import com.ralvivio.v1.common.registry.OukaBlockEntities;

import net.fabricmc.fabric.api.transfer.v1.item.ItemStorage;
import net.minecraft.core.Direction;

/**
 * コンベヤ・分配器・仕分け機の挿入ポートの登録。
 */
public final class ConveyorPorts {
    private ConveyorPorts() {
    }

    public static void init() {
        // コンベヤは正面と底面以外から挿入できる。
        ItemStorage.SIDED.registerForBlockEntity(
                (conveyor, side) -> side != null && side != conveyor.facing() && side != Direction.DOWN
                        ? conveyor.insertion() : null,
                OukaBlockEntities.CONVEYOR);

        // 分配器は受け取れる面からだけ挿入できる。
        ItemStorage.SIDED.registerForBlockEntity(
                (splitter, side) -> side != null && splitter.acceptsFrom(splitter.getBlockPos().relative(side))
                        ? splitter.insertion() : null,
                OukaBlockEntities.SPLITTER);
        // The sorter returns its port for every side, null included, with no face check.
        ItemStorage.SIDED.registerForBlockEntity(
                (sorter, side) -> sorter.insertion(),
                OukaBlockEntities.SORTER);
    }
}
