/*
 * Registers the mod's custom sound events in the vanilla sound-event registry and offers two
 * helpers for playing them. Each public constant is filled by the private register method when the
 * class initializes, so all registrations happen together, in declaration order, the first time
 * anything in the class is touched. That moment has to come before the vanilla registry is frozen,
 * because a registration after the freeze throws. colorPitch turns an integer or a CircleColor
 * into a pitch on a twelve-step scale, and toPlayer delivers one sound to one player's connection
 * only. The constants are the only state, and they never change after class initialization.
 */
package com.ralvivio.v1.common.registry;

import com.ralvivio.v1.OukaMod;
import com.ralvivio.v1.common.component.CircleColor;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.protocol.game.ClientboundSoundPacket;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;

/**
 * Every custom sound event of the mod, in one place.
 *
 * <p>Sounds are registered as {@linkplain
 * net.minecraft.sounds.SoundEvent#createVariableRangeEvent variable-range}
 * events.
 */
public final class OukaSounds {
    /**
     * The class holds only static constants and helpers, so the private constructor rules out
     * instances.
     */
    private OukaSounds() {}

    // -- Orrery --
    public static final SoundEvent ORRERY_CLICK = register("ui.orrery.click");
    /**
     * Java runs every field initializer in this class from top to bottom on first use. Each
     * register call therefore happens exactly once, and each final field keeps the one SoundEvent
     * object stored in the registry. If any call throws, class initialization fails as a whole,
     * and later use of the class raises NoClassDefFoundError instead of returning partial results.
     */
    public static final SoundEvent ORRERY_TICK = register("ui.orrery.tick");
    public static final SoundEvent ORRERY_HOVER = register("ui.orrery.hover");
    public static final SoundEvent ORRERY_OPEN = register("ui.orrery.open");
    public static final SoundEvent ORRERY_CLOSE = register("ui.orrery.close");
    public static final SoundEvent ORRERY_CONFIRM = register("ui.orrery.confirm");
    public static final SoundEvent ORRERY_TOGGLE_ON = register("ui.orrery.toggle_on");
    public static final SoundEvent ORRERY_TOGGLE_OFF = register("ui.orrery.toggle_off");

    // -- Beacon --
    public static final SoundEvent BEACON_PLACE = register("block.ouka_beacon.place");
    /**
     * Field names and id paths are not always parallel: the BEACON_ constants live under
     * block.ouka_beacon. To match a constant with its sound definition, search by the path string,
     * not by the field name.
     */
    public static final SoundEvent BEACON_ACTIVATE = register("block.ouka_beacon.activate");
    public static final SoundEvent BEACON_DEACTIVATE = register("block.ouka_beacon.deactivate");
    public static final SoundEvent BEACON_AMBIENT = register("block.ouka_beacon.ambient");
    public static final SoundEvent BEACON_DISMANTLE = register("block.ouka_beacon.dismantle");

    // -- Terminal --
    public static final SoundEvent TERMINAL_OPEN = register("ui.ouka_terminal.open");
    /**
     * Every path in this class must be unique. The vanilla registry rejects a second entry with an
     * id it already holds, and that rejection fails the whole class initialization.
     */
    public static final SoundEvent TERMINAL_CLOSE = register("ui.ouka_terminal.close");
    public static final SoundEvent TERMINAL_ADJUST = register("ui.ouka_terminal.adjust");
    public static final SoundEvent TERMINAL_PRESET = register("ui.ouka_terminal.preset");
    public static final SoundEvent TERMINAL_DENIED = register("ui.ouka_terminal.denied");

    // -- Selector / shelter --
    public static final SoundEvent SELECTOR_OPEN = register("ui.ouka_selector.open");
    /**
     * SHELTER_DEFLECT sits under the selector heading but has its own block.ouka_shelter path. The
     * group headings are plain comments and have no effect on ids.
     */
    public static final SoundEvent SELECTOR_CHOOSE = register("ui.ouka_selector.choose");
    public static final SoundEvent SHELTER_DEFLECT = register("block.ouka_shelter.deflect");

    // -- Caster / focus / circle projectiles --
    public static final SoundEvent CIRCLE_FIRE = register("item.ouka_caster.fire");
    /**
     * The CIRCLE_ constants spread over three prefixes (item.ouka_caster, item.ouka_focus and
     * entity.ouka_circle). The id comes only from the string passed in, never from the field name.
     */
    public static final SoundEvent CIRCLE_BARRAGE = register("item.ouka_focus.barrage");
    public static final SoundEvent CIRCLE_IMPACT = register("entity.ouka_circle.impact");
    public static final SoundEvent CIRCLE_SHOCKWAVE = register("entity.ouka_circle.shockwave");

    // -- Machines --
    public static final SoundEvent PYLON_HUM = register("block.pylon.hum");
    /**
     * Adding a sound takes one line here with a new unique path. A client can play the id only if
     * its resources define a sound under that same id, so the resource entry has to be added along
     * with the constant.
     */
    public static final SoundEvent PYLON_ARC = register("block.pylon.arc");
    public static final SoundEvent SMES_HUM = register("block.smes.hum");
    public static final SoundEvent SMES_FULL = register("block.smes.full");
    public static final SoundEvent SMES_DEPLETED = register("block.smes.depleted");
    public static final SoundEvent VAULT_FORM = register("block.vault.form");
    public static final SoundEvent VAULT_UNFORM = register("block.vault.unform");
    public static final SoundEvent VAULT_HUM = register("block.vault.hum");
    public static final SoundEvent CONVEYOR_ROLL = register("block.conveyor.roll");
    public static final SoundEvent CRUSHER_IMPACT = register("block.crusher.impact");
    public static final SoundEvent CRUSHER_HISS = register("block.crusher.hiss");
    public static final SoundEvent CRUSHER_HYDRAULICS = register("block.crusher.hydraulics");
    public static final SoundEvent CENTRIFUGE_SPIN = register("block.centrifuge.spin");
    public static final SoundEvent ASSEMBLY_WELD = register("block.assembly.weld");
    public static final SoundEvent ASSEMBLY_PRESS = register("block.assembly.press");
    public static final SoundEvent ASSEMBLY_SERVO = register("block.assembly.servo");
    public static final SoundEvent FOUNDRY_ARC = register("block.foundry.arc");
    public static final SoundEvent FOUNDRY_POUR = register("block.foundry.pour");
    public static final SoundEvent FOUNDRY_INGOT = register("block.foundry.ingot");
    public static final SoundEvent DESALINATOR_TURBINE = register("block.desalinator.turbine");
    public static final SoundEvent QUARRY_DRILL = register("block.quarry.drill");
    public static final SoundEvent QUARRY_VEIN = register("block.quarry.vein");
    public static final SoundEvent FISSION_HUM = register("block.fission.hum");
    public static final SoundEvent FISSION_ALARM = register("block.fission.alarm");
    public static final SoundEvent FISSION_SCRAM = register("block.fission.scram");
    public static final SoundEvent BIOREACTOR_BUBBLE = register("block.bioreactor.bubble");
    public static final SoundEvent BIOREACTOR_DONE = register("block.bioreactor.done");
    public static final SoundEvent SOLAR_TURBINE = register("block.solar.turbine");
    public static final SoundEvent TIMBER_SAW = register("block.timber.saw");
    public static final SoundEvent TIMBER_FELL = register("block.timber.fell");
    /**
     * DRONE_ROTOR uses an entity.drone path, while the take-off and landing sounds use
     * block.drone_port. They are separate ids even though they sit next to each other.
     */
    public static final SoundEvent DRONE_ROTOR = register("entity.drone.rotor");
    public static final SoundEvent DRONE_TAKEOFF = register("block.drone_port.takeoff");
    public static final SoundEvent DRONE_LAND = register("block.drone_port.land");

    // -- Instruments --
    public static final SoundEvent WRENCH_CLICK = register("item.omni_wrench.click");
    public static final SoundEvent LASER_BEAM = register("item.thermal_laser.beam");
    public static final SoundEvent LASER_DISMANTLE = register("item.thermal_laser.dismantle");
    public static final SoundEvent BLUEPRINT_MARK = register("item.circuit_blueprint.mark");
    public static final SoundEvent BLUEPRINT_SCAN = register("item.circuit_blueprint.scan");
    public static final SoundEvent BLUEPRINT_BUILD = register("item.circuit_blueprint.build");

    // -- Interior foley --
    public static final SoundEvent FOOTSTEP_TATAMI = register("footstep.tatami");
    /**
     * Paths do not have to start with block, item or entity; footstep. and door. work as well. An
     * identifier path accepts lowercase letters, digits, dots, underscores, hyphens and slashes,
     * so all of these strings are valid.
     */
    public static final SoundEvent FOOTSTEP_ENGAWA = register("footstep.engawa");
    public static final SoundEvent TATAMI_REARRANGE = register("block.tatami.rearrange");
    public static final SoundEvent DOOR_SHOJI_SLIDE = register("door.shoji_slide");
    public static final SoundEvent DOOR_SHOJI_CLOSE = register("door.shoji_close");
    public static final SoundEvent DOOR_FUSUMA_SLIDE = register("door.fusuma_slide");
    public static final SoundEvent DOOR_FUSUMA_CLOSE = register("door.fusuma_close");
    public static final SoundEvent SUDARE_ROLL = register("block.sudare.roll");
    public static final SoundEvent NOREN_BRUSH = register("block.noren.brush");
    public static final SoundEvent ZABUTON_SIT = register("block.zabuton.sit");
    public static final SoundEvent TANSU_OPEN = register("block.tansu.open");
    public static final SoundEvent TANSU_CLOSE = register("block.tansu.close");
    public static final SoundEvent MATCHA_WHISK = register("block.matcha.whisk");
    public static final SoundEvent JUBAKO_OPEN = register("block.jubako.open");
    public static final SoundEvent KATANAKAKE_REST = register("block.katanakake.rest");

    // -- Ambient voices --
    public static final SoundEvent KORO_INCENSE = register("ambient.koro.incense");
    /**
     * SHISHI_ODOSHI is registered as ambient.shishi_odoshi, while its trickle and spill companions
     * use block.shishi_odoshi. These are three distinct ids, not one sound with variants.
     */
    public static final SoundEvent SHISHI_ODOSHI = register("ambient.shishi_odoshi");
    public static final SoundEvent SHISHI_ODOSHI_TRICKLE = register("block.shishi_odoshi.trickle");
    public static final SoundEvent SHISHI_ODOSHI_SPILL = register("block.shishi_odoshi.spill");
    public static final SoundEvent FURIN_CHIME = register("ambient.furin_chime");
    public static final SoundEvent GO_STONE_CLICK = register("block.go_stone_click");

    // -- Resonance / synthesis machines --
    public static final SoundEvent TRANSCEIVER_HUM = register("foley.transceiver_hum");
    /**
     * Several ids in this group use a foley. prefix instead of a block or item one. Like every
     * other path, the string must stay unique across the whole class.
     */
    public static final SoundEvent RESONANCE_LINKER_BIND = register("item.resonance_linker.bind");
    public static final SoundEvent RESONANCE_LINKER_LINK = register("item.resonance_linker.link");
    public static final SoundEvent MINER_STRIKE = register("foley.miner_strike");
    public static final SoundEvent RESONANT_MINER_LOOP = register("block.resonant_miner.loop");
    /**
     * VAULT_IO_BUS_TRANSFER has its own block.vault_io_bus path. It is a separate id from the
     * VAULT_ sounds in the machines group.
     */
    public static final SoundEvent VAULT_IO_BUS_TRANSFER = register("block.vault_io_bus.transfer");
    public static final SoundEvent VACUUM_POP = register("foley.vacuum_pop");
    public static final SoundEvent SYNTHESIZER_LOOP = register("block.synthesizer.loop");
    public static final SoundEvent SYNTHESIZER_HISS = register("block.synthesizer.hiss");
    public static final SoundEvent MICRO_CRAFTER_CRAFT = register("block.micro_crafter.craft");
    public static final SoundEvent TACHYON_ACCELERATOR_LOOP = register("block.tachyon_accelerator.loop");
    public static final SoundEvent CRYO_PUMP_LOOP = register("block.cryo_pump.loop");
    public static final SoundEvent STASIS_GRINDER_LOOP = register("block.stasis_grinder.loop");
    public static final SoundEvent STASIS_GRINDER_PROCESS = register("block.stasis_grinder.process");

    // -- Uplink --
    public static final SoundEvent UI_UPLINK_OPEN = register("ui.uplink.open");
    /**
     * Both uplink ids share the ui.uplink prefix. Nothing in this class treats ui ids differently
     * from the others: every constant goes through the same register call.
     */
    public static final SoundEvent UI_UPLINK_TRANSFER = register("ui.uplink.transfer");

    // -- Gun firing tails: an open, a canyon and an indoor body per weapon --

    public static final SoundEvent GUN_TAIL_ASSAULT_RIFLE_OPEN = register("item.gun.tail.assault_rifle.open");
    /**
     * Each weapon gets three tails, and the field name follows the path. For example,
     * GUN_TAIL_LMG_INDOOR maps to item.gun.tail.lmg.indoor. Code that builds a name from weapon
     * and body has to keep both halves of this pattern in step.
     */
    public static final SoundEvent GUN_TAIL_ASSAULT_RIFLE_CANYON = register("item.gun.tail.assault_rifle.canyon");
    public static final SoundEvent GUN_TAIL_ASSAULT_RIFLE_INDOOR = register("item.gun.tail.assault_rifle.indoor");
    public static final SoundEvent GUN_TAIL_LMG_OPEN = register("item.gun.tail.lmg.open");
    public static final SoundEvent GUN_TAIL_LMG_CANYON = register("item.gun.tail.lmg.canyon");
    public static final SoundEvent GUN_TAIL_LMG_INDOOR = register("item.gun.tail.lmg.indoor");
    public static final SoundEvent GUN_TAIL_SMG_OPEN = register("item.gun.tail.smg.open");
    public static final SoundEvent GUN_TAIL_SMG_CANYON = register("item.gun.tail.smg.canyon");
    public static final SoundEvent GUN_TAIL_SMG_INDOOR = register("item.gun.tail.smg.indoor");
    public static final SoundEvent GUN_TAIL_SHOTGUN_OPEN = register("item.gun.tail.shotgun.open");
    public static final SoundEvent GUN_TAIL_SHOTGUN_CANYON = register("item.gun.tail.shotgun.canyon");
    public static final SoundEvent GUN_TAIL_SHOTGUN_INDOOR = register("item.gun.tail.shotgun.indoor");
    public static final SoundEvent GUN_TAIL_PISTOL_OPEN = register("item.gun.tail.pistol.open");
    public static final SoundEvent GUN_TAIL_PISTOL_CANYON = register("item.gun.tail.pistol.canyon");
    public static final SoundEvent GUN_TAIL_PISTOL_INDOOR = register("item.gun.tail.pistol.indoor");
    public static final SoundEvent GUN_TAIL_SNIPER_OPEN = register("item.gun.tail.sniper.open");
    public static final SoundEvent GUN_TAIL_SNIPER_CANYON = register("item.gun.tail.sniper.canyon");
    public static final SoundEvent GUN_TAIL_SNIPER_INDOOR = register("item.gun.tail.sniper.indoor");

    public static final SoundEvent GUN_TAIL_MARKSMAN_OPEN = register("item.gun.tail.marksman.open");

    public static final SoundEvent GUN_TAIL_MARKSMAN_CANYON = register("item.gun.tail.marksman.canyon");

    public static final SoundEvent GUN_TAIL_MARKSMAN_INDOOR = register("item.gun.tail.marksman.indoor");
    /**
     * GUN_SLIDE and GUN_SLIDE_END sit among the tails but do not follow the tail pattern. Their
     * paths are item.gun.slide and item.gun.slide_end.
     */
    public static final SoundEvent GUN_SLIDE = register("item.gun.slide");
    public static final SoundEvent GUN_SLIDE_END = register("item.gun.slide_end");

    /**
     * The launcher and suppressed tails repeat the same open, canyon and indoor trio under the
     * item.gun.tail prefix.
     */
    public static final SoundEvent GUN_TAIL_LAUNCHER_OPEN = register("item.gun.tail.launcher.open");
    public static final SoundEvent GUN_TAIL_LAUNCHER_CANYON = register("item.gun.tail.launcher.canyon");
    public static final SoundEvent GUN_TAIL_LAUNCHER_INDOOR = register("item.gun.tail.launcher.indoor");
    public static final SoundEvent GUN_TAIL_SUPPRESSED_OPEN = register("item.gun.tail.suppressed.open");
    public static final SoundEvent GUN_TAIL_SUPPRESSED_CANYON = register("item.gun.tail.suppressed.canyon");
    public static final SoundEvent GUN_TAIL_SUPPRESSED_INDOOR = register("item.gun.tail.suppressed.indoor");

    // -- Wind turbine --

    public static final SoundEvent WIND_HUM = register("block.wind.hum");
    /**
     * The wind-turbine ids all share the block.wind prefix, one per turbine event.
     */
    public static final SoundEvent WIND_WHOOSH = register("block.wind.whoosh");
    public static final SoundEvent WIND_BRAKE = register("block.wind.brake");
    public static final SoundEvent WIND_START = register("block.wind.start");
    public static final SoundEvent WIND_ERECT = register("block.wind.erect");

    // -- Fuel chain --

    public static final SoundEvent FRACTIONATING_TOWER_HUM = register("block.fractionating_tower.hum");
    /**
     * The fuel-chain group spans four prefixes (fractionating_tower, gasifier, syngas_reactor and
     * gas_turbine), each with its own pair or trio of ids.
     */
    public static final SoundEvent FRACTIONATING_TOWER_DRAW = register("block.fractionating_tower.draw");
    public static final SoundEvent GASIFIER_CRACKLE = register("block.gasifier.crackle");
    public static final SoundEvent GASIFIER_FLARE = register("block.gasifier.flare");
    public static final SoundEvent SYNGAS_REACTOR_HUM = register("block.syngas_reactor.hum");
    public static final SoundEvent SYNGAS_REACTOR_VALVE = register("block.syngas_reactor.valve");
    public static final SoundEvent GAS_TURBINE_WHINE = register("block.gas_turbine.whine");
    public static final SoundEvent GAS_TURBINE_IGNITE = register("block.gas_turbine.ignite");
    public static final SoundEvent GAS_TURBINE_SPOOL_DOWN = register("block.gas_turbine.spool_down");

    /**
     * The drone-station ids use block.drone_station, which is distinct from the block.drone_port
     * ids in the machines group.
     */
    public static final SoundEvent DRONE_STATION_ROTOR = register("block.drone_station.rotor");
    public static final SoundEvent DRONE_STATION_CHIME = register("block.drone_station.chime");

    // -- Solar plant --

    public static final SoundEvent SUN_HUM = register("block.sun.hum");
    /**
     * The solar-plant ids use block.sun. They are separate from SOLAR_TURBINE, which is registered
     * as block.solar.turbine.
     */
    public static final SoundEvent SUN_CHARGE = register("block.sun.charge");
    public static final SoundEvent SUN_THUMP = register("block.sun.thump");
    public static final SoundEvent SUN_SCRAM = register("block.sun.scram");

    // -- Heat exchange / cooling --

    public static final SoundEvent SALT_EXCHANGER_HUM = register("block.salt_exchanger.hum");
    /**
     * SALT_RELIEF leaves EXCHANGER out of its field name, but its path still reads
     * block.salt_exchanger.relief.
     */
    public static final SoundEvent SALT_RELIEF = register("block.salt_exchanger.relief");
    public static final SoundEvent FLYWHEEL_WHINE = register("block.flywheel.whine");
    public static final SoundEvent COOLING_TOWER_WATERFALL = register("block.cooling_tower.waterfall");

    // -- Plant console --

    public static final SoundEvent CONSOLE_BEEPS = register("block.plant_console.beeps");
    /**
     * CONSOLE_BEEPS and CONSOLE_CLICK map to block.plant_console. They are distinct from
     * RYUSEI_CONSOLE_CLICK further down.
     */
    public static final SoundEvent CONSOLE_CLICK = register("block.plant_console.click");

    // -- Pumps and compressors --

    public static final SoundEvent VACUUM_PUMP_HUM = register("block.vacuum_pump.hum");
    /**
     * Each pump or compressor gets a running sound and a one-off event sound, registered in that
     * order.
     */
    public static final SoundEvent VACUUM_PUMP_RELIEF = register("block.vacuum_pump.relief");
    public static final SoundEvent GAS_COMPRESSOR_WHINE = register("block.gas_compressor.whine");
    public static final SoundEvent GAS_COMPRESSOR_BLOW_OFF = register("block.gas_compressor.blow_off");
    public static final SoundEvent COOLANT_PUMP_HUM = register("block.coolant_pump.hum");
    public static final SoundEvent COOLANT_PUMP_GURGLE = register("block.coolant_pump.gurgle");

    // -- Milling and extraction --

    public static final SoundEvent JET_MILL_WHISTLE = register("block.jet_mill.whistle");
    /**
     * The milling and extraction ids follow the same machine-name-then-event pattern as the groups
     * above.
     */
    public static final SoundEvent JET_MILL_POP = register("block.jet_mill.pop");
    public static final SoundEvent CRYO_EXTRACTOR_RUMBLE = register("block.cryo_extractor.rumble");
    public static final SoundEvent CRYO_EXTRACTOR_HISS = register("block.cryo_extractor.hiss");

    // -- Press and furnace --

    public static final SoundEvent HEAVY_STALL = register("block.heavy.stall");
    /**
     * HEAVY_STALL uses the generic path block.heavy.stall rather than one named after a single
     * machine.
     */
    public static final SoundEvent CRYSTAL_FURNACE_DRONE = register("block.crystal_furnace.drone");
    public static final SoundEvent CRYSTAL_FURNACE_LIFT = register("block.crystal_furnace.lift");
    public static final SoundEvent LASER_BED_BUZZ = register("block.laser_bed.buzz");
    public static final SoundEvent LASER_BED_PING = register("block.laser_bed.ping");
    public static final SoundEvent ION_IMPLANTER_HUM = register("block.ion_implanter.hum");
    public static final SoundEvent ION_IMPLANTER_ARC = register("block.ion_implanter.arc");

    // -- Manipulator --

    public static final SoundEvent MANIPULATOR_SERVO = register("block.manipulator.servo");
    /**
     * The manipulator ids share the block.manipulator prefix.
     */
    public static final SoundEvent MANIPULATOR_TOUCH = register("block.manipulator.touch");

    // -- Production chain --

    public static final SoundEvent CLEANROOM_FAN = register("block.cleanroom.fan");
    public static final SoundEvent CLEANROOM_SPOOL_UP = register("block.cleanroom.spool_up");
    public static final SoundEvent CLEANROOM_SPOOL_DOWN = register("block.cleanroom.spool_down");
    /**
     * The wrapped declarations here work exactly like the one-line ones. The line break changes
     * nothing about the id or the registration order.
     */
    public static final SoundEvent SMELTING_FURNACE_ROAR =
            register("block.smelting_furnace.roar");
    public static final SoundEvent SMELTING_FURNACE_POUR =
            register("block.smelting_furnace.pour");
    public static final SoundEvent SINTERING_FURNACE_HUM =
            register("block.sintering_furnace.hum");
    public static final SoundEvent SINTERING_FURNACE_DOOR =
            register("block.sintering_furnace.door");
    public static final SoundEvent CARBIDE_FORGE_HUM = register("block.carbide_forge.hum");
    public static final SoundEvent CARBIDE_FORGE_DOOR = register("block.carbide_forge.door");
    public static final SoundEvent ISOSTATIC_PRESS_PULSE =
            register("block.isostatic_press.pulse");
    public static final SoundEvent ISOSTATIC_PRESS_RELEASE =
            register("block.isostatic_press.release");
    public static final SoundEvent CALCINER_ROLL = register("block.calciner.roll");
    public static final SoundEvent CALCINER_DISCHARGE =
            register("block.calciner.discharge");
    public static final SoundEvent COIL_WINDER_WHIRR = register("block.coil_winder.whirr");
    public static final SoundEvent COIL_WINDER_DING = register("block.coil_winder.ding");
    public static final SoundEvent GAS_CENTRIFUGE_WHINE =
            register("block.gas_centrifuge.whine");
    public static final SoundEvent GAS_CENTRIFUGE_VENT =
            register("block.gas_centrifuge.vent");
    public static final SoundEvent ELECTROLYSER_BUZZ =
            register("block.electrolyser.buzz");
    public static final SoundEvent ELECTROLYSER_GLUG =
            register("block.electrolyser.glug");
    public static final SoundEvent CARBON_PRESS_PUMP = register("block.carbon_press.pump");
    public static final SoundEvent CARBON_PRESS_RELEASE =
            register("block.carbon_press.release");
    public static final SoundEvent REFINING_CELL_SIZZLE =
            register("block.refining_cell.sizzle");
    public static final SoundEvent REFINING_CELL_PLATE =
            register("block.refining_cell.plate");
    public static final SoundEvent PELLETISER_TUMBLE = register("block.pelletiser.tumble");
    public static final SoundEvent PELLETISER_CHUTE = register("block.pelletiser.chute");

    // -- Wrought-Iron Sovereign --
    public static final SoundEvent SOVEREIGN_AWAKEN = register("entity.wrought_iron_sovereign.awaken");
    /**
     * The Sovereign ids all sit under entity.wrought_iron_sovereign, one per event.
     */
    public static final SoundEvent SOVEREIGN_DEFLECT = register("entity.wrought_iron_sovereign.deflect");
    public static final SoundEvent SOVEREIGN_SLAM = register("entity.wrought_iron_sovereign.slam");
    public static final SoundEvent SOVEREIGN_CORE_HIT = register("entity.wrought_iron_sovereign.core_hit");
    public static final SoundEvent SOVEREIGN_STEP = register("entity.wrought_iron_sovereign.step");
    public static final SoundEvent SOVEREIGN_SHATTER = register("entity.wrought_iron_sovereign.shatter");
    public static final SoundEvent SOVEREIGN_PULL_OUT = register("entity.wrought_iron_sovereign.pull_out");
    public static final SoundEvent SOVEREIGN_SWEEP = register("entity.wrought_iron_sovereign.sweep");
    public static final SoundEvent SOVEREIGN_CREAK = register("entity.wrought_iron_sovereign.creak");

    // -- Treasury --
    public static final SoundEvent TREASURY_DOOR_OPEN = register("block.treasury_door.open");
    /**
     * TREASURY_KEY_TURN is an item. id, while the three door sounds are block. ids.
     */
    public static final SoundEvent TREASURY_DOOR_CLOSE = register("block.treasury_door.close");
    public static final SoundEvent TREASURY_DOOR_LOCKED = register("block.treasury_door.locked");
    public static final SoundEvent TREASURY_KEY_TURN = register("item.treasury_master_key.turn");

    // -- Sovereign battleaxe --
    public static final SoundEvent BATTLEAXE_CHARGE = register("item.sovereign_battleaxe.charge");
    /**
     * The battleaxe ids live under item.sovereign_battleaxe, separate from the
     * entity.wrought_iron_sovereign ids above.
     */
    public static final SoundEvent BATTLEAXE_SLAM = register("item.sovereign_battleaxe.slam");

    // -- Pavilion --
    public static final SoundEvent YUKIMI_GLASS_SLIDE = register("block.yukimi_glass_slide");
    /**
     * YUKIMI_GLASS_SLIDE uses a flat block. path with no subfolder, while the amado door sounds
     * use the door. prefix.
     */
    public static final SoundEvent DOOR_AMADO_SLIDE = register("door.amado_slide");
    public static final SoundEvent DOOR_AMADO_CLOSE = register("door.amado_close");

    /**
     * RAKED_GRAVEL_RAKE is registered under block.raked_gravel, apart from the pavilion ids above
     * it.
     */
    public static final SoundEvent RAKED_GRAVEL_RAKE = register("block.raked_gravel.rake");

    // -- Garden and instruments --
    public static final SoundEvent AMBIENT_SUIKINKUTSU = register("ambient.suikinkutsu");
    /**
     * GLASS_FURIN_CHIME is a separate id from FURIN_CHIME in the ambient voices group. The two are
     * not variants of one event.
     */
    public static final SoundEvent GLASS_FURIN_CHIME = register("ambient.glass_furin_chime");
    public static final SoundEvent TAIKO_DON = register("block.taiko_don");
    public static final SoundEvent TAIKO_KA = register("block.taiko_ka");
    public static final SoundEvent KOTO_PLUCK = register("block.koto_pluck");
    /** Higher-octave neighbour of {@link #KOTO_PLUCK}. */
    public static final SoundEvent KOTO_PLUCK_HIGH = register("block.koto_pluck_high");

    // -- Ryusei train --

    /** Rail whine in three bands. */
    public static final SoundEvent RYUSEI_WHINE_LOW = register("entity.ryusei.whine_low");
    /**
     * The three whine bands are independent ids, so each one can be started, stopped and pitched
     * on its own.
     */
    public static final SoundEvent RYUSEI_WHINE_MID = register("entity.ryusei.whine_mid");
    public static final SoundEvent RYUSEI_WHINE_HIGH = register("entity.ryusei.whine_high");
    public static final SoundEvent RYUSEI_WIND_CABIN = register("entity.ryusei.wind_cabin");
    public static final SoundEvent RYUSEI_DOOR_OPEN = register("entity.ryusei.door_open");
    public static final SoundEvent RYUSEI_DOOR_CLOSE = register("entity.ryusei.door_close");
    public static final SoundEvent RYUSEI_DOOR_CHIME = register("entity.ryusei.door_chime");
    public static final SoundEvent RYUSEI_DEPART = register("entity.ryusei.depart");
    public static final SoundEvent RYUSEI_ARRIVE = register("entity.ryusei.arrive");
    public static final SoundEvent RYUSEI_STEP = register("entity.ryusei.step");
    /**
     * The last two Ryusei ids leave the entity prefix: one uses block.ryusei and the other
     * item.ryusei.
     */
    public static final SoundEvent RYUSEI_CONSOLE_CLICK =
            register("block.ryusei.console_click");
    public static final SoundEvent RYUSEI_SURVEY_MARK =
            register("item.ryusei.survey_mark");

    // -- Sorcery: vein, sigil and blade --

    public static final SoundEvent SORCERY_VEIN_RITE = register("sorcery.vein.rite");
    /**
     * The sorcery ids use a top-level sorcery. prefix followed by the school, such as vein, sigil
     * or blade, and then the event.
     */
    public static final SoundEvent SORCERY_VEIN_OPEN = register("sorcery.vein.open");
    public static final SoundEvent SORCERY_VEIN_GROW = register("sorcery.vein.grow");
    public static final SoundEvent SORCERY_VEIN_EMPTY = register("sorcery.vein.empty");
    public static final SoundEvent SORCERY_SIGIL_OPEN = register("sorcery.sigil.open");
    public static final SoundEvent SORCERY_SIGIL_HUM = register("sorcery.sigil.hum");
    public static final SoundEvent SORCERY_SIGIL_CLOSE = register("sorcery.sigil.close");
    public static final SoundEvent SORCERY_BLADE_GATE_OPEN =
            register("sorcery.blade.gate_open");
    public static final SoundEvent SORCERY_BLADE_LAUNCH =
            register("sorcery.blade.launch");
    public static final SoundEvent SORCERY_BLADE_PLANT =
            register("sorcery.blade.plant");
    public static final SoundEvent SORCERY_BLADE_TICK =
            register("sorcery.blade.tick");
    public static final SoundEvent SORCERY_BLADE_BLAST =
            register("sorcery.blade.blast");
    public static final SoundEvent SORCERY_BLADE_CEASE =
            register("sorcery.blade.cease");
    // Ward
    public static final SoundEvent SORCERY_WARD_RAISE = register("sorcery.ward.raise");
    /**
     * The ward ids follow the same sorcery.<school>.<event> pattern as the vein, sigil and blade
     * ids above.
     */
    public static final SoundEvent SORCERY_WARD_ALARM = register("sorcery.ward.alarm");
    public static final SoundEvent SORCERY_WARD_REPEL = register("sorcery.ward.repel");
    public static final SoundEvent SORCERY_WARD_COLLAPSE = register("sorcery.ward.collapse");
    public static final SoundEvent SORCERY_WARD_SIPHON = register("sorcery.ward.siphon");

    // Sight
    public static final SoundEvent SORCERY_SIGHT_OPEN = register("sorcery.sight.open");
    /**
     * The sight ids follow the same pattern. The hum is a separate id from the open and close
     * events.
     */
    public static final SoundEvent SORCERY_SIGHT_CLOSE = register("sorcery.sight.close");
    public static final SoundEvent SORCERY_SIGHT_HUM = register("sorcery.sight.hum");
    public static final SoundEvent SORCERY_SIGHT_BIND = register("sorcery.sight.bind");
    public static final SoundEvent SORCERY_SIGHT_RELEASE = register("sorcery.sight.release");

    /**
     * SORCERY_SIGHT_KEEN_STRIKE stays within sorcery.sight even though it stands apart from the
     * other sight constants.
     */
    public static final SoundEvent SORCERY_SIGHT_KEEN_STRIKE = register("sorcery.sight.keen_strike");



    /** Pitch for a colour index: twelve semitone steps within one octave,
     *  index floor-modded so any value maps into the palette. */
    public static float colorPitch(int index) {
        // Math.floorMod keeps the result between 0 and 11 even for negative input, where the %
        // operator could return a negative number. For example, index -1 gives 11, 12 gives 0 and
        // 13 gives 1.
        int i = Math.floorMod(index, 12);
        // The value 2 raised to i/12 is an equal-tempered semitone step from a base pitch of 1.0.
        // For example, i = 0 gives 1.0, i = 7 gives about 1.498 and i = 11 gives about 1.888. The
        // top of the scale stays below 2.0, and the 12.0 literal keeps the division in floating
        // point.
        return (float) Math.pow(2.0, i / 12.0);
    }

    /**
     * Delegates to the int version with the enum ordinal. A null color throws a
     * NullPointerException there.
     */
    public static float colorPitch(CircleColor color) {
        // Because the pitch comes from the ordinal, reordering or inserting CircleColor constants
        // changes the pitch of every color after that point. Any constant at ordinal 12 or beyond
        // wraps around, so ordinals 0 and 12 sound the same.
        return colorPitch(color.ordinal());
    }

    /**
     * Sends a sound to a single player, played at the player's own position.
     */
    public static void toPlayer(
            ServerPlayer player,
            SoundEvent sound,
            SoundSource source,
            float volume,
            float pitch) {
        // The packet goes only through this player's own connection, so no other player receives
        // it. The position is read from the player at send time, and the sound plays at that fixed
        // point rather than following the player. The seed of 0 gives the client the same random
        // source on every call, so a sound with several variants resolves the same way each time.
        // wrapAsHolder wraps the registered sound for the packet; every constant in this class is
        // registered.
        player.connection.send(new ClientboundSoundPacket(
                BuiltInRegistries.SOUND_EVENT.wrapAsHolder(sound),
                source, player.getX(), player.getY(), player.getZ(),
                volume, pitch, 0L));
    }

    /** Class-loading anchor; calling it runs the static registrations above. */
    public static void init() {}

    /**
     * Each path is registered exactly once here during class initialization, and the result is
     * stored in a final field.
     */
    private static SoundEvent register(String path) {
        // OukaMod.id builds the identifier from the given path. The same identifier serves as both
        // the registry key and the event's own location, so the two always match.
        Identifier id = OukaMod.id(path);
        // Registry.register returns the object it stored, so each constant is the very instance
        // held in the registry. A variable-range event has no fixed range: vanilla hears it within
        // 16 blocks at volume 1.0 or below, and within 16 times the volume above that. For
        // example, volume 2.0 gives 32 blocks.
        return Registry.register(BuiltInRegistries.SOUND_EVENT, id, SoundEvent.createVariableRangeEvent(id));
    }
}
