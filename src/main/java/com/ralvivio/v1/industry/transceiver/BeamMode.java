package com.ralvivio.v1.industry.transceiver;

import com.ralvivio.v1.common.component.TransceiverLinkComponent;

/**
 * When a sending transceiver shows its beam: always, only while items or fluids move, or never.
 * Stored in the link as its show-beam and only-while-moving flags; the config payload sends the
 * ordinal.
 */
public enum BeamMode {
    /**
     * The config payload sends the ordinal, so the order must not change.
     */
    ALWAYS,
    WHILE_MOVING,
    OFF;

    /** The mode the link's flags describe. */
    public static BeamMode of(TransceiverLinkComponent link) {
        // Without the show flag the mode is OFF, whatever the only-while-moving flag says.
        return !link.showBeam() ? OFF : link.beamOnlyWhileMoving() ? WHILE_MOVING : ALWAYS;
    }

    /** The link with its beam flags set to this mode. */
    public TransceiverLinkComponent applyTo(TransceiverLinkComponent link) {
        // OFF clears both flags; ALWAYS sets only the show flag.
        return link.withBeam(this != OFF, this == WHILE_MOVING);
    }

    /** Whether the beam shows, given whether the transceiver is moving anything. */
    public boolean visible(boolean moving) {
        return this == ALWAYS || this == WHILE_MOVING && moving;
    }
}
