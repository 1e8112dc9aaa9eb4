package com.ralvivio.v1.sorcery.ward;

import com.mojang.serialization.MapCodec;
import com.ralvivio.v1.common.registry.OukaItems;
import com.ralvivio.v1.sorcery.data.SorceryData;
import com.ralvivio.v1.sorcery.data.WardRules;
import com.ralvivio.v1.sorcery.vein.SorceryService;
import com.ralvivio.v1.sorcery.vein.SpendKind;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ScheduledTickAccess;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jspecify.annotations.Nullable;

/// The planted ward. An empty-handed click by the owner cycles its **type**.
/// A visitor touching the mark is trusted only while the owner is near,
/// online and holding a Sigil Focus.
///
/// Other owner actions use held items: the **Sigil Focus** fills the tank,
/// the **Silver Rite Dagger** clears the trusted, the **Ward Chalk** turns
/// the reach.
public class SigilMarkBlock extends BaseEntityBlock {

    public static final EnumProperty<WardType> TYPE = EnumProperty.create("type", WardType.class);

    /// Lit state of the mark.
    public static final BooleanProperty LIT = BlockStateProperties.LIT;

    /// How close the owner must be to answer a visitor's question.
    public static final double CONSENT_RANGE = 8.0D;

    /// A flat plate one pixel high covering the whole block.
    private static final VoxelShape SHAPE = Block.box(0.0D, 0.0D, 0.0D, 16.0D, 1.0D, 16.0D);

    public SigilMarkBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any()
                .setValue(TYPE, WardType.ALARM)
                .setValue(LIT, false));
    }

    @Override
    public MapCodec<SigilMarkBlock> codec() {
        return simpleCodec(SigilMarkBlock::new);
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(TYPE, LIT);
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        return RenderShape.MODEL;
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new SigilMarkBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // Ticks only on the server. Clients receive no ticker.
        return level.isClientSide()
                ? null
                : createTickerHelper(type, WardBlockEntities.SIGIL_MARK, SigilMarkBlockEntity::serverTick);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPE;
    }

    @Override
    protected VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // The plate is selectable but has no collision, so entities walk through it.
        return Shapes.empty();
    }

    // --- Placement -------------------------------------------------------

    @Nullable
    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        BlockState state = defaultBlockState();
        // Placement works only on the top face of a block whose centre can support it. Otherwise
        // null cancels the placement.
        return context.getClickedFace() == Direction.UP
                && state.canSurvive(context.getLevel(), context.getClickedPos())
                ? state
                : null;
    }

    @Override
    protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        return Block.canSupportCenter(level, pos.below(), Direction.UP);
    }

    @Override
    protected BlockState updateShape(BlockState state, LevelReader level, ScheduledTickAccess ticks,
                                     BlockPos pos, Direction direction, BlockPos neighborPos, BlockState neighborState,
                                     RandomSource random) {
        // Only a change below can remove support, so only that direction is checked. The mark then
        // turns into air.
        if (direction == Direction.DOWN && !state.canSurvive(level, pos)) {
            return Blocks.AIR.defaultBlockState();
        }
        return super.updateShape(state, level, ticks, pos, direction, neighborPos, neighborState, random);
    }

    /// Records the placing player as owner. Non-player placers record no owner.
    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        super.setPlacedBy(level, pos, state, placer, stack);
        // Only a server player becomes owner. Client-side placement and non-player placers are
        // skipped here.
        if (placer instanceof ServerPlayer player
                && level.getBlockEntity(pos) instanceof SigilMarkBlockEntity mark) {
            mark.placedBy(player.getUUID());
            player.sendOverlayMessage(Component.translatable("ouka.sorcery.ward.unfilled"));
        }
    }

    // --- Owner gestures --------------------------------------------------

    /// Sets the state only if both the new state and the block currently at
    /// the position are sigil marks.
    static boolean restate(Level level, BlockPos pos, BlockState next) {
        // Guards against restating a block that has been replaced, or writing a non-mark state
        // through this path.
        if (next.getBlock() instanceof SigilMarkBlock && level.getBlockState(pos).getBlock() instanceof SigilMarkBlock) {
            // Sends the change to clients only, with no neighbour updates.
            return level.setBlock(pos, next, Block.UPDATE_CLIENTS);
        }
        return false;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
                                               Player player, BlockHitResult hit) {
        // Client-side clicks succeed at once, and the server performs the actual change.
        if (!(player instanceof ServerPlayer visitor)) {
            return InteractionResult.SUCCESS;
        }
        if (!(level.getBlockEntity(pos) instanceof SigilMarkBlockEntity mark)) {
            return InteractionResult.PASS;
        }

        if (mark.isOwner(visitor)) {
            // The owner's click cycles the type.
            WardType next = state.getValue(TYPE).next();
            // The result is ignored, so typeChanged and the message still run even if the block
            // has changed in the meantime.
            restate(level, pos, state.setValue(TYPE, next));
            mark.typeChanged();
            visitor.sendOverlayMessage(Component.translatable("ouka.sorcery.ward.type",
                    Component.translatable(next.nameKey())));
            return InteractionResult.SUCCESS;
        }

        // A visitor touching a foreign sigil mark: trusted only if the owner
        // is online, in range and holding the focus, and there is room left.
        ServerPlayer online = Wards.online(level.getServer(), mark.owner());
        // Read on each click, so a change to the rules takes effect without replacing the mark.
        int trustLimit = SorceryData.current().wards().trustedMax();
        // Consent is checked before any trust change, so a refused visitor is never recorded.
        if (online != null && consents(online, level, pos)
                && (mark.isTrusted(visitor.getUUID()) || mark.trust(visitor.getUUID(), trustLimit))) {
            visitor.sendOverlayMessage(Component.translatable("ouka.sorcery.ward.trusted"));
            online.sendOverlayMessage(Component.translatable("ouka.sorcery.ward.trusts",
                    mark.trustedCount(), trustLimit));
        } else {
            visitor.sendOverlayMessage(Component.translatable("ouka.sorcery.ward.foreign"));
        }
        return InteractionResult.SUCCESS;
    }

    /// The owner consents when alive in the same level, within
    /// {@link #CONSENT_RANGE} of the mark and holding a Sigil Focus in the
    /// main hand.
    private static boolean consents(ServerPlayer owner, Level level, BlockPos pos) {
        // A dead owner, an owner in another level, or a focus in the off hand refuses consent.
        if (owner.level() != level || !owner.isAlive()
                || !owner.getMainHandItem().is(OukaItems.SIGIL_FOCUS)) {
            return false;
        }
        // Measured from the centre of the mark's top face, horizontally, and from its bottom edge
        // vertically, so the owner stands inside a sphere of radius 8 around that point.
        double dx = owner.getX() - (pos.getX() + 0.5D);
        double dy = owner.getY() - pos.getY();
        double dz = owner.getZ() - (pos.getZ() + 0.5D);
        // Comparing squared distances avoids a square root. At range 8.0 the bound is 64.
        return dx * dx + dy * dy + dz * dz <= CONSENT_RANGE * CONSENT_RANGE;
    }

    @Override
    protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
                                          Player player, InteractionHand hand, BlockHitResult hit) {
        boolean focus = stack.is(OukaItems.SIGIL_FOCUS);
        boolean dagger = stack.is(OukaItems.SILVER_RITE_DAGGER);
        boolean chalk = stack.is(OukaItems.WARD_CHALK);
        if (!focus && !dagger && !chalk) {
            // An empty hand falls through to useWithoutItem, where the type is cycled or trust is
            // handled. Any other item is passed on to the item's own use.
            return stack.isEmpty() ? InteractionResult.TRY_WITH_EMPTY_HAND : InteractionResult.PASS;
        }
        // On the client the click reports success without acting. The server decides everything
        // that follows.
        if (!(player instanceof ServerPlayer owner)) {
            return InteractionResult.SUCCESS;
        }
        // A non-owner holding one of these items gets PASS, so the tools do nothing for them.
        if (!(level.getBlockEntity(pos) instanceof SigilMarkBlockEntity mark) || !mark.isOwner(owner)) {
            return InteractionResult.PASS;
        }
        WardRules rules = SorceryData.current().wards();

        if (focus) {
            fill(owner, mark, rules);
        } else if (dagger) {
            // Revoke all trusted players at once.
            mark.clearTrusted();
            owner.sendOverlayMessage(Component.translatable("ouka.sorcery.ward.trust_cleared"));
        } else {
            turnReach(owner, mark, rules);
        }
        return InteractionResult.SUCCESS;
    }

    /// Pours up to one use's worth into the tank, paid as upkeep. If payment
    /// fails nothing is poured and no message is sent; a full tank costs
    /// nothing and still reports its level.
    private static void fill(ServerPlayer owner, SigilMarkBlockEntity mark, WardRules rules) {
        // Pours only what the tank can still hold. For example, with tank 100, level 95 and
        // fillPerUse 20, the pour is 5. A full or overfull tank gives 0 or less and skips payment.
        double pour = Math.min(rules.fillPerUse(), rules.tank() - mark.tank());
        if (pour > 0.0D) {
            // Payment comes before pouring, so a failed spend leaves the tank unchanged and sends
            // no message.
            if (!SorceryService.trySpend(owner, pour, SpendKind.UPKEEP)) {
                return;
            }
            mark.pour(pour, rules.tank());
        }
        owner.sendOverlayMessage(Component.translatable("ouka.sorcery.ward.filled",
                percent(mark.tank(), rules.tank())));
    }

    /// Steps to the next reach, wrapping around, whose required tier the
    /// owner has reached. If none qualifies, the reach stays and the owner is
    /// told the tier the next step needs.
    private static void turnReach(ServerPlayer owner, SigilMarkBlockEntity mark, WardRules rules) {
        int tier = SorceryService.tier(owner);
        // Only indices present in both radii and radiusTiers are usable, so the shorter list
        // bounds the cycle.
        int tiers = Math.min(rules.radii().size(), rules.radiusTiers().size());
        // Clamps a stored index that may exceed the shorter of the two lists. If both lists are
        // empty, tiers is 0, this yields -1 and the modulo below throws.
        int current = Math.min(mark.radiusIndex(), tiers - 1);
        // Starts at step 1 so the current reach is never reselected. With tiers 3 and current 2,
        // the candidates are 0, then 1.
        for (int step = 1; step < tiers; step++) {
            int candidate = (current + step) % tiers;
            if (rules.radiusTiers().get(candidate) <= tier) {
                mark.setRadiusIndex(candidate);
                owner.sendOverlayMessage(Component.translatable("ouka.sorcery.ward.reach", rules.radii().get(candidate)));
                return;
            }
        }
        // Nowhere to turn: say what the next step costs and stand still.
        owner.sendOverlayMessage(Component.translatable("ouka.sorcery.ward.reach_locked",
                rules.radiusTiers().get((current + 1) % tiers)));
    }

    /// The tank level as a whole percent (`0..100`).
    static int percent(double tank, double capacity) {
        // Rounds to the nearest whole percent and clamps to 0..100. For example, 33.4 of 50 gives
        // 67. A zero capacity gives NaN or infinity; NaN rounds to 0, and positive infinity clamps
        // to 100.
        return (int) Math.max(0L, Math.min(100L, Math.round(tank / capacity * 100.0D)));
    }
}
