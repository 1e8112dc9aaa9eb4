/*
 * Draws a fixed six-job queue with a static "2 of 6" header, in which row DONE shows a looping
 * progress bar. press maps a click to a waiting row, moves that job in queue to the slot just
 * after DONE and commits the move. rowTop and rowStep are shared by render, press and rowPoint, so
 * hit-testing and reported row centres match the drawn rows.
 */
package com.ralvivio.v1.client.ui.orrery;

import net.minecraft.client.gui.GuiGraphicsExtractor;

public final class NgLinePage extends MachinePage {
  public static final int KEY_MOVE = 0;
  /**
   * DONE is the index of the running row; rows above it show as done, rows after it as waiting.
   */
  private static final int JOBS = 6, DONE = 2;
  private static final int ACCENT = 0xFF30D158;
  /**
   * Maps row position to an index into labels; press reorders it.
   */
  private final int[] queue = {0, 1, 2, 3, 4, 5};
  private final String[] labels =
      {"Job 1", "Job 2", "Job 3", "Job 4", "Job 5", "Job 6"};
  private double progress, time;

  public NgLinePage() {
    super(1);
  }

  @Override
  public String title() {
    return "Next-gen assembly line";
  }

  @Override
  public void render(GuiGraphicsExtractor g, int mouseX, int mouseY, double dt) {
    time += Math.min(dt, 0.05);
    // Progress wraps every 1 / 0.08 = 12.5 s of accumulated time.
    progress = (time * 0.08) % 1.0;
    final int cx = width / 2;
    PlainPage.text(g, DONE + " of " + JOBS, cx, (int) (height * 0.18), 4.5f, 0xFFF2F2F4, true);
    PlainPage.text(g, "Jobs done", cx, (int) (height * 0.18) + 36 + 10, 1.75f, 0xFF9A9AA0, true);

    final int rowHeight = rowStep(height), top = rowTop(height);
    final int x0 = (int) (width * .30), x1 = (int) (width * .70);
    for (int i = 0; i < JOBS; i++) {
      final int job = queue[i];
      final int y = top + i * rowHeight;
      final boolean running = i == DONE, done = i < DONE;
      final String stage = done ? "Done" : running ? "Running" : "Waiting";
      final int stageColour = done
          ? 0xFF9A9AA0
          : running
          ? ACCENT
          : 0xFF5A5A62;
      PlainPage.text(g, labels[job], x0, y + 4, 1.75f, running ? 0xFFF2F2F4 : stageColour, false);
      PlainPage.text(g, stage, x1, y + 6, 1.25f, stageColour, false, true);
      if (running) {
        AntiAliasedShapes.polyline(
            g,
            new double[]{x0, x1},
            new double[]{y + 26, y + 26},
            new double[]{3, 3},
            2,
            0xFF2A2B30,
            0xFF2A2B30);
        AntiAliasedShapes.polyline(
            g,
            new double[]{x0, x0 + (x1 - x0) * progress},
            new double[]{y + 26, y + 26},
            new double[]{3, 3},
            2,
            ACCENT,
            ACCENT);
      }
    }
    final String[] metrics =
        {"Throughput 62 per second", "6 jobs in the queue"};
    for (int i = 0; i < metrics.length; i++) {
      PlainPage.text(
          g,
          metrics[i],
          (int) (width * (i + 1) / (metrics.length + 1.0)),
          (int) (height * .84),
          1.25f,
          0xFF9A9AA0,
          true);
    }
  }

  @Override
  public void press(double x, double y) {
    final int step = rowStep(height);
    final int top = rowTop(height);
    if (x < width * .25 || x > width * .75) return;
    // Clicks above the queue give a negative row and are rejected below.
    final int rel = (int) Math.floor((y - top) / step);
    // Only waiting rows (3..5) can move; done rows, the running row and rows past the end are
    // ignored.
    if (rel <= DONE || rel >= JOBS) return;
    // Only the top 32 px of each row accept a click.
    if (y - (top + rel * step) > 32) return;
    BeadMath.move(queue, rel, DONE + 1);
    // Packs source row and target slot as rel × 16 + 3, so moving row 5 commits 83.
    commit(KEY_MOVE, rel * 16 + DONE + 1);
  }

  @Override
  public void drag(double x, double y) {}

  @Override
  public void release() {}

  /** Centre of row {@code index}, on the same layout as render(). */
  public double[] rowPoint(int index, int width, int height) {
    // The +13 places the point half a minimum 26 px row below the row top.
    return new double[] {width / 2.0, rowTop(height) + index * rowStep(height) + 13.0};
  }

  public int[] queueOrder() {
    return queue.clone();
  }

  /** Matches render(): queue block top, ~40% height. Keep one formula or picker maps break. */
  private static int rowTop(int height) {
    // Height 480 puts the first row at 192; with rowStep 31 the sixth row starts at 347.
    return (int) (height * .4);
  }

  /** Matches render(): rows standing ~6.5% height apart, floor 26px. */
  private static int rowStep(int height) {
    return Math.max(26, (int) (height * .065));
  }
}
