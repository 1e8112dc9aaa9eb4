/** Stand-in for Minecraft's VertexFormat (not the real class): named vertex attributes per binding, with their byte offsets. */
package com.mojang.renderpearl.api.vertex;

import com.mojang.renderpearl.api.GpuFormat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** A vertex layout: the binding it feeds and its attributes in order. */
public final class VertexFormat {
    private final int binding;
    private final List<Attribute> attributes;
    private final int vertexSize;

    private VertexFormat(int binding, List<Attribute> attributes) {
        this.binding = binding;
        this.attributes = Collections.unmodifiableList(attributes);
        int size = 0;
        for (Attribute a : attributes) {
            size += a.format().size();
        }
        this.vertexSize = size;
    }

    public static Builder builder(int binding) {
        return new Builder(binding);
    }

    public static Builder builder() {
        return new Builder(0);
    }

    public int binding() {
        return binding;
    }

    public List<Attribute> attributes() {
        return attributes;
    }

    /** One named attribute. */
    public record Attribute(String name, GpuFormat format) {
    }

    /** Collects attributes in order. */
    public static final class Builder {
        private final int binding;
        private final List<Attribute> attributes = new ArrayList<>();

        private Builder(int binding) {
            this.binding = binding;
        }

        public Builder addAttribute(String name, GpuFormat format) {
            attributes.add(new Attribute(name, format));
            return this;
        }

        public VertexFormat build() {
            return new VertexFormat(binding, new ArrayList<>(attributes));
        }
    }
}
