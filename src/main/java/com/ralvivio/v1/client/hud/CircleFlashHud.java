package com.ralvivio.v1.client.hud;

import com.ralvivio.v1.OukaMod;
import com.ralvivio.v1.common.component.CircleColor;
import com.ralvivio.v1.common.projectile.CircleImpactEntity;

import java.util.List;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.world.phys.AABB;

/**
 * The near-miss flash: fresh white or chroma circle impacts close by flash the whole screen white,
 * scaled by how close they landed, then ebbing over a few ticks. Skipped when the player hides
 * lightning flashes.
 */
public final class CircleFlashHud {

  /** How close an impact must land to flash the screen. */
  public static final double RANGE = 24.0;

  /** Ticks for the flash to ebb to nothing. */
  public static final int FADE_TICKS = 6;

  /** The game time of the strongest flash so far; {@code Long.MIN_VALUE} is dark. */
  private static long flashTick = Long.MIN_VALUE;
  /**
   * Peak alpha of the current flash, at most 0.85.
   */
  private static float strength;

  private CircleFlashHud() {
  }

  public static void init() {
    ClientTickEvents.END_CLIENT_TICK.register(CircleFlashHud::tick);
    HudElementRegistry.addLast(OukaMod.id("circle_flash"), CircleFlashHud::extract);
  }

  private static void tick(Minecraft minecraft) {
    if (minecraft.level == null || minecraft.player == null || minecraft.options.hideLightningFlash().get()) {
      return;
    }
    List<CircleImpactEntity> circles = minecraft.level.getEntitiesOfClass(
      CircleImpactEntity.class, new AABB(minecraft.player.blockPosition()).inflate(RANGE),
      each -> each.tickCount <= 1 && (each.color() == CircleColor.CELESTIAL_WHITE
        || each.color() == CircleColor.PRISMATIC_CHROMA));
    for (CircleImpactEntity impact : circles) {
      double distance = Math.sqrt(impact.distanceToSqr(minecraft.player));
      // Falls linearly with distance: an impact 12 blocks away gives 0.5 times 0.85, about 0.43.
      float next = (float) Math.clamp(1.0 - distance / RANGE, 0.0, 1.0) * 0.85F;
      // A weaker impact only replaces the flash once the old one has fully faded past FADE_TICKS.
      if (next > strength || minecraft.level.getGameTime() - flashTick > FADE_TICKS) {
        strength = next;
        flashTick = minecraft.level.getGameTime();
      }
    }
  }

  /** @return the flash alpha for {@code partialTick} through the current tick, 0 once faded. */
  public static float alpha(Minecraft minecraft, float partialTick) {
    if (minecraft.level == null) {
      return 0.0F;
    }
    // With partialTick the flash fades smoothly between ticks; age runs from 0 up to FADE_TICKS
    // before the alpha hits zero.
    float age = minecraft.level.getGameTime() - flashTick + partialTick;
    if (age < 0.0F || age > FADE_TICKS) {
      return 0.0F;
    }
    return strength * (1.0F - age / FADE_TICKS);
  }

  private static void extract(GuiGraphicsExtractor graphics, DeltaTracker delta) {
    float alpha = alpha(Minecraft.getInstance(), delta.getGameTimeDeltaPartialTick(false));
    if (alpha > 0.0F) {
      // Alpha goes into the top byte of an ARGB colour, with the low 24 bits set to white.
      graphics.fill(0, 0, graphics.guiWidth(), graphics.guiHeight(), (Math.round(alpha * 255) << 24) | 0xFFFFFF);
    }
  }
}
