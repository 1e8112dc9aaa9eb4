package com.ralvivio.v1.industry.heavy.stellar;

/**
 * The controller's two item buffers, up to 4096 items each, for deuterium and
 * helium-3. Kept separate from the {@link StellarCore} fuel numbers so the
 * item↔energy boundary is explicit: one deuterium item feeds 173 TJ of fuel.
 */
public final class StellarFuelBuffer {
    private int deuterium;
    private int helium;

    public int insertDeuterium(int items) {
        // Accepts at most the room up to 4096 and never a negative count, and returns how many
        // were taken so the caller keeps the rest.
        int accepted = Math.max(0, Math.min(items, StellarNumbers.FUEL_BUFFER - deuterium));
        deuterium += accepted;
        return accepted;
    }

    public int insertHelium(int items) {
        int accepted = Math.max(0, Math.min(items, StellarNumbers.FUEL_BUFFER - helium));
        helium += accepted;
        return accepted;
    }

    public int deuterium() { return deuterium; }

    public int helium() { return helium; }

    /** Convert one deuterium item into core fuel if the core wants more. Returns true on feed. */
    public boolean feedDeuterium(StellarCore core) {
        // At most one item converts per call, and only while the core is below its fuel threshold.
        if (deuterium > 0 && core.wantsFuel()) {
            deuterium--;
            core.addFuel(StellarNumbers.DEUTERIUM_CORE_JOULES);
            return true;
        }
        return false;
    }

    /** Convert one helium-3 item into core helium if the core wants more. Returns true on feed. */
    public boolean feedHelium(StellarCore core) {
        if (helium > 0 && core.wantsHelium()) {
            helium--;
            core.addHelium(StellarNumbers.HELIUM_CORE_JOULES);
            return true;
        }
        return false;
    }

    public void restore(int loadedDeuterium, int loadedHelium) {
        deuterium = Math.clamp(loadedDeuterium, 0, StellarNumbers.FUEL_BUFFER);
        helium = Math.clamp(loadedHelium, 0, StellarNumbers.FUEL_BUFFER);
    }
}
