/** Stand-in for GeckoLib's PlayState (not the real class): what a controller's handler returns. */
package com.geckolib.animation.object;

/**
 * Whether a controller keeps playing its animation after its handler ran.
 */
public enum PlayState {
    CONTINUE,
    STOP
}
