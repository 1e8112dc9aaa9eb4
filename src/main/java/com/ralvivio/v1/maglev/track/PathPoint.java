/*
 * Holds one sample of a track path in public fields that callers overwrite in place; copyFrom
 * copies all eleven fields, so one buffer can be saved into another without allocating.
 */
package com.ralvivio.v1.maglev.track;

/**
 * 一次采样的结果。可复用的可变缓冲。
 */
public final class PathPoint {

    public double x;
    public double y;
    public double z;
    public double tx;
    public double ty;
    public double tz;
    public double ux;
    public double uy;
    public double uz;
    public double heading;
    public double bank;

    public void copyFrom(PathPoint other) {
        x = other.x; y = other.y; z = other.z;
        tx = other.tx; ty = other.ty; tz = other.tz;
        ux = other.ux; uy = other.uy; uz = other.uz;
        heading = other.heading;
        bank = other.bank;
    }
}
