/*
 * Defines the larger quarry block by overriding QuarryBlock's layout, part property, placement
 * messages, entity type and base-entity factory with V2 values. Its base therefore builds a
 * QuarryBlockEntity on QuarrySpec.V2.
 */
package com.ralvivio.v1.industry.quarry;

import com.ralvivio.v1.common.registry.OukaBlockEntities;
import com.ralvivio.v1.industry.machine.PartLayout;
import com.ralvivio.v1.industry.machine.PartMachineBlock;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

/**
 * The larger quarry: a {@link QuarryBlock} on the V2 spec's layout, with its
 * own entity type and placement messages.
 */
public class QuarryV2Block extends QuarryBlock {

	public static final PartLayout LAYOUT_V2 = QuarrySpec.V2.layout();
	/**
	 * One property value per layout cell, numbered 0 to parts - 1.
	 */
	public static final IntegerProperty PART_V2 =
			IntegerProperty.create("part", 0, LAYOUT_V2.parts() - 1);
	/** The part items leave from. */
	public static final int OUTPUT_V2 = QuarrySpec.V2.outputPart();

	/**
	 * Translation keys shown when placement fails for lack of height, of space, or because a cell
	 * is occupied.
	 */
	private static final PartMachineBlock.PlaceMessages PLACE_V2 = new PartMachineBlock.PlaceMessages(
			"ouka.quarry_v2.place.height",
			"ouka.quarry_v2.place.space",
			"ouka.quarry_v2.place.occupied");

	public QuarryV2Block(BlockBehaviour.Properties properties) {
		super(properties);
	}

	@Override
	protected PartMachineBlock.PlaceMessages placeMessages() {
		return PLACE_V2;
	}

	@Override
	protected PartLayout layout() {
		return LAYOUT_V2;
	}

	@Override
	public IntegerProperty partProperty() {
		return PART_V2;
	}

	@Override
	protected BlockEntityType<QuarryBlockEntity> entityType() {
		return OukaBlockEntities.QUARRY_V2;
	}

	@Override
	protected BlockEntity newBaseEntity(BlockPos pos, BlockState state) {
		// The spec is not saved, so this factory pairing QUARRY_V2 with QuarrySpec.V2 is what
		// gives a reloaded base its V2 timing and rolls.
		return QuarryBlockEntity.v2(pos, state);
	}
}
