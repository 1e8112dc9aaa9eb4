package com.ralvivio.v1.client.firearm;

import com.ralvivio.v1.client.wonder.ClientWonderDefs;
import com.ralvivio.v1.client.wonder.MountKey;
import com.ralvivio.v1.client.wonder.WonderMountScreen;
import com.ralvivio.v1.firearm.net.GunMountReplyPayload;
import com.ralvivio.v1.firearm.net.GunShotPayload;
import com.ralvivio.v1.firearm.net.GunSlidePayload;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderEvents;

/**
 * The firearm's client wiring: the keys the arsenal owns, the local gun state and the tracers for
 * fired rounds.
 */
public final class FirearmClient {
    private FirearmClient() {}

    public static void init() {
        // The arsenal keys are registered before the mount key and the local gun state.
        ArsenalKeys.init();
        MountKey.init();
        LocalGun.init();
        // Tracers advance at the end of each client tick and are submitted for drawing with the
        // level render.
        ClientTickEvents.END_CLIENT_TICK.register(GunTracers::tick);
        LevelRenderEvents.COLLECT_SUBMITS.register(GunTracers::submit);
        ClientWonderDefs.init();
        // The mount reply is handed to the mount screen on the client thread.
        ClientPlayNetworking.registerGlobalReceiver(GunMountReplyPayload.TYPE,
                (payload, ctx) -> ctx.client().execute(() -> WonderMountScreen.reply(payload)));
        // Other shooters' shots and slides, relayed by the server, drawn on the client thread.
        ClientPlayNetworking.registerGlobalReceiver(GunShotPayload.TYPE,
                (payload, ctx) -> ctx.client().execute(() -> GunTracers.remote(payload)));
        ClientPlayNetworking.registerGlobalReceiver(GunSlidePayload.TYPE, (payload, ctx) -> ctx.client().execute(() -> {
            if (ctx.client().level != null) GunSlide.accept(payload, ctx.client().level.getGameTime());
        }));
    }
}
