/*
 * Runs a mount request on the server against the held gun and keeps the item stack and inventory
 * in line with the result. handle parses the payload and checks the slot, then passes the
 * main-hand stack to apply. apply rejects stacks that are not Wonder guns, players who cannot use
 * guns and unknown guns. It then writes the settled gun state back, looks up the part definition
 * and item, checks the part is carried, and lets WonderMount.change decide. Only a mount or
 * unmount writes the mods and state. For players without infinite materials it also takes the new
 * part, returns the old one, and gives back any rounds that fell out as ammo stacks.
 */
package com.ralvivio.v1.wonder;

import com.ralvivio.v1.firearm.GunMods;
import com.ralvivio.v1.firearm.GunRules;
import com.ralvivio.v1.firearm.GunState;
import com.ralvivio.v1.firearm.OukaWeaponComponents;
import com.ralvivio.v1.firearm.Socket;
import com.ralvivio.v1.firearm.data.GunDefinition;
import com.ralvivio.v1.firearm.net.GunMountPayload;
import com.ralvivio.v1.firearm.part.FittingDefinition;
import com.ralvivio.v1.firearm.server.GunService;
import com.ralvivio.v1.firearm.server.MountVerdict;
import com.ralvivio.v1.wonder.data.WonderAttachmentDefinitions;
import com.ralvivio.v1.wonder.data.WonderDefinitions;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Prediction;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.jspecify.annotations.Nullable;

/**
 * 不思議のうた サーバ側の付け替え適用。クライアントからの付け替え申告 ({@code GunMountPayload})
 * を検証し、銃の状態を精算してから在庫を数え、付け替えの純関数 {@link WonderMount} に渡し、通った
 * 結果だけを書き戻す。
 */
public final class WonderMounting {
  private WonderMounting() {}

  /**
   * 申告を付け替えとして評価・適用する。詳細: {@link #apply}。
   *
   * @return 結果コード
   */
  public static MountVerdict handle(ServerPlayer player, GunMountPayload payload, long now) {
    // An out-of-range ordinal gives null; for an unmount the part string is ignored entirely.
    Socket socket = Socket.byOrdinalOrNull(payload.socket());
    Identifier partId = payload.unmount() ? null : Identifier.tryParse(payload.part());
    if (socket == null || (!payload.unmount() && partId == null)) {
      return MountVerdict.BAD_REQUEST;
    }
    // 申告はホットバーのスロットを指す。いま手にしているスロットと違えば拒否
    if (payload.slot() != player.getInventory().getSelectedSlot()) return MountVerdict.WRONG_SLOT;

    // The slot check above ties the main-hand stack to the slot named in the payload.
    return apply(player, player.getMainHandItem(), socket, partId, now);
  }

  /**
   * 付け替えを適用する。 {@code partId=null} なら外すだけ。結果コード
   * ({@link MountVerdict}) を返す。銃を書き換え、載せた部品を在庫から引き、外した部品を返却する。
   */
  public static MountVerdict apply(
      ServerPlayer player, ItemStack stack, Socket socket, @Nullable Identifier partId, long now) {
    WonderRoster roster = WonderGunItem.rosterOf(stack);
    if (roster == null) return MountVerdict.NO_GUN;
    if (!GunService.ableToHandle(player)) return MountVerdict.CANNOT_USE;
    GunDefinition gun = WonderDefinitions.gun(roster.id());
    if (gun == null) return MountVerdict.NO_DEFINITION;

    boolean creative = player.hasInfiniteMaterials();

    // 付け替え前に銃の状態を精算して書き戻す
    GunState stored = WonderGunItem.state(stack);
    GunState settled = GunRules.settle(gun, stored, now, creative);
    // The settlement is written back before the busy check, so even a BUSY or later rejected
    // request leaves the stack holding the settled state.
    GunService.writeBack(stack, stored, settled);
    if (GunRules.busy(settled, now)) return MountVerdict.BUSY;

    // A stack with no mods component is treated as having nothing mounted.
    GunMods current = WonderGunItem.mods(stack) != null ? WonderGunItem.mods(stack) : GunMods.NONE;

    // 部品の実体と在庫
    FittingDefinition part =
        partId == null ? null : WonderAttachmentDefinitions.current().parts().get(codeOf(partId));
    Inventory inventory = player.getInventory();
    Item partItem = partId == null ? null : BuiltInRegistries.ITEM.getValue(partId);
    // The carried check runs only when the registry gives an item and the player has no infinite
    // materials; creative players may mount parts they do not hold.
    if (partItem != null && !creative && GunService.count(inventory, partItem) < 1) {
      return MountVerdict.NOT_CARRIED;
    }

    WonderMount.Result result = WonderMount.change(gun, current, settled, socket, partId, part, now);
    // UNCHANGED, NO_SOCKET and UNKNOWN_PART return here with only the settlement written.
    if (result.verdict() != WonderMount.Verdict.MOUNTED
        && result.verdict() != WonderMount.Verdict.UNMOUNTED) {
      return toGunVerdict(result.verdict());
    }

    // Read from the old mods before they are replaced, so that on a swap or unmount the displaced
    // part can be returned.
    Identifier previous = current.mounted().get(socket);
    stack.set(OukaWeaponComponents.GUN_MODS, result.mods());
    // ビルトイン部品の自動付与を済みにする
    stack.set(OukaWeaponComponents.WONDER_BUILTINS_APPLIED, true);
    GunService.writeBack(stack, settled, result.state());

    if (!creative) {
      if (partItem != null) removeOne(inventory, partItem); // 載せた分を引く
      // When a part is mounted over an occupied socket, the new part is taken and the old one
      // returned in the same step.
      Item oldItem = previous == null ? null : BuiltInRegistries.ITEM.getValue(previous);
      if (oldItem != null) giveBack(player, new ItemStack(oldItem)); // 外した分を返す
    }
    // 抜けた弾を最初の弾薬品目として返す。弾の種類が無ければ返さない
    if (result.returnedRounds() > 0 && !gun.ammo().isEmpty()) {
      Item ammoItem = BuiltInRegistries.ITEM.getValue(gun.ammo().get(0));
      if (ammoItem != null) {
        int left = result.returnedRounds();
        int stack2 = new ItemStack(ammoItem).getMaxStackSize();
        while (left > 0) {
          int take = Math.min(stack2, left);
          giveBack(player, new ItemStack(ammoItem, take));
          left -= take;
        }
      }
    }
    return result.verdict() == WonderMount.Verdict.MOUNTED
        ? MountVerdict.MOUNTED
        : MountVerdict.UNMOUNTED;
  }

  /** 部品品目から部品コード。 {@code wonder_part_leaf_veined} → {@code leaf_veined}。 */
  static String codeOf(Identifier partId) {
    // Only the path is used, so the namespace is dropped and an id without the prefix keeps its
    // whole path as the code.
    String path = partId.getPath();
    return path.startsWith("wonder_part_") ? path.substring("wonder_part_".length()) : path;
  }

  private static MountVerdict toGunVerdict(WonderMount.Verdict verdict) {
    return switch (verdict) {
      case NO_SOCKET -> MountVerdict.NO_SOCKET;
      case UNKNOWN_PART -> MountVerdict.UNKNOWN_PART;
      // MOUNTED/UNMOUNTED は呼び出し側で処理済み
      default -> MountVerdict.UNCHANGED;
    };
  }

  /** インベントリから指定品目を 1 個引く。 */
  private static void removeOne(Inventory inventory, Item item) {
    // Slots are scanned in index order and only the first matching stack loses one item.
    for (int i = 0; i < inventory.getContainerSize(); i++) {
      ItemStack s = inventory.getItem(i);
      if (s.is(item)) {
        s.shrink(1);
        return;
      }
    }
  }

  /** 返却品をスロットへ。入らなければ足元へ撒く(消さない)。 */
  private static void giveBack(ServerPlayer player, ItemStack stack) {
    player.getInventory().add(stack);
    // Inventory.add shrinks the passed stack by what fit, so whatever is left is dropped at the
    // player's feet.
    if (!stack.isEmpty()) player.drop(stack, false, Prediction.SERVER_ONLY);
  }
}
