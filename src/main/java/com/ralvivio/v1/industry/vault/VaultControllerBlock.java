/*
 * Acts as the placeable controller of a multiblock vault, facing toward whoever places it and
 * turning with rotate, mirror and reverse. On the server, a ticker hands the block entity its
 * periodic shape check, and a use runs the same check at once. After that check, a click either
 * messages a diagnosis of the unformed frame or opens a menu on the vault's shared storage handle
 * and registers the player as a watcher. Comparator output follows the block entity's stored total
 * on a log scale, and a drop-free break flags the block entity so no controller item is dropped.
 */
package com.ralvivio.v1.industry.vault;

import com.mojang.serialization.MapCodec;
import com.ralvivio.v1.common.registry.OukaBlockEntities;
import com.ralvivio.v1.common.registry.OukaItems;
import com.ralvivio.v1.industry.machine.MachineMove;
import com.ralvivio.v1.industry.machine.Reversible;

import java.util.List;
import java.util.Map;

import net.fabricmc.fabric.api.menu.v1.ExtendedMenuProvider;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.BlockHitResult;

import org.jspecify.annotations.Nullable;

/**
 * The Dimensional Vault's controller — the one block a player actually places to form it. It carries
 * the storage's identity, shows the rotating crystals, and opens the shared interface when used.
 */
public class VaultControllerBlock extends BaseEntityBlock implements Reversible {

    /**
     * Reuses the vanilla horizontal facing property, so only the four horizontal directions are
     * possible values.
     */
    public static final EnumProperty<Direction> FACING = HorizontalDirectionalBlock.FACING;

    /**
     * Caps how many mismatches after the first are listed by describe; any beyond this are shown
     * as a trailing ellipsis.
     */
    static final int MORE_SHOWN = 6;

    public VaultControllerBlock(Properties props) {
        super(props);
        // North is only the registered default; getStateForPlacement sets the real facing whenever
        // a player places the block.
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH));
    }

    @Override
    public MapCodec<VaultControllerBlock> codec() {
        return simpleCodec(VaultControllerBlock::new);
    }

    @Override
    protected BlockState rotate(BlockState st, Rotation rot) {
        return st.setValue(FACING, rot.rotate(st.getValue(FACING)));
    }

    @Override
    protected BlockState mirror(BlockState st, Mirror mirror) {
        // A mirror is turned into the rotation it implies for the current facing, so only FACING
        // changes, through rotate above.
        return st.rotate(mirror.getRotation(st.getValue(FACING)));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> b) {
        b.add(FACING);
    }

    /**
     * Flip which way this controller faces, turning the block to its opposite facing through
     * {@link MachineMove}.
     */
    @Override
    public java.util.Optional<net.minecraft.network.chat.Component> reverse(
            net.minecraft.server.level.ServerLevel level, BlockPos pos, BlockState state) {
        // Source and target are the same position, and the map holds a single entry with the
        // opposite facing; the empty Optional returned below means no message is sent.
        MachineMove.apply(level, this, pos, pos,
                Map.of(pos, state.setValue(FACING, state.getValue(FACING).getOpposite())));
        return java.util.Optional.empty();
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext ctx) {
        // Faces back toward the placer: a player looking north places a controller facing south.
        return defaultBlockState().setValue(FACING, ctx.getHorizontalDirection().getOpposite());
    }

    @Override
    public @Nullable BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new VaultControllerBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> @Nullable BlockEntityTicker<T> getTicker(
            Level level, BlockState state, BlockEntityType<T> type) {
        // Clients get no ticker at all; on the server the helper yields one only when the type is
        // the vault controller's, and it forwards each tick to the block entity.
        return level.isClientSide() ? null : createTickerHelper(type, OukaBlockEntities.VAULT_CONTROLLER,
                (lvl, pos, st, be) -> VaultControllerBlockEntity.serverTick(lvl, pos, st, be));
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        return RenderShape.MODEL;
    }

    @Override
    protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
            Player player, InteractionHand hand, BlockHitResult hit) {
        // PASS here, instead of the default result, keeps the menu in useWithoutItem from opening
        // while the uplink PDA is held.
        if (stack.is(OukaItems.DIMENSIONAL_UPLINK_PDA)) {
            return InteractionResult.PASS;
        }

        return super.useItemOn(stack, state, level, pos, player, hand, hit);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
            Player player, BlockHitResult hit) {
        // The client and non-server players just report success so the hand swings; all real work
        // happens on the server.
        if (!(level instanceof ServerLevel sl) || !(player instanceof ServerPlayer sp)) {
            return InteractionResult.SUCCESS;
        }
        if (!(sl.getBlockEntity(pos) instanceof VaultControllerBlockEntity be)) {
            return InteractionResult.PASS;
        }

        // Reconcile against the world before opening, so a broken frame is noticed at once.
        be.check(sl);
        // Read after check so the lookup reflects the reconcile just done, not a stale formed
        // state.
        VaultLedger.Vault formed = VaultLedger.get(sl).byController(pos);

        if (formed == null) {
            // Tell the player why the frame is not formed.
            sp.sendSystemMessage(describe(sl, pos));
            // The click is consumed even when unformed, because the diagnostic message is the
            // response.
            return InteractionResult.SUCCESS_SERVER;
        }

        java.util.UUID vault = formed.id();
        // One handle is fetched and shared by the menu factory and the watch registration below,
        // so both refer to the same storage.
        VaultStorages.Handle handle = VaultStorages.of(sl.getServer(), vault);

        sp.openMenu(new ExtendedMenuProvider<VaultMenu.OpenData>() {
            @Override
            public VaultMenu.OpenData getScreenOpeningData(ServerPlayer player) {
                // Sends the controller position and vault id to the client so it can build its
                // side of the menu.
                return new VaultMenu.OpenData(pos, vault);
            }

            @Override
            public Component getDisplayName() {
                return Component.translatable("container.ouka.vault");
            }

            @Override
            public AbstractContainerMenu createMenu(int containerId, Inventory inventory, Player menuPlayer) {
                // Builds the menu with the player captured from the click rather than the
                // factory's player argument.
                return VaultMenu.server(containerId, inventory, sp, pos, handle);
            }
        });

        // Let the viewer follow the shared inventory while this menu is open.
        if (sp.containerMenu instanceof VaultMenu menu && menu.controller().equals(pos)) {
            // The check confirms the open actually produced this controller's VaultMenu; if
            // another menu is showing, no watcher is registered.
            VaultStorages.watch(handle, menu, sp);
        }

        return InteractionResult.SUCCESS_SERVER;
    }

    /**
     * Explain an incomplete frame: how many cells matched, the first cell that is wrong, and a few of
     * the others.
     */
    static Component describe(ServerLevel level, BlockPos controller) {
        // The probe is built with no vault, and the result is diagnosed around this controller's
        // position.
        VaultPattern.Report report =
                VaultPattern.diagnose(controller, VaultParts.probe(level, VaultLedger.get(level), null));

        // No report or a complete one: nothing to name as broken.
        if (report == null || report.complete()) {
            return Component.translatable("ouka.vault.forming");
        }

        BlockPos at = report.mismatchPos();
        Component wanted = partName(report.wanted());
        // A part already formed into a vault is reported as claimed with its block name; air gets
        // its own text; anything else is named by its block.
        Component seen = report.seen().formed() ? Component.translatable("ouka.vault.part.claimed", level.getBlockState(at).getBlock().getName())
                : report.seen().part() == VaultPattern.Part.AIR ? Component.translatable("ouka.vault.part.air")
                : level.getBlockState(at).getBlock().getName();

        // Shows the matched count against the fixed total of 175 cells, plus the first wrong
        // cell's coordinates, the part wanted and what was found.
        MutableComponent line = Component.translatable("ouka.vault.not_formed",
                report.matched(), 175, at.getX(), at.getY(), at.getZ(), wanted, seen);

        // The first mismatch is already named above; list a few of the rest.
        List<Integer> others = report.mismatches().subList(1, report.mismatches().size());

        // With 10 mismatches, others holds 9: six are listed, a "…" follows, and the message
        // reports 9.
        if (!others.isEmpty()) {
            MutableComponent more = Component.empty();
            for (int i = 0; i < Math.min(MORE_SHOWN, others.size()); i++) {
                // Mismatches are stored as indices; posOf and wantedAt turn each index back into a
                // position and the part expected there.
                BlockPos at2 = report.posOf(others.get(i));
                if (i > 0) {
                    more.append(" / ");
                }
                more.append(Component.translatable("ouka.vault.not_formed.entry",
                        at2.getX(), at2.getY(), at2.getZ(), partName(report.wantedAt(others.get(i)))));
            }
            if (others.size() > MORE_SHOWN) {
                more.append(" / …");
            }
            line.append(" ").append(Component.translatable("ouka.vault.not_formed.more", others.size(), more));
        }

        return line;
    }

    /**
     * Maps each pattern part to a translatable block name; OTHER has no name and shows as a
     * literal question mark.
     */
    private static Component partName(VaultPattern.Part part) {
        return switch (part) {
            case CASING -> Component.translatable("block.ouka.vault_casing");
            case GLASS -> Component.translatable("block.ouka.vault_glass");
            case PORT -> Component.translatable("block.ouka.vault_port");
            case CONTROLLER -> Component.translatable("block.ouka.vault_controller");
            case AIR -> Component.translatable("ouka.vault.part.air");
            case OTHER -> Component.literal("?");
        };
    }

    @Override
    public BlockState playerWillDestroy(Level level, BlockPos pos, BlockState state, Player player) {
        // A break that prevents drops (creative) leaves no controller item behind.
        if (!level.isClientSide() && player.preventsBlockDrops()
                && level.getBlockEntity(pos) instanceof VaultControllerBlockEntity be) {
            // The flag is read when the block entity is removed, where it skips popping the
            // controller item.
            be.suppressDrop();
        }
        return super.playerWillDestroy(level, pos, state, player);
    }

    @Override
    protected boolean hasAnalogOutputSignal(BlockState state) {
        // Always reports a comparator signal, so getAnalogOutputSignal is the only thing deciding
        // its strength.
        return true;
    }

    @Override
    protected int getAnalogOutputSignal(BlockState state, Level level, BlockPos pos, Direction dir) {
        BlockEntity be = level.getBlockEntity(pos);
        if (!(be instanceof VaultControllerBlockEntity vault) || vault.total() <= 0) {
            return 0;
        }

        // Any non-empty vault gives at least 1. A total of 1 scales to about 0.48 and would round
        // to 0, so it is raised to 1; a total of 1,000,000 gives about 9.64 and rounds to 10;
        // 2147483647 gives 15.
        return Math.max(1, Math.round(VaultControllerBlockEntity.densityOf(vault.total()) * 15));
    }
}
