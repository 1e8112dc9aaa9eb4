/*
 * Collects per-frame instance records for one model type on the CPU and turns them into instanced
 * GPU draws. Callers set the meshes, then each frame call begin, add once per model, upload and
 * draw, in that order. add writes 56-byte records into per-layer, per-group regions. upload packs
 * those regions tightly into a staging block laid out by sliceStart and copies it into one of
 * three rotating GPU buffers. On the first upload after new meshes it also creates the mesh vertex
 * buffers, and it grows the shared quad index buffer. draw binds each group's mesh and its
 * instance slice, and forget releases the mesh buffers when the meshes change.
 */
package com.ralvivio.v1.client.oke;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.renderpearl.api.buffers.GpuBuffer;
import com.mojang.renderpearl.api.commands.CommandEncoder;
import com.mojang.renderpearl.api.commands.RenderPass;
import com.mojang.renderpearl.api.pipeline.PrimitiveTopology;
import com.ralvivio.v1.client.render.OukaPipelines;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import net.minecraft.client.renderer.rendertype.PreparedRenderType;
import net.minecraft.client.renderer.rendertype.RenderType;

import org.jspecify.annotations.Nullable;

/**
 * One machine-model type's instances, collected per frame and drawn instanced, one
 * draw call per mesh group and layer (base, then glow).
 */
public final class OkeGpuBatch {

    /** Twelve matrix floats, two light shorts and one glow float. */
    static final int INSTANCE_BYTES = 56;
    /**
     * Three instance buffers rotate, so an upload never overwrites the buffer written by either of
     * the two uploads before it.
     */
    private static final int RING = 3;
    /**
     * Layer 0 holds every model with its own light; layer 1 holds only the models whose glow
     * passed the threshold in add.
     */
    private static final int LAYERS = 2;

    private final String name;
    private final int groups;
    private final int capacity;

    /** Layer-major: LAYERS * groups regions, each `capacity` instances long. */
    private final ByteBuffer[] regions;

    /**
     * Holds all regions back to back, packed by the current model count rather than by capacity,
     * so one write fills the GPU buffer; it is sized for both layers full.
     */
    private final ByteBuffer staging;
    private final GpuBuffer[] ring = new GpuBuffer[RING];
    private int ringAt;

    /**
     * Null until setMeshes and again after forget; while null, upload returns early and draw does
     * nothing.
     */
    private OkeMeshGroups.Group @Nullable [] meshes;
    /**
     * GPU copies of meshes, built on the first upload after setMeshes and closed by forget.
     */
    private GpuBuffer @Nullable [] meshBuffers;

    /**
     * Models accepted since begin, capped at capacity; sliceStart also uses it as the slice length
     * of both layers, so glow slices leave room for every model.
     */
    private int models;
    private int glowModels;
    /**
     * Set only by a completed upload and cleared by begin, draw and forget.
     */
    private boolean uploaded;

    private @Nullable GpuBuffer frameBuffer;
    private int frameIndexCount;
    private @Nullable PreparedRenderType basePrepared;
    private @Nullable PreparedRenderType glowPrepared;

    public OkeGpuBatch(String name, int groups, int capacity) {
        // Zero groups or zero capacity would make empty regions, and no model could ever be added.
        if (groups < 1 || capacity < 1) {
            throw new IllegalArgumentException(
                    "a batch needs at least one group and one instance, not "
                            + groups + " groups and " + capacity);
        }
        this.name = name;
        this.groups = groups;
        this.capacity = capacity;
        this.regions = new ByteBuffer[LAYERS * groups];
        for (int i = 0; i < regions.length; i++) {
            regions[i] = ByteBuffer.allocateDirect(capacity * INSTANCE_BYTES)
                    .order(ByteOrder.nativeOrder());
        }
        this.staging = ByteBuffer.allocateDirect(LAYERS * groups * capacity * INSTANCE_BYTES)
                .order(ByteOrder.nativeOrder());
    }

    public void setMeshes(OkeMeshGroups.Group[] groups) {
        if (groups.length != this.groups) {
            throw new IllegalArgumentException(
                    name + " draws " + this.groups + " groups, not " + groups.length);
        }
        // The old mesh buffers belong to the previous meshes; closing them here makes the next
        // upload rebuild them from the new ones.
        forget();
        this.meshes = groups;
    }

    /**
     * Clearing the regions rewinds them to position zero, so this frame's records replace the
     * previous frame's.
     */
    public void begin() {
        models = 0;
        glowModels = 0;
        uploaded = false;
        for (ByteBuffer region : regions) {
            region.clear();
        }
    }

    public void add(float[] matrices, int off, int light, boolean glow) {
        // True becomes 1.0, which passes the 0.5 glow test in the float overload; false becomes
        // 0.0, which stays base-only.
        add(matrices, off, light, glow ? 1.0f : 0.0f);
    }

    /**
     * Adds one model, twelve matrix floats per group starting at {@code off}. Models past
     * the capacity are dropped; a glow level above one half also puts it in the glow layer.
     */
    public void add(float[] matrices, int off, int light, float glowLevel) {
        // Records past capacity would overflow the fixed-size regions, so extra models are
        // silently skipped.
        if (models >= capacity) {
            return;
        }
        // Every model goes into the base layer without glow.
        for (int g = 0; g < groups; g++) {
            writeInstance(regions[g], matrices, off + g * 12, 0.0f, light);
        }
        models++;

        // Glow regions receive only glowing models, so they stay contiguous and glowModels records
        // long.
        if (glowLevel > 0.5f) {
            for (int g = 0; g < groups; g++) {
                // The glow copy uses the fixed light 15728880 in place of the model's own;
                // writeInstance splits it into the shorts 240 and 240.
                writeInstance(regions[groups + g], matrices,
                        off + g * 12, glowLevel, 15728880);
            }
            glowModels++;
        }
    }

    /**
     * Writes one record at the buffer's position: 48 bytes of matrix, 4 of light and 4 of glow, 56
     * in total, advancing the position by that much.
     */
    static void writeInstance(ByteBuffer out, float[] matrices, int off, float glow, int light) {
        for (int i = 0; i < 12; i++) {
            out.putFloat(matrices[off + i]);
        }
        // The low 16 bits go first and the high 16 second, each truncated to a short.
        out.putShort((short) (light & 0xFFFF));
        out.putShort((short) ((light >>> 16) & 0xFFFF));
        out.putFloat(glow);
    }

    /**
     * Byte offset of one layer's group slice in the instance buffer: layer-major, then
     * group, each slice {@code models} instances long.
     */
    static long sliceStart(int layer, int group, int groups, int models) {
        // For example, with 2 groups and 3 models, layer 1 group 0 starts at (1*2+0)*3*56 = 336
        // bytes.
        return ((long) layer * groups + group) * models * (long) INSTANCE_BYTES;
    }

    public void upload(RenderType base, RenderType glow) {
        uploaded = false;
        OkeMeshGroups.Group[] groupMeshes = meshes;
        // uploaded stays false here, so a following draw skips this batch.
        if (models == 0 || groupMeshes == null) {
            return;
        }

        // Without glow models the glow layer is neither copied nor uploaded.
        int layers = glowModels > 0 ? LAYERS : 1;
        // Passing layers as the layer index gives the end of the last slice; with 2 groups, 3
        // models and glow, that is 2*2*3*56 = 672 bytes.
        int total = (int) sliceStart(layers, 0, groups, models);

        staging.clear();
        for (int layer = 0; layer < layers; layer++) {
            for (int g = 0; g < groups; g++) {
                ByteBuffer region = regions[layer * groups + g];
                // flip makes the written records readable, put copies them to the slice start, and
                // clear leaves the region empty for the next frame.
                region.flip();
                staging.position((int) sliceStart(layer, g, groups, models));
                staging.put(region);
                region.clear();
            }
        }
        // writeToBuffer reads from position to limit, so both must frame exactly the packed bytes.
        staging.position(0);
        staging.limit(total);

        GpuBuffer[] buffers = meshBuffers == null ? placeMeshes(groupMeshes) : meshBuffers;
        meshBuffers = buffers;

        // Render types are prepared on each upload; draw reads only these prepared copies.
        basePrepared = base.prepare();
        glowPrepared = glowModels > 0 ? glow.prepare() : null;

        // Instance buffers rotate so a frame still in flight keeps its own.
        ringAt = (ringAt + 1) % RING;
        GpuBuffer target = ring[ringAt];
        // A ring buffer is reused while it is large enough, otherwise closed and replaced.
        if (target == null || target.size() < total) {
            if (target != null) {
                target.close();
            }
            // New buffers start at 64 records (3584 bytes) and grow by doubling; a 3584-byte
            // buffer facing 5000 bytes becomes 7168.
            long size = Math.max(total, target == null ? 64L * INSTANCE_BYTES : 2L * target.size());
            String label = "OUKA " + name + " instances";
            target = RenderSystem.getDevice().createBuffer(() -> label, 40, size);
            ring[ringAt] = target;
        }

        CommandEncoder encoder = RenderSystem.getDevice().createCommandEncoder();
        // Only the first total bytes are written; the rest of a larger buffer is left untouched.
        encoder.writeToBuffer(target.slice(0, total), staging);

        // The shared index buffer is grown here, so drawing only has to read it.
        int maxIndices = 0;
        for (OkeMeshGroups.Group group : groupMeshes) {
            // Each quad needs 6 indices, so the largest group sets the index count every group can
            // draw from.
            maxIndices = Math.max(maxIndices, group.quadCount() * 6);
        }
        RenderSystem.getSequentialBuffer(PrimitiveTopology.QUADS).getBuffer(maxIndices);

        frameBuffer = target;
        frameIndexCount = maxIndices;
        uploaded = true;
    }

    /**
     * Builds one vertex buffer per group from its interleaved floats in native byte order; flip
     * makes the filled data readable for createBuffer.
     */
    private GpuBuffer[] placeMeshes(OkeMeshGroups.Group[] groupMeshes) {
        GpuBuffer[] out = new GpuBuffer[groupMeshes.length];
        for (int g = 0; g < groupMeshes.length; g++) {
            float[] vertices = groupMeshes[g].vertices();
            ByteBuffer data = ByteBuffer.allocateDirect(vertices.length * Float.BYTES)
                    .order(ByteOrder.nativeOrder());
            for (float value : vertices) {
                data.putFloat(value);
            }
            data.flip();
            String label = "OUKA " + name + " mesh " + g;
            out[g] = RenderSystem.getDevice().createBuffer(() -> label, 32, data);
        }
        return out;
    }

    /**
     * Draws the last upload into the given pass, once per upload.
     */
    public void draw(RenderPass pass) {
        GpuBuffer instances = frameBuffer;
        GpuBuffer[] buffers = meshBuffers;
        OkeMeshGroups.Group[] groupMeshes = meshes;
        PreparedRenderType base = basePrepared;
        // Anything missing from a completed upload makes this call a no-op.
        if (!uploaded || instances == null || buffers == null || groupMeshes == null
                || base == null || models == 0) {
            return;
        }

        RenderSystem.AutoStorageIndexBuffer indices =
                RenderSystem.getSequentialBuffer(PrimitiveTopology.QUADS);
        // upload already grew this buffer to frameIndexCount, so this call only reads it.
        GpuBuffer indexBuffer = indices.getBuffer(frameIndexCount);

        pass.pushDebugGroup(() -> "OUKA OKE machines");
        pass.setPipeline(RenderSystem.getCompiledPipeline(OukaPipelines.OKE_MACHINE));
        RenderSystem.bindDefaultUniforms(pass);
        for (int layer = 0; layer < LAYERS; layer++) {
            // glowPrepared is null when upload saw no glow models, which skips layer 1.
            PreparedRenderType prepared = layer == 0 ? base : glowPrepared;
            int count = layer == 0 ? models : glowModels;
            if (prepared == null || count == 0) {
                continue;
            }
            pass.setUniform("DynamicTransforms", prepared.dynamicTransforms());
            for (PreparedRenderType.Texture texture : prepared.textures()) {
                pass.setUniform(texture.name(), texture.textureView(), texture.sampler());
            }
            for (int g = 0; g < groups; g++) {
                pass.setVertexBuffer(0, buffers[g].slice());
                // The instance slice starts at this layer and group's packed offset and spans only
                // count records, so unfilled glow slots are never read.
                pass.setVertexBuffer(1, instances.slice(
                        sliceStart(layer, g, groups, models),
                        (long) count * INSTANCE_BYTES));
                pass.setIndexBuffer(indexBuffer, indices.type());
                // quadCount * 6 indices per instance, drawn count times with zero offsets.
                pass.drawIndexed(groupMeshes[g].quadCount() * 6, count, 0, 0, 0);
            }
        }
        pass.popDebugGroup();

        uploaded = false;
    }

    /**
     * Leaves the ring instance buffers open; later uploads reuse them.
     */
    public void forget() {
        GpuBuffer[] buffers = meshBuffers;
        if (buffers != null) {
            for (GpuBuffer buffer : buffers) {
                buffer.close();
            }
        }
        meshBuffers = null;
        meshes = null;
        basePrepared = null;
        glowPrepared = null;
        uploaded = false;
        models = 0;
        glowModels = 0;
    }

    public int models() {
        return models;
    }

    public int glowModels() {
        return glowModels;
    }

    public int groups() {
        return groups;
    }

    public int capacity() {
        return capacity;
    }

    /** Readable view of what one region holds so far. */
    ByteBuffer region(int layer, int group) {
        // duplicate keeps the live region's write position intact; order is set again because a
        // duplicated ByteBuffer reverts to big-endian.
        ByteBuffer view = regions[layer * groups + group].duplicate().order(ByteOrder.nativeOrder());
        view.flip();
        return view;
    }
}
