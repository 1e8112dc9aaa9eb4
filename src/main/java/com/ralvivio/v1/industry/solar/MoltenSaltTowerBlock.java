/*
 * Defines the block for the molten-salt tower, whose pieces are laid out by PartLayout.centred(5,
 * 5, 20) and share one entity at the base position that basePos resolves from any piece. The class
 * supplies the layout, part property, placement messages and base entity to PartMachineBlock. Only
 * the base state gets tickers, chosen by side. Placing from an item moves heat carried on the
 * stack into the base entity, and a bare-hand click on any piece opens that entity's menu on the
 * server.
 */
package com.ralvivio.v1.industry.solar;

import com.mojang.serialization.MapCodec;
import com.ralvivio.v1.common.component.OukaDataComponents;
import com.ralvivio.v1.common.registry.OukaBlockEntities;
import com.ralvivio.v1.industry.machine.PartLayout;
import com.ralvivio.v1.industry.machine.PartMachineBlock;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.BlockHitResult;

import org.jspecify.annotations.Nullable;

/**
 * A 5×5×20 molten-salt solar tower multiblock.
 *
 * Right-clicking any piece of the structure opens the {@link MoltenSaltMenu} readout of the tower.
 */
public class MoltenSaltTowerBlock extends PartMachineBlock {
    public static final PartLayout LAYOUT = PartLayout.centred(5, 5, 20);

    /**
     * The range 0 to parts() - 1 gives each piece of LAYOUT its own state value, so changing
     * LAYOUT resizes this property with it.
     */
    public static final IntegerProperty PART = IntegerProperty.create("part", 0, LAYOUT.parts() - 1);

    private static final PlaceMessages PLACE = new PlaceMessages(
            "ouka.molten_salt.place.height",
            "ouka.molten_salt.place.space",
            "ouka.molten_salt.place.occupied");

    public MoltenSaltTowerBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public MapCodec<MoltenSaltTowerBlock> codec() {
        return simpleCodec(MoltenSaltTowerBlock::new);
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
        return new MoltenSaltTowerBlockEntity(pos, state);
    }

    @Override
    protected PlaceMessages placeMessages() {
        return PLACE;
    }

    /**
     * Only the base piece ticks, with separate client and server ticks.
     */
    @Override
    public <T extends BlockEntity> @Nullable BlockEntityTicker<T> getTicker(
            Level level, BlockState state, BlockEntityType<T> type) {
        // Returning null leaves every non-base piece without a ticker, so the tower's logic runs
        // once per structure rather than once per piece.
        if (!isBase(state)) {
            return null;
        }

        // createTickerHelper yields null when the requested type is not MOLTEN_SALT_TOWER, so only
        // the tower entity is ticked.
        return level.isClientSide()
                ? createTickerHelper(
                        type,
                        OukaBlockEntities.MOLTEN_SALT_TOWER,
                        (lvl, pos, st, be) -> MoltenSaltTowerBlockEntity.clientTick(lvl, pos, st, be))
                : createTickerHelper(
                        type,
                        OukaBlockEntities.MOLTEN_SALT_TOWER,
                        (lvl, pos, st, be) -> MoltenSaltTowerBlockEntity.serverTick(lvl, pos, st, be));
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        // If the base position holds no tower entity by the time super returns, the instanceof
        // check below fails and the item's heat is not restored.
        super.setPlacedBy(level, pos, state, placer, stack);

        // Restores the heat carried on the item, if any.
        Long heat = stack.get(OukaDataComponents.MOLTEN_SALT_HEAT);
        // A stack without the heat component gives null and nothing is restored; the restore runs
        // only on the server.
        if (heat != null
                && level instanceof ServerLevel
                && level.getBlockEntity(basePos(pos, state)) instanceof MoltenSaltTowerBlockEntity tower) {
            tower.absorbHeat(heat);
        }
    }

    /**
     * A bare-handed right-click opens the read-only readout on the server; the client reports
     * success so the hand swings.
     */
    @Override
    protected InteractionResult useWithoutItem(
            BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        // The client, and any server-side player that is not a ServerPlayer, gets SUCCESS without
        // a menu being opened.
        if (!(level instanceof ServerLevel) || !(player instanceof ServerPlayer serverPlayer)) {
            return InteractionResult.SUCCESS;
        }

        // A missing or differently typed base entity gives PASS, so the click is not consumed.
        if (!(level.getBlockEntity(basePos(pos, state)) instanceof MoltenSaltTowerBlockEntity tower)) {
            return InteractionResult.PASS;
        }

        serverPlayer.openMenu(tower);
        return InteractionResult.SUCCESS_SERVER;
    }
}
