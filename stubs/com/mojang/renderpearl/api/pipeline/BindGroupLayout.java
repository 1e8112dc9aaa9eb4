/** Stand-in for Minecraft's BindGroupLayout (not the real class): the uniforms a pipeline binds, built by name. */
package com.mojang.renderpearl.api.pipeline;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Named uniform and sampler slots bound together. */
public final class BindGroupLayout {
    private final List<Entry> entries;

    private BindGroupLayout(List<Entry> entries) {
        this.entries = Collections.unmodifiableList(entries);
    }

    public static Builder builder() {
        return new Builder();
    }

    public List<Entry> entries() {
        return entries;
    }

    /** One slot: its name and kind. */
    public record Entry(String name, UniformType type) {
    }

    /** Collects slots. */
    public static final class Builder {
        private final List<Entry> entries = new ArrayList<>();

        public Builder withUniform(String name, UniformType type) {
            entries.add(new Entry(name, type));
            return this;
        }

        public BindGroupLayout build() {
            return new BindGroupLayout(new ArrayList<>(entries));
        }
    }
}
