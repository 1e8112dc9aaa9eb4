package com.ralvivio.v1.washitsu.hanging;

import com.geckolib.animatable.GeoBlockEntity;
import com.geckolib.animatable.instance.AnimatableInstanceCache;
import com.geckolib.animatable.manager.AnimatableManager;
import com.geckolib.util.GeckoLibUtil;
import com.ralvivio.v1.common.registry.OukaBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Owns the noren's sway and, on the server, a per-flap record of pushes.
 * Each flap has its own cooldown clock.
 */
public class IndigoNorenBlockEntity extends BlockEntity implements GeoBlockEntity {
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    private final NorenSway sway = new NorenSway();

    /** When each flap was last allowed to take a push. */
    private final long[] pushedAt = {Long.MIN_VALUE, Long.MIN_VALUE};

    /**
     * Pushes that have been <em>applied</em>, per flap, counted on the server.
     */
    private final int[] pushes = new int[NorenSway.FLAPS];

    /** The direction of the last one. */
    private final int[] lastDirection = new int[NorenSway.FLAPS];

    public IndigoNorenBlockEntity(BlockPos pos, BlockState state) {
        super(OukaBlockEntities.INDIGO_NOREN, pos, state);
    }

    public NorenSway sway() {
        return sway;
    }

    /**
     * Whether this flap may take a push <em>now</em>; if so, its cooldown restarts.
     */
    public boolean mayPush(int flap, long gameTime) {
        // An unstamped flap may always be pushed. Otherwise a push is refused until COOLDOWN_TICKS
        // have passed since the last allowed one, and a refusal leaves the stamp unchanged.
        if (pushedAt[flap] != Long.MIN_VALUE && gameTime - pushedAt[flap] < NorenSway.COOLDOWN_TICKS) {
            return false;
        }
        pushedAt[flap] = gameTime;
        return true;
    }

    /** Feel the push locally now, ahead of the server's broadcast. */
    public void pushLocally(int flap, int direction, long gameTime) {
        sway.pushLocally(flap, direction, gameTime);
    }

    public int pushes(int flap) {
        return pushes[flap];
    }

    public int lastDirection(int flap) {
        return lastDirection[flap];
    }

    /**
     * A push arriving as a block event: the client sways, the server counts it.
     * Returns false for an unknown flap or when there is no level.
     */
    @Override
    public boolean triggerEvent(int flap, int param) {
        // The event id is the flap index, so a bad id is rejected before it indexes the arrays.
        if (flap < 0 || flap >= NorenSway.FLAPS) {
            return false;
        }
        // Any param other than 0 reads as TO_FRONT; this mirrors param(int) below.
        int direction = param == 0 ? NorenSway.TO_BACK : NorenSway.TO_FRONT;
        Level level = getLevel();
        if (level == null) {
            return false;
        }
        // The client only animates and the server only counts, so no side does both for one event.
        if (level.isClientSide()) {
            sway.pushFromServer(flap, direction, level.getGameTime());
        } else {
            pushes[flap]++;
            lastDirection[flap] = direction;
        }
        return true;
    }

    /** The block event payload for a push direction. */
    public static int param(int direction) {
        // The inverse of the decoding in triggerEvent: TO_BACK is 0, anything else is 1.
        return direction == NorenSway.TO_BACK ? 0 : 1;
    }

    public static void clientTick(Level level, BlockPos pos, BlockState state, IndigoNorenBlockEntity noren) {
        // Only the client ticks the sway. The server never runs the spring, and keeps just counts
        // and directions.
        noren.sway.tick();
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // No animation controller; the sway is ticked here and read by the renderer.
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }
}
