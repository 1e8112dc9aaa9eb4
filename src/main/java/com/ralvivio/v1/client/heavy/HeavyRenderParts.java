package com.ralvivio.v1.client.heavy;

import com.geckolib.constant.dataticket.DataTicket;
import com.geckolib.renderer.base.RenderPassInfo;
import com.ralvivio.v1.industry.heavy.HeavyMachineBlockEntity;

import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;

/**
 * The render-thread half of the machine's look: {@link #capture copying} the machine's mutable
 * state into the state's data bag and {@link #pose applying} it to the model's bones each frame.
 */
public final class HeavyRenderParts {

  /** The data-bag slot the machine's copied state rides from capture to pose. */
  public static final DataTicket<HeavyScene> SCENE = DataTicket.create("ouka_heavy_scene", HeavyScene.class);

  /**
   * Stand-in used when a render state carries no captured scene.
   *
   * <p>It is at rest: neither running nor waiting.
   */
  private static final HeavyScene REST = new HeavyScene();

  private HeavyRenderParts() {
  }

  /** Snapshots the machine once per frame, reusing the scene the machine already holds. */
  public static void capture(
    HeavyMachineBlockEntity machine, BlockEntityRenderState state, float partialTick) {
    HeavyScene scene;
    // The scene is kept on the machine and refilled each frame, so only the first capture
    // allocates.
    if (machine.clientScene() instanceof HeavyScene held) {
      scene = held;
    } else {
      scene = new HeavyScene();
      machine.clientScene(scene);
    }
    scene.fill(machine, partialTick);
    // Pose reads the scene back through this same SCENE ticket.
    state.addGeckolibData(SCENE, scene);
  }

  /** Applies the snapshot to the model's bones, hiding whichever lamps are not lit. */
  public static void pose(RenderPassInfo<BlockEntityRenderState> info) {
    // Without captured data REST is used, which has both flags false, so both lamps are hidden.
    HeavyScene scene = info.getOrDefaultGeckolibData(SCENE, REST);
    boolean hideRun = !lampRunLit(scene);
    boolean hideWait = !lampWaitLit(scene);
    // One updater per case hides both lamps, one, or none; when both are lit no updater is added.
    if (hideRun && hideWait) {
      info.addBoneUpdater((pass, bones) -> {
        bones.ifPresent("lamp_run", bone -> bone.skipRender(true));
        bones.ifPresent("lamp_wait", bone -> bone.skipRender(true));
      });
    } else if (hideRun) {
      info.addBoneUpdater((pass, bones) -> bones.ifPresent("lamp_run", bone -> bone.skipRender(true)));
    } else if (hideWait) {
      info.addBoneUpdater((pass, bones) -> bones.ifPresent("lamp_wait", bone -> bone.skipRender(true)));
    }
  }

  /** Whether {@code lamp_run} draws lit, for the running state at hand. */
  static boolean lampRunLit(HeavyScene scene) {
    return scene.running;
  }

  /** Whether {@code lamp_wait} draws lit, for the waiting state at hand. */
  static boolean lampWaitLit(HeavyScene scene) {
    return scene.waiting;
  }
}
