package com.ralvivio.v1.industry.pylon;

import com.ralvivio.v1.common.registry.OukaBlockEntities;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;

/**
 * The v2 relay pylon: a {@link TeslaPylonBlockEntity} that also terminates bridges to its
 * partners. This only tends the partner topology; everything else is the base pylon's.
 *
 * <p>Reconciling is driven off the {@link PylonV2Bridges} version so a bridge change anywhere is
 * picked up at this pylon's next server tick. The partner list rides the BE update tag so the
 * client can draw the bridges.
 */
public class TeslaPylonV2BlockEntity extends TeslaPylonBlockEntity {

    /**
     * These keys must match the base class tags, since both read the same update tag.
     */
    private static final String TAG_PARTNERS = "partners";
    private static final String TAG_LINKS = "links";
    private static final String TAG_ARCS = "arcs";
    private static final String TAG_LOAD = "load";

    /** Partner positions, recomputed on bridge change and synced for the client renderer. */
    private List<BlockPos> partners = List.of();

    /** Bridge version this pylon last reconciled at. */
    private long seenBridgeVersion = -1L;

    public TeslaPylonV2BlockEntity(BlockPos pos, BlockState state) {
        super(OukaBlockEntities.TESLA_PYLON_V2, pos, state);
    }

    /** Partner positions — the client draws one bridge toward each. */
    public List<BlockPos> partners() {
        return partners;
    }

    /**
     * Reconcile partner membership off the bridge version, then defer to the base pylon tick.
     */
    public static void serverTick(Level level, BlockPos pos, BlockState state, TeslaPylonV2BlockEntity p) {
        if (level instanceof ServerLevel server) {
            // Partners are reconciled before the base tick, so markClientStale takes effect in
            // this very tick's sync check.
            long version = PylonV2Bridges.version(server);
            if (version != p.seenBridgeVersion) {
                p.seenBridgeVersion = version;
                // Only an actual change in the list marks the client stale, so a version bump
                // elsewhere costs no packet.
                List<BlockPos> partners = PylonV2Bridges.partnersOf(server, pos);
                if (!partners.equals(p.partners)) {
                    p.partners = partners;
                    p.markClientStale();
                }
            }
        }
        // Runs on both sides; the base tick returns early off the server.
        TeslaPylonBlockEntity.serverTick(level, pos, state, p);
    }

    /** Removal: drop this end's bridges. */
    @Override
    public void preRemoveSideEffects(BlockPos pos, BlockState state) {
        super.preRemoveSideEffects(pos, state);
        if (level instanceof ServerLevel server) {
            // The bridges are dropped after the base removal has taken the pylon out of the
            // ledger.
            PylonV2Bridges.removed(server, pos);
        }
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        partners = input.read(TAG_PARTNERS, BlockPos.CODEC.listOf()).orElse(List.of());
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        CompoundTag tag = super.getUpdateTag(registries);
        // Partners are added to the base tag; if encoding fails the key is left out and the client
        // reads an empty list.
        BlockPos.CODEC.listOf().encodeStart(NbtOps.INSTANCE, partners)
                .result().ifPresent(nbt -> tag.put(TAG_PARTNERS, nbt));
        return tag;
    }
}
