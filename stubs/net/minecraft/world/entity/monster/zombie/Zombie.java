/** Stand-in for Minecraft's Zombie (not the real class): the common undead monster, not a boss. */
package net.minecraft.world.entity.monster.zombie;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;

/** A zombie: a plain hostile mob, in the undead entity type tag by the game's data. */
public class Zombie extends Monster {
    public Zombie(EntityType<? extends Zombie> type, Level level) {
        super(type, level);
    }
}
