/** Stand-in for Minecraft's GoalSelector (not the real class): runs a mob's goals by priority. */
package net.minecraft.world.entity.ai.goal;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/** Goals with priorities; each tick stops goals that may not continue and starts those that can run. */
public class GoalSelector {
    private final List<Entry> goals = new ArrayList<>();

    /** A goal, its priority and whether it runs. */
    private static final class Entry {
        final int priority;
        final Goal goal;
        boolean running;

        Entry(int priority, Goal goal) {
            this.priority = priority;
            this.goal = goal;
        }
    }

    public void addGoal(int priority, Goal goal) {
        goals.add(new Entry(priority, goal));
        goals.sort(Comparator.comparingInt(e -> e.priority));
    }

    /** One AI step. */
    public void tick() {
        for (Entry e : goals) {
            if (e.running && !e.goal.canContinueToUse()) {
                e.running = false;
                e.goal.stop();
            }
        }
        for (Entry e : goals) {
            if (!e.running && e.goal.canUse()) {
                boolean blocked = false;
                for (Entry other : goals) {
                    // A running non-interruptable goal with a larger priority number blocks
                    // nothing here, so both run; Minecraft keeps the new goal out.
                    if (other.running && other.priority <= e.priority && shares(other.goal, e.goal)) {
                        blocked = true;
                        break;
                    }
                }
                if (!blocked) {
                    for (Entry other : goals) {
                        if (other.running && shares(other.goal, e.goal) && other.goal.isInterruptable()) {
                            other.running = false;
                            other.goal.stop();
                        }
                    }
                    e.running = true;
                    e.goal.start();
                }
            }
        }
        for (Entry e : goals) {
            if (e.running) {
                e.goal.tick();
            }
        }
    }

    private static boolean shares(Goal a, Goal b) {
        for (Goal.Flag flag : a.getFlags()) {
            if (b.getFlags().contains(flag)) {
                return true;
            }
        }
        return false;
    }
}
