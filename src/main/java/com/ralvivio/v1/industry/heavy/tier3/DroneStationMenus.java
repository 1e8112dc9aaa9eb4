/*
 * Registers the drone station menu type in the menu registry at class load; it sends the station
 * BlockPos to the client, where DroneStationMenu's client constructor receives it.
 */
package com.ralvivio.v1.industry.heavy.tier3;

import com.ralvivio.v1.OukaMod;

import net.fabricmc.fabric.api.menu.v1.ExtendedMenuType;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;

/**
 * ステーション画面の ExtendedMenuType 登録。ブロック位置を openMenu のデータとして渡す。
 */
public final class DroneStationMenus {
    /** 対象ブロック位置のストリームコーデックを持つ ExtendedMenuType。 */
    public static final ExtendedMenuType<DroneStationMenu, BlockPos> STATION =
        Registry.register(BuiltInRegistries.MENU, OukaMod.id("pipe_station"),
            new ExtendedMenuType<>(DroneStationMenu::new, BlockPos.STREAM_CODEC));

    private DroneStationMenus() {
    }

    /** 登録は静的初期化子で行われる — クラスのロードを起こすだけ。 */
    public static void init() {
    }
}
