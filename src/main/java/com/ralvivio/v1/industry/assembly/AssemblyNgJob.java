package com.ralvivio.v1.industry.assembly;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.world.item.ItemStack;

/**
 * One job: the stack shown for it and the stack it produces.
 */
public record AssemblyNgJob(ItemStack shown, ItemStack result) {
    /**
     * OPTIONAL_CODEC allows either stack to be empty when saved and loaded.
     */
    public static final Codec<AssemblyNgJob> CODEC = RecordCodecBuilder.create(i -> i.group(
            ItemStack.OPTIONAL_CODEC.fieldOf("shown").forGetter(AssemblyNgJob::shown),
            ItemStack.OPTIONAL_CODEC.fieldOf("result").forGetter(AssemblyNgJob::result))
            .apply(i, AssemblyNgJob::new));
}
