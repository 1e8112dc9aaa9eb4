/*
 * Builds the tooltip lines for heavy machinery as translatable components: which machines a part
 * is made by, which utilities it needs or provides, its fuel and its water per cycle. Each line is
 * a template key whose arguments are themselves translatable, so the client's language resolves
 * both the sentence and the names inside it. Machine ids pass through machineKey before use, and
 * utility masks go through utilityNames, which turns set bits into names joined by the shared list
 * separator.
 */
package com.ralvivio.v1.industry.heavy;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.item.Item;

/**
 * The item tooltip lines for heavy machinery.
 *
 * <p>Machine names enter as their translated names, so every tooltip that names a machine
 * follows its language entry. {@link #MACHINE_KEYS} is the complete list of machine keys, and
 * {@link #madeBy} refuses a name outside it.
 */
public final class HeavyHints {

    /** Every heavy machine's translation key. */
    public static final String[] MACHINE_KEYS = {
            "ouka.heavy.machine.vacuum_pump",
            "ouka.heavy.machine.gas_compressor",
            "ouka.heavy.machine.coolant_circulation_pump",

            "ouka.heavy.machine.supersonic_jet_mill",
            "ouka.heavy.machine.cryo_oxygen_extractor",
            "ouka.heavy.machine.gas_centrifuge_tower",
            "ouka.heavy.machine.heavy_water_electrolyser",
            "ouka.heavy.machine.pyrolytic_carbon_press",

            "ouka.heavy.machine.electrolytic_refining_cell",
            "ouka.heavy.machine.catalyst_pelletiser",
            "ouka.heavy.machine.catalytic_smelting_furnace",
            "ouka.heavy.machine.vacuum_sintering_furnace",
            "ouka.heavy.machine.hot_isostatic_press",
            "ouka.heavy.machine.rotary_calciner",

            "ouka.heavy.machine.superconducting_coil_winder",
            "ouka.heavy.machine.superconducting_fractionating_tower",
            "ouka.heavy.machine.plasma_arc_gasifier",
            "ouka.heavy.machine.syngas_synthesis_reactor",
            "ouka.heavy.machine.gas_turbine_generator",
            "ouka.heavy.machine.pipe_inspection_drone_station",

            "ouka.heavy.machine.crystal_pulling_furnace",
            "ouka.heavy.machine.laser_ablation_bed",
            "ouka.heavy.machine.high_pressure_ion_implanter",
            "ouka.heavy.machine.auto_calibration_manipulator",
            "ouka.heavy.machine.cleanroom_filter_unit",

            "ouka.heavy.machine.artificial_sun_core",
            "ouka.heavy.machine.molten_salt_exchanger",
            "ouka.heavy.machine.industrial_flywheel_storage",
            "ouka.heavy.machine.cooling_tower",
            "ouka.heavy.machine.plant_control_console",
            "ouka.heavy.machine.carbide_forge",
            "ouka.heavy.machine.cryo_compressor",
            "ouka.heavy.machine.quantum_cryo_synthesizer",
    };

    /**
     * Joined to a bare id by machineKey and compared with the full keys in MACHINE_KEYS.
     */
    private static final String PREFIX = "ouka.heavy.machine.";

    private HeavyHints() {
    }

    /** The registered key for {@code ouka.heavy.machine.<id>}. Throws for an unknown id. */
    public static String machineKey(String id) {
        // Example: id "cooling_tower" becomes "ouka.heavy.machine.cooling_tower", which is in the
        // list and is returned.
        String key = PREFIX + id;
        // Linear scan that compares each entry on every call; nothing is cached.
        for (String known : MACHINE_KEYS) {
            if (known.equals(key)) {
                return known;
            }
        }
        // An id with no entry throws here rather than producing a tooltip that shows a raw key, so
        // a misspelt id in madeBy fails while the tooltip is being built.
        throw new IllegalArgumentException(
                "no heavy machine named " + id + " (HeavyHints.MACHINE_KEYS)");
    }

    /** Names the machines a part is made from, in the order given. */
    public static Component madeBy(String... machineIds) {
        // With no ids the template still gets its one argument, which is an empty component.
        MutableComponent names = Component.empty();
        for (int i = 0; i < machineIds.length; i++) {
            // A separator goes before every name but the first, so ids a, b, c give a, separator,
            // b, separator, c.
            if (i > 0) {
                names.append(Component.translatable("ouka.heavy.list_separator"));
            }
            // Each id goes through machineKey, so one unknown id throws and no partial line is
            // returned.
            names.append(Component.translatable(machineKey(machineIds[i])));
        }
        return Component.translatable("ouka.heavy.hint.made_by", names);
    }

    public static Component needs(int mask) {
        return Component.translatable("ouka.heavy.hint.needs", utilityNames(mask));
    }

    public static Component provides(Utility utility) {
        return Component.translatable("ouka.heavy.hint.provides",
                Component.translatable(utility.key()));
    }

    public static Component fuel(Item item) {
        // Uses the item's description id, so the fuel appears under the item's translated name.
        return Component.translatable("ouka.heavy.hint.fuel",
                Component.translatable(item.getDescriptionId()));
    }

    public static Component water(long millibucketsPerCycle) {
        // The raw count is passed as a number argument, and no unit conversion happens here.
        return Component.translatable("ouka.heavy.hint.water", millibucketsPerCycle);
    }

    /** The names of the utilities in a mask, never an internal id or a bit number. */
    static MutableComponent utilityNames(int mask) {
        MutableComponent names = Component.empty();
        boolean first = true;
        // Names come out in Utility declaration order, not in bit order.
        for (Utility utility : Utility.values()) {
            // Bits that match no Utility are ignored, and a mask of 0 gives an empty component.
            if ((mask & utility.bit()) != 0) {
                // A flag is used instead of the loop index because utilities skipped early would
                // otherwise leave a leading separator.
                if (!first) {
                    names.append(Component.translatable("ouka.heavy.list_separator"));
                }
                names.append(Component.translatable(utility.key()));
                first = false;
            }
        }
        return names;
    }
}
