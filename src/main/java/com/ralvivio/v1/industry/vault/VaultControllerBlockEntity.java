package com.ralvivio.v1.industry.vault;

import com.geckolib.animatable.GeoBlockEntity;
import com.geckolib.animatable.instance.AnimatableInstanceCache;
import com.geckolib.animatable.manager.AnimatableManager;
import com.geckolib.animation.AnimationController;
import com.geckolib.animation.RawAnimation;
import com.geckolib.util.GeckoLibUtil;
import com.ralvivio.v1.common.component.OukaDataComponents;
import com.ralvivio.v1.common.component.VaultStorageComponent;
import com.ralvivio.v1.common.registry.OukaBlockEntities;
import com.ralvivio.v1.common.registry.OukaItems;
import com.ralvivio.v1.common.registry.OukaSounds;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.UUIDUtil;
import net.minecraft.core.component.DataComponentGetter;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.TagValueOutput;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jspecify.annotations.Nullable;

/**
 * The Dimensional Vault's controller: the spinning-crystal GeckoLib animation, the vault's identity,
 * and the bridge to the shared inventory (create the identity on first formation, sync the count).
 */
public class VaultControllerBlockEntity extends BlockEntity implements GeoBlockEntity {

    /** Shape re-check cadence in ticks (about once a second). */
    public static final int CHECK_INTERVAL = 20;

    /**
     * A looping idle animation played by the "crystals" controller.
     */
    public static final RawAnimation IDLE =
            RawAnimation.begin().thenLoop("animation.vault_crystals.idle");

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    /** Vault identity; NONE until the shape first forms. */
    private UUID vault = VaultStorageComponent.NONE;

    /** Recessed-centre cell while the shape is formed; null otherwise. */
    private @Nullable BlockPos bottomCentre;

    /**
     * A cached copy of the shared inventory's totals, refreshed by recount and sent to clients for
     * display and comparator output.
     */
    private long total;
    private int kinds;

    /** Runtime only: set when the block is broken in a way that should leave no item. */
    private boolean dropSuppressed;

    public VaultControllerBlockEntity(BlockPos pos, BlockState state) {
        super(OukaBlockEntities.VAULT_CONTROLLER, pos, state);
    }

    public UUID vault() {
        return vault;
    }

    public boolean formed() {
        return bottomCentre != null;
    }

    public @Nullable BlockPos bottomCentre() {
        return bottomCentre;
    }

    public long total() {
        return total;
    }

    public int kinds() {
        return kinds;
    }

    /**
     * A monotone stand-in for fullness in [0, 1], log-scaled so it keeps changing all the way up to 2³¹
     * items.
     */
    public static float densityOf(long total) {
        // Zero and negative totals map to 0, so the log is never taken of a value at or below 1.
        if (total <= 0) {
            return 0f;
        }

        // Scales log10(total+1) against log10(2³¹): 1,000 items give about 3/9.33 ≈ 0.32, and
        // 2³¹−1 items give 1.
        return (float) Math.min(1.0, Math.log10(total + 1.0) / Math.log10(Integer.MAX_VALUE + 1.0));
    }

    public static void serverTick(Level level, BlockPos pos, BlockState state, VaultControllerBlockEntity be) {
        if (!(level instanceof ServerLevel sl)) {
            return;
        }

        // Adding the position hash staggers controllers across the 20 ticks; floorMod keeps the
        // result non-negative even for a negative hash.
        if (Math.floorMod(sl.getGameTime() + pos.hashCode(), CHECK_INTERVAL) != 0) {
            return;
        }

        be.check(sl);
    }

    /**
     * Reconcile this controller against the ledger and the world: keep a live shape, form around a
     * complete one, or unform when the shape is broken.
     */
    public void check(ServerLevel level) {
        VaultLedger ledger = VaultLedger.get(level);
        VaultLedger.Vault mine = ledger.byController(worldPosition);

        if (mine != null) {
            // Judge the shape only while its whole box is loaded.
            if (!VaultParts.boxLoaded(level, mine.bottomCentre())) {
                return;
            }

            if (!VaultPattern.intact(mine.bottomCentre(), worldPosition, VaultParts.probe(level, ledger, mine))) {
                VaultParts.unform(level, mine, true);
                return;
            }
            // Brings the local flag in line with the ledger, for example after a load where
            // bottomCentre was not saved.
            if (bottomCentre == null || !bottomCentre.equals(mine.bottomCentre())) {
                bottomCentre = mine.bottomCentre();
                sync(level);
            }

            recount(level);
            return;
        }

        // No vault is registered for this controller, so it is not formed.
        if (bottomCentre != null) {
            bottomCentre = null;

            sync(level);
        }

        // Try to form around this controller; only a fully loaded box counts.
        BlockPos found = VaultPattern.find(worldPosition, VaultParts.probe(level, ledger, null));

        if (found == null || !VaultParts.boxLoaded(level, found)) {
            return;
        }

        // The identity is minted once and kept across unform and reform, so rebuilding the frame
        // reopens the same storage.
        if (VaultStorageComponent.NONE.equals(vault)) {
            vault = UUID.randomUUID();
            setChanged();
        }

        // Only treat the vault as formed if the ledger accepts it.
        if (ledger.add(new VaultLedger.Vault(vault, found, worldPosition))) {
            bottomCentre = found;

            recount(level);
            sync(level);

            // Plays the forming sound three blocks above the recessed centre.
            level.playSound(null, found.above(3), OukaSounds.VAULT_FORM, SoundSource.BLOCKS, 1f, 1f);
        }
    }

    /** Drop the formed flag (called when the shape breaks); the controller keeps its identity. */
    void markUnformed(ServerLevel level) {
        if (bottomCentre != null) {
            bottomCentre = null;
            sync(level);
        }
    }

    private void recount(ServerLevel level) {
        // With no identity there is no storage to count.
        if (VaultStorageComponent.NONE.equals(vault)) {
            return;
        }

        VaultInventory<?> inventory = VaultStorages.of(level.getServer(), vault).inventory();

        // Syncs only on a change, so the per-second check sends no packet for an idle vault.
        if (inventory.total() != total || inventory.kinds() != kinds) {
            total = inventory.total();
            kinds = inventory.kinds();

            setChanged();
            sync(level);
        }
    }

    private void sync(ServerLevel level) {
        setChanged();
        // Sends the update packet to clients; the state is unchanged, so both old and new are the
        // current state.
        level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
    }

    /** Leave no controller item behind when this block is removed. */
    public void suppressDrop() {
        dropSuppressed = true;
    }

    /** The controller item, carrying the vault identity so a broken controller keeps its storage. */
    public ItemStack toItem() {
        ItemStack stack = new ItemStack(OukaItems.VAULT_CONTROLLER);

        // The identity and totals go onto the item through collectImplicitComponents; a controller
        // that never formed yields a plain item.
        stack.applyComponents(collectComponents());

        return stack;
    }

    @Override
    public void preRemoveSideEffects(BlockPos pos, BlockState state) {
        // Unforming runs here while the ledger still lists this controller.
        super.preRemoveSideEffects(pos, state);

        // Removing the controller unforms its vault and drops the controller item.
        if (level instanceof ServerLevel sl) {
            VaultLedger.Vault mine = VaultLedger.get(sl).byController(pos);
            if (mine != null) {
                VaultParts.unform(sl, mine, true);
            }

            // Dropped even when unformed, so a formed-then-broken frame keeps its identity on the
            // item.
            if (!dropSuppressed) {
                Block.popResource(sl, pos, toItem());
            }
        }
    }

    @Override
    protected void applyImplicitComponents(DataComponentGetter components) {
        super.applyImplicitComponents(components);

        VaultStorageComponent carried = components.get(OukaDataComponents.VAULT_STORAGE);
        // An item with no storage leaves the defaults in place, so the vault mints a fresh
        // identity on its first formation.
        if (carried != null && carried.hasStorage()) {
            vault = carried.vault();
            total = carried.totalItems();
            kinds = carried.kinds();
        }
    }

    @Override
    protected void collectImplicitComponents(DataComponentMap.Builder components) {
        super.collectImplicitComponents(components);

        if (!VaultStorageComponent.NONE.equals(vault)) {
            components.set(OukaDataComponents.VAULT_STORAGE,
                    new VaultStorageComponent(vault, total, kinds));
        }
    }

    @Override
    public void removeComponentsFromTag(ValueOutput output) {
        super.removeComponentsFromTag(output);

        // These fields travel on the item as the vault storage component.
        output.discard("vault");
        output.discard("total");
        output.discard("kinds");
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);

        // NONE is never written; on load, a missing key is read back as NONE.
        if (!VaultStorageComponent.NONE.equals(vault)) {
            output.store("vault", UUIDUtil.CODEC, vault);
        }

        output.putLong("total", total);
        output.putInt("kinds", kinds);
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);

        vault = input.read("vault", UUIDUtil.CODEC).orElse(VaultStorageComponent.NONE);
        // Clamped so corrupt negative values cannot reach densityOf or the tooltip.
        total = Math.max(0L, input.getLongOr("total", 0L));
        kinds = Math.max(0, input.getIntOr("kinds", 0));
        // Only the update tag writes bottom_centre; disk saves never do, so after a reload it
        // stays null until check restores it.
        bottomCentre = input.read("bottom_centre", BlockPos.CODEC).orElse(null);
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        TagValueOutput output = TagValueOutput.createWithContext(ProblemReporter.DISCARDING, registries);

        // Reuses the disk fields and adds bottom_centre, so clients learn the formed state.
        saveAdditional(output);

        if (bottomCentre != null) {
            output.store("bottom_centre", BlockPos.CODEC, bottomCentre);
        }

        return output.buildResult();
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // A transition time of 0 starts the loop without blending.
        controllers.add(new AnimationController<>("crystals", 0, test -> test.setAndContinue(IDLE)));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }
}
