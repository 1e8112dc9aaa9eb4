/*
 * Builds a proxy SubmitNodeCollector that BlueprintGhosts.entity hands to block-entity renderers
 * in place of the real collector. A three-argument submitCustomGeometry call is forwarded to the
 * delegate under the ghost render type. Its renderer writes into a GhostConsumer that retints
 * every quad, and the call sets drew[0].
 */
package com.ralvivio.v1.client.render;

import com.mojang.blaze3d.vertex.PoseStack;

import java.lang.reflect.Proxy;

import net.minecraft.client.renderer.SubmitNodeCollector;

/**
 * The BE renderer only sees a SubmitNodeCollector, so ghosts collect every
 * geometry it submits and replay each slab quad by quad through
 * GhostConsumer. Other submit kinds are deliberately dropped.
 */
final class GhostCollector {

    private GhostCollector() {
    }

    /**
     * drew is a one-element array owned by the caller, set to true once any geometry is forwarded.
     */
    static SubmitNodeCollector of(
            final SubmitNodeCollector delegate, final int argb, final boolean[] drew) {
        return (SubmitNodeCollector) Proxy.newProxyInstance(
                SubmitNodeCollector.class.getClassLoader(),
                new Class<?>[]{SubmitNodeCollector.class},
                (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "submitCustomGeometry" -> {
                            // Calls with an unexpected argument shape are dropped without setting
                            // drew; the renderer's own render type in args[1] is replaced by the
                            // ghost type.
                            if (args == null || args.length != 3
                                    || !(args[0] instanceof final PoseStack pose)
                                    || !(args[2] instanceof final SubmitNodeCollector.CustomGeometryRenderer renderer)) {
                                return null;
                            }
                            delegate.submitCustomGeometry(pose, OukaRenderTypes.BLUEPRINT_GHOST,
                                    (p, consumer) -> {
                                        // A fresh GhostConsumer per replay, flushed afterwards,
                                        // keeps quad state from leaking between submissions.
                                        final GhostConsumer ghost = new GhostConsumer(consumer, argb);
                                        renderer.render(p, ghost);
                                        ghost.flush();
                                    });
                            drew[0] = true;
                            return null;
                        }
                        case "equals" -> {
                            // Identity equality, matching the identity hash below, so the proxy
                            // behaves sanely in sets and maps.
                            return args != null && args.length == 1 && proxy == args[0];
                        }
                        case "hashCode" -> {
                            return System.identityHashCode(proxy);
                        }
                        case "toString" -> {
                            return "OUKA blueprint ghost collector";
                        }
                        // Methods returning a type the proxy implements get the proxy back, so
                        // chained calls keep going through it. Void and object returns get null
                        // from zero, and primitive returns get a zero.
                        default -> {
                            final Class<?> type = method.getReturnType();
                            if (type.isInstance(proxy)) {
                                return proxy;
                            }
                            return zero(type);
                        }
                    }
                });
    }

    /**
     * A proxy handler returning null for a primitive return type throws NullPointerException, so
     * primitives need a boxed zero.
     */
    private static Object zero(final Class<?> type) {
        if (type == boolean.class) return false;
        if (type == int.class) return 0;
        if (type == long.class) return 0L;
        if (type == float.class) return 0f;
        if (type == double.class) return 0d;
        if (type == byte.class) return (byte) 0;
        if (type == short.class) return (short) 0;
        if (type == char.class) return (char) 0;
        return null;
    }
}
