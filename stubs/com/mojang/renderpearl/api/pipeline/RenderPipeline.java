/** Stand-in for Minecraft's RenderPipeline (not the real class): a named description of shaders, vertex layout and fixed state, built from snippets; nothing is compiled. */
package com.mojang.renderpearl.api.pipeline;

import com.mojang.renderpearl.api.vertex.VertexFormat;
import net.minecraft.resources.Identifier;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/** A render pipeline: location, shaders, defines, bind groups, vertex bindings and fixed state. */
public final class RenderPipeline {
    private final Snippet state;

    private RenderPipeline(Snippet state) {
        this.state = state;
    }

    /** A builder starting from the given snippets, later snippets overriding earlier ones. */
    public static Builder builder(Snippet... snippets) {
        Builder b = new Builder();
        for (Snippet s : snippets) {
            b.apply(s);
        }
        return b;
    }

    public Identifier getLocation() {
        return state.location().orElse(null);
    }

    @Override
    public String toString() {
        return "RenderPipeline[" + state.location().map(Identifier::toString).orElse("?") + "]";
    }

    /** A partial pipeline state that builders start from. */
    public record Snippet(Optional<Identifier> location, Optional<Object> vertexShader, Optional<Object> fragmentShader,
                          Map<String, Object> defines, List<BindGroupLayout> bindGroupLayouts,
                          Map<Integer, VertexFormat> vertexBindings, Optional<PrimitiveTopology> topology,
                          Optional<ColorTargetState> colorTarget, Optional<DepthStencilState> depthStencil,
                          Optional<Boolean> cull) {
    }

    /** Collects pipeline state. */
    public static final class Builder {
        private Optional<Identifier> location = Optional.empty();
        private Optional<Object> vertexShader = Optional.empty();
        private Optional<Object> fragmentShader = Optional.empty();
        private final Map<String, Object> defines = new LinkedHashMap<>();
        private final List<BindGroupLayout> bindGroupLayouts = new ArrayList<>();
        private final Map<Integer, VertexFormat> vertexBindings = new LinkedHashMap<>();
        private Optional<PrimitiveTopology> topology = Optional.empty();
        private Optional<ColorTargetState> colorTarget = Optional.empty();
        private Optional<DepthStencilState> depthStencil = Optional.empty();
        private Optional<Boolean> cull = Optional.empty();

        private Builder() {
        }

        void apply(Snippet s) {
            if (s.location().isPresent()) {
                location = s.location();
            }
            if (s.vertexShader().isPresent()) {
                vertexShader = s.vertexShader();
            }
            if (s.fragmentShader().isPresent()) {
                fragmentShader = s.fragmentShader();
            }
            defines.putAll(s.defines());
            bindGroupLayouts.addAll(s.bindGroupLayouts());
            vertexBindings.putAll(s.vertexBindings());
            if (s.topology().isPresent()) {
                topology = s.topology();
            }
            if (s.colorTarget().isPresent()) {
                colorTarget = s.colorTarget();
            }
            if (s.depthStencil().isPresent()) {
                depthStencil = s.depthStencil();
            }
            if (s.cull().isPresent()) {
                cull = s.cull();
            }
        }

        public Builder withLocation(Identifier id) {
            location = Optional.of(id);
            return this;
        }

        public Builder withLocation(String id) {
            return withLocation(Identifier.parse(id));
        }

        public Builder withVertexShader(Identifier id) {
            vertexShader = Optional.of(id);
            return this;
        }

        /**
         * The string is kept as given, for this overload and the fragment-shader one alike,
         * whereas Minecraft's builder turns a string shader name into an identifier in the default
         * namespace.
         */
        public Builder withVertexShader(String id) {
            vertexShader = Optional.of(id);
            return this;
        }

        public Builder withFragmentShader(Identifier id) {
            fragmentShader = Optional.of(id);
            return this;
        }

        public Builder withFragmentShader(String id) {
            fragmentShader = Optional.of(id);
            return this;
        }

        public Builder withShaderDefine(String name) {
            defines.put(name, Boolean.TRUE);
            return this;
        }

        public Builder withShaderDefine(String name, float value) {
            defines.put(name, value);
            return this;
        }

        public Builder withShaderDefine(String name, int value) {
            defines.put(name, value);
            return this;
        }

        public Builder withBindGroupLayout(BindGroupLayout layout) {
            bindGroupLayouts.add(layout);
            return this;
        }

        public Builder withVertexBinding(int binding, VertexFormat format) {
            vertexBindings.put(binding, format);
            return this;
        }

        public Builder withPrimitiveTopology(PrimitiveTopology t) {
            topology = Optional.of(t);
            return this;
        }

        public Builder withColorTargetState(ColorTargetState s) {
            colorTarget = Optional.of(s);
            return this;
        }

        public Builder withDepthStencilState(DepthStencilState s) {
            depthStencil = Optional.of(s);
            return this;
        }

        public Builder withDepthStencilState(Optional<DepthStencilState> s) {
            depthStencil = s;
            return this;
        }

        public Builder withColorTargetState(Optional<ColorTargetState> s) {
            colorTarget = s;
            return this;
        }

        public Builder withCull(boolean c) {
            cull = Optional.of(c);
            return this;
        }

        public Snippet buildSnippet() {
            return new Snippet(location, vertexShader, fragmentShader, Collections.unmodifiableMap(new LinkedHashMap<>(defines)),
                    List.copyOf(bindGroupLayouts), Collections.unmodifiableMap(new LinkedHashMap<>(vertexBindings)),
                    topology, colorTarget, depthStencil, cull);
        }

        /**
         * Nothing is checked here, so a builder with no location or shaders still yields a
         * pipeline and getLocation then gives null; Minecraft's builder throws an
         * IllegalStateException when the location is missing.
         */
        public RenderPipeline build() {
            return new RenderPipeline(buildSnippet());
        }
    }
}
