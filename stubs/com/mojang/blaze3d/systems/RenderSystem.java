/** Stand-in for Minecraft's RenderSystem (not the real class): hands out the no-op GPU device, sampler cache, index buffers and compiled pipelines. */
package com.mojang.blaze3d.systems;

import com.mojang.renderpearl.api.GpuDevice;
import com.mojang.renderpearl.api.buffers.GpuBuffer;
import com.mojang.renderpearl.api.buffers.GpuBufferSlice;
import com.mojang.renderpearl.api.commands.RenderPass;
import com.mojang.renderpearl.api.pipeline.CompiledRenderPipeline;
import com.mojang.renderpearl.api.pipeline.PrimitiveTopology;
import com.mojang.renderpearl.api.pipeline.RenderPipeline;
import com.mojang.renderpearl.api.textures.FilterMode;
import com.mojang.renderpearl.api.textures.GpuSampler;
import org.joml.Matrix4fStack;
import org.joml.Matrix4fc;
import org.joml.Vector3fc;
import org.joml.Vector4fc;

import java.util.EnumMap;
import java.util.IdentityHashMap;
import java.util.Map;

/** The renderer's global state: device, samplers, shared index buffers, compiled pipelines, model-view stack. */
public final class RenderSystem {
    private static final GpuDevice DEVICE = new GpuDevice();
    private static final SamplerCache SAMPLERS = new SamplerCache();
    private static final DynamicUniforms DYNAMIC = new DynamicUniforms();
    private static final Matrix4fStack MODEL_VIEW = new Matrix4fStack(16);
    private static final Map<PrimitiveTopology, AutoStorageIndexBuffer> SEQUENTIAL = new EnumMap<>(PrimitiveTopology.class);
    private static final Map<RenderPipeline, CompiledRenderPipeline> COMPILED = new IdentityHashMap<>();

    private RenderSystem() {
    }

    public static GpuDevice getDevice() {
        return DEVICE;
    }

    public static SamplerCache getSamplerCache() {
        return SAMPLERS;
    }

    public static DynamicUniforms getDynamicUniforms() {
        return DYNAMIC;
    }

    public static Matrix4fStack getModelViewStack() {
        return MODEL_VIEW;
    }

    public static synchronized AutoStorageIndexBuffer getSequentialBuffer(PrimitiveTopology topology) {
        return SEQUENTIAL.computeIfAbsent(topology, AutoStorageIndexBuffer::new);
    }

    public static synchronized CompiledRenderPipeline getCompiledPipeline(RenderPipeline pipeline) {
        return COMPILED.computeIfAbsent(pipeline, CompiledRenderPipeline::new);
    }

    /** Binds the game's shared uniforms to a pass; nothing to bind here. */
    public static void bindDefaultUniforms(RenderPass pass) {
    }

    /** Samplers by filter mode. */
    public static final class SamplerCache {
        private final Map<FilterMode, GpuSampler> clamp = new EnumMap<>(FilterMode.class);
        private final Map<FilterMode, GpuSampler> repeat = new EnumMap<>(FilterMode.class);

        public synchronized GpuSampler getClampToEdge(FilterMode mode) {
            return clamp.computeIfAbsent(mode, m -> new GpuSampler(m, true));
        }
    }

    /** Per-draw transform uniforms: each write gets its own slice. */
    public static final class DynamicUniforms {
        private static final int TRANSFORM_BYTES = 160;
        private final GpuBuffer buffer = new GpuBuffer("dynamic transforms", GpuBuffer.USAGE_UNIFORM, TRANSFORM_BYTES);

        /**
         * Both overloads ignore their arguments and return a slice of the one fixed buffer, unlike
         * Minecraft, which writes the values into the uniform buffer.
         */
        public GpuBufferSlice writeTransform(Matrix4fc modelView) {
            return buffer.slice();
        }

        public GpuBufferSlice writeTransform(Matrix4fc modelView, Vector4fc colour, Vector3fc offset,
                Matrix4fc texture) {
            return buffer.slice();
        }
    }

    /** A shared index buffer for a topology that grows to the largest count asked for. */
    public static final class AutoStorageIndexBuffer {
        private final PrimitiveTopology topology;
        private GpuBuffer buffer;
        private int indexCount;

        AutoStorageIndexBuffer(PrimitiveTopology topology) {
            this.topology = topology;
        }

        public PrimitiveTopology topology() {
            return topology;
        }

        /** A buffer holding at least {@code count} indices. */
        public GpuBuffer getBuffer(int count) {
            if (buffer == null || count > indexCount) {
                indexCount = Math.max(count, indexCount);
                buffer = new GpuBuffer("sequential " + topology, GpuBuffer.USAGE_INDEX, (long) indexCount * type().bytes());
            }
            return buffer;
        }

        public RenderPass.IndexType type() {
            return indexCount > 0xFFFF ? RenderPass.IndexType.INT : RenderPass.IndexType.SHORT;
        }
    }
}
