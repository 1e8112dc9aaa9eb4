/*
 * Lazily creates a float texture three texels wide and 144 rows tall, split into three 48-row
 * blocks that rotate by frame counter. A Holder registered once with the texture manager under ID
 * returns whatever texture, view and sampler are current. upload and view both call ensure, so the
 * texture is recreated if it was closed.
 */
package com.ralvivio.v1.client.render;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.renderpearl.api.GpuFormat;
import com.mojang.renderpearl.api.textures.FilterMode;
import com.mojang.renderpearl.api.textures.GpuSampler;
import com.mojang.renderpearl.api.textures.GpuTexture;
import com.mojang.renderpearl.api.textures.GpuTextureView;
import com.ralvivio.v1.OukaMod;

import java.nio.ByteBuffer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.AbstractTexture;
import net.minecraft.resources.Identifier;

/** Float data texture holding a ring of per-frame rows, registered with the texture manager for sampling. */
public final class NukeDataTexture {
    public static final int ROWS_PER_FRAME = 48;
    public static final int FRAME_RING = 3;
    public static final int ROWS = ROWS_PER_FRAME * FRAME_RING;
    public static final String SAMPLER = "NukeData";
    public static final Identifier ID = OukaMod.id("nuke_data");
    private static GpuTexture texture;
    private static GpuTextureView view;
    private static GpuSampler sampler;
    // Reads the current static fields on every call, so a recreated texture is picked up.
    private static final class Holder extends AbstractTexture {
        @Override public GpuTexture getTexture() { return texture; }
        @Override public GpuTextureView getTextureView() { return view; }
        @Override public GpuSampler getSampler() { return sampler; }
    }
    private static boolean registered;

    private NukeDataTexture() {
    }

    /**
     * Synchronized so only one caller creates the texture. A nearest, clamped sampler reads each
     * texel exactly as written.
     */
    public static synchronized void ensure() {
        if (texture == null || texture.isClosed()) {
            texture = RenderSystem.getDevice().createTexture(
                    "ouka hollow nuke data",
                    GpuTexture.USAGE_TEXTURE_BINDING | GpuTexture.USAGE_COPY_DST,
                    GpuFormat.RGBA32_FLOAT, NukeDataPacking.TEXELS_PER_DRAW, ROWS, 1, 1
            );
            view = RenderSystem.getDevice().createTextureView(texture);
        }
        if (sampler == null) {
            sampler = RenderSystem.getSamplerCache().getClampToEdge(FilterMode.NEAREST);
        }
        if (!registered) {
            Minecraft.getInstance().getTextureManager().register(ID, new Holder());
            registered = true;
        }
    }

    /** First row of this frame's block in the ring. */
    public static int rowBase(long frameRing) {
        // Frames 0, 1, 2 and 3 map to rows 0, 48, 96 and 0, and frame -1 maps to row 96.
        int base = Math.floorMod(frameRing, FRAME_RING) * ROWS_PER_FRAME;
        lastBaseForTest = base;
        return base;
    }

    // Last row base computed by rowBase, exposed for tests.
    private static volatile int lastBaseForTest;
    public static int lastBaseForTest() { return lastBaseForTest; }

    /**
     * Writes a 3-wide by height-tall region starting at rowBase; a height over 48 spills into the
     * next frame's block.
     */
    public static void upload(int rowBase, ByteBuffer rows, int height) {
        ensure();
        RenderSystem.getDevice().createCommandEncoder()
                .writeToTexture(texture, rows, 0, 0, 0, rowBase, NukeDataPacking.TEXELS_PER_DRAW, height);
    }

    public static GpuTextureView view() {
        ensure();
        return view;
    }
}
