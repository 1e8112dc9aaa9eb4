package com.ralvivio.v1.limitless;

import java.util.ArrayList;
import java.util.List;

/**
 * Deferred work for long one-shot server actions.
 *
 * <p>A queued task is first eligible on a later tick. This lets a technique spread its world
 * mutation over many ticks instead of doing all work in the handler.
 */
public final class ServerWork {
    /**
     * dueTick is absolute, set from the last drained server tick.
     */
    private record Task(long dueTick, Runnable action) {
    }

    private static final List<Task> TASKS = new ArrayList<>();
    private static long now;

    private ServerWork() {
    }

    /**
     * @param delayTicks extra ticks after the caller's current one
     */
    public static void queue(int delayTicks, Runnable action) {
        // Due at least one tick after the last drain, so even a delay of 0 never runs in the
        // current drain; negative delays count as 0.
        TASKS.add(new Task(now + 1L + Math.max(0, delayTicks), action));
    }

    public static void drain(long serverTick) {
        // Updated before any task runs, so tasks that queue from inside run() use the current
        // tick.
        now = serverTick;
        if (TASKS.isEmpty()) {
            return;
        }
        List<Task> due = new ArrayList<>();
        List<Task> later = new ArrayList<>();
        for (Task task : TASKS) {
            (task.dueTick() <= serverTick ? due : later).add(task);
        }
        // Only the due tasks are taken out before any run, so tasks they queue are kept for a
        // later drain.
        TASKS.clear();
        TASKS.addAll(later);
        // A task may enqueue its next batch. It is due later, not recursively this tick.
        for (Task task : due) {
            task.action().run();
        }
    }
}
