package com.ralvivio.v1.industry.solar;

import com.mojang.serialization.MapCodec;
import com.ralvivio.v1.industry.machine.PartLayout;
import com.ralvivio.v1.industry.machine.PartMachineBlock;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.BlockHitResult;

/**
 * A 1×1×2 heliostat mirror ({@link PartLayout#centred(int, int, int)}). It has no front, so the
 * wrench's reverse action only reports that.
 *
 * Right-clicking the mirror reports whether it is linked to a tower and, if so, which one.
 */
public class HeliostatBlock extends PartMachineBlock {
    public static final PartLayout LAYOUT = PartLayout.centred(1, 1, 2);

    /**
     * Must stay below LAYOUT, because static fields initialise in order and PART reads
     * LAYOUT.parts(); the property allows part numbers 0 to parts() - 1.
     */
    public static final IntegerProperty PART = IntegerProperty.create("part", 0, LAYOUT.parts() - 1);

    private static final PlaceMessages PLACE = new PlaceMessages(
            "ouka.heliostat.place.height",
            "ouka.heliostat.place.space",
            "ouka.heliostat.place.occupied");

    public HeliostatBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public MapCodec<HeliostatBlock> codec() {
        return simpleCodec(HeliostatBlock::new);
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
        return new HeliostatBlockEntity(pos, state);
    }

    /**
     * A heliostat has no front, so the wrench gets a message saying so instead of turning it.
     */
    @Override
    public Optional<Component> reverse(ServerLevel level, BlockPos pos, BlockState state) {
        // getName() fills the message argument, so the reply names this block.
        return Optional.of(Component.translatable("ouka.wrench.no_front", getName()));
    }

    @Override
    protected PlaceMessages placeMessages() {
        return PLACE;
    }

    /**
     * Bare-hand readout: shows the tower this mirror is linked to, or that it is unlinked.
     */
    @Override
    protected InteractionResult useWithoutItem(
            BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        // On the client, report success so the hand swings; only the server sends the readout.
        if (!(level instanceof ServerLevel)) {
            return InteractionResult.SUCCESS;
        }
        // The link is read from the entity at basePos, so clicking either piece of the column
        // shows the same tower.
        if (level.getBlockEntity(basePos(pos, state)) instanceof HeliostatBlockEntity mirror) {
            player.sendOverlayMessage(mirror.tower()
                    .map(t -> (Component) Component.translatable("ouka.heliostat.linked", t.getX(), t.getY(), t.getZ()))
                    .orElse(Component.translatable("ouka.heliostat.unlinked")));
            return InteractionResult.SUCCESS_SERVER;
        }
        // PASS when no heliostat entity is found at the base position.
        return InteractionResult.PASS;
    }
}
