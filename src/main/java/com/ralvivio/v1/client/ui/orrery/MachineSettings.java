package com.ralvivio.v1.client.ui.orrery;

/**
 * Where a page's setting writes go, kept as a narrow contract so the pages never depend on how the
 * writes are delivered.
 */
public interface MachineSettings
{
    /** A sink that discards every write. */
    MachineSettings NONE = (key, value) ->
    {
    };

    /** Sends setting {@code key} its new value. */
    void send(int key, double value);
}
