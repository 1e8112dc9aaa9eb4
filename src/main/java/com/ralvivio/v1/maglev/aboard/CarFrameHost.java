package com.ralvivio.v1.maglev.aboard;

import com.ralvivio.v1.maglev.cabin.CabinShape;
import com.ralvivio.v1.maglev.motion.CarPose;

/**
 * A car body that players can stand aboard, with its own frame and cabin.
 */
public interface CarFrameHost {
    /**
     * The id this frame is looked up by.
     */
    int frameId();

    /**
     * The current pose, used to turn local positions into world positions and back.
     */
    CarPose framePose();

    /**
     * The pose from before the current one.
     */
    CarPose framePosePrevious();

    /**
     * The shape that cabin moves and reach checks are judged against.
     */
    CabinShape cabinShape();

    /**
     * Place this car for the given time.
     */
    boolean pose(long at, CarPose pose);

    /**
     * Place this car at the given pose.
     */
    void place(CarPose pose);

    /**
     * The frame id of the coupled body on a side (-1 or 1).
     */
    int frameNeighbour(int side);
}
