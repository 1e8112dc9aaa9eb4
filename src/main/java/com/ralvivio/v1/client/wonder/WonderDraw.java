package com.ralvivio.v1.client.wonder;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.ralvivio.v1.client.firearm.OkeImmediate;
import com.ralvivio.v1.oke.rig.RigModel;
import com.ralvivio.v1.oke.rig.RigPose;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Draws a posed Wonder rig as a custom-geometry pass: the rig is skinned
 * against the given eye frame and emitted through {@link OkeImmediate#emit}.
 * {@link #drawn} counts passes that actually ran.
 */
public final class WonderDraw {

	private static int drawn;
	private static double lastDigest;
	private static float[] lastFrame;
	private static double[] lastBox;

	private WonderDraw() {
	}

	public static int drawn() {
		return drawn;
	}

	public static double lastDigest() {
		return lastDigest;
	}

	/**
	 * Hides the two {@code *hand_pos} marker bones so they don't draw with the gun.
	 */
	static void hideHands(RigModel model, RigPose posed) {
		posed.hideSelf(model.requireBone("righthand_pos"), true);
		posed.hideSelf(model.requireBone("lefthand_pos"), true);
	}

	/** the eye-frame rows the last {@link #submit} drew with (defensive copy). */
	public static float[] lastFrame() {
		return lastFrame == null ? null : lastFrame.clone();
	}

	/** the seen-box ({@code minX,minY,minZ,maxX,maxY,maxZ}, view space) measured by the last {@link #submit}. */
	public static double[] lastBox() {
		return lastBox == null ? null : lastBox.clone();
	}

	/** per-bone hidden flags of the posed rig. */
	private static boolean[] captureHidden(RigPose posed, RigModel model) {
		boolean[] hide = new boolean[model.boneCount()];
		for (int b = 0; b < hide.length; b++) {
			hide[b] = !posed.isVisible(b);
		}
		return hide;
	}

	/** eye-space bounding box of the vertices whose bone isn't hidden. */
	private static double[] boxOf(float[] positions, RigModel model, boolean[] hidden, Matrix4f eye) {
		// Starts inverted (min at MAX_VALUE, max at -MAX_VALUE), so if every vertex is hidden the
		// box stays inverted rather than collapsing to zero.
		double[] box = {Double.MAX_VALUE, Double.MAX_VALUE, Double.MAX_VALUE, -Double.MAX_VALUE, -Double.MAX_VALUE, -Double.MAX_VALUE};
		Vector3f p = new Vector3f();
		for (int v = 0; v < model.vertexCount(); v++) {
			// Vertices are skipped by their bone's hidden flag; the flags come from the pose after
			// hideHands, so the hand markers never widen the box.
			if (hidden[model.vertexBone(v)]) {
				continue;
			}
			eye.transformPosition(positions[v * 3], positions[v * 3 + 1], positions[v * 3 + 2], p);
			double[] c = {p.x, p.y, p.z};
			for (int a = 0; a < 3; a++) {
				box[a] = Math.min(box[a], c[a]);
				box[3 + a] = Math.max(box[3 + a], c[a]);
			}
		}
		return box;
	}

	/**
	 * Submit one frame of the posed rig: compose the bone matrices, skin
	 * positions and normals against {@code frame}, record the digest, frame and
	 * eye-space box, then submit the draw pass.
	 *
	 * @param frame the 12-float first-person eye frame ({@link WonderFrames})
	 */
	public static void submit(PoseStack pose, SubmitNodeCollector collector,
			WonderRigs.Rig rig, RigPose posed, float[] frame, int light) {
		RigModel model = rig.model();
		// Runs before compose and the visibility capture, so both see the hand markers already
		// hidden.
		hideHands(model, posed);
		int bones = model.boneCount();
		float[] matrices = new float[bones * 12];
		model.compose(posed, matrices, 0);
		// digest of the composed bone matrices
		double digest = 0;
		// A plain sum of all 12 floats per bone; different poses can share a digest, so it can
		// flag a change but never prove that two poses match.
		for (float v : matrices) {
			digest += v;
		}
		lastDigest = digest;
		float[] scratch = new float[bones * 12];
		float[] positions = new float[model.vertexCount() * 3];
		float[] normals = new float[model.quadCount() * 3];
		OkeImmediate.skin(model, matrices, frame, scratch, positions, 0, normals, 0);
		// Cloned because the caller reuses its frame buffer every frame; without the copy,
		// lastFrame would track later frames.
		lastFrame = frame.clone();
		// seen-box in eye space: model-view stack times the current pose
		Matrix4f eye = new Matrix4f(RenderSystem.getModelViewStack()).mul(pose.last().pose());
		lastBox = boxOf(positions, model, captureHidden(posed, model), eye);
		// per-bone visibility for the emit
		boolean[] visible = new boolean[bones];
		OkeImmediate.captureVisibility(posed, visible, 0);
		RenderType type = RenderTypes.entityCutout(rig.texture());
		collector.submitCustomGeometry(pose, type, (entry, consumer) -> {
			// Counts only when the collector runs the callback, not when it is submitted.
			drawn++;
			OkeImmediate.emit(entry, consumer, model, visible, 0, positions, 0, normals, 0, light);
		});
	}
}
