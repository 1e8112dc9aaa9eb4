/*
 * Registers the block entity types for the artificial sun core, the molten salt exchanger, the
 * flywheel storage, the cooling tower and the plant control console. Each type binds its
 * constructor to its single block under a mod id. The registration runs when the static fields are
 * initialised, so calling the empty init() loads the class and performs all five registrations.
 */
package com.ralvivio.v1.industry.heavy.tier3b6;

import com.ralvivio.v1.OukaMod;
import com.ralvivio.v1.common.registry.OukaBlocks;

import java.util.Set;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.block.entity.BlockEntityType;

public final class PowerBlockEntities {

    /**
     * The id passed to OukaMod.id is the key stored with saved block entities of this type, so
     * changing it cuts existing worlds off from their data.
     */
    public static final BlockEntityType<ArtificialSunCoreBlockEntity> SUN_CORE = Registry.register(
            BuiltInRegistries.BLOCK_ENTITY_TYPE,
            OukaMod.id("artificial_sun_core"),
            new BlockEntityType<>(ArtificialSunCoreBlockEntity::new, Set.of(OukaBlocks.ARTIFICIAL_SUN_CORE)));

    public static final BlockEntityType<MoltenSaltExchangerBlockEntity> SALT_EXCHANGER = Registry.register(
            BuiltInRegistries.BLOCK_ENTITY_TYPE,
            OukaMod.id("molten_salt_exchanger"),
            new BlockEntityType<>(MoltenSaltExchangerBlockEntity::new, Set.of(OukaBlocks.MOLTEN_SALT_EXCHANGER)));

    public static final BlockEntityType<IndustrialFlywheelStorageBlockEntity> FLYWHEEL = Registry.register(
            BuiltInRegistries.BLOCK_ENTITY_TYPE,
            OukaMod.id("industrial_flywheel_storage"),
            new BlockEntityType<>(IndustrialFlywheelStorageBlockEntity::new, Set.of(OukaBlocks.INDUSTRIAL_FLYWHEEL_STORAGE)));

    public static final BlockEntityType<CoolingTowerBlockEntity> COOLING_TOWER = Registry.register(
            BuiltInRegistries.BLOCK_ENTITY_TYPE,
            OukaMod.id("cooling_tower"),
            new BlockEntityType<>(CoolingTowerBlockEntity::new, Set.of(OukaBlocks.COOLING_TOWER)));

    /**
     * PlantControlConsoleBlockEntity passes this type to its superclass constructor.
     */
    public static final BlockEntityType<PlantControlConsoleBlockEntity> CONSOLE = Registry.register(
            BuiltInRegistries.BLOCK_ENTITY_TYPE,
            OukaMod.id("plant_control_console"),
            new BlockEntityType<>(PlantControlConsoleBlockEntity::new, Set.of(OukaBlocks.PLANT_CONTROL_CONSOLE)));

    private PowerBlockEntities() {
    }

    /**
     * The body is empty; calling it only forces the static registrations above to run.
     */
    public static void init() {
    }
}
