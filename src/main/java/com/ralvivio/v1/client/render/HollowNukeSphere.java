/*
 * Builds and draws the geometry of nuke-mode Hollow Purple blasts. Up to four Frame snapshots
 * queue through enqueue; prepare, on the collect-submits event, drains them and drawFrame turns
 * each into quad batches of spheres, rays and crown ribbons. With improved transparency, submitOit
 * sets static collector state so draw and drawColored submit custom geometry, with sphere and ray
 * parameters packed as data rows uploaded afterwards. Otherwise each batch is written into a
 * reusable GPU slot and recorded as a Command. The before-translucent-terrain and end-of-main-pass
 * handlers registered in init replay those commands, and drawAfterWater then clears the list.
 */
package com.ralvivio.v1.client.render;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.renderpearl.api.buffers.GpuBuffer;
import com.mojang.renderpearl.api.commands.CommandEncoder;
import com.mojang.renderpearl.api.commands.RenderPass;
import com.mojang.renderpearl.api.pipeline.PrimitiveTopology;
import com.mojang.renderpearl.api.pipeline.RenderPipeline;
import com.ralvivio.v1.limitless.entity.HollowPurpleEntity;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.OptionalDouble;

import net.fabricmc.fabric.api.client.rendering.v1.level.AbstractLevelRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.oit.OitPipelineSet;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

/**
 * Renders the Hollow Purple nuke: layered spheres, rays and a crown of ribbons around the blast centre.
 *
 * <p>With improved transparency on, the geometry is submitted as custom geometry through the
 * level's submit collector, and each sphere/ray batch carries a data row index in U that points
 * into {@link NukeDataTexture}. Otherwise the batches are written into per-slot GPU buffers and
 * drawn either before water ({@link #drawBeforeWater}) or after the main pass ({@link #drawAfterWater}).
 */
public final class HollowNukeSphere {
	/**
	 * Sphere tessellation: 48 latitude bands of 3.75 degrees by 144 longitude steps of 2.5
	 * degrees, one quad per cell.
	 */
	private static final int LATITUDE = 48;
	private static final int LONGITUDE = 144;
	/**
	 * Each ray and crown spike contributes two crossed ribbons of four vertices, so a ray batch
	 * holds 576 vertices and a crown batch 896.
	 */
	private static final int RAY_COUNT = 72;
	private static final int CROWN_COUNT = 112;

	/**
	 * Only 44 of these bytes are written by draw: six parameters, two zero floats, then the camera
	 * offset.
	 */
	private static final int UNIFORM_BYTES = 48; // std140: 8 floats + vec3 padded to vec4
	private static final int VERTEX_BYTES = 16; // position (3 floats) + RGBA bytes
	/**
	 * 48 × 144 × 4 = 27648 vertices, or 442368 bytes at 16 bytes each; this is the largest batch,
	 * so it sizes every slot's vertex buffer.
	 */
	private static final int SPHERE_VERTICES = LATITUDE * LONGITUDE * 4;
	/**
	 * Frames enqueued beyond this count before prepare drains the queue are dropped.
	 */
	private static final int MAX_FRAMES = 4;

	/**
	 * Frames waiting for the next prepare, which copies and clears this list at its start.
	 */
	private static final List<Frame> PENDING = new ArrayList<>();
	/**
	 * Lazily grown GPU slots, indexed by batch number within one prepare and reused every frame;
	 * the list never shrinks.
	 */
	private static final List<Slot> SLOTS = new ArrayList<>();
	/**
	 * Counts frames that got past prepare's camera check, on either path.
	 */
	private static volatile int draws;
	private static volatile int beforeWaterDraws;
	private static volatile int afterWaterDraws;
	/** OIT batches submitted as custom geometry. */
	private static volatile int oitDraws;

	/**
	 * State of the OIT submission in progress. {@link #collectorNow} is set only while
	 * {@link #submitOit} runs, so the shared sphere/ray/crown generation submits custom geometry
	 * instead of recording buffered commands.
	 */
	private static int oitSubmittedNow;
	private static SubmitNodeCollector collectorNow;
	/**
	 * Pose translated from the camera to the current frame's centre; every custom geometry
	 * submission of that frame uses it.
	 */
	private static PoseStack poseNow;
	/** First data row reserved for the current submission. */
	private static int rowBaseNow;
	/**
	 * One packed parameter row per sphere or ray batch of the current OIT submission; list index
	 * plus rowBaseNow gives the row number written into U.
	 */
	private static final List<float[]> ROW_VALUES = new ArrayList<>();
	/** Sequence number used to pick the data row base. */
	private static long frameSeq;

	/**
	 * True when improved transparency is off; buffered commands recorded in this frame are then
	 * drawn before water instead of after the main pass.
	 */
	private static volatile boolean classicPrepare;
	/**
	 * Buffered batches recorded by prepare; cleared at the start of prepare and at the end of
	 * drawAfterWater.
	 */
	private static final List<Command> COMMANDS = new ArrayList<>();
	private static final int ROW_VERTEX_BYTES = 24;
	private static volatile boolean frameOit;
	private static volatile boolean seenNuke;
	private static volatile Frame lastFrameForTest;
	private static volatile long oitFrames;
	/**
	 * Test overrides; null means the normal value is used.
	 */
	private static volatile Float testShaderTime;
	private static volatile int testPinnedFrames;
	private static volatile Float testPartialTick;

	/**
	 * Constant true, so beginFrame's result depends only on nukeInWorld.
	 */
	public static boolean oitFrameWanted() {
		return true;
	}

	public static int oitDrawCount() {
		return oitDraws;
	}

	/**
	 * Recomputes frameOit from a world scan and clears seenNuke, which prepare sets again when it
	 * drains frames.
	 */
	public static void beginFrame() {
		frameOit = oitFrameWanted() && nukeInWorld();
		if (frameOit) {
			oitFrames += 1L;
		}
		seenNuke = false;
	}

	/** Whether a nuke-mode Hollow Purple is within 512 blocks of the player. */
	private static boolean nukeInWorld() {
		Minecraft minecraft = Minecraft.getInstance();
		Vec3 at = minecraft.player == null ? null : minecraft.player.position();
		if (minecraft.level == null || at == null) {
			return false;
		}
		// The box reaches 512 blocks along each axis from the player, so the test is a 1024-block
		// cube rather than a distance check.
		AABB near = new AABB(at.x - 512.0, at.y - 512.0, at.z - 512.0, at.x + 512.0, at.y + 512.0, at.z + 512.0);
		for (HollowPurpleEntity purple : minecraft.level.getEntitiesOfClass(HollowPurpleEntity.class, near)) {
			if (purple.isNukeMode()) {
				return true;
			}
		}
		return false;
	}

	public static void endFrame() {
		frameOit = false;
	}

	public static boolean frameOit() {
		return frameOit;
	}

	private HollowNukeSphere() {
	}

	/**
	 * Immutable per-frame snapshot. originalRadius is read only while releasedAge is at most 20;
	 * blastRadius, coreRadius, fade, damageProgress and explosiveProgress are read only after
	 * that.
	 */
	public record Frame(
		Vec3 centre,
		float releasedAge,
		float damageProgress,
		float previewProgress,
		float explosiveProgress,
		float fade,
		float originalRadius,
		float blastRadius,
		float coreRadius,
		float phase,
		float intensity,
		float shaderTime
	) {
	}

	public static void init() {
		// Hooks three level render stages. Before translucent terrain, one render pass on the main
		// target replays the before-water batches. It passes no clear colour or clear depth, so it
		// draws over the existing contents.
		LevelRenderEvents.COLLECT_SUBMITS.register(HollowNukeSphere::prepare);
		LevelRenderEvents.BEFORE_TRANSLUCENT_TERRAIN.register(context -> {
			RenderTarget target = Minecraft.getInstance().gameRenderer.mainRenderTarget();
			try (RenderPass pass = RenderSystem.getDevice().createCommandEncoder().createRenderPass(
				() -> "ouka hollow nuke before water",
				target.getColorTextureView(), Optional.empty(),
				target.getDepthTextureView(), OptionalDouble.empty())) {
				drawBeforeWater(pass);
			}
		});
		LevelRenderEvents.END_MAIN.register(HollowNukeSphere::drawAfterWater);
	}

	public static int draws() {
		return draws;
	}

	/**
	 * Records the frame for lastFrameForTest even when the queue is full and the frame itself is
	 * dropped.
	 */
	public static void enqueue(Frame frame) {
		lastFrameForTest = frame;
		if (PENDING.size() < MAX_FRAMES) {
			PENDING.add(frame);
		}
	}

	private static void prepare(LevelRenderContext context) {
		// Last frame's commands are discarded even when nothing is pending, so a frame without
		// enqueued nukes replays nothing.
		COMMANDS.clear();
		oitSubmittedNow = 0;
		if (PENDING.isEmpty()) {
			return;
		}

		// Copying before clearing keeps this frame's list separate from PENDING, which enqueue can
		// refill for the next frame.
		List<Frame> frames = new ArrayList<>(PENDING);
		PENDING.clear();
		seenNuke = true;

		Minecraft minecraft = Minecraft.getInstance();
		CameraRenderState camera = context.levelState().cameraRenderState;
		// Pending frames are already removed here, so an incomplete camera drops them without a
		// retry and without advancing draws.
		if (minecraft.level == null || camera == null || camera.viewRotationMatrix == null || camera.pos == null) {
			return;
		}

		classicPrepare = !minecraft.gameRenderer.useImprovedTransparency();
		if (!classicPrepare) {
			// OIT path: geometry goes through the submit collector, with the per-batch
			// parameters uploaded as data rows of the nuke data texture.
			NukeDataTexture.ensure();
			// Each OIT prepare advances frameSeq, so consecutive submissions ask for row bases
			// with different sequence numbers.
			int base = NukeDataTexture.rowBase(frameSeq++);
			submitOit(context.submitNodeCollector(), camera, frames, base);
		}

		// Runs for the classic path and also when the OIT submission produced no batch; in that
		// case classicPrepare is false and the commands replay after the main pass. The slot index
		// carries across frames, so two late-stage frames use slots 0–9 and 10–19.
		if (oitSubmittedNow == 0) {
			// Buffered path: record commands into the slot buffers.
			ROW_VALUES.clear();
			int next = 0;
			for (Frame frame : frames) {
				next = drawFrame(camera, frame, next);
			}
			ROW_VALUES.clear();
		}
		// Counts frames, not batches.
		draws += frames.size();
	}

	/**
	 * Submits every frame as custom geometry, then uploads the collected data rows
	 * (12 floats each) to the nuke data texture.
	 */
	private static void submitOit(
		SubmitNodeCollector collector, CameraRenderState camera, List<Frame> frames, int base
	) {
		// The static state is set only for this loop and reset in finally, so a failure does not
		// leave later draw calls routed to the collector.
		collectorNow = collector;
		rowBaseNow = base;
		ROW_VALUES.clear();
		try {
			for (Frame frame : frames) {
				Vec3 cam = camera.pos;
				Vec3 centre = frame.centre();
				// A fresh pose per frame carrying only the centre's offset from the camera,
				// without the view rotation that the buffered modelView includes.
				PoseStack pose = new PoseStack();
				pose.translate(centre.x - cam.x, centre.y - cam.y, centre.z - cam.z);
				poseNow = pose;
				// The slot index does not matter here because draw and drawColored return before
				// touching slots.
				drawFrame(camera, frame, 0);
			}
			// Rows are flattened at a fixed stride of 12 floats. A late-stage frame yields 8 rows
			// (seven spheres plus rays), or 96 floats, uploaded starting at base.
			int rows = ROW_VALUES.size();
			if (rows > 0) {
				float[] flat = new float[rows * 12];
				for (int i = 0; i < rows; i++) {
					System.arraycopy(ROW_VALUES.get(i), 0, flat, i * 12, 12);
				}
				NukeDataTexture.upload(base, NukeDataPacking.encode(
					flat, flat.length), rows);
			}
		} finally {
			collectorNow = null;
			poseNow = null;
			ROW_VALUES.clear();
		}
	}

	/**
	 * Records one OIT batch and its data row. The row carries the camera position in local space
	 * and the shader parameters that the buffered path passes as uniforms.
	 */
	private static void submitRows(
		RenderPipeline pipeline, ByteBuffer vertices, int count,
		float time, float progress, float phase,
		float layer, float radius,
		float intensity, Vec3 cameraLocal
	) {
		// The row is taken before the add, so batches get base, base+1, and so on in generation
		// order, matching the upload order in submitOit.
		int row = rowBaseNow + ROW_VALUES.size();
		ROW_VALUES.add(NukeDataPacking.pack(
			(float) cameraLocal.x, (float) cameraLocal.y, (float) cameraLocal.z,
			time, progress, phase, layer, radius, intensity
		));
		// Only the additive sphere and ray pipeline maps to the additive data render type; every
		// other pipeline uses the plain one.
		RenderType type = pipeline == OukaPipelines.HOLLOW_NUKE_ADD
			? OukaRenderTypes.HOLLOW_NUKE_DATA_ADD
			: OukaRenderTypes.HOLLOW_NUKE_DATA;
		// The lambda reads only its captured buffer, count and row, not the static state that
		// submitOit clears in finally.
		collectorNow.submitCustomGeometry(poseNow, type,
			(pose, consumer) -> copyRows(pose, consumer, vertices, count, row));
		oitDraws++;
		oitSubmittedNow++;
	}

	/** Emits the vertices with the data row index in U. */
	private static void copyRows(PoseStack.Pose pose, VertexConsumer consumer, ByteBuffer vertices, int count, int row) {
		// duplicate() gives an independent position and resets byte order to big-endian, so native
		// order is set again to match how putSpherePoint and putVertex wrote the data. Rewinding
		// makes every call start at the first vertex.
		ByteBuffer in = vertices.duplicate().order(ByteOrder.nativeOrder());
		in.position(0);
		// Each vertex is 16 bytes: three floats, then four colour bytes masked with 0xFF so that
		// 255 is not read as -1.
		for (int i = 0; i < count; i++) {
			float x = in.getFloat();
			float y = in.getFloat();
			float z = in.getFloat();
			int red = in.get() & 0xFF;
			int green = in.get() & 0xFF;
			int blue = in.get() & 0xFF;
			int alpha = in.get() & 0xFF;
			// The row index is stored as the U coordinate; row 37 becomes U = 37.0, V = 0.
			consumer.addVertex(pose, x, y, z).setUv(row, 0.0F).setColor(red, green, blue, alpha);
		}
	}

	/** Emits coloured vertices for the crown. */
	private static void copyColoured(PoseStack.Pose pose, VertexConsumer consumer, ByteBuffer vertices, int count) {
		// Same 16-byte layout as copyRows, but no UV is emitted because crown batches have no data
		// row.
		ByteBuffer in = vertices.duplicate().order(ByteOrder.nativeOrder());
		in.position(0);
		for (int i = 0; i < count; i++) {
			float x = in.getFloat();
			float y = in.getFloat();
			float z = in.getFloat();
			int red = in.get() & 0xFF;
			int green = in.get() & 0xFF;
			int blue = in.get() & 0xFF;
			int alpha = in.get() & 0xFF;
			consumer.addVertex(pose, x, y, z).setColor(red, green, blue, alpha);
		}
	}

	/**
	 * Does not clear COMMANDS; these entries stay until drawAfterWater, which skips them, or the
	 * next prepare.
	 */
	public static void drawBeforeWater(RenderPass pass) {
		for (Command c : COMMANDS) {
			if (c.beforeWater()) {
				execute(pass, c.pipeline(), c);
				beforeWaterDraws++;
			}
		}
	}

	/** Test-only override of the shader time; null restores the frame's own time. */
	public static void pinShaderTimeForTest(Float time) {
		testShaderTime = time;
	}

	public static void pinPartialTickForTest(Float partial) {
		testPartialTick = partial;
	}

	public static float partialTickForTest(float partial) {
		// Returns the pinned value when one is set, otherwise the caller's partial tick.
		Float pinned = testPartialTick;
		return pinned != null ? pinned : partial;
	}

	public static int testPinnedFrames() {
		return testPinnedFrames;
	}

	private static void drawAfterWater(AbstractLevelRenderContext context) {
		RenderTarget target = Minecraft.getInstance().gameRenderer.mainRenderTarget();
		// Without commands, or without a colour or depth texture, the list is still cleared so
		// nothing carries into the next frame.
		if (COMMANDS.isEmpty() || target.getColorTexture() == null
			|| target.getDepthTexture() == null) {
			COMMANDS.clear();
			return;
		}
		CommandEncoder encoder = RenderSystem.getDevice().createCommandEncoder();
		// Each after-water command opens its own render pass on the main target; with no clear
		// values it draws over the existing contents.
		for (Command c : COMMANDS) {
			if (c.beforeWater()) {
				continue;
			}
			try (RenderPass pass = encoder.createRenderPass(
				() -> "ouka hollow nuke",
				target.getColorTextureView(), Optional.empty(),
				target.getDepthTextureView(), OptionalDouble.empty())) {
				execute(pass, c.pipeline(), c);
			}
			afterWaterDraws++;
		}
		COMMANDS.clear();
	}

	private static void execute(RenderPass pass, RenderPipeline pipeline, Command c) {
		// Binds the compiled pipeline, the default uniforms and the command's model-view, then the
		// HollowNuke block only for sphere and ray batches, because crown commands carry
		// hasUniforms false.
		if (pipeline == OukaPipelines.HOLLOW_NUKE_ADD) {
			executedAdditive++;
		} else {
			executedPlain++;
		}
		pass.setPipeline(RenderSystem.getCompiledPipeline(pipeline));
		RenderSystem.bindDefaultUniforms(pass);
		pass.setUniform("DynamicTransforms", RenderSystem.getDynamicUniforms().writeTransform(
			c.modelView()));
		if (c.hasUniforms()) {
			pass.setUniform("HollowNuke", c.slot().uniforms);
		}
		// Only the bytes written for this batch are bound: count × 16, so 576 × 16 = 9216 for
		// rays.
		pass.setVertexBuffer(0, c.slot().vertices.slice(0, c.count() * (long) VERTEX_BYTES));
		drawQuads(pass, c.count());
	}

	/** Draws quads through the shared sequential quad index buffer. */
	private static void drawQuads(RenderPass pass, int vertexCount) {
		// Six indices per quad from the shared sequential quad buffer: a sphere's 27648 vertices
		// give 6912 quads and 41472 indices. Every batch built here has a vertex count that is a
		// multiple of four.
		int indexCount = (vertexCount / 4) * 6;
		RenderSystem.AutoStorageIndexBuffer indices = RenderSystem.getSequentialBuffer(PrimitiveTopology.QUADS);
		pass.setIndexBuffer(indices.getBuffer(indexCount), indices.type());
		pass.drawIndexed(indexCount, 1, 0, 0, 0);
	}

	/** Buffered commands executed, split by additive and plain pipeline. */
	private static volatile int executedAdditive;
	private static volatile int executedPlain;

	public static int executedAdditive() {
		return executedAdditive;
	}

	public static int executedPlain() {
		return executedPlain;
	}

	public static int oitDraws() {
		return oitDraws;
	}

	public static int beforeWaterDraws() {
		return beforeWaterDraws;
	}

	public static int afterWaterDraws() {
		return afterWaterDraws;
	}

	/**
	 * Replayed by execute. It refers to a slot rather than holding the data, so the slot's
	 * contents must stay unchanged between prepare and the replay.
	 */
	private record Command(
		boolean beforeWater, RenderPipeline pipeline, OitPipelineSet oit, Slot slot, int count,
		boolean hasUniforms, Matrix4f modelView
	) {
	}

	/** Generates all batches of one nuke frame; returns the next free slot index. */
	private static int drawFrame(CameraRenderState camera, Frame f, int next) {
		Vec3 cam = camera.pos;
		Vec3 centre = f.centre();
		// The view rotation is applied, then the translation by the centre's offset, so batch
		// vertices stay centred on the origin. cameraLocal is the opposite offset: the camera seen
		// from the centre.
		Matrix4f modelView = new Matrix4f().set(camera.viewRotationMatrix)
			.translate((float) (centre.x - cam.x), (float) (centre.y - cam.y), (float) (centre.z - cam.z));
		Vec3 cameraLocal = cam.subtract(centre);
		// A pinned test time replaces the frame's time for every batch and is counted in
		// testPinnedFrames.
		float time = testShaderTime != null ? testShaderTime.floatValue() : f.shaderTime();
		if (testShaderTime != null) {
			testPinnedFrames++;
		}
		int n = next;
		if (f.releasedAge() <= 20.0F) {
			// Shortly after release only the two charging spheres are drawn.
			n = sphere(modelView, cameraLocal, n, f.originalRadius() * 1.28F, 1.0F, 0.44F, time, 0.0F, f.phase(),
				f.intensity(), true);
			n = sphere(modelView, cameraLocal, n, f.originalRadius() * 0.58F, 2.0F, 0.68F, time, 0.0F, f.phase(),
				f.intensity(), true);
			return n;
		}
		// The blast form emits ten batches: five spheres from the blast radius out to 1.13 times
		// it, two core spheres, the rays and two crowns. Starting from next 0 it returns 10.
		float blast = f.blastRadius();
		float progress = f.damageProgress();
		float fade = f.fade();
		float intensity = f.intensity();
		n = sphere(modelView, cameraLocal, n, blast, 0.0F, 0.56F * fade, time, progress, f.phase(), intensity, false);
		n = sphere(modelView, cameraLocal, n, blast * 1.025F, 5.0F, 0.48F * fade, time, progress, f.phase(),
			intensity * 1.05F, false);
		n = sphere(modelView, cameraLocal, n, blast * 1.055F, 6.0F, 0.48F * fade, time, progress, f.phase(),
			intensity * 1.18F, true);
		n = sphere(modelView, cameraLocal, n, blast * 1.085F, 6.0F, 0.18F * fade, time, progress, f.phase(),
			intensity * 0.92F, true);
		n = sphere(modelView, cameraLocal, n, blast * 1.13F, 3.0F, 0.68F * fade, time, progress, f.phase(),
			intensity * 1.08F, true);
		n = sphere(modelView, cameraLocal, n, f.coreRadius() * 1.18F, 1.0F, 0.72F * fade, time, progress, f.phase(),
			intensity * 1.12F, true);
		// The innermost core sphere never shrinks below radius 1.15; coreRadius 1.0 would give
		// 0.54 but draws at 1.15.
		n = sphere(modelView, cameraLocal, n, Math.max(1.15F, f.coreRadius() * 0.54F), 2.0F, 0.9F * fade, time,
			progress, f.phase(), intensity * 1.32F, true);
		n = rays(modelView, cameraLocal, n, f.coreRadius() * 0.72F, blast * 1.22F, 0.9F * fade, time, progress,
			f.phase(), intensity * 1.15F);
		// The dark crown is generated before the luminous one, and both scale their alpha by fade.
		n = crown(modelView, n, blast, time, f.explosiveProgress(), 0.82F * fade, false);
		n = crown(modelView, n, blast, time, f.explosiveProgress(), 0.72F * fade, true);
		return n;
	}

	/** A latitude/longitude sphere of quads with uniform white vertex colour. */
	private static int sphere(
		Matrix4f modelView, Vec3 cameraLocal, int slot, float radius, float layer, float alpha,
		float time, float progress, float phase, float intensity, boolean additive
	) {
		ByteBuffer data = ByteBuffer.allocateDirect(SPHERE_VERTICES * VERTEX_BYTES).order(ByteOrder.nativeOrder());
		// All vertices share one alpha byte, so alpha 0.56 gives 142. phi runs from -π/2 at the
		// lowest band to π/2 at the top. Each cell emits its corners in the order (phi0,θ0),
		// (phi0,θ1), (phi1,θ1), (phi1,θ0), which the quad index buffer splits into two triangles.
		int vertexAlpha = Mth.clamp((int) (alpha * 255.0F), 0, 255);
		for (int lat = 0; lat < LATITUDE; lat++) {
			float phi0 = -1.5707964F + 3.1415927F * lat / LATITUDE;
			float phi1 = -1.5707964F + 3.1415927F * (lat + 1) / LATITUDE;
			for (int lon = 0; lon < LONGITUDE; lon++) {
				float theta0 = 6.2831855F * lon / LONGITUDE;
				float theta1 = 6.2831855F * (lon + 1) / LONGITUDE;
				putSpherePoint(data, radius, phi0, theta0, 255, 255, 255, vertexAlpha);
				putSpherePoint(data, radius, phi0, theta1, 255, 255, 255, vertexAlpha);
				putSpherePoint(data, radius, phi1, theta1, 255, 255, 255, vertexAlpha);
				putSpherePoint(data, radius, phi1, theta0, 255, 255, 255, vertexAlpha);
			}
		}
		// flip sets the limit to the 442368 bytes written, so the upload copies exactly one
		// sphere.
		data.flip();
		return draw(modelView, slot, additive ? OukaPipelines.HOLLOW_NUKE_ADD : OukaPipelines.HOLLOW_NUKE,
			additive ? OukaPipelines.HOLLOW_NUKE_ADD_OIT : OukaPipelines.HOLLOW_NUKE_OIT, data, SPHERE_VERTICES,
			time, progress, phase, layer, radius, intensity, cameraLocal);
	}

	/** Rays spread over a Fibonacci sphere, each drawn as two crossed ribbons. */
	private static int rays(
		Matrix4f modelView, Vec3 cameraLocal, int slot, float innerRadius, float outerRadius,
		float alpha, float time, float progress, float phase, float intensity
	) {
		// Eight vertices per ray: two ribbons of four.
		ByteBuffer data = ByteBuffer.allocateDirect(RAY_COUNT * 8 * VERTEX_BYTES).order(ByteOrder.nativeOrder());
		int count = 0;
		for (int i = 0; i < RAY_COUNT; i++) {
			float fi = i + 0.5F;
			// y steps evenly from 1 − 1/72 to −(1 − 1/72), and horizontal is the matching circle
			// radius, so the directions cover the sphere without landing on a pole.
			float y = 1.0F - 2.0F * fi / RAY_COUNT;
			float horizontal = Mth.sqrt(Math.max(0.0F, 1.0F - y * y));
			// golden angle steps, slowly rotating in alternating directions
			float theta = fi * 2.3999631F + time * (i % 2 == 0 ? 0.18F : -0.14F);
			Vec3 direction = new Vec3(Mth.cos(theta) * horizontal, y, Mth.sin(theta) * horizontal).normalize();
			// seed is a per-ray value in [0, 1) built from the fract of a scaled sine. It does not
			// depend on time, so each ray keeps its length range and width while flicker varies.
			float seed = fract(Mth.sin((i + 1) * 12.9898F) * 43758.547F);
			float flicker = 0.84F + 0.16F * Mth.sin(time * 13.0F + i * 1.73F);
			Vec3 start = direction.scale(innerRadius * (0.76F + seed * 0.24F));
			Vec3 end = direction.scale(outerRadius * (0.68F + seed * 0.36F) * flicker);
			// Within about 23 degrees of vertical the X axis is crossed instead of Y, because a
			// cross product with a nearly parallel axis shrinks towards zero and normalising it
			// becomes unstable.
			Vec3 sideA = direction.cross(Math.abs(direction.y) > 0.92 ? new Vec3(1.0, 0.0, 0.0)
				: new Vec3(0.0, 1.0, 0.0)).normalize();
			Vec3 sideB = direction.cross(sideA).normalize();
			// Width has a floor of 0.035; outerRadius 5 with seed 0 gives 0.0175, which is raised
			// to 0.035.
			double width = Math.max(0.035, outerRadius * (0.0035 + seed * 0.0025));
			count += ribbon(data, start, end, sideA.scale(width), alpha);
			count += ribbon(data, start, end, sideB.scale(width), alpha * 0.72F);
		}
		data.flip();
		// Rays always use the additive pipeline and pass layer 4 and outerRadius as their
		// uniforms.
		return draw(modelView, slot, OukaPipelines.HOLLOW_NUKE_ADD, OukaPipelines.HOLLOW_NUKE_ADD_OIT, data, count,
			time, progress, phase, 4.0F, outerRadius, intensity, cameraLocal);
	}

	private static int ribbon(ByteBuffer data, Vec3 start, Vec3 end, Vec3 side, float alpha) {
		// With alpha 0.9 the inner alpha is 211 and the outer 30, so ribbons fade towards their
		// far end. The returned 4 is the number of vertices added.
		int innerAlpha = Mth.clamp((int) (alpha * 235.0F), 0, 255);
		int outerAlpha = Mth.clamp((int) (alpha * 34.0F), 0, 255);
		putVertex(data, start.add(side), 255, 246, 255, innerAlpha);
		putVertex(data, start.subtract(side), 218, 120, 255, innerAlpha);
		putVertex(data, end.subtract(side), 124, 20, 255, outerAlpha);
		putVertex(data, end.add(side), 255, 182, 255, outerAlpha);
		return 4;
	}

	/** Spikes around the blast front, drawn either dark or luminous. */
	private static int crown(
		Matrix4f modelView, int slot, float blastRadius, float time, float progress, float alpha,
		boolean luminous
	) {
		ByteBuffer data = ByteBuffer.allocateDirect(CROWN_COUNT * 8 * VERTEX_BYTES).order(ByteOrder.nativeOrder());
		int count = 0;
		// frontPulse scales every spike's outer radius by a shared factor between 0.9 and 1.0.
		float frontPulse = 0.9F + 0.1F * Mth.sin(time * 8.0F);
		for (int i = 0; i < CROWN_COUNT; i++) {
			float fi = i + 0.5F;
			float y = 1.0F - 2.0F * fi / CROWN_COUNT;
			float horizontal = Mth.sqrt(Math.max(0.0F, 1.0F - y * y));
			float theta = fi * 2.3999631F + time * (i % 2 == 0 ? 0.07F : -0.055F);
			Vec3 direction = new Vec3(Mth.cos(theta) * horizontal, y, Mth.sin(theta) * horizontal).normalize();
			float seed = fract(Mth.sin((i + 3) * 27.137F) * 18427.37F);
			float twitch = 0.94F + 0.06F * Mth.sin(time * 19.0F + i * 2.41F);
			// With blastRadius 10 and seed 0.5, a spike runs from 8.3 to 12.15, before twitch and
			// frontPulse scale the outer end.
			float innerRadius = blastRadius * (0.79F + seed * 0.08F);
			float outerRadius = blastRadius * (1.13F + seed * 0.17F) * twitch * frontPulse;
			Vec3 start = direction.scale(innerRadius);
			Vec3 end = direction.scale(outerRadius);
			Vec3 sideA = direction.cross(Math.abs(direction.y) > 0.92 ? new Vec3(1.0, 0.0, 0.0)
				: new Vec3(0.0, 1.0, 0.0)).normalize();
			Vec3 sideB = direction.cross(sideA).normalize();
			double width = Math.max(0.06, blastRadius * (0.01 + seed * 0.01));
			count += crownRibbon(data, start, end, sideA.scale(width), alpha, luminous, progress, seed);
			// The second ribbon is 72% as wide and 76% as opaque as the first.
			count += crownRibbon(data, start, end, sideB.scale(width * 0.72), alpha * 0.76F, luminous, progress, seed);
		}
		data.flip();
		// Crowns go through drawColored, so they pass no cameraLocal or shader parameters.
		return drawColored(modelView, slot,
			luminous ? OukaPipelines.HOLLOW_NUKE_CROWN_ADD : OukaPipelines.HOLLOW_NUKE_CROWN,
			luminous ? OukaPipelines.HOLLOW_NUKE_CROWN_ADD_OIT : OukaPipelines.HOLLOW_NUKE_CROWN_OIT, data, count);
	}

	/** A ribbon that narrows towards its outer end. */
	private static int crownRibbon(
		ByteBuffer data, Vec3 start, Vec3 end, Vec3 side, float alpha, boolean luminous,
		float progress, float seed
	) {
		// Luminous with alpha 0.72 gives an inner alpha of 151 and, at progress 0, an outer of
		// 0.72 × 34 × 0.76 → 18. Dark with alpha 0.82 gives an inner of 91, written halved as 45,
		// and an outer of 107 at progress 0, rising to 141 at progress 1.
		int innerAlpha = Mth.clamp((int) (alpha * (luminous ? 210.0F : 112.0F)), 0, 255);
		int outerAlpha = Mth.clamp((int) (alpha * (luminous ? 34.0F : 172.0F) * (0.76F + progress * 0.24F)), 0, 255);
		// The far end keeps 13% to 22% of the side offset, so each spike tapers.
		Vec3 narrowSide = side.scale(0.13 + seed * 0.09);
		if (luminous) {
			putVertex(data, start.add(side), 255, 226, 255, innerAlpha);
			putVertex(data, start.subtract(side), 248, 92, 255, innerAlpha);
			putVertex(data, end.subtract(narrowSide), 180, 34, 255, outerAlpha);
			putVertex(data, end.add(narrowSide), 255, 176, 255, outerAlpha);
		} else {
			putVertex(data, start.add(side), 112, 8, 178, innerAlpha / 2);
			putVertex(data, start.subtract(side), 48, 0, 82, innerAlpha / 2);
			putVertex(data, end.subtract(narrowSide), 15, 0, 30, outerAlpha);
			putVertex(data, end.add(narrowSide), 80, 4, 128, outerAlpha);
		}
		return 4;
	}

	private static void putSpherePoint(
		ByteBuffer data, float radius, float phi, float theta, int red, int green,
		int blue, int alpha
	) {
		// Spherical coordinates with phi as latitude: y = r·sin(phi) and the XZ plane carries
		// cos(phi), so phi = ±π/2 collapses to a pole.
		float x = Mth.cos(theta) * Mth.cos(phi) * radius;
		float y = Mth.sin(phi) * radius;
		float z = Mth.sin(theta) * Mth.cos(phi) * radius;
		// Alpha is written without clamping here; sphere clamps it before calling.
		data.putFloat(x).putFloat(y).putFloat(z).put((byte) red).put((byte) green).put((byte) blue).put((byte) alpha);
	}

	private static void putVertex(ByteBuffer data, Vec3 p, int red, int green, int blue, int alpha) {
		data.putFloat((float) p.x).putFloat((float) p.y).putFloat((float) p.z).put((byte) red).put((byte) green)
			.put((byte) blue).put((byte) Mth.clamp(alpha, 0, 255));
	}

	private static float fract(float value) {
		// Takes the fractional part towards negative infinity, so -0.25 gives 0.75 and results
		// stay in [0, 1).
		return value - Mth.floor(value);
	}

	/**
	 * One per batch index: a 48-byte uniform buffer and a vertex buffer large enough for a full
	 * sphere. Both are created once and rewritten by draw or drawColored on later frames.
	 */
	private static final class Slot {
		final GpuBuffer uniforms;
		final GpuBuffer vertices;

		Slot(int index) {
			this.uniforms = RenderSystem.getDevice().createBuffer(
				() -> "ouka hollow nuke uniforms " + index,
				136,
				UNIFORM_BYTES);
			this.vertices = RenderSystem.getDevice().createBuffer(
				() -> "ouka hollow nuke vertices " + index,
				40,
				SPHERE_VERTICES * (long) VERTEX_BYTES);
		}
	}

	private static Slot slot(int index) {
		// Creates missing slots in order, so index 5 on an empty list creates slots 0 to 5.
		while (SLOTS.size() <= index) {
			SLOTS.add(new Slot(SLOTS.size()));
		}
		return SLOTS.get(index);
	}

	private static int draw(
		Matrix4f modelView, int index, RenderPipeline pipeline, OitPipelineSet oit, ByteBuffer vertices, int count,
		float time, float progress, float phase,
		float layer, float radius,
		float intensity, Vec3 cameraLocal
	) {
		// During an OIT submission the batch becomes custom geometry with a data row;
		// otherwise it is written into a slot and recorded as a buffered command.
		if (collectorNow != null) {
			submitRows(pipeline, vertices, count, time, progress, phase,
				layer, radius, intensity, cameraLocal);
			return index + 1;
		}
		// Uniform layout as written: time, progress, phase, layer, radius, intensity, two zero
		// floats, then the camera offset xyz.
		Slot slot = slot(index);
		ByteBuffer uniforms = ByteBuffer.allocateDirect(UNIFORM_BYTES)
			.order(ByteOrder.nativeOrder());
		uniforms.putFloat(time).putFloat(progress).putFloat(phase).putFloat(layer)
			.putFloat(radius).putFloat(intensity).putFloat(0.0F).putFloat(0.0F);
		uniforms.putFloat((float) cameraLocal.x).putFloat((float) cameraLocal.y)
			.putFloat((float) cameraLocal.z);
		uniforms.flip();
		CommandEncoder encoder = RenderSystem.getDevice().createCommandEncoder();
		// Uploads happen during prepare; the command replays them later only through its slot
		// reference.
		encoder.writeToBuffer(slot.uniforms.slice(), uniforms);
		encoder.writeToBuffer(slot.vertices.slice(0, count * (long) VERTEX_BYTES), vertices);
		COMMANDS.add(new Command(
			classicPrepare, pipeline, oit, slot, count, true, modelView));
		return index + 1;
	}

	private static int drawColored(
		Matrix4f modelView, int index, RenderPipeline pipeline, OitPipelineSet oit,
		ByteBuffer vertices, int count
	) {
		// The crown uses vertex colours only and consumes no data row.
		if (collectorNow != null) {
			RenderType type = pipeline == OukaPipelines.HOLLOW_NUKE_CROWN_ADD
				? OukaRenderTypes.HOLLOW_NUKE_CROWN_ADD : OukaRenderTypes.HOLLOW_NUKE_CROWN;
			collectorNow.submitCustomGeometry(poseNow, type,
				(pose, consumer) -> copyColoured(pose, consumer, vertices, count));
			oitDraws++;
			oitSubmittedNow++;
			return index + 1;
		}
		Slot slot = slot(index);
		CommandEncoder encoder = RenderSystem.getDevice().createCommandEncoder();
		// Only vertices are uploaded, and the command is flagged without uniforms so execute skips
		// the HollowNuke block.
		encoder.writeToBuffer(slot.vertices.slice(0, count * (long) VERTEX_BYTES), vertices);
		COMMANDS.add(new Command(
			classicPrepare, pipeline, oit, slot, count, false, modelView));
		return index + 1;
	}

	/** The last enqueued frame as text, or "none". */
	public static String lastFrameForTest() {
		// The volatile field is read once so that the null check and toString see the same frame.
		Frame f = lastFrameForTest;
		return f == null ? "none" : f.toString();
	}

	/** How many frames began with OIT wanted and a nuke nearby. */
	public static long oitFrames() { return oitFrames; }
}
