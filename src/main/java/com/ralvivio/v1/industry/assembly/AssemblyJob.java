package com.ralvivio.v1.industry.assembly;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;

import net.minecraft.world.item.ItemStack;

/**
 * A design to build: the parts it takes and the result.
 */
public record AssemblyJob(List<ItemStack> parts, ItemStack result) {
    public static final Codec<AssemblyJob> CODEC = RecordCodecBuilder.create(i -> i.group(
            ItemStack.CODEC.listOf().fieldOf("parts").forGetter(AssemblyJob::parts),
            ItemStack.CODEC.fieldOf("result").forGetter(AssemblyJob::result)
    ).apply(i, AssemblyJob::new));

    public AssemblyJob {
        // The list is copied so later changes to the caller's list do not reach the job.
        parts = List.copyOf(parts);
    }

    /** A single copy of the first part, or {@link ItemStack#EMPTY} for a design with none. */
    public ItemStack shownPart() {
        // Only one item is shown whatever the stored count.
        return parts.isEmpty() ? ItemStack.EMPTY : parts.get(0).copyWithCount(1);
    }
}
