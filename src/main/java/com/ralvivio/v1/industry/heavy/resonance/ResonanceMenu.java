/*
 * Serves as the shared screen menu for both machine kinds, holding only the player inventory and
 * five synced integers. On the server the integers are read live from the machine on each query;
 * on the client, which gets only a position, they live in a plain SimpleContainerData that the
 * vanilla data-slot sync fills. The kind shown is derived from which registered menu type was
 * opened.
 */
package com.ralvivio.v1.industry.heavy.resonance;

import net.minecraft.core.BlockPos;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.item.ItemStack;

import org.jspecify.annotations.Nullable;

/**
 * 共鸣两器通用菜单（回声卷扬机 / 氦-3 提炼塔共用；{@link #kind()} 由 {@code getType()} 区分）。
 * 只有标准玩家物品栏与同步的状态数据。
 */
public class ResonanceMenu extends AbstractContainerMenu {

  /**
   * Indexes into the synced data; the flag entries hold 1 for true and 0 for false.
   */
  public static final int DATA_FORMED = 0;
  /** 锻造进度千分比（{@link ResonanceJob#permille()}）。 */
  public static final int DATA_PROGRESS = 1;

  public static final int DATA_POWERED = 2;
  public static final int DATA_STALLED = 3;
  public static final int DATA_OUTPUT_FULL = 4;
  /**
   * Number of data slots, used both for the client store and the live view.
   */
  public static final int DATA_COUNT = 5;

  private final BlockPos pos;
  private final ContainerData data;
  /**
   * Null on the client, which constructs the menu from the position only.
   */
  private final @Nullable ResonanceMachineBlockEntity machine;

  /** 客户端入口。 */
  public ResonanceMenu(MenuType<?> type, int syncId, Inventory inv, BlockPos pos) {
    this(type, syncId, inv, pos, null);
  }

  /** 服侧工厂——供 {@link ResonanceMachineBlockEntity#createMenu} 用。 */
  public static ResonanceMenu server(
      MenuType<?> type, int syncId, Inventory inv, ResonanceMachineBlockEntity machine) {
    return new ResonanceMenu(type, syncId, inv, machine.getBlockPos(), machine);
  }

  private ResonanceMenu(
      MenuType<?> type,
      int syncId,
      Inventory inv,
      BlockPos pos,
      @Nullable ResonanceMachineBlockEntity machine) {
    super(type, syncId);
    this.pos = pos.immutable();
    this.machine = machine;
    // The server reads live state, while the client gets empty slots that sync overwrites.
    this.data = machine == null ? new SimpleContainerData(DATA_COUNT) : live(machine);
    // Standard player inventory slots placed at x 8, y 134.
    addStandardInventorySlots(inv, 8, 134);
    // Registers the five values for server-to-client syncing.
    addDataSlots(data);
  }

  /** 服侧直接读取机器的实时状态（成型/进度/通电/停摆/产出满）。 */
  private static ContainerData live(ResonanceMachineBlockEntity m) {
    return new ContainerData() {
      @Override
      public int get(int index) {
        // Read once per call so the progress case sees a single job reference.
        ResonanceJob job = m.job();
        return switch (index) {
          case DATA_FORMED -> m.formed() ? 1 : 0;
          case DATA_PROGRESS -> job == null ? 0 : job.permille();
          case DATA_POWERED -> m.powered() ? 1 : 0;
          case DATA_STALLED -> m.stalled() ? 1 : 0;
          case DATA_OUTPUT_FULL -> m.outputFull() ? 1 : 0;
          // Unknown indexes read as 0.
          default -> 0;
        };
      }

      @Override
      public void set(int index, int value) {
        // 只由服侧报数
      }

      @Override
      public int getCount() {
        return DATA_COUNT;
      }
    };
  }

  /** 读取一项同步数据（下标见 {@code DATA_*}）。 */
  public int data(int index) {
    return data.get(index);
  }

  public BlockPos pos() {
    return pos;
  }

  /** 本界面的机器类别——按菜单类型区分。 */
  public ResonanceKind kind() {
    // Any menu type other than the echo one maps to HE3_REFINERY.
    return getType() == ResonanceMenus.ECHO_EXCAVATOR
        ? ResonanceKind.ECHO_EXCAVATOR
        : ResonanceKind.HE3_REFINERY;
  }

  @Override
  public boolean stillValid(Player player) {
    // The client side has no entity to check and stays valid; the server uses the vanilla
    // block-entity reach check.
    return machine == null || Container.stillValidBlockEntity(machine, player);
  }

  /** 不支持 shift 快速移动。 */
  @Override
  public ItemStack quickMoveStack(Player player, int index) {
    // Returning EMPTY tells the caller that nothing was moved.
    return ItemStack.EMPTY;
  }
}
