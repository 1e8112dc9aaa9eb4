/** Stand-in for Minecraft's Goal (not the real class): one AI behaviour a mob's selector runs. */
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

/** An AI behaviour with start/tick/stop hooks and the controls it takes. */
public abstract class Goal {
    private EnumSet<Flag> flags = EnumSet.noneOf(Flag.class);

    public abstract boolean canUse();

    public boolean canContinueToUse() {
        return canUse();
    }

    public boolean isInterruptable() {
        return true;
    }

    public void start() {
    }

    public void stop() {
    }

    public boolean requiresUpdateEveryTick() {
        return false;
    }

    public void tick() {
    }

    public void setFlags(EnumSet<Flag> flags) {
        this.flags = EnumSet.copyOf(flags);
    }

    public EnumSet<Flag> getFlags() {
        return flags;
    }

    /** Controls a goal can take. */
    public enum Flag { MOVE, LOOK, JUMP, TARGET }
}
