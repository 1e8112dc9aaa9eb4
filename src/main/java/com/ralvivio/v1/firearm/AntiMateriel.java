package com.ralvivio.v1.firearm;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.player.Player;

/**
 * Damage rules of the anti-materiel shot: a boss takes a fixed fraction of its
 * maximum health, any other target takes more than its health and absorption
 * combined.
 */
public final class AntiMateriel {
    /** Fraction of max health a boss takes per hit (20%). */
    public static final float BOSS_FRACTION = 0.2F;

    /** The amount over max health plus absorption a normal target takes. */
    public static final float LETHAL_MARGIN = 100.0F;

    /** Players are lethal targets too. */
    public static final boolean PLAYERS_ARE_LETHAL = true;

    private AntiMateriel() {}

    /**
     * The raw amount to hurt with. {@code maxHealth} and {@code absorption} are
     * the target's own values at hit time.
     */
    public static float damageFor(boolean boss, float maxHealth, float absorption) {
        // Worked example: a boss at 300 max health takes 60; a normal target at 20 health with 4
        // absorption takes 124.
        return boss ? maxHealth * BOSS_FRACTION : maxHealth + absorption + LETHAL_MARGIN;
    }

    /** Armor stands are spared. */
    public static boolean spares(LivingEntity target) {
        // Spared targets are only armour stands.
        return target instanceof ArmorStand;
    }

    /** Every target is lethal, players included. */
    public static boolean lethalTo(LivingEntity target) {
        // Both branches currently return true, so this holds for every target while
        // PLAYERS_ARE_LETHAL stays true.
        return target instanceof Player ? PLAYERS_ARE_LETHAL : true;
    }
}
