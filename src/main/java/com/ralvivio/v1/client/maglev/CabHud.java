package com.ralvivio.v1.client.maglev;

import com.ralvivio.v1.OukaMod;
import com.ralvivio.v1.maglev.aboard.AboardRegistry;
import com.ralvivio.v1.maglev.cab.CabGauges;
import com.ralvivio.v1.maglev.car.RyuseiCarEntity;
import com.ralvivio.v1.maglev.car.RyuseiSeatEntity;

import java.util.Locale;

import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.player.LocalPlayer;

import org.jspecify.annotations.Nullable;

/**
 * The local player's place in a car's cabin, as the cab's sounds and gauges read it, and the cab
 * gauges drawn while the player sits in a car: speed, inverter frequency and line voltage.
 */
public final class CabHud {

    private static final int LEFT = 4;
    private static final int TOP = 4;
    private static final int LINE = 10;
    /**
     * The top byte is alpha, and FF keeps the gauge text fully opaque.
     */
    private static final int COLOUR = 0xFFE0F0FF;

    private CabHud() {}

    public static void init() {
        // Added last, so the gauges draw after the HUD elements registered before them.
        HudElementRegistry.addLast(OukaMod.id("ryusei_cab"), CabHud::extract);
    }

    /** The Ryusei seat the player sits in, or null when the player rides nothing or something else. */
    public static @Nullable RyuseiSeatEntity seatOf(LocalPlayer player) {
        // A seat that is already removed counts as no seat, so the gauges and cab sounds stop even
        // while the vehicle link lingers.
        return player.getVehicle() instanceof RyuseiSeatEntity seat && !seat.isRemoved() ? seat : null;
    }

    private static void extract(GuiGraphicsExtractor graphics, DeltaTracker delta) {
        Minecraft minecraft = Minecraft.getInstance();
        RyuseiSeatEntity seat = seatOf(minecraft.player);
        // Only the car hosting the seat's frame knows speed and acceleration; with no host, or a
        // host that is not a car, nothing is drawn.
        if (seat == null || !(AboardRegistry.host(seat.level(), seat.frame()) instanceof RyuseiCarEntity car)) {
            return;
        }
        double speed = car.speedNow();
        graphics.text(minecraft.font, CabGauges.kilometresPerHour(speed) + " km/h", LEFT, TOP, COLOUR, true);
        // Locale.ROOT keeps a dot as the decimal mark whatever the player's locale.
        graphics.text(minecraft.font, String.format(Locale.ROOT, "%.1f Hz", CabGauges.inverterHertz(speed)),
                LEFT, TOP + LINE, COLOUR, true);
        graphics.text(minecraft.font, String.format(Locale.ROOT, "%.2f kV", CabGauges.lineKilovolts(car.accelNow())),
                LEFT, TOP + 2 * LINE, COLOUR, true);
    }
}
