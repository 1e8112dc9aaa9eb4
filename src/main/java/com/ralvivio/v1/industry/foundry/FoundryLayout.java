package com.ralvivio.v1.industry.foundry;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

/**
 * The footprint of the foundry: a {@code 3 × 3 × 4} block of cells around the controller.
 * <p>
 * A part is a cell written {@code (side, front, level)}: {@code side} and {@code front} are each
 * {@code -1, 0} or {@code +1} and turn with the facing; {@code level} is the height above the
 * controller, {@code 0} to {@code 3}. The controller is {@link #BASE}, {@code (0, 0, 0)}.
 */
public final class FoundryLayout {

  private FoundryLayout() {}

  public static final int WIDTH = 3;
  public static final int HEIGHT = 4;
  public static final int PARTS = WIDTH * WIDTH * HEIGHT;

  /** The part the block entity stands on: cell {@code (side 0, front 0, level 0)}. */
  public static final int BASE = part(0, 0, 0);

  /** The ground-level part at side {@code +1}, front {@code +1}. */
  public static final int OUTPUT = part(1, 1, 0);

  public static int part(int side, int front, int level) {
    // Storage order runs side fastest, then front, then level: part(1, 1, 0) is 8, part(0, 0, 1)
    // is 13, so BASE is 4 and the last part is 35.
    return level * (WIDTH * WIDTH) + (front + 1) * WIDTH + (side + 1);
  }

  public static int side(int part) {
    // Inverse of part for 0 to PARTS - 1 only; a negative or larger part gives cells outside the
    // footprint.
    return part % WIDTH - 1;
  }

  public static int front(int part) {
    return part / WIDTH % WIDTH - 1;
  }

  public static int level(int part) {
    return part / (WIDTH * WIDTH);
  }

  /** Where a part stands, given the controller's position and facing. */
  public static BlockPos cell(BlockPos base, Direction facing, int part) {
    return base
        .relative(facing, front(part))
        .relative(facing.getClockWise(), side(part))
        .above(level(part));
  }

  /** The controller's position, given where any one part stands. */
  public static BlockPos base(BlockPos pos, Direction facing, int part) {
    // Undoes cell step by step, so base(cell(b, f, p), f, p) is b for any part.
    return pos.below(level(part))
        .relative(facing.getClockWise(), -side(part))
        .relative(facing, -front(part));
  }

  /** Every part's position — all of them, in storage order (see {@link #part}). */
  public static List<BlockPos> cells(BlockPos base, Direction facing) {
    List<BlockPos> out = new ArrayList<>(PARTS);
    for (int part = 0; part < PARTS; part++) {
      out.add(cell(base, facing, part));
    }
    return out;
  }

  /**
   * A point given in sixteenths of a block, relative to the centre of the controller's floor,
   * rotated onto the facing and returned in world space. All three axes are scaled.
   */
  public static double[] toWorld(BlockPos base, Direction facing, double model, double up,
      double across) {
    // 180 minus the Y rotation maps the model's axis onto the facing; for facing south (0°) theta
    // is π, so a point at model 16 lands one block towards negative x.
    double theta = Math.toRadians(180.0 - facing.toYRot());
    double c = Math.cos(theta);
    double s = Math.sin(theta);
    double x = model / 16.0;
    double z = across / 16.0;
    return new double[] {
      base.getX() + 0.5 + x * c + z * s, base.getY() + up / 16.0, base.getZ() + 0.5 - x * s + z * c
    };
  }

  /**
   * The part next to {@code part} in world direction {@code dir}, or {@code -1} when that cell
   * lies outside the footprint.
   */
  public static int neighbour(int part, Direction facing, Direction dir) {
    int s = side(part);
    int f = front(part);
    int l = level(part);
    if (dir == Direction.UP) {
      l++;
    } else if (dir == Direction.DOWN) {
      l--;
    } else if (dir == facing) {
      f++;
    } else if (dir == facing.getOpposite()) {
      f--;
    } else if (dir == facing.getClockWise()) {
      s++;
    } else {
      s--;
    }
    // Each coordinate is checked against the footprint before encoding, because part would
    // otherwise fold an overflow into a neighbouring row or level.
    if (Math.abs(s) > 1 || Math.abs(f) > 1 || l < 0 || l >= HEIGHT) {
      return -1;
    }
    return part(s, f, l);
  }
}
