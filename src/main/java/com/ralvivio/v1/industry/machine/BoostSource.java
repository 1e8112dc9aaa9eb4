package com.ralvivio.v1.industry.machine;

import net.minecraft.core.BlockPos;

import org.jspecify.annotations.Nullable;

/**
 * A block that can lease its boost to a machine.
 */
public interface BoostSource {

	/** The single machine this source is leasing capacity to, or null when the lease is vacant. */
	@Nullable
	BlockPos leasedBase();
}
