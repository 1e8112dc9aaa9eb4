package com.ralvivio.v1.client.render;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.renderpearl.api.buffers.GpuBuffer;
import com.mojang.renderpearl.api.commands.RenderPass;
import com.mojang.renderpearl.api.pipeline.PrimitiveTopology;
import com.ralvivio.v1.OukaMod;
import com.ralvivio.v1.mixin.client.ItemLayerRenderStateAccessor;
import com.ralvivio.v1.mixin.client.ItemStackRenderStateAccessor;

import it.unimi.dsi.fastutil.ints.IntList;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderEvents;
import net.fabricmc.fabric.api.resource.v1.ResourceLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.client.model.geom.builders.UVPair;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.item.ItemModel;
import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.client.renderer.rendertype.PreparedRenderType;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.resources.model.geometry.BakedQuad;
import net.minecraft.client.resources.model.geometry.ItemQuads;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector3fc;
import org.jspecify.annotations.Nullable;

/// Draws every belt item placed this frame as one instanced draw per model layer.
///
///
/// Each item becomes one 88-byte instance record (world pose, normal matrix, packed light);
/// the `belt_item` pipeline expands it over the layer's baked quads, and all of a layer's
/// items for the frame go up in a single draw.
///
/// Anything the fast path cannot reproduce — translucent quads, items whose data components
/// diverge from their defaults, animated models, glints, special renderers, tinted quads —
/// is rejected at build time; [#whyNot()] reports the reason per item type.
public final class BeltItemInstancer {

    /// 3×4 pose, 3×3 normal matrix and packed light.
    static final int INSTANCE_BYTES = 88;

    /// `x,y,z,u,v,nx,ny,nz,lightEmission`.
    static final int VERTEX_BYTES = 9 * Float.BYTES;

    /// Number of instance buffers rotated across frames.
    private static final int RING = 3;

    /// When disabled, [#model] returns null for every stack.
    private static volatile boolean enabled = true;

    // ---- model analysis --------------------------------------------------------------------

    private record Key(ItemModel model, Item item) {
    }

    /// A model whose every layer is instantable, with its quads and transforms frozen.
    public record Model(List<Layer> layers, boolean usesBlockLight) {
    }

    public static final class Layer {

        /// The layer's quads — the mesh is generated from these on first upload.
        final ItemQuads quads;
        /// The single render type shared by every quad of the layer.
        final RenderType renderType;
        /// The layer's local transform, frozen at build time.
        final Matrix4f transform;
        /**
         * This is the normal matrix captured with the transform. add() multiplies it onto the
         * item's normal matrix.
         */
        final Matrix3f normal;
        /// Number of quads in the layer.
        final int quadCount;

        /// Vertex mesh of the layer's quads; null until first uploaded.
        @Nullable GpuBuffer mesh;

        /// This frame's instance records, assembled by [#add]. Grown rarely; cleared at upload.
        private ByteBuffer grown = ByteBuffer.allocateDirect(INSTANCE_BYTES * 64).order(ByteOrder.nativeOrder());
        /**
         * The number of records written to `grown` this frame. It is reset to zero by upload().
         */
        int count;

        Layer(ItemQuads quads, RenderType renderType, Matrix4f transform, Matrix3f normal) {
            this.quads = quads;
            this.renderType = renderType;
            this.transform = transform;
            this.normal = normal;
            this.quadCount = quads.all().size();
        }

        ByteBuffer buffer() {
            return grown;
        }

        /// Grows the record buffer so that `bytes` more fit, keeping what is written.
        void ensure(int bytes) {
            if (grown.remaining() < bytes) {
                // The buffer grows to at least double its capacity. For example, the initial 64
                // records (5632 bytes) become 11264 bytes. It also grows to at least position +
                // bytes, so one record always fits.
                ByteBuffer bigger = ByteBuffer.allocateDirect(Math.max(grown.capacity() * 2, grown.position() + bytes))
                        .order(ByteOrder.nativeOrder());
                // Flipping limits the copy to the records already written. After the put, the new
                // buffer's position sits just past them, so writing continues where it left off.
                grown.flip();
                bigger.put(grown);
                grown = bigger;
            }
        }
    }

    // ---- frame state -----------------------------------------------------------------------

    /// Built models, keyed by item model and item.
    private static final Map<Key, Model> MODELS = new HashMap<>();
    /// Hot path: the built model per item, one lookup per stack.
    private static final Map<Item, Model> BY_ITEM = new IdentityHashMap<>();
    /// Rejection reason per item id.
    private static final Map<String, String> WHY_NOT = new TreeMap<>();
    /**
     * This is the shared "cannot instance" marker. Its empty layer list is never drawn.
     */
    private static final Model INELIGIBLE = new Model(List.of(), false);

    /// Layers with instances this frame, in first-use order; the upload slices this.
    private static final List<Layer> FRAME = new ArrayList<>();
    /**
     * start and count are in instances within the frame's ring buffer.
     */
    private record Draw(Layer layer, int start, int count) {
    }
    private static final List<Draw> DRAWS = new ArrayList<>();
    private static int frameItems;
    private static int uploadedItems;

    /// Items drawn through the instanced path since the last [#takeDrawnItems()].
    private static long drawnItems;

    private static ByteBuffer staging = ByteBuffer.allocateDirect(INSTANCE_BYTES * 1024).order(ByteOrder.nativeOrder());
    private static final GpuBuffer[] RING_BUFFERS = new GpuBuffer[RING];
    private static int ringAt;

    private static boolean uploaded;
    private static @Nullable GpuBuffer frameBuffer;
    private static int frameIndexCount;

    /// Prepared render types of this frame's layers, keyed by render type.
    private static final Map<RenderType, PreparedRenderType> PREPARED = new IdentityHashMap<>();

    private BeltItemInstancer() {
    }

    public static void init() {
        // Upload runs once per frame during submit collection, after items have been added and
        // before draw().
        LevelRenderEvents.COLLECT_SUBMITS.register(context -> upload());

        ResourceLoader.get(PackType.CLIENT_RESOURCES).registerReloadListener(
                OukaMod.id("belt_item_instancer"), (ResourceManagerReloadListener) manager -> forget());
    }

    // ---- controls & observability ----------------------------------------------------------

    public static boolean enabled() {
        return enabled;
    }

    public static void setEnabled(boolean on) {
        enabled = on;
    }

    /// Items drawn over the instanced path since the last call.
    public static long takeDrawnItems() {
        // Reading resets the counter, so each call reports only the items drawn since the previous
        // one.
        long count = drawnItems;
        drawnItems = 0L;
        return count;
    }

    // ---- model analysis --------------------------------------------------------------------

    /// The frozen model for `stack`, or null when the instanced path cannot draw it.
    public static @Nullable Model model(ItemStack stack, ItemModelResolver resolver, @Nullable Level level) {
        if (!enabled || stack.isEmpty()) {
            return null;
        }
        // Models are keyed by item, so only stacks with the item's default components qualify.
        if (!stack.getComponentsPatch().isEmpty()) {
            // Only the first reason recorded per item is kept.
            WHY_NOT.putIfAbsent(itemId(stack), "its data components differ from the item's defaults: " + stack.getComponentsPatch());
            return null;
        }
        // The hot path: this item was already decided.
        Model known = BY_ITEM.get(stack.getItem());
        if (known != null) {
            // INELIGIBLE is cached like a real model, so rejected items also take the one-lookup
            // path. It is compared by identity and never returned to callers.
            return known == INELIGIBLE ? null : known;
        }
        Identifier id = stack.get(DataComponents.ITEM_MODEL);
        if (id == null) {
            WHY_NOT.putIfAbsent(itemId(stack), "no item model");
            return null;
        }
        ItemModel itemModel = Minecraft.getInstance().getModelManager().getItemModel(id);
        Key key = new Key(itemModel, stack.getItem());
        Model model = MODELS.get(key);
        // Two items can share an item model but still differ by item, so the built model is cached
        // under both.
        if (model == null) {
            model = build(stack, resolver, level);
            MODELS.put(key, model);
        }
        BY_ITEM.put(stack.getItem(), model);
        return model == INELIGIBLE ? null : model;
    }

    private static Model build(ItemStack stack, ItemModelResolver resolver, @Nullable Level level) {
        ItemStackRenderState first = new ItemStackRenderState();
        resolver.updateForTopItem(first, stack, ItemDisplayContext.FIXED, level, null, 0);
        ItemStackRenderState second = new ItemStackRenderState();
        // A second resolve with a different seed reveals models that vary per stack. Any
        // difference in animation, layer count, quads or tint between the two states rejects the
        // item.
        resolver.updateForTopItem(second, stack, ItemDisplayContext.FIXED, level, null, 0x5eed5eed);

        if (first.isEmpty() || first.isAnimated() || second.isAnimated()) {
            return ineligible(stack, first.isEmpty() ? "the model draws nothing" : "the model is animated");
        }
        var a = (ItemStackRenderStateAccessor) first;
        var b = (ItemStackRenderStateAccessor) second;
        int layerCount = a.ouka$activeLayerCount();
        if (layerCount == 0 || layerCount != b.ouka$activeLayerCount()) {
            // No layers, or a layer count that depends on the seed.
            return ineligible(stack, "layers " + layerCount + " and " + b.ouka$activeLayerCount() + " for two seeds");
        }

        List<Layer> layers = new ArrayList<>(layerCount);
        for (int index = 0; index < layerCount; index++) {
            var la = (ItemLayerRenderStateAccessor) a.ouka$layers()[index];
            var lb = (ItemLayerRenderStateAccessor) b.ouka$layers()[index];
            ItemQuads quads = la.ouka$quads();
            if (la.ouka$specialRenderer() != null || la.ouka$foilType() != ItemStackRenderState.FoilType.NONE
                    || quads == null || quads.all().isEmpty() || !quads.translucent().isEmpty()
                    || lb.ouka$quads() != quads) {
                return ineligible(stack, la.ouka$specialRenderer() != null ? "a special renderer"
                        : la.ouka$foilType() != ItemStackRenderState.FoilType.NONE ? "a glint (" + la.ouka$foilType() + ")"
                        : quads == null || quads.all().isEmpty() ? "no quads in layer " + index
                        : !quads.translucent().isEmpty()
                                ? quads.translucent().size() + " of " + quads.all().size() + " quads blend (translucent)"
                                : "different quads for two seeds");
            }
            RenderType type = null;
            for (BakedQuad quad : quads.all()) {
                BakedQuad.MaterialInfo material = quad.materialInfo();
                RenderType materialType = material.itemRenderType();
                int tint = vanillaColour(la.ouka$tintLayers(), material);
                int tintB = vanillaColour(lb.ouka$tintLayers(), material);
                // Any tinted quad, under either seed, rejects the item. The mesh carries no
                // colour, so a tint could not be reproduced.
                if (tint != -1 || tintB != -1 || materialType == null
                        || materialType.pipeline() != RenderPipelines.ITEM_CUTOUT
                        || type != null && materialType != type) {
                    return ineligible(stack, tint != -1 || tintB != -1
                            ? String.format(Locale.ROOT, "a quad drawn in colour %08X / %08X (tint index %d)",
                                    tint, tintB, material.tintIndex())
                            : materialType == null ? "a quad without an item render type"
                            : materialType.pipeline() != RenderPipelines.ITEM_CUTOUT
                                    ? "a quad drawn with " + materialType.pipeline().getLocation()
                                    : "quads with two render types (" + type + ", " + materialType + ")");
                }
                type = materialType;
            }

            // Bake the layer's transform against an identity pose.
            PoseStack scratch = new PoseStack();
            // Applying the layer transform to a fresh, identity pose captures it alone. add()
            // later multiplies it onto each item's pose.
            la.ouka$applyTransform(scratch.last());
            layers.add(new Layer(quads, type, new Matrix4f(scratch.last().pose()),
                    new Matrix3f(scratch.last().normal())));
        }
        // The layer list is copied so the returned model's layers cannot change.
        return new Model(List.copyOf(layers), first.usesBlockLight());
    }

    /// The colour a tint layer would apply, or `-1` when the material is untinted or has no
    /// matching tint layer.
    static int vanillaColour(@Nullable IntList tintLayers, BakedQuad.MaterialInfo material) {
        int tintIndex = material.tintIndex();
        // -1 doubles as "no tint". A tint layer whose colour is 0xFFFFFFFF also reads as -1 and so
        // passes as untinted.
        return material.isTinted() && tintLayers != null && tintIndex >= 0 && tintIndex < tintLayers.size()
                ? tintLayers.getInt(tintIndex) : -1;
    }

    private static Model ineligible(ItemStack stack, String reason) {
        WHY_NOT.putIfAbsent(itemId(stack), reason);
        return INELIGIBLE;
    }

    private static String itemId(ItemStack stack) {
        return BuiltInRegistries.ITEM.getKey(stack.getItem()).toString();
    }

    /// Why each item type was rejected by the instanced path.
    public static Map<String, String> whyNot() {
        // A snapshot is returned, so callers never see later rejections or the clear on reload.
        return Map.copyOf(WHY_NOT);
    }

    // ---- frame collection ------------------------------------------------------------------

    private static final Matrix4f POSE = new Matrix4f();
    private static final Matrix3f NORMAL = new Matrix3f();

    /// Records one item for this frame's upload and draw: an instance record per layer of `model`,
    /// placed at `pose`.
    public static void add(Model model, PoseStack.Pose pose, int packedLight) {
        frameItems++;
        for (Layer layer : model.layers()) {
            POSE.set(pose.pose()).mul(layer.transform);
            NORMAL.set(pose.normal()).mul(layer.normal);

            // A count of zero means this is the layer's first instance this frame. It therefore
            // joins FRAME exactly once, even when many items share the layer.
            if (layer.count == 0) {
                FRAME.add(layer);
            }
            layer.ensure(INSTANCE_BYTES);

            ByteBuffer data = layer.buffer();
            data.putFloat(POSE.m00()).putFloat(POSE.m10()).putFloat(POSE.m20()).putFloat(POSE.m30());
            data.putFloat(POSE.m01()).putFloat(POSE.m11()).putFloat(POSE.m21()).putFloat(POSE.m31());
            data.putFloat(POSE.m02()).putFloat(POSE.m12()).putFloat(POSE.m22()).putFloat(POSE.m32());
            data.putFloat(NORMAL.m00()).putFloat(NORMAL.m10()).putFloat(NORMAL.m20());
            data.putFloat(NORMAL.m01()).putFloat(NORMAL.m11()).putFloat(NORMAL.m21());
            data.putFloat(NORMAL.m02()).putFloat(NORMAL.m12()).putFloat(NORMAL.m22());
            // Light goes in as two unsigned 16-bit halves, low half first. This closes the 88-byte
            // record: 12 pose floats (48 bytes), 9 normal floats (36 bytes) and 4 light bytes.
            data.putShort((short) (packedLight & 0xffff)).putShort((short) (packedLight >>> 16 & 0xffff));
            layer.count++;
        }
    }

    // ---- upload ----------------------------------------------------------------------------

    private static void upload() {
        // Frame state is reset before anything else, so an empty frame leaves draw() with nothing
        // to issue.
        uploaded = false;
        DRAWS.clear();
        PREPARED.clear();
        // The item count is handed over here, so items added after this upload count toward the
        // next one.
        uploadedItems = frameItems;
        frameItems = 0;
        if (FRAME.isEmpty()) {
            return;
        }

        int instanceBytes = 0;
        int maxQuads = 0;
        for (Layer layer : FRAME) {
            instanceBytes += layer.count * INSTANCE_BYTES;
            maxQuads = Math.max(maxQuads, layer.quadCount);
        }
        // Each quad is drawn as two triangles through the shared quad index buffer, so 6 indices
        // per quad. Sizing for the largest layer lets every draw use one buffer.
        int indexCount = maxQuads * 6;

        // Compact the per-layer streams into one staging image; the Draw records slice it.
        if (staging.capacity() < instanceBytes) {
            staging = ByteBuffer.allocateDirect(Math.max(instanceBytes, staging.capacity() * 2)).order(ByteOrder.nativeOrder());
        }
        staging.clear();
        int offset = 0;
        for (Layer layer : FRAME) {
            ByteBuffer grown = layer.buffer();
            grown.flip();
            staging.put(grown);
            DRAWS.add(new Draw(layer, offset, layer.count));
            // Draw.start and offset count instances, not bytes. The draw multiplies by
            // INSTANCE_BYTES when it slices the ring buffer.
            offset += layer.count;
            layer.count = 0;
            // Clearing readies the layer's buffer for the next frame's adds. The count was zeroed
            // above for the same reason.
            grown.clear();
            if (layer.mesh == null) {
                layer.mesh = mesh(layer);
            }
            PREPARED.computeIfAbsent(layer.renderType, RenderType::prepare);
        }
        FRAME.clear();

        // Rotate to the next ring slot, replacing it with a larger buffer when too small.
        staging.flip();
        // Each upload moves to the next of the RING slots, so consecutive frames write different
        // buffers.
        ringAt = (ringAt + 1) % RING;
        GpuBuffer ring = RING_BUFFERS[ringAt];
        if (ring == null || ring.size() < instanceBytes) {
            if (ring != null) {
                ring.close();
            }
            // A first allocation holds at least 4096 records (360448 bytes). A replacement doubles
            // the old size or takes the frame's size, whichever is larger.
            long size = Math.max(instanceBytes, ring == null ? INSTANCE_BYTES * 4096L : ring.size() * 2L);
            ring = RenderSystem.getDevice().createBuffer(() -> "OUKA belt item instances", 40, size);
            RING_BUFFERS[ringAt] = ring;
        }
        // Only the first instanceBytes of the ring buffer are written; the draws read only that
        // range.
        RenderSystem.getDevice().createCommandEncoder().writeToBuffer(ring.slice(0, instanceBytes), staging);
        // Make sure the shared quad index buffer covers the largest layer.
        RenderSystem.getSequentialBuffer(PrimitiveTopology.QUADS).getBuffer(indexCount);

        frameBuffer = ring;
        frameIndexCount = indexCount;
        uploaded = true;
    }

    // ---- meshes ----------------------------------------------------------------------------

    /// Generates the static vertex buffer for a layer's baked quads — the quads' vertices, UVs,
    /// face normals and the `MaterialInfo` emission, in quad order.
    private static GpuBuffer mesh(Layer layer) {
        List<BakedQuad> quads = layer.quads.all();
        // Each quad takes 4 vertices of 36 bytes. For example, 6 quads need 864 bytes.
        ByteBuffer data = ByteBuffer.allocateDirect(quads.size() * 4 * VERTEX_BYTES).order(ByteOrder.nativeOrder());
        writeMesh(quads, data);
        data.flip();
        return RenderSystem.getDevice().createBuffer(() -> "OUKA belt item mesh", 32, data);
    }

    /// Writes the bytes of [#mesh] without needing a device.
    static void writeMesh(List<BakedQuad> quads, ByteBuffer data) {
        for (BakedQuad quad : quads) {
            // The face direction serves as the normal for all four vertices, so the shading is
            // flat per quad.
            Vector3fc normal = quad.direction().getUnitVec3f();
            float emission = quad.materialInfo().lightEmission();
            for (int index = 0; index < 4; index++) {
                Vector3fc position = quad.position(index);
                long uv = quad.packedUV(index);
                data.putFloat(position.x()).putFloat(position.y()).putFloat(position.z());
                data.putFloat(UVPair.unpackU(uv))
                        .putFloat(UVPair.unpackV(uv));
                data.putFloat(normal.x()).putFloat(normal.y()).putFloat(normal.z());
                data.putFloat(emission);
            }
        }
    }

    // ---- draw ------------------------------------------------------------------------------

    /// Draws this frame's uploaded instances into `pass`: binds the instanced pipeline, then
    /// issues one instanced draw per layer.
    public static void draw(RenderPass pass) {
        if (!uploaded || frameBuffer == null || DRAWS.isEmpty()) {
            return;
        }
        var indices = RenderSystem.getSequentialBuffer(PrimitiveTopology.QUADS);
        GpuBuffer indexBuffer = indices.getBuffer(frameIndexCount);

        pass.pushDebugGroup(() -> "OUKA belt items");
        pass.setPipeline(RenderSystem.getCompiledPipeline(OukaPipelines.BELT_ITEM));
        RenderSystem.bindDefaultUniforms(pass);

        for (Draw draw : DRAWS) {
            Layer layer = draw.layer();
            // Skipped layers still keep their instances in the ring buffer; they are simply not
            // drawn.
            if (draw.count() == 0 || layer.mesh == null) {
                continue;
            }
            // A render type is prepared once per frame, however many layers share it.
            PreparedRenderType prepared = PREPARED.get(layer.renderType);
            if (prepared == null) {
                continue;
            }

            // Bind the render type's transforms and textures onto the instanced pipeline.
            pass.setUniform("DynamicTransforms", prepared.dynamicTransforms());
            for (PreparedRenderType.Texture texture : prepared.textures()) {
                pass.setUniform(texture.name(), texture.textureView(), texture.sampler());
            }
            pass.setVertexBuffer(0, layer.mesh.slice());
            // The casts to long keep the byte offsets of large frames from overflowing int.
            pass.setVertexBuffer(1, frameBuffer.slice((long) draw.start() * INSTANCE_BYTES,
                    (long) draw.count() * INSTANCE_BYTES));
            pass.setIndexBuffer(indexBuffer, indices.type());
            pass.drawIndexed(layer.quadCount * 6, draw.count(), 0, 0, 0);
        }

        pass.popDebugGroup();
        // Items are credited once per uploaded frame. Clearing DRAWS and `uploaded` below means a
        // second draw() call before the next upload draws and counts nothing.
        drawnItems += uploadedItems;
        DRAWS.clear();
        uploaded = false;
    }

    // ---- lifecycle -------------------------------------------------------------------------

    /// Resource reload: models, and hence eligibility, may have changed. The ring keeps its
    /// buffers.
    private static void forget() {
        // Meshes are closed on reload because they were built from the old quads. Ring buffers
        // hold only per-frame data, so they stay.
        for (Model model : MODELS.values()) {
            for (Layer layer : model.layers()) {
                if (layer.mesh != null) {
                    layer.mesh.close();
                    layer.mesh = null;
                }
            }
        }
        MODELS.clear();
        BY_ITEM.clear();
        WHY_NOT.clear();
        // Pending instance lists are dropped too, but each layer's count is left as it is.
        FRAME.clear();
        DRAWS.clear();
        PREPARED.clear();
        frameItems = 0;
        uploaded = false;
    }
}
