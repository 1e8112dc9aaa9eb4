package com.ralvivio.v1.industry.heavy.sunv2;

/**
 * The controller's two item buffers, up to {@link SunV2Numbers#FUEL_BUFFER} items each, for deuterium and helium-3
 * fusion cores; each item fed turns into a whole core's worth of joules in the {@link SunV2Core}.
 */
public final class SunV2FuelBuffer {
    private int deuterium;
    private int helium;

    /** Takes what fits and returns how many were taken. */
    public int insertDeuterium(int items) {
        // Negative counts take nothing, and a full buffer takes nothing. With 3 free slots, an
        // insert of 10 takes 3.
        int accepted = Math.max(0, Math.min(items, SunV2Numbers.FUEL_BUFFER - deuterium));
        deuterium += accepted;
        return accepted;
    }

    public int insertHelium(int items) {
        int accepted = Math.max(0, Math.min(items, SunV2Numbers.FUEL_BUFFER - helium));
        helium += accepted;
        return accepted;
    }

    public int deuterium() { return deuterium; }

    public int helium() { return helium; }

    /** Feeds one deuterium core into the reactor if it wants fuel. */
    public boolean feedDeuterium(SunV2Core core) {
        // At most one core goes in per call, and only while the reactor is below its refill mark,
        // so the rest waits here as items.
        if (deuterium > 0 && core.wantsFuel()) {
            deuterium--;
            core.addFuel(SunV2Numbers.DEUTERIUM_CORE_JOULES);
            return true;
        }
        return false;
    }

    /** Feeds one helium-3 core into the reactor if it wants helium. */
    public boolean feedHelium(SunV2Core core) {
        if (helium > 0 && core.wantsHelium()) {
            helium--;
            core.addHelium(SunV2Numbers.HELIUM_CORE_JOULES);
            return true;
        }
        return false;
    }

    public void restore(int loadedDeuterium, int loadedHelium) {
        // This is also the rollback path of the storage's snapshot, so counts are clamped to
        // 0..FUEL_BUFFER.
        deuterium = Math.clamp(loadedDeuterium, 0, SunV2Numbers.FUEL_BUFFER);
        helium = Math.clamp(loadedHelium, 0, SunV2Numbers.FUEL_BUFFER);
    }
}
