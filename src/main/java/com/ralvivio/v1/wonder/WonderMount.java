/*
 * Applies one socket change to a gun's part layout without touching any game objects. Requests
 * that leave the gun as it was return the given mods and state with zero returned rounds. A mount
 * or unmount starts the change wait through MountRules.begin on the settled state, and the state
 * and round count it gives are carried into the Result. Every rejecting check runs before that
 * call, so a refused or no-op request never starts a wait.
 */
package com.ralvivio.v1.wonder;

import com.ralvivio.v1.firearm.GunMods;
import com.ralvivio.v1.firearm.GunState;
import com.ralvivio.v1.firearm.MountRules;
import com.ralvivio.v1.firearm.Socket;
import com.ralvivio.v1.firearm.data.GunDefinition;
import com.ralvivio.v1.firearm.part.FittingDefinition;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.resources.Identifier;

import org.jspecify.annotations.Nullable;

/**
 * 不思議のうた 付け替えの純粋な判定規則。
 *
 * <p>載せる・外すのどちらも {@link MountRules#begin} で付け替えの待ちを始める。部品とソケットの
 * 不一致、銃との適合を先に確かめ、通ったときだけ部品構成を変える。
 */
public final class WonderMount {
  /** 付け替えの判定。 */
  public enum Verdict {
    /** 載せた */
    MOUNTED,
    /** 外した */
    UNMOUNTED,
    /** 何も変えなかった(同じ部品の載せ直し・空を外す) */
    UNCHANGED,
    /** この銃に無いソケット */
    NO_SOCKET,
    /** 定義に無い部品 */
    UNKNOWN_PART
  }

  /** 付け替えの結果。部品構成、状態と、返ってくる弾数。 */
  public record Result(Verdict verdict, GunMods mods, GunState state, int returnedRounds) {}

  private WonderMount() {}

  /**
   * 一つのソケットを付け替える。載せる時も外す時も付け替えの待ちを始める。
   *
   * @param partItemId 付ける部品の品目。{@code null} なら外すだけ
   */
  public static Result change(
      GunDefinition gun,
      GunMods current,
      GunState settled,
      Socket socket,
      @Nullable Identifier partItemId,
      @Nullable FittingDefinition part,
      long now) {
    // 外すだけ。空いているソケットなら何もしない
    if (partItemId == null) {
      // Unmounting an already empty socket is a no-op, so no wait is started and no rounds come
      // back.
      if (current.mounted().get(socket) == null) {
        return new Result(Verdict.UNCHANGED, current, settled, 0);
      }
      return unmounted(current, settled, socket, now);
    }
    if (part == null) return new Result(Verdict.UNKNOWN_PART, current, settled, 0);
    // A part made for another socket is reported as NO_SOCKET before the gun is consulted.
    if (part.socket() != socket) return new Result(Verdict.NO_SOCKET, current, settled, 0);

    WonderFit.Verdict fit = WonderFit.fit(gun, part);
    // Only the NO_SOCKET result from WonderFit keeps its meaning; every other failing verdict is
    // reported as UNKNOWN_PART.
    if (fit != WonderFit.Verdict.OK) {
      return new Result(
          fit == WonderFit.Verdict.NO_SOCKET ? Verdict.NO_SOCKET : Verdict.UNKNOWN_PART,
          current,
          settled,
          0);
    }
    // 同じ部品の載せ直しは変更なし
    if (partItemId.equals(current.mounted().get(socket))) {
      return new Result(Verdict.UNCHANGED, current, settled, 0);
    }

    MountRules.Begun begun = MountRules.begin(settled, socket, now);
    return new Result(
        Verdict.MOUNTED, WonderFit.mount(current, socket, partItemId), begun.state(), begun.rounds());
  }

  private static Result unmounted(GunMods current, GunState settled, Socket socket, long now) {
    MountRules.Begun begun = MountRules.begin(settled, socket, now);
    // The socket's entry is dropped from a fresh mutable copy, and Map.copyOf then freezes the
    // result into an unmodifiable map for the new GunMods.
    Map<Socket, Identifier> mounted = new EnumMap<>(Socket.class);
    mounted.putAll(current.mounted());
    mounted.remove(socket);
    return new Result(
        Verdict.UNMOUNTED, new GunMods(java.util.Map.copyOf(mounted)), begun.state(), begun.rounds());
  }
}
