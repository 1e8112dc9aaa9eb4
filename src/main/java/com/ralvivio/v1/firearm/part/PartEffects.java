/*
 * Builds a modified copy of a gun definition from a list of fittings. apply walks the fittings
 * once, multiplying scale factors, summing flat addends and taking maxima into local aggregates.
 * It then rebuilds each record (recoil, spread, pellets, ads, handling, magazine, ballistics,
 * damage, spring, firing) from the base values and those aggregates, using scaled, magazineSize,
 * angled and lagged as helpers. extras separately folds the flash, sound and laser modifiers into
 * a LoadoutExtras. Everything is static and per-call, so no state is shared between calls.
 */
package com.ralvivio.v1.firearm.part;

import com.ralvivio.v1.firearm.data.GunDefinition;
import com.ralvivio.v1.firearm.data.SpringTuning;

import java.util.ArrayList;
import java.util.List;

/**
 * Folds fitting modifiers into a copy of a gun definition, leaving the base
 * {@link GunDefinition} itself untouched.
 *
 * <p>Every aggregate is clamped before use.
 */
public final class PartEffects {

    /**
     * Each floor/ceil pair bounds the folded multiplier, not the resulting value. For example, two
     * fittings of 0.6 multiply to 0.36, which clamps to 0.5, so recoil can at most be halved.
     */
    public static final float RECOIL_FLOOR = 0.5F;
    public static final float RECOIL_CEIL = 2.0F;
    public static final float SPREAD_FLOOR = 0.5F;
    /** Lower spread floor that callers may pass to {@link #apply(GunDefinition, List, float)}. */
    public static final float WONDER_SPREAD_FLOOR = 0.01F;
    public static final float SPREAD_CEIL = 2.0F;
    public static final float ADS_FLOOR = 0.6F;
    public static final float ADS_CEIL = 1.6F;
    public static final float RELOAD_FLOOR = 0.5F;
    public static final float RELOAD_CEIL = 2.0F;
    public static final float HANDLING_FLOOR = 0.8F;
    public static final float HANDLING_CEIL = 1.2F;
    public static final float BALLISTICS_FLOOR = 0.4F;
    public static final float BALLISTICS_CEIL = 1.5F;
    public static final float SWAY_FLOOR = 0.3F;
    public static final float SWAY_CEIL = 2.0F;
    /**
     * Only an upper cap applies; mechanical volume has no floor in extras.
     */
    public static final float MECHANICAL_VOLUME_CEIL = 1.5F;

    /**
     * Not instantiable; all members are static.
     */
    private PartEffects() {}

    /**
     * Uses the standard spread floor of 0.5.
     */
    public static GunDefinition apply(GunDefinition base, List<FittingDefinition> fittings) {
        return apply(base, fittings, SPREAD_FLOOR);
    }

    /**
     * Multipliers start at 1 and addends at 0. An empty list still passes every value through the
     * clamps and caps below (for example aim time into 0.05–2 s), so the result is not always
     * identical to the base.
     */
    public static GunDefinition apply(GunDefinition base, List<FittingDefinition> fittings, float spreadFloor) {
        float vertical = 1.0F;
        float horizontal = 1.0F;
        float spreadHip = 1.0F;
        float spreadAds = 1.0F;
        float spreadMoving = 1.0F;
        float spreadBloom = 1.0F;
        float spreadPattern = 1.0F;
        float spreadSneak = 1.0F;
        float spreadLie = 1.0F;
        float sway = 1.0F;
        float adsTime = 1.0F;
        float adsAddend = 0.0F;
        float draw = 1.0F;
        float moveSpeed = 1.0F;
        float reload = 1.0F;
        float velocity = 1.0F;
        float ammoDamage = 1.0F;
        float rpm = 1.0F;
        // Pierce and armor ignore start from the base values because each fitting transforms them
        // through its own apply function. For these two the order of fittings matters.
        float pierce = base.ballistics().pierce();
        float armorIgnore = base.ballistics().armorIgnore();
        float range = 1.0F;
        float falloff = 1.0F;
        float effectiveAddend = 0.0F;
        float effectiveMultiplier = 1.0F;
        float headAddend = 0.0F;
        float headMultiplier = 1.0F;
        // Magazine size percent is kept as a whole-number percentage and re-rounded after each
        // fitting.
        int percent = 100;
        int minimumGain = 0;
        int extendedIndex = 0;

        for (FittingDefinition fitting : fittings) {
            vertical *= fitting.recoil().vertical();
            horizontal *= fitting.recoil().horizontal();
            spreadHip *= fitting.spread().hip();
            spreadAds *= fitting.spread().ads();
            spreadMoving *= fitting.spread().moving();
            spreadBloom *= fitting.spread().bloom();
            spreadPattern *= fitting.spread().pattern();
            spreadSneak *= fitting.spread().sneak();
            spreadLie *= fitting.spread().lie();
            sway *= fitting.sway();
            adsTime *= fitting.ads().time();
            adsAddend += fitting.ads().addend();
            draw *= fitting.handling().draw();
            moveSpeed *= fitting.handling().moveSpeed();
            reload *= fitting.magazine().reload();
            // Barrel and ammo velocity modifiers fold into one product.
            velocity *= fitting.ballistics().velocity() * fitting.ammo().velocity();
            ammoDamage *= fitting.ammo().damage();
            rpm *= fitting.rpm();
            pierce = fitting.ammo().pierce().apply(pierce);
            armorIgnore = fitting.ammo().armorIgnore().apply(armorIgnore);
            range *= fitting.ballistics().range();
            falloff *= fitting.ballistics().falloff();
            // Rounds half up at each step. Starting at 100, a 150 fitting gives (15000+50)/100 =
            // 150, then a 110 fitting gives (16500+50)/100 = 165.
            percent = (percent * fitting.magazine().sizePercent() + 50) / 100;
            // Minimum gain and extended level take the largest value across fittings rather than a
            // sum.
            minimumGain = Math.max(minimumGain, fitting.magazine().minGain());
            extendedIndex = Math.max(extendedIndex, fitting.magazine().extendedLevel());
            effectiveAddend += fitting.ballistics().effectiveAddend();
            effectiveMultiplier *= fitting.ballistics().effectiveMultiplier();
            headAddend += fitting.headShot().addend();
            headMultiplier *= fitting.headShot().multiplier();
        }

        // Clamp the recoil and sway aggregates once; the spring channels reuse them.
        vertical = Math.clamp(vertical, RECOIL_FLOOR, RECOIL_CEIL);
        horizontal = Math.clamp(horizontal, RECOIL_FLOOR, RECOIL_CEIL);
        // The sway aggregate reaches only the spring's sway lag, through swayScale.
        float swayScale = Math.clamp(sway, SWAY_FLOOR, SWAY_CEIL);

        // Recoil and spread values are angles, capped at 45 degrees.
        GunDefinition.Recoil baseRecoil = base.recoil();
        // The axes are already clamped, so the clamp inside scaled has no further effect here. The
        // 45° cap limits only upward values, and recovery passes through unchanged.
        GunDefinition.Recoil recoil = new GunDefinition.Recoil(
                Math.min(scaled(baseRecoil.vertical(), vertical, RECOIL_FLOOR, RECOIL_CEIL), 45.0F),
                Math.min(scaled(baseRecoil.horizontal(), horizontal, RECOIL_FLOOR, RECOIL_CEIL), 45.0F),
                baseRecoil.recovery());
        GunDefinition.Spread baseSpread = base.spread();
        // bloomPerShot and bloomMax share the single bloom aggregate, and the lower bound comes
        // from the caller's spreadFloor. bloomRecovery is unchanged.
        GunDefinition.Spread spread = new GunDefinition.Spread(
                Math.min(scaled(baseSpread.hip(), spreadHip, spreadFloor, SPREAD_CEIL), 45.0F),
                Math.min(scaled(baseSpread.ads(), spreadAds, spreadFloor, SPREAD_CEIL), 45.0F),
                Math.min(scaled(baseSpread.moving(), spreadMoving, spreadFloor, SPREAD_CEIL), 45.0F),
                Math.min(scaled(baseSpread.bloomPerShot(), spreadBloom, spreadFloor, SPREAD_CEIL), 45.0F),
                Math.min(scaled(baseSpread.bloomMax(), spreadBloom, spreadFloor, SPREAD_CEIL), 45.0F),
                baseSpread.bloomRecovery(),
                Math.min(scaled(baseSpread.sneak(), spreadSneak, spreadFloor, SPREAD_CEIL), 45.0F),
                Math.min(scaled(baseSpread.lie(), spreadLie, spreadFloor, SPREAD_CEIL), 45.0F));
        GunDefinition.Pellets basePellets = base.pellets();
        // The pattern aggregate scales only the pellet scale; count, pattern and adsChoke are
        // kept.
        GunDefinition.Pellets pellets = new GunDefinition.Pellets(
                basePellets.count(), basePellets.pattern(),
                Math.min(scaled(basePellets.scale(), spreadPattern, spreadFloor, SPREAD_CEIL), 45.0F),
                basePellets.adsChoke());
        // The summed addend applies as (1 + sum) on top of the product before the ADS clamp. For
        // example, time 0.9 with addend 0.2 gives 1.08, turning 0.3 s into 0.324 s.
        GunDefinition.Ads baseAds = base.ads();
        // Aim time is clamped to 50 ms - 2 s.
        GunDefinition.Ads ads = new GunDefinition.Ads(
                Math.clamp(scaled(baseAds.time(), adsTime * (1.0F + adsAddend), ADS_FLOOR, ADS_CEIL), 0.050F, 2.0F),
                baseAds.zoom(), baseAds.moveSpeed());
        GunDefinition.Handling baseHandling = base.handling();
        // Draw time is clamped to 0.05–3 s.
        float drawSeconds = Math.clamp(scaled(baseHandling.draw(), draw, HANDLING_FLOOR, HANDLING_CEIL), 0.05F, 3.0F);
        // Applied after the clamp, so quick-draw guns never exceed 0.35 s even when fittings slow
        // the draw.
        if (base.mechanics().quickDraw()) {
            drawSeconds = Math.min(drawSeconds, 0.35F);
        }
        // Move speed is clamped to 0.3–1.5; holster and sprintToFire are unchanged.
        GunDefinition.Handling handling = new GunDefinition.Handling(
                drawSeconds, baseHandling.holster(),
                Math.clamp(scaled(baseHandling.moveSpeed(), moveSpeed, HANDLING_FLOOR, HANDLING_CEIL), 0.3F, 1.5F),
                baseHandling.sprintToFire());
        GunDefinition.Magazine baseMagazine = base.magazine();
        // One clamped reload scale serves all three reload times.
        float reloadScale = Math.clamp(reload, RELOAD_FLOOR, RELOAD_CEIL);
        // magazineSize prefers the extended-size table over the percent path when an extended
        // level is present.
        GunDefinition.Magazine magazine = new GunDefinition.Magazine(
                magazineSize(base, percent, minimumGain, extendedIndex),
                // Tactical and empty reloads are clamped to 50 ms - 10 s, shell reloads to 50 ms - 5 s.
                Math.clamp(baseMagazine.tacticalReload() * reloadScale, 0.05F, 10.0F),
                Math.clamp(baseMagazine.emptyReload() * reloadScale, 0.05F, 10.0F),
                baseMagazine.shellByShell()
                        ? Math.clamp(baseMagazine.shellReload() * reloadScale, 0.05F, 5.0F)
                        : baseMagazine.shellReload(),
                baseMagazine.extendedSizes());
        GunDefinition.Ballistics baseBallistics = base.ballistics();
        // The range is scaled by the range aggregate, then bounded to 4–1024.
        float maxRange = Math.clamp(scaled(baseBallistics.maxRange(), range, BALLISTICS_FLOOR, BALLISTICS_CEIL), 4.0F, 1024.0F);
        // The scaled range never drops below the hitscan range, unless the base range is shorter.
        if (maxRange < baseBallistics.hitscanRange()) {
            // With hitscan 50 and base range 100, a 0.4 scale gives 40, which is raised to 50.
            // With a base range of 30, the result stays at 30.
            maxRange = Math.min(baseBallistics.hitscanRange(), baseBallistics.maxRange());
        }
        // Pierce is rounded to an int that is never negative, and armor ignore is kept within 0–1.
        // Hitscan range and penetration pass through.
        GunDefinition.Ballistics ballistics = new GunDefinition.Ballistics(
                baseBallistics.hitscanRange(),
                Math.clamp(scaled(baseBallistics.velocity(), velocity, BALLISTICS_FLOOR, BALLISTICS_CEIL), 20.0F, 2000.0F),
                maxRange,
                baseBallistics.penetration(),
                Math.max(0, Math.round(pierce)),
                Math.clamp(armorIgnore, 0.0F, 1.0F));
        GunDefinition.Damage baseDamage = base.damage();
        // Band distances scale by the same falloff aggregate as falloffStart and falloffEnd.
        float bandScale = falloff;
        // Head shot: flat bonuses are added first, then the multipliers apply.
        float headshot = Math.clamp((baseDamage.headshot() + headAddend) * headMultiplier, 0.1F, 10.0F);
        // The first band's distance also takes the effective-range modifiers.
        List<GunDefinition.Damage.Band> bands = new ArrayList<>(baseDamage.bands().stream()
                .map(band -> new GunDefinition.Damage.Band(
                        Math.min(scaled(band.distance(), bandScale, BALLISTICS_FLOOR, BALLISTICS_CEIL), 1024.0F),
                        band.multiplier()))
                .toList());
        // Only the first band changes, and only when an effective modifier is non-neutral. A first
        // band of 20 with addend 5 and multiplier 1.2 becomes 30, clamped to 1–1024. Otherwise
        // that band is only capped at 1024.
        if (!bands.isEmpty() && (effectiveAddend != 0.0F || effectiveMultiplier != 1.0F)) {
            GunDefinition.Damage.Band first = bands.get(0);
            bands.set(0, new GunDefinition.Damage.Band(
                    Math.clamp((first.distance() + effectiveAddend) * effectiveMultiplier, 1.0F, 1024.0F),
                    first.multiplier()));
        }
        // The ammo damage product is clamped to 0.1–4 before it multiplies base damage; falloffMin
        // is unchanged.
        GunDefinition.Damage damage = new GunDefinition.Damage(
                baseDamage.base() * Math.clamp(ammoDamage, 0.1F, 4.0F),
                headshot,
                Math.min(scaled(baseDamage.falloffStart(), falloff, BALLISTICS_FLOOR, BALLISTICS_CEIL), 1024.0F),
                Math.min(scaled(baseDamage.falloffEnd(), falloff, BALLISTICS_FLOOR, BALLISTICS_CEIL), 1024.0F),
                baseDamage.falloffMin(),
                bands);
        // The spring receives the already clamped recoil and sway aggregates.
        SpringTuning spring = spring(base.spring(), vertical, horizontal, swayScale);
        GunDefinition.Firing baseFiring = base.firing();
        // When the rpm product is exactly 1, the base Firing record is reused. Otherwise fire rate
        // is clamped to 20–1500.
        GunDefinition.Firing firing = rpm == 1.0F
                ? baseFiring
                : new GunDefinition.Firing(baseFiring.action(), baseFiring.modes(),
                Math.clamp(baseFiring.rpm() * rpm, 20.0F, 1500.0F),
                baseFiring.burst(), baseFiring.boltCycle());
        // gunClass, ammo, sounds, sockets and mechanics pass through from the base.
        return new GunDefinition(base.gunClass(), base.ammo(), firing,
                magazine, damage, spread, pellets, ballistics, ads, handling, recoil, spring,
                base.sounds(), base.sockets(), base.mechanics());
    }

    /** Folds the fittings' flash, sound and laser effects; NONE when nothing changes. */
    public static LoadoutExtras extras(List<FittingDefinition> fittings) {
        // An empty list short-circuits to the shared NONE instance.
        if (fittings.isEmpty()) {
            return LoadoutExtras.NONE;
        }
        float muzzle = 1.0F;
        boolean suppressed = false;
        float blast = 1.0F;
        float mechanical = 1.0F;
        float tail = 1.0F;
        float crack = 1.0F;
        boolean laser = false;
        for (FittingDefinition fitting : fittings) {
            muzzle *= fitting.flash();
            // A single SUPPRESSED fitting marks the whole loadout as suppressed.
            suppressed |= fitting.sound().profile() == FittingDefinition.Sound.Profile.SUPPRESSED;
            blast *= fitting.sound().blastVolume();
            mechanical *= fitting.sound().mechanicalVolume();
            tail *= fitting.sound().tailVolume();
            crack *= fitting.sound().crackRadius();
            laser |= fitting.laser();
        }
        // Only mechanical volume is capped; the other products are unbounded.
        LoadoutExtras folded = new LoadoutExtras(
                muzzle,
                suppressed,
                blast,
                Math.min(mechanical, MECHANICAL_VOLUME_CEIL),
                tail,
                crack,
                laser);
        // A fold in which every value is neutral yields the shared NONE instance rather than an
        // equal copy.
        return folded.equals(LoadoutExtras.NONE) ? LoadoutExtras.NONE : folded;
    }

    /**
     * Clamps the multiplier, not the product. For example, base 3 with multiplier 0.2 and floor
     * 0.5 gives 1.5.
     */
    public static float scaled(float base, float multiplier, float floor, float ceil) {
        return base * Math.clamp(multiplier, floor, ceil);
    }

    /**
     * The extended level is a 1-based index into the table, and levels beyond its end use the last
     * entry: table [40, 60] with level 3 gives 60. Revolvers skip the table and keep their base
     * size through the fallback.
     */
    public static int magazineSize(GunDefinition base, int percent, int minimumGain, int extendedIndex) {
        List<Integer> table = base.magazine().extendedSizes();
        if (extendedIndex > 0 && !table.isEmpty() && base.firing().action() != GunDefinition.Action.REVOLVER) {
            return table.get(Math.min(extendedIndex, table.size()) - 1);
        }
        return magazineSize(base, percent, minimumGain);
    }

    public static int magazineSize(GunDefinition base, int percent, int minimumGain) {
        if (base.firing().action() == GunDefinition.Action.REVOLVER) {
            return base.magazine().size();
        }
        // Rounds half up. Size 30 at 110% gives (3300+50)/100 = 33.
        int size = (base.magazine().size() * percent + 50) / 100;
        // The minimum gain applies only to enlargements. With 33 and a gain of 5 the size becomes
        // max(33, 35) = 35, before the 1–255 clamp.
        if (percent > 100) {
            size = Math.max(size, base.magazine().size() + minimumGain);
        }
        return Math.clamp(size, 1, 255);
    }

    /**
     * Scales a channel's peak and jitter. The peak stays within ±45°; the jitter may grow only
     * into the headroom the peak leaves, but is never cut below its own base value.
     */
    private static SpringTuning.Channel angled(SpringTuning.Channel c, float peakMult, float jitterMult) {
        float cap = 45.0F;
        float peak = Math.clamp(c.peak() * peakMult, -cap, cap);
        // Peak 15 with base jitter 4 scaled to 6 keeps 6, since the headroom is 30. Peak 40 with
        // base jitter 8 scaled to 16 gives min(16, max(8, 5)) = 8.
        float jitter = Math.min(c.jitter() * jitterMult, Math.max(c.jitter(), cap - Math.abs(peak)));
        return new SpringTuning.Channel(c.frequency(), c.damping(), c.kickTime(), peak, jitter, c.lag());
    }

    /**
     * Barrel rise and camera pitch scale both peak and jitter by the vertical aggregate. Yaw
     * jitter and camera yaw keep their peak and scale only jitter by the horizontal aggregate.
     * Kick back, roll and hooks are unchanged.
     */
    private static SpringTuning spring(SpringTuning base, float vertical, float horizontal, float sway) {
        return new SpringTuning(
                base.kickBack(),
                angled(base.barrelRise(), vertical, vertical),
                angled(base.yawJitter(), 1.0F, horizontal),
                base.roll(),
                lagged(base.swayX(), sway),
                lagged(base.swayY(), sway),
                angled(base.cameraPitch(), vertical, vertical),
                angled(base.cameraYaw(), 1.0F, horizontal),
                base.hooks());
    }

    /** Scales the sway lag, capped at 0.06. */
    private static SpringTuning.Channel lagged(SpringTuning.Channel c, float multiplier) {
        // Lag 0.04 with sway 2 gives 0.08, capped to 0.06. There is no lower bound.
        float lag = Math.min(c.lag() * multiplier, 0.06F);
        return new SpringTuning.Channel(c.frequency(), c.damping(), c.kickTime(), c.peak(), c.jitter(), lag);
    }
}
