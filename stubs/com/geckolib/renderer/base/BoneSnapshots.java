/** Stand-in for GeckoLib's BoneSnapshots (not the real class): the bone snapshots of one render pass by name. */
package com.geckolib.renderer.base;

import com.geckolib.animation.state.BoneSnapshot;
import com.geckolib.cache.model.GeoBone;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Consumer;

/**
 * One snapshot per bone of the model being drawn, looked up by bone name; bones the model lacks are absent.
 */
public final class BoneSnapshots {
    private final Map<String, BoneSnapshot> snapshots = new LinkedHashMap<>();

    /** Fresh (unposed) snapshots for the given bones. */
    public BoneSnapshots(List<GeoBone> bones) {
        for (GeoBone bone : bones) {
            snapshots.put(bone.name(), new BoneSnapshot(bone));
        }
    }

    /** The snapshot of the named bone, if the model has it. */
    public Optional<BoneSnapshot> get(String boneName) {
        return Optional.ofNullable(snapshots.get(boneName));
    }

    /** Runs the consumer on the named bone's snapshot if the model has that bone. */
    public void ifPresent(String boneName, Consumer<BoneSnapshot> consumer) {
        BoneSnapshot snapshot = snapshots.get(boneName);
        if (snapshot != null) {
            consumer.accept(snapshot);
        }
    }

    /** Every snapshot, in bone order. */
    public Collection<BoneSnapshot> all() {
        return Collections.unmodifiableCollection(snapshots.values());
    }
}
