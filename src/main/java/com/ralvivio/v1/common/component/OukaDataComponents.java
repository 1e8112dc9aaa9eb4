/*
 * Declares the mod's item data component types and registers each one in the built-in data
 * component registry, pairing a persistent Codec for saved data with a StreamCodec for syncing to
 * clients. Every constant is initialized through the private register helper as part of static
 * initialization, so all registrations run in declaration order the first time the class is
 * initialized, which calling init() triggers. The three Long amounts (molten salt heat, stored
 * water, stored lava) are checked on persistent decode to be zero or more. Stored XP must be
 * strictly positive, so a saved 0 fails to decode while a saved 1 passes. Their stream codecs are
 * plain variable-length integers and carry no such range check.
 */
package com.ralvivio.v1.common.component;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.ralvivio.v1.OukaMod;
import com.ralvivio.v1.gear.blueprint.Blueprint;
import com.ralvivio.v1.industry.silo.SubspaceSiloComponent;
import com.ralvivio.v1.maglev.car.ConsistCard;

import net.minecraft.core.GlobalPos;
import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.codec.ByteBufCodecs;

/**
 * OUKA 的 DataComponentType 集中登记处。
 */
public final class OukaDataComponents {
    /**
     * Only static constants live here, and nothing outside the class can create an instance.
     */
    private OukaDataComponents() {
    }

    /**
     * Each constant follows the same pattern: a builder given a persistent codec and a network
     * codec, passed to register under a name. Each name becomes its own registry id, so a new
     * constant needs a name not used elsewhere in this list.
     */
    public static final DataComponentType<BeaconTuningComponent> BEACON_TUNING = register(
            "beacon_tuning",
            DataComponentType.<BeaconTuningComponent>builder()
                    .persistent(BeaconTuningComponent.CODEC)
                    .networkSynchronized(BeaconTuningComponent.STREAM_CODEC));

    public static final DataComponentType<CircleProjectileComponent> CIRCLE_PROJECTILE_DATA = register(
            "circle_projectile_data",
            DataComponentType.<CircleProjectileComponent>builder()
                    .persistent(CircleProjectileComponent.CODEC)
                    .networkSynchronized(CircleProjectileComponent.STREAM_CODEC));

    /**
     * The codecs come from MachineEnergyComponent itself, so that class alone defines the saved
     * and synced shape of this value.
     */
    public static final DataComponentType<MachineEnergyComponent> MACHINE_ENERGY = register(
            "machine_energy",
            DataComponentType.<MachineEnergyComponent>builder()
                    .persistent(MachineEnergyComponent.CODEC)
                    .networkSynchronized(MachineEnergyComponent.STREAM_CODEC));

    /** 熔盐热量，不得为负 */
    public static final DataComponentType<Long> MOLTEN_SALT_HEAT = register(
            "molten_salt_heat",
            DataComponentType.<Long>builder()
                    .persistent(Codec.LONG.validate(value -> value >= 0L
                            ? DataResult.success(value)
                            : DataResult.error(() -> "molten salt heat must not be negative: " + value)))
                    .networkSynchronized(ByteBufCodecs.VAR_LONG));

    /** 存水量，不得为负 */
    public static final DataComponentType<Long> STORED_WATER = register(
            "stored_water",
            DataComponentType.<Long>builder()
                    .persistent(Codec.LONG.validate(value -> value >= 0L
                            ? DataResult.success(value)
                            : DataResult.error(() -> "stored water must not be negative: " + value)))
                    .networkSynchronized(ByteBufCodecs.VAR_LONG));
    /** 存岩浆量，不得为负 */
    public static final DataComponentType<Long> STORED_LAVA = register(
            "stored_lava",
            DataComponentType.<Long>builder()
                    .persistent(Codec.LONG.validate(value -> value >= 0L
                            ? DataResult.success(value)
                            : DataResult.error(() -> "stored lava must not be negative: " + value)))
                    .networkSynchronized(ByteBufCodecs.VAR_LONG));

    public static final DataComponentType<BatterySocketComponent> BATTERY_SOCKET = register(
            "battery_socket",
            DataComponentType.<BatterySocketComponent>builder()
                    .persistent(BatterySocketComponent.CODEC)
                    .networkSynchronized(BatterySocketComponent.STREAM_CODEC));

    public static final DataComponentType<VaultStorageComponent> VAULT_STORAGE = register(
            "vault_storage",
            DataComponentType.<VaultStorageComponent>builder()
                    .persistent(VaultStorageComponent.CODEC)
                    .networkSynchronized(VaultStorageComponent.STREAM_CODEC));

    public static final DataComponentType<SubspaceSiloComponent> SUBSPACE_SILO = register(
            "subspace_silo",
            DataComponentType.<SubspaceSiloComponent>builder()
                    .persistent(SubspaceSiloComponent.CODEC)
                    .networkSynchronized(SubspaceSiloComponent.STREAM_CODEC));

    /** 分拣机每面的出货规则 */
    public static final DataComponentType<SorterFilterComponent> SORTER_FILTER = register(
            "sorter_filter",
            DataComponentType.<SorterFilterComponent>builder()
                    .persistent(SorterFilterComponent.CODEC)
                    .networkSynchronized(SorterFilterComponent.STREAM_CODEC));

    /** 蓝图；网络编码结果做缓存 */
    public static final DataComponentType<Blueprint> BLUEPRINT = register(
            "blueprint",
            DataComponentType.<Blueprint>builder()
                    .persistent(Blueprint.CODEC)
                    .networkSynchronized(Blueprint.STREAM_CODEC)
                    .cacheEncoding());

    /**
     * GlobalPos holds a dimension plus a block position. Three constants here use it with the same
     * codecs, but as separate component types, so one stack can carry a blueprint corner, a linker
     * target and a survey anchor at once without any of them overwriting another.
     */
    public static final DataComponentType<GlobalPos> BLUEPRINT_CORNER = register(
            "blueprint_corner",
            DataComponentType.<GlobalPos>builder()
                    .persistent(GlobalPos.CODEC)
                    .networkSynchronized(GlobalPos.STREAM_CODEC));

    public static final DataComponentType<TransceiverLinkComponent> TRANSCEIVER_LINK = register(
            "transceiver_link",
            DataComponentType.<TransceiverLinkComponent>builder()
                    .persistent(TransceiverLinkComponent.CODEC)
                    .networkSynchronized(TransceiverLinkComponent.STREAM_CODEC));

    /**
     * Same value type and codecs as BLUEPRINT_CORNER, yet stored under its own id, so reading one
     * never returns the other.
     */
    public static final DataComponentType<GlobalPos> LINKER_TARGET = register(
            "linker_target",
            DataComponentType.<GlobalPos>builder()
                    .persistent(GlobalPos.CODEC)
                    .networkSynchronized(GlobalPos.STREAM_CODEC));

    public static final DataComponentType<MinerAreaComponent> MINER_AREA = register(
            "miner_area",
            DataComponentType.<MinerAreaComponent>builder()
                    .persistent(MinerAreaComponent.CODEC)
                    .networkSynchronized(MinerAreaComponent.STREAM_CODEC));

    public static final DataComponentType<IoBusConfigComponent> IO_BUS_CONFIG = register(
            "io_bus_config",
            DataComponentType.<IoBusConfigComponent>builder()
                    .persistent(IoBusConfigComponent.CODEC)
                    .networkSynchronized(IoBusConfigComponent.STREAM_CODEC));

    public static final DataComponentType<HopperFilterComponent> HOPPER_FILTER = register(
            "hopper_filter",
            DataComponentType.<HopperFilterComponent>builder()
                    .persistent(HopperFilterComponent.CODEC)
                    .networkSynchronized(HopperFilterComponent.STREAM_CODEC));

    /** 存储的经验值，必须为正 */
    public static final DataComponentType<Integer> STORED_XP = register(
            "stored_xp",
            DataComponentType.<Integer>builder()
                    .persistent(Codec.INT.validate(value -> value > 0
                            ? DataResult.success(value)
                            : DataResult.error(() -> "stored xp must be positive: " + value)))
                    .networkSynchronized(ByteBufCodecs.VAR_INT));

    public static final DataComponentType<UplinkBindingComponent> UPLINK_BINDING = register(
            "uplink_binding",
            DataComponentType.<UplinkBindingComponent>builder()
                    .persistent(UplinkBindingComponent.CODEC)
                    .networkSynchronized(UplinkBindingComponent.STREAM_CODEC));

    public static final DataComponentType<AssemblySelectionComponent> ASSEMBLY_SELECTION = register(
            "assembly_selection",
            DataComponentType.<AssemblySelectionComponent>builder()
                    .persistent(AssemblySelectionComponent.CODEC)
                    .networkSynchronized(AssemblySelectionComponent.STREAM_CODEC));

    /**
     * The value type ConsistCard supplies both its CODEC and its STREAM_CODEC, so its format is
     * defined in that class.
     */
    public static final DataComponentType<ConsistCard> RYUSEI_CONSIST = register(
            "ryusei_consist",
            DataComponentType.<ConsistCard>builder()
                    .persistent(ConsistCard.CODEC)
                    .networkSynchronized(ConsistCard.STREAM_CODEC));

    /**
     * Same value type as BLUEPRINT_CORNER and LINKER_TARGET; the separate id keeps it from being
     * read as either of them.
     */
    public static final DataComponentType<GlobalPos> RYUSEI_SURVEY_ANCHOR = register(
            "ryusei_survey_anchor",
            DataComponentType.<GlobalPos>builder()
                    .persistent(GlobalPos.CODEC)
                    .networkSynchronized(GlobalPos.STREAM_CODEC));

    /**
     * Every constant above passes through here, which makes this the single place where a builder
     * becomes a registered type.
     */
    private static <T> DataComponentType<T> register(String name, DataComponentType.Builder<T> builder) {
        // Builds the type and registers it under the id that OukaMod.id produces for name.
        // Registry.register returns the value it registered, so the constant and the registry
        // entry are the same object.
        return Registry.register(BuiltInRegistries.DATA_COMPONENT_TYPE, OukaMod.id(name), builder.build());
    }

    /**
     * Calling any static method makes the JVM initialize the class if it has not been initialized
     * yet, which runs every register call above. Later calls only log again.
     */
    public static void init() {
        // Logs five of the registered types at debug level. Registration does not depend on these
        // references, because class initialization has already run by the time this line executes.
        OukaMod.LOGGER.debug(
                "OUKA data components: {}, {}, {}, {}, {}",
                BEACON_TUNING,
                CIRCLE_PROJECTILE_DATA,
                MACHINE_ENERGY,
                VAULT_STORAGE,
                SORTER_FILTER);
    }
}
