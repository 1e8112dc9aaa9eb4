/*
 * Drives a grid-powered crusher through a phased press cycle; phase is kept in 0..31 on load and
 * wraps at 32 for rendering. On each server tick it offers itself to GridService and runs up to
 * overclock.steps() steps. Each step must pass an output-room check and MachineCore.work() before
 * the phase advances. Entering phase 1 vents steam; entering phase 25 turns one input item into
 * its recipe result. Finished output is then pushed into the block in front, and the client
 * advances the phase on its own from the synced running flag. Item pipes reach both slots through
 * ports: the input only accepts items, the output only gives them.
 */
package com.ralvivio.v1.industry.crusher;

import com.geckolib.animatable.GeoBlockEntity;
import com.geckolib.animatable.instance.AnimatableInstanceCache;
import com.geckolib.animatable.manager.AnimatableManager;
import com.geckolib.util.GeckoLibUtil;
import com.ralvivio.v1.common.registry.OukaBlockEntities;
import com.ralvivio.v1.common.registry.OukaItems;
import com.ralvivio.v1.common.registry.OukaRecipes;
import com.ralvivio.v1.common.registry.OukaSounds;
import com.ralvivio.v1.industry.energy.EnergyFormat;
import com.ralvivio.v1.industry.energy.GridParticipant;
import com.ralvivio.v1.industry.energy.GridService;
import com.ralvivio.v1.industry.machine.MachineCore;
import com.ralvivio.v1.industry.machine.Overclock;

import java.util.List;
import java.util.Optional;

import net.fabricmc.fabric.api.transfer.v1.item.ItemStorage;
import net.fabricmc.fabric.api.transfer.v1.item.ItemVariant;
import net.fabricmc.fabric.api.transfer.v1.item.base.SingleStackStorage;
import net.fabricmc.fabric.api.transfer.v1.storage.Storage;
import net.fabricmc.fabric.api.transfer.v1.storage.StorageUtil;
import net.fabricmc.fabric.api.transfer.v1.storage.base.CombinedStorage;
import net.fabricmc.fabric.api.transfer.v1.transaction.Transaction;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.particles.ItemParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.TagKey;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.SingleRecipeInput;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.TagValueOutput;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/**
 * 液压破碎塔 —— 按 {@link CrusherCycle} 的相位循环冲程，每次击印按配方破碎一件入料。
 */
public class HydraulicCrusherBlockEntity extends BlockEntity
        implements GridParticipant, GeoBlockEntity, Overclock.Holder {

    /**
     * These keys are shared by saveAdditional, loadAdditional and getUpdateTag; TAG_RUNNING is
     * written only by getUpdateTag, so a server save lacks it and loading one leaves running
     * false.
     */
    private static final String TAG_INPUT = "input";
    private static final String TAG_OUTPUT = "output";
    private static final String TAG_PHASE = "phase";
    private static final String TAG_ENERGY = "energy";
    private static final String TAG_RUNNING = "running";
    private static final String TAG_CRUSHED = "crushed";

    /** 每拍基础耗能（焦耳）。 */
    public static final long DRAW = 3_000L;

    /** 负荷向目标值逼近的平滑系数。 */
    public static final float LOAD_EASE = 0.05F;

    /** 可能可碎的通用物品标签族，供 {@link #mightCrush} 粗筛。 */
    private static final List<TagKey<Item>> CRUSHABLE_FAMILIES = List.of(common("ores"),
            common("raw_materials"), common("ingots"));

    /**
     * Builds an item tag in the "c" namespace, so common("ores") gives c:ores.
     */
    private static TagKey<Item> common(String path) {
        return TagKey.create(Registries.ITEM, Identifier.fromNamespaceAndPath("c", path));
    }

    /**
     * GeckoLib's per-instance animation state, handed out by getAnimatableInstanceCache.
     */
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    /**
     * Holds the stored energy and the per-tick draw; the draw starts at DRAW and is replaced by
     * overclock.draw(DRAW) in overclockChanged and loadAdditional.
     */
    private final MachineCore core = new MachineCore(DRAW);

    private final Overclock overclock = new Overclock();

    /**
     * Backing stacks for inputStorage and outputStorage; emptiness is always ItemStack.EMPTY,
     * never null, because every reset writes that constant.
     */
    private ItemStack input = ItemStack.EMPTY;
    private ItemStack output = ItemStack.EMPTY;
    /** 冲程当前相位，见 {@link CrusherCycle}。 */
    private int phase;
    /** 上一拍是否走了冲程。 */
    private boolean running;
    /** 平滑后的负荷，0..1。 */
    private float load;

    /** 累计破碎次数。 */
    private long crushed;

    /** 入料阀：只装得下「真能碎」的那些物。 */
    private final SingleStackStorage inputStorage = new SingleStackStorage() {
        @Override
        protected ItemStack getStack() {
            return input;
        }

        @Override
        protected void setStack(ItemStack stack) {
            input = stack;
        }

        // The recipe lookup needs a ServerLevel, so on the client every insert is refused; on the
        // server a variant is accepted only if a crushing recipe matches it.
        @Override
        protected boolean canInsert(ItemVariant variant) {
            return level instanceof ServerLevel s && crushes(s, variant.toStack());
        }

        @Override
        protected boolean canExtract(ItemVariant variant) {
            // Pipes can add to the input but never pull from it.
            return false;
        }

        @Override
        protected void onFinalCommit() {
            setChanged();
        }
    };

    /** 出料闸：只吐不吸。成品堵住了，就由机器自己停等。 */
    private final SingleStackStorage outputStorage = new SingleStackStorage() {
        @Override
        protected ItemStack getStack() {
            return output;
        }

        @Override
        protected void setStack(ItemStack stack) {
            output = stack;
        }

        // Refusing insertion makes the output a drain only; extraction keeps the
        // SingleStackStorage default.
        @Override
        protected boolean canInsert(ItemVariant variant) {
            return false;
        }

        @Override
        protected void onFinalCommit() {
            setChanged();
        }
    };

    /**
     * Insertion through ports can only land in the input and extraction can only come from the
     * output, since each side refuses the other direction.
     */
    private final Storage<ItemVariant> ports =
            new CombinedStorage<>(List.of(inputStorage, outputStorage));

    public HydraulicCrusherBlockEntity(BlockPos pos, BlockState state) {
        super(OukaBlockEntities.HYDRAULIC_CRUSHER, pos, state);
    }

    // ── 状态 ──

    public Direction facing() {
        // Facing comes from the block state's FACING property, so it follows the block's rotation.
        return getBlockState().getValue(HydraulicCrusherBlock.FACING);
    }

    public boolean running() {
        return running;
    }

    /** 平滑后的负荷，0..1。 */
    public float load() {
        return load;
    }

    public int phase() {
        return phase;
    }

    /**
     * 渲染用相位：运行时按超频速度在两拍之间插值，满 32 回绕。
     */
    public double renderPhase(float partialTick) {
        // Stopped machines render at the exact stored phase with no interpolation.
        if (!running) {
            return phase;
        }
        // Example: phase 31, partialTick 0.5, peek() 2 gives 32.0, which wraps to 0.0.
        double at = phase + partialTick * overclock.peek();
        return at >= 32.0 ? at - 32.0 : at;
    }

    // ── 超频 ──

    @Override
    public Overclock overclock() {
        return overclock;
    }

    @Override
    public long baseDraw() {
        return DRAW;
    }

    /** 负荷变了，就得让 {@link MachineCore} 晓得 —— 不然它记的还是旧价。 */
    @Override
    public void overclockChanged() {
        // Without this the core would keep charging the old draw; the client update also carries
        // the new overclock level.
        core.setDrawPerTick(overclock.draw(DRAW));
        setChanged();
        if (level instanceof ServerLevel s) {
            s.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
        }
    }

    /**
     * 负荷乘超频速度，按 2.5 归一并截到 0..1。
     */
    public double overclockRatio() {
        // Example: load 1.0 at speed 2 gives 0.8; at speed 3 it gives 1.2, clamped to 1.0.
        return Math.clamp(load() * overclock.speed()
                / 2.5, 0.0, 1.0);
    }

    // ── 对外 ──

    public ItemStack input() {
        return input;
    }

    public ItemStack output() {
        return output;
    }

    public long crushed() {
        return crushed;
    }

    /** 储存的能量。 */
    public long stored() {
        return core.stored();
    }

    public Storage<ItemVariant> ports() {
        return ports;
    }

    /**
     * 便宜的预判 —— 只看物品族，不必走一遭配方解析。
     */
    public static boolean mightCrush(ItemStack stack) {
        // A true result is only a hint; crushes() decides by an actual recipe lookup.
        if (stack.is(OukaItems.OUKA_ALLOY_INGOT)) {
            return true;
        }
        for (TagKey<Item> family : CRUSHABLE_FAMILIES) {
            if (stack.is(family)) {
                return true;
            }
        }
        return false;
    }

    static Optional<RecipeHolder<CrushingRecipe>> recipeFor(ServerLevel level, ItemStack stack) {
        // Empty stacks skip the recipe manager entirely.
        if (stack.isEmpty()) {
            return Optional.empty();
        }
        return level.recipeAccess()
                .getRecipeFor(OukaRecipes.CRUSHING, new SingleRecipeInput(stack), level);
    }

    public boolean crushes(ServerLevel level, ItemStack stack) {
        return recipeFor(level, stack).isPresent();
    }

    /** 当前入料按配方出什么。 */
    ItemStack resultFor(ServerLevel level) {
        if (input.isEmpty()) {
            return ItemStack.EMPTY;
        }
        // assemble builds a fresh result stack from the current input; no recipe gives EMPTY.
        SingleRecipeInput in = new SingleRecipeInput(input);
        return recipeFor(level, input)
                .map(h -> h.value().assemble(in))
                .orElse(ItemStack.EMPTY);
    }

    /** 出料闸还塞得下 {@code result} 吗。 */
    boolean outputTakes(ItemStack result) {
        // An empty result counts as "doesn't fit", so phase 0 stalls when there is no input or no
        // matching recipe.
        if (result.isEmpty()) {
            return false;
        }
        if (output.isEmpty()) {
            return true;
        }
        // Stacking needs the same item and components and room. Example: 60 of 64 held, a result
        // of 4 fits but 5 doesn't.
        return ItemStack.isSameItemSameComponents(output, result)
                && output.getCount() + result.getCount() <= output.getMaxStackSize();
    }

    // ── 网格 ──

    @Override
    public BlockPos gridPos() {
        return worldPosition;
    }

    /** 向电网请求的能量。 */
    @Override
    public long demand() {
        return core.demand();
    }

    @Override
    public void receive(long joules) {
        core.receive(joules);
    }

    // ── tick ──

    public static void serverTick(Level level, BlockPos pos, BlockState state, HydraulicCrusherBlockEntity crusher) {
        // Grid, energy and items are handled only on the server.
        if (!(level instanceof ServerLevel server)) {
            return;
        }
        // 把自己报给电网服务。
        GridService.offer(server, crusher);

        // Captured before the loop so a change in running can trigger a client sync.
        boolean was = crusher.running;
        boolean ran = false;
        boolean stroke = false;
        // The loop makes one step per overclock step and stops at the first refused step, so later
        // steps in a tick never skip a stall.
        for (int n = crusher.overclock.steps(); n > 0; n--) {
            int before = crusher.phase;
            if (!crusher.step(server)) {
                break;
            }
            ran = true;
            // A new stroke is the 0→1 phase transition, detected in any of this tick's steps.
            stroke |= crusher.phase == 1 && before == 0;
        }
        crusher.running = ran;
        // Load moves 5% of the way toward 1 while running and toward 0 when stopped. Example: from
        // 0 it goes 0.05, then 0.0975.
        crusher.load += ((crusher.running ? 1F : 0F) - crusher.load) * LOAD_EASE;

        // Output is pushed every tick, whether or not a step ran.
        crusher.pushOutput(server);

        // 运行状态变化或新冲程开始时同步给客户端。
        if (crusher.running != was || stroke) {
            // Clients only hear about running changes and stroke starts; between those they
            // advance the phase themselves.
            server.sendBlockUpdated(pos, state, state, Block.UPDATE_CLIENTS);
        }
    }

    public static void clientTick(Level level, BlockPos pos, BlockState state, HydraulicCrusherBlockEntity crusher) {
        // 客户端只在服务端报告运行时推进相位。
        if (crusher.running) {
            // The client moves through phases with no energy or item checks; the server's update
            // at each new stroke resets any drift.
            for (int n = crusher.overclock.steps(); n > 0; n--) {
                crusher.phase = CrusherCycle.next(crusher.phase);
            }
        }
        // Same easing as the server so both sides' load values follow the same curve.
        crusher.load += ((crusher.running ? 1F : 0F) - crusher.load) * LOAD_EASE;
    }

    /** @return 这一拍是否走住了冲程。 */
    boolean step(ServerLevel server) {
        // 两处堵点：起始相位没料或出料满就停；击印前出料满就停。
        if (phase == 0) {
            // At phase 0 a stroke starts only if the full result fits; core.idle() is called on
            // this stall.
            if (!outputTakes(resultFor(server))) {
                core.idle();
                return false;
            }
        } else if (phase == 24) {
            // At phase 24 an empty result is let through, so the cycle can finish after the input
            // is gone; crush() then does nothing.
            ItemStack result = resultFor(server);
            if (!result.isEmpty() && !outputTakes(result)) {
                core.idle();
                return false;
            }
        }
        // A refused core.work() stops the step with the phase unchanged, and no idle() is called
        // on this path.
        if (!core.work()) {
            return false;
        }
        phase = CrusherCycle.next(phase);

        // Effects key off the phase just entered: phase 1 for the exhaust, phase 25 for the
        // impact.
        if (phase == 1) {
            exhaust(server);
        } else if (phase == 25) {
            crush(server);
        }
        setChanged();
        return true;
    }

    /** 哈气 —— 阀门一开，白烟与气响才摆在外头。 */
    private void exhaust(ServerLevel server) {
        // The pitch is randomised between 0.95 and 1.05.
        server.playSound(null, worldPosition, OukaSounds.CRUSHER_HISS, SoundSource.BLOCKS,
                0.55F, 0.95F + server.getRandom().nextFloat() * 0.1F);

        double[] v = valveAt();
        server.sendParticles(ParticleTypes.WHITE_SMOKE,
                v[0], v[1], v[2], 4, 0.04D, 0.02D, 0.04D, 0.015D);
    }

    /** 击印 —— 料碎成粉的这一拍，才该响、才该飞渣。 */
    private void crush(ServerLevel server) {
        // Checked again because phase 24 lets an empty result through and the output may have
        // filled since phase 0.
        ItemStack result = resultFor(server);
        if (result.isEmpty() || !outputTakes(result)) {
            return;
        }
        // Read before shrinking, since an emptied stack would report air for the particles.
        Item crushedItem = input.getItem();

        input.shrink(1);
        // Swaps a zero-count stack for the EMPTY constant so isEmpty checks and saves see one
        // canonical empty.
        if (input.isEmpty()) {
            input = ItemStack.EMPTY;
        }
        if (output.isEmpty()) {
            // An empty output takes its own copy of the result; otherwise only the count grows,
            // which outputTakes already matched.
            output = result.copy();
        } else {
            output.grow(result.getCount());
        }
        crushed++;

        // The impact point is the block centre, 0.4375 blocks up.
        double x = worldPosition.getX() + 0.5D;
        double y = worldPosition.getY() + 0.4375D;
        double z = worldPosition.getZ() + 0.5D;
        server.playSound(null, worldPosition, OukaSounds.CRUSHER_IMPACT, SoundSource.BLOCKS,
                1.0F, 0.95F + server.getRandom().nextFloat() * 0.1F);
        server.sendParticles(new ItemParticleOption(ParticleTypes.ITEM, crushedItem),
                x, y, z, 14, 0.2D, 0.04D, 0.2D, 0.12D);
        server.sendParticles(ParticleTypes.POOF, x, y, z, 3, 0.25D, 0.02D, 0.25D, 0.01D);
    }

    /**
     * 排放阀头的世界坐标，随朝向转动。
     */
    double[] valveAt() {
        // The valve sits forward of centre and to the clockwise side. Example: facing north (step
        // z −1), the side is east (step x +1), so x = X+0.84375, z = Z+0.29375, y = Y+1.9125.
        Direction front = facing();
        Direction side = front.getClockWise();
        double x = worldPosition.getX() + 0.5D
                + front.getStepX() * 0.20625D
                + side.getStepX() * 0.34375D;
        double z = worldPosition.getZ() + 0.5D
                + front.getStepZ() * 0.20625D
                + side.getStepZ() * 0.34375D;
        return new double[] { x, worldPosition.getY() + 1.9125D, z };
    }

    private void pushOutput(ServerLevel server) {
        if (output.isEmpty()) {
            return;
        }
        Direction front = facing();
        BlockPos target = worldPosition.relative(front);
        // Skips unloaded neighbours so a push never reaches into an unloaded chunk.
        if (!server.isLoaded(target)) {
            return;
        }
        // The neighbour is queried on its face that touches the crusher.
        Storage<ItemVariant> storage = ItemStorage.SIDED.find(server, target, front.getOpposite());
        if (storage == null || !storage.supportsInsertion()) {
            return;
        }
        // 邻居收得下多少，货就走多少。
        try (Transaction tx = Transaction.openOuter()) {
            // Moves up to the whole output count, as much as the neighbour accepts. It commits
            // only if something moved; otherwise the transaction closes and rolls back.
            if (StorageUtil.move(outputStorage, storage, v -> true, output.getCount(), tx) > 0) {
                tx.commit();
            }
        }
    }

    // ── 徒手 ──

    /**
     * 徒手入料。
     *
     * @return 真收了多少件
     */
    int insertByHand(ServerLevel server, ItemStack held) {
        // Bails out before opening a transaction if the stack is empty or no recipe matches it.
        // The held stack itself is not changed here.
        if (held.isEmpty() || !crushes(server, held)) {
            return 0;
        }
        try (Transaction tx = Transaction.openOuter()) {
            // The insert is capped by what the single input slot can still hold.
            long inserted = inputStorage.insert(ItemVariant.of(held), held.getCount(), tx);
            tx.commit();
            return (int) inserted;
        }
    }

    /** 徒手取走全部成品。 */
    ItemStack takeOutput() {
        // Hands over the stack itself and leaves the slot EMPTY; the dirty mark is skipped when
        // there was nothing to take.
        ItemStack out = output;
        output = ItemStack.EMPTY;
        if (!out.isEmpty()) {
            setChanged();
        }
        return out;
    }

    // ── 状态文本 ──

    /** 一行字答清「这台机器眼下在干嘛、卡在哪儿」。 */
    Component status(ServerLevel server) {
        // The first half of the line describes the input: an empty message, or its count and name.
        Component what = input.isEmpty()
                ? Component.translatable("ouka.crusher.status.empty")
                : Component.translatable("ouka.crusher.status.input", input.getCount(), input.getHoverName());
        String state;
        // State is chosen in priority order: running, no input, output blocked, stored energy
        // below the base DRAW, otherwise idle.
        if (running) {
            state = "ouka.crusher.state.running";
        } else if (input.isEmpty()) {
            state = "ouka.crusher.state.idle";
        } else if (!outputTakes(resultFor(server))) {
            state = "ouka.crusher.state.blocked";
        } else if (core.stored() < DRAW) {
            state = "ouka.crusher.state.unpowered";
        } else {
            state = "ouka.crusher.state.idle";
        }
        return Component.translatable("ouka.crusher.status",
                what, Component.translatable(state), EnergyFormat.joules(core.stored()));
    }

    // ── 破坏 ──

    @Override
    public void preRemoveSideEffects(BlockPos pos, BlockState state) {
        super.preRemoveSideEffects(pos, state);
        // Contents drop only on the server; the slots are cleared afterwards so the same stacks
        // aren't held on to after they are spawned.
        if (level instanceof ServerLevel server) {
            if (!input.isEmpty()) {
                Block.popResource(server, pos, input);
            }
            if (!output.isEmpty()) {
                Block.popResource(server, pos, output);
            }
            input = ItemStack.EMPTY;
            output = ItemStack.EMPTY;
        }
    }

    // ── 存档 ──

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        // Running flag and load are not saved: a reloaded machine starts stopped, and load starts
        // at 0.
        output.store(TAG_INPUT, ItemStack.OPTIONAL_CODEC, input);
        output.store(TAG_OUTPUT, ItemStack.OPTIONAL_CODEC, this.output);
        output.putInt(TAG_PHASE, phase);
        output.putLong(TAG_ENERGY, core.stored());
        output.putLong(TAG_CRUSHED, crushed);

        // 超频等级也要存。
        overclock.save(output);
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        this.input = input.read(TAG_INPUT, ItemStack.OPTIONAL_CODEC).orElse(ItemStack.EMPTY);
        this.output = input.read(TAG_OUTPUT, ItemStack.OPTIONAL_CODEC).orElse(ItemStack.EMPTY);
        // floorMod keeps the phase in 0..31 even for bad data. Example: −1 becomes 31 and 33
        // becomes 1.
        this.phase = Math.floorMod(input.getIntOr(TAG_PHASE, 0), 32);
        // 先恢复超频，再按其耗能设置 core，最后写回能量。
        overclock.load(input);
        core.setDrawPerTick(overclock.draw(DRAW));
        this.core.setStored(input.getLongOr(TAG_ENERGY, 0L));
        // A negative saved count is clamped to 0.
        this.crushed = Math.max(0L, input.getLongOr(TAG_CRUSHED, 0L));
        // Only the client update tag carries this flag, so it matters on the client.
        this.running = input.getBooleanOr(TAG_RUNNING, false);
    }

    // ── 同步 ──

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // The snapshot holds only boost, phase, running and the overclock level; items and energy
        // never go to the client through it.
        TagValueOutput output = TagValueOutput.createWithContext(ProblemReporter.DISCARDING, registries);
        // 客户端快照：超频加速、冲程相位、运行状态与超频等级。
        overclock.saveBoost(output);
        output.putInt(TAG_PHASE, phase);
        output.putBoolean(TAG_RUNNING, running);
        overclock.save(output);
        return output.buildResult();
    }

    // ── 动画 ──

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // 没有动画控制器。
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        // Returns the cache created at construction.
        return cache;
    }
}
