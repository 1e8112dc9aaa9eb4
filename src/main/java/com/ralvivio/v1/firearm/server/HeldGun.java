/*
 * Wraps the WonderRoster entry found on an ItemStack and derives from it a wire byte, the shared
 * weapon set, the gun definition with the stack's mods applied, and the sound set.
 */
package com.ralvivio.v1.firearm.server;

import com.ralvivio.v1.firearm.ArsenalSounds;
import com.ralvivio.v1.firearm.data.GunDefinition;
import com.ralvivio.v1.firearm.data.WeaponSet;
import com.ralvivio.v1.wonder.WonderFold;
import com.ralvivio.v1.wonder.WonderGunItem;
import com.ralvivio.v1.wonder.WonderRoster;
import com.ralvivio.v1.wonder.data.WonderDefinitions;

import net.minecraft.world.item.ItemStack;

import org.jspecify.annotations.Nullable;

/**
 * 主手枪的身份——{@link WonderRoster} 的包装。
 */
public record HeldGun(WonderRoster wonder) {
    /** 物品对应的枪。不是枪即 {@code null}。 */
    @Nullable
    public static HeldGun of(ItemStack stack) {
        WonderRoster wonder = WonderGunItem.rosterOf(stack);
        // Null when the stack carries no roster entry.
        return wonder == null ? null : new HeldGun(wonder);
    }

    /** 网络编码：roster 序号。 */
    public byte wire() {
        // The roster ordinal cast to byte, so it depends on the roster's declaration order.
        return (byte) wonder.ordinal();
    }

    /** 武器组。 */
    public WeaponSet weapons() {
        // The same set for every gun; wonder is not consulted.
        return WonderDefinitions.weapons();
    }

    /** 套用物品改装后的定义；无基础定义即 {@code null}。 */
    @Nullable
    public GunDefinition definition(ItemStack stack) {
        GunDefinition base = WonderDefinitions.gun(wonder.id());
        // The base definition is looked up by roster id, then the mods read from this stack are
        // applied by WonderFold.fitted.
        return base == null ? null : WonderFold.fitted(base, WonderGunItem.mods(stack));
    }

    /** 按定义取枪声组；定义可为 {@code null}。 */
    public ArsenalSounds.GunSoundSet sounds(@Nullable GunDefinition def) {
        return ArsenalSounds.of(def);
    }
}
