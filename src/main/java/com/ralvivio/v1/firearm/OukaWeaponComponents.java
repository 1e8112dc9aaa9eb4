package com.ralvivio.v1.firearm;

import com.mojang.serialization.Codec;
import com.ralvivio.v1.OukaMod;

import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;

/**
 * Data components owned by the OUKA-1 weapon items.
 */
public final class OukaWeaponComponents {

    /**
     * Synchronized with STREAM_CODEC, so both client and server must build identical GunState
     * ranges.
     */
    public static final DataComponentType<GunState> GUN_STATE = register(
            "gun_state",
            DataComponentType.<GunState>builder()
                    .persistent(GunState.CODEC)
                    .networkSynchronized(GunState.STREAM_CODEC)
                    .ignoreSwapAnimation());

    /**
     * The weapon's attached mods ({@link GunMods}).
     */
    public static final DataComponentType<GunMods> GUN_MODS = register(
            "gun_mods",
            DataComponentType.<GunMods>builder()
                    .persistent(GunMods.CODEC)
                    .networkSynchronized(GunMods.STREAM_CODEC)
                    .ignoreSwapAnimation());

    /**
     * Marks a weapon stack whose Wonder built-ins have been applied.
     */
    public static final DataComponentType<Boolean> WONDER_BUILTINS_APPLIED = register(
            "wonder_builtins_applied",
            DataComponentType.<Boolean>builder()
                    .persistent(Codec.BOOL));

    private OukaWeaponComponents() {
    }

    /**
     * Registers when the static fields initialize, so the order of ids follows field order in this
     * class.
     */
    private static <T> DataComponentType<T> register(String id, DataComponentType.Builder<T> builder) {
        return Registry.register(BuiltInRegistries.DATA_COMPONENT_TYPE, OukaMod.id(id), builder.build());
    }

    /**
     * Ensures this holder class is initialized so the static fields register and the log proves it.
     */
    public static void init() {
        // Touching the static fields forces class initialization and therefore registration before
        // the registry freezes.
        OukaMod.LOGGER.debug("OUKA weapon components: {}, {}", GUN_STATE, GUN_MODS);
    }
}
