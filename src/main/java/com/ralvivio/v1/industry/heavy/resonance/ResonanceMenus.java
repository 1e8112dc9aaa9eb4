/*
 * Registers one extended menu type per machine kind when the class loads, each carrying the
 * controller position through BlockPos.STREAM_CODEC. The client factory rebuilds a ResonanceMenu
 * from that position, and typeOf maps a kind back to its type.
 */
package com.ralvivio.v1.industry.heavy.resonance;

import com.ralvivio.v1.OukaMod;

import net.fabricmc.fabric.api.menu.v1.ExtendedMenuType;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.inventory.MenuType;

/**
 * 共鸣巨构的菜单类型注册（回声卷扬机与氦-3 提炼塔各一个，打开时传控制器坐标）。
 */
public final class ResonanceMenus {

  public static final ExtendedMenuType<ResonanceMenu, BlockPos> ECHO_EXCAVATOR =
      register("echo_excavator_controller", ResonanceKind.ECHO_EXCAVATOR);
  public static final ExtendedMenuType<ResonanceMenu, BlockPos> HE3_REFINERY =
      register("he3_refinery_controller", ResonanceKind.HE3_REFINERY);

  private ResonanceMenus() {}

  private static ExtendedMenuType<ResonanceMenu, BlockPos> register(String path, ResonanceKind kind) {
    // The menu id comes from OukaMod.id(path), and the factory uses typeOf(kind) so the menu
    // reports its own type.
    return Registry.register(
        BuiltInRegistries.MENU,
        OukaMod.id(path),
        new ExtendedMenuType<>(
            (syncId, inv, pos) -> new ResonanceMenu(typeOf(kind), syncId, inv, pos), BlockPos.STREAM_CODEC));
  }

  /** 按机器类别取菜单类型。 */
  public static MenuType<ResonanceMenu> typeOf(ResonanceKind kind) {
    return kind == ResonanceKind.ECHO_EXCAVATOR ? ECHO_EXCAVATOR : HE3_REFINERY;
  }

  /**
   * Empty; calling it forces the static fields above to register.
   */
  public static void init() {}
}
