package com.ralvivio.v1.client.ui.orrery;

import java.util.function.DoubleConsumer;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.network.chat.Component;
import org.lwjgl.glfw.GLFW;

/** Base for orrery screens: a spring-driven opening and undo/redo keys. */
public abstract class OrreryScreen extends Screen {
  /** Spring-driven open progress. */
  private final Spring open = new Spring(0.0, 14.0, 1.0);

  private long lastNanos;
  private boolean reduceMotion;

  /** Undo history and the consumer that applies a recalled value; bound per editable screen. */
  private final UndoStack history = new UndoStack();

  private DoubleConsumer historyApply;

  private static final int KEY_Z = GLFW.GLFW_KEY_Z;

  private static final int KEY_Y = GLFW.GLFW_KEY_Y;

  protected OrreryScreen(Component title) {
    super(title);
  }

  public double openProgress() {
    // With reduced motion the screen reports fully open whatever the spring's state.
    return reduceMotion ? 1.0 : Math.clamp(open.position(), 0.0, 1.0);
  }

  public void setReduceMotion(boolean reduce) {
    reduceMotion = reduce;
    if (reduce) open.jumpTo(1.0);
  }

  /** Tick the open spring; the first call steps by zero. */
  protected void tickClock() {
    final long now = System.nanoTime();
    // A nanoTime of exactly zero is read as "never ticked", so the first frame steps by zero
    // instead of by the whole uptime.
    final double dt = lastNanos == 0L ? 0.0 : (now - lastNanos) / 1e9;
    lastNanos = now;
    open.setTarget(1.0);
    open.step(dt);
  }

  /** Tick the spring before the frame is drawn. */
  @Override
  public void extractRenderState(
      GuiGraphicsExtractor GuiGraphicsExtractor, int mouseX, int mouseY, float partialTicks) {
    // The spring is stepped before super draws, so widgets sampling openProgress this frame see
    // the new value.
    tickClock();
    super.extractRenderState(GuiGraphicsExtractor, mouseX, mouseY, partialTicks);
  }

  /** Bind the consumer that reapplies a recalled value; without it undo/redo keys do nothing. */
  protected void bindHistory(DoubleConsumer apply) {
    historyApply = apply;
  }

  /** Record a committed change so undo can recall it. */
  protected void recordChange(double before, double after) {
    history.push(before, after);
  }

  public UndoStack history() {
    return history;
  }

  /** Ctrl+Z undoes, Ctrl+Shift+Z / Ctrl+Y redoes via the bound consumer; Super works as Ctrl. */
  @Override
  public boolean keyPressed(KeyEvent event) {
    final int mods = event.modifiers();
    // control (0x2) or super (0x8)
    final boolean ctrl = (mods & 0xA) != 0;
    final boolean shift = (mods & 0x1) != 0;
    if (ctrl && historyApply != null) {
      if (event.key() == KEY_Z) {
        final double value = shift ? history.redo() : history.undo();
        // NaN means there was nothing to undo or redo; the key then falls through to the default
        // handling.
        if (!Double.isNaN(value)) {
          historyApply.accept(value);
          return true;
        }
      } else if (event.key() == KEY_Y) {
        final double value = history.redo();
        if (!Double.isNaN(value)) {
          historyApply.accept(value);
          return true;
        }
      }
    }
    return super.keyPressed(event);
  }
}
