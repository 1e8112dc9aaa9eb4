/** Stand-in for Minecraft's Weapon component (not the real class): wear per hit and shield disabling. */
package net.minecraft.world.item.component;

/** Durability used per attack and seconds a hit disables a blocking shield. */
public record Weapon(int itemDamagePerAttack, float disableBlockingForSeconds) {
}
