package com.ralvivio.v1.sovereign.statue;

import com.mojang.serialization.MapCodec;
import com.ralvivio.v1.industry.machine.PartLayout;
import com.ralvivio.v1.industry.machine.PartMachineBlock;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

/**
 * The wrought iron statue, a multi-part block built on {@link PartMachineBlock} with the layout {@link #LAYOUT}.
 * Each cell records which part it is in {@link #PART}.
 */
public class WroughtIronStatueBlock extends PartMachineBlock {
    /**
     * The part property's range is taken from this layout, so changing the layout changes how many
     * part values each cell can hold.
     */
    public static final PartLayout LAYOUT = PartLayout.centred(3, 3, 4);

    /** Which part of the layout a cell is. */
    public static final IntegerProperty PART = IntegerProperty.create("part", 0, LAYOUT.parts() - 1);

    /**
     * Translation keys for the three placement failures, in the order PlaceMessages takes them.
     */
    private static final PlaceMessages PLACE = new PlaceMessages(
            "ouka.statue.place.height",
            "ouka.statue.place.space",
            "ouka.statue.place.occupied");

    public WroughtIronStatueBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public MapCodec<WroughtIronStatueBlock> codec() {
        return simpleCodec(WroughtIronStatueBlock::new);
    }

    @Override
    protected PartLayout layout() {
        return LAYOUT;
    }

    @Override
    public IntegerProperty partProperty() {
        return PART;
    }

    @Override
    protected BlockEntity newBaseEntity(BlockPos pos, BlockState state) {
        return new WroughtIronStatueBlockEntity(pos, state);
    }

    @Override
    protected PlaceMessages placeMessages() {
        return PLACE;
    }

    /** The outline stops just short of four blocks. */
    @Override
    protected double outlineHeight() {
        // Returned as a double although written as a float literal, so the value widens to about
        // 3.8 rather than exactly 3.8.
        return 3.8F;
    }

    /** Full shade brightness, so the statue is not darkened by ambient occlusion. */
    @Override
    protected float getShadeBrightness(BlockState state, BlockGetter level, BlockPos pos) {
        return 1.0F;
    }
}
