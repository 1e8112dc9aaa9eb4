package com.ralvivio.v1.industry.vault;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.ralvivio.v1.OukaMod;

import it.unimi.dsi.fastutil.longs.Long2ObjectMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.UUIDUtil;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

/**
 * The level's formed vaults, looked up by controller or by any solid part position,
 * saved with the level.
 */
public final class VaultLedger extends SavedData {

    /** A formed vault: its id, the bottom-centre pos and the controller pos. */
    public record Vault(UUID id, BlockPos bottomCentre, BlockPos controller) {

        public static final Codec<Vault> CODEC = RecordCodecBuilder.create(i -> i.group(
                UUIDUtil.CODEC.fieldOf("id").forGetter(Vault::id),
                BlockPos.CODEC.fieldOf("bottom_centre").forGetter(Vault::bottomCentre),
                BlockPos.CODEC.fieldOf("controller").forGetter(Vault::controller))
                .apply(i, Vault::new));

        /** The part index of a pos in this vault's footprint, or -1 when outside it. */
        public int indexOf(BlockPos pos) {
            // Checked with the same bounds as VaultGeometry.index, so the index call below never
            // throws.
            int dx = pos.getX() - bottomCentre.getX();
            int dy = pos.getY() - bottomCentre.getY();
            int dz = pos.getZ() - bottomCentre.getZ();
            if (Math.abs(dx) > VaultGeometry.WIDTH / 2 || Math.abs(dz) > VaultGeometry.WIDTH / 2
                    || dy < 0 || dy >= VaultGeometry.HEIGHT) {
                return -1;
            }
            return VaultGeometry.index(dx, dy, dz);
        }
    }

    public static final Codec<VaultLedger> CODEC = Vault.CODEC.listOf()
            .xmap(VaultLedger::new, ledger -> List.copyOf(ledger.byController.values()));

    public static final SavedDataType<VaultLedger> TYPE = new SavedDataType<>(
            OukaMod.id("vault_ledger"), VaultLedger::new, CODEC, null);

    /** Controller pos -> vault, insertion-ordered. */
    private final Map<BlockPos, Vault> byController = new LinkedHashMap<>();

    /** Every solid part position (as a long) -> its vault. */
    private final Long2ObjectMap<Vault> byPart = new Long2ObjectOpenHashMap<>();

    public VaultLedger() {
    }

    private VaultLedger(List<Vault> saved) {
        for (Vault vault : saved) {
            // Loading goes through the same overlap checks as add, so a bad save cannot leave two
            // vaults on one part.
            if (!insert(vault)) {
                // Two records claim overlapping parts: the first wins, the rest are dropped.
                OukaMod.LOGGER.warn("OUKA vault ledger: dropped a saved vault at {} whose parts overlap another",
                        vault.controller());
            }
        }
        OukaMod.LOGGER.info("OUKA vault ledger: read {} vault(s) from the save", byController.size());
    }

    public static VaultLedger get(ServerLevel level) {
        return level.getDataStorage().computeIfAbsent(TYPE);
    }

    /** The vault a solid part position belongs to, or null. */
    public Vault at(BlockPos pos) {
        return byPart.get(pos.asLong());
    }

    public Vault byController(BlockPos controller) {
        return byController.get(controller);
    }

    public Collection<Vault> vaults() {
        return Collections.unmodifiableCollection(byController.values());
    }

    /** Records a freshly formed vault and marks the ledger dirty. False when its
     *  controller or any part is already claimed. */
    public boolean add(Vault vault) {
        if (!insert(vault)) {
            return false;
        }
        setDirty();
        return true;
    }

    /** Removes the vault whose controller sits at the given pos; returns it, or null. */
    public Vault remove(BlockPos controller) {
        Vault vault = byController.remove(controller);
        if (vault == null) {
            return null;
        }
        for (BlockPos part : solidParts(vault.bottomCentre())) {
            // Removed only when a part still maps to this vault, so another vault's claim is never
            // dropped.
            byPart.remove(part.asLong(), vault);
        }
        setDirty();
        return vault;
    }

    private boolean insert(Vault vault) {
        // Both checks run before any write, so a rejected vault leaves both maps unchanged.
        List<BlockPos> parts = solidParts(vault.bottomCentre());
        if (byController.containsKey(vault.controller())) {
            return false;
        }
        for (BlockPos part : parts) {
            if (byPart.containsKey(part.asLong())) {
                return false;
            }
        }
        // Copied with immutable() because a mutable BlockPos used as a map key could change its
        // hash later.
        byController.put(vault.controller().immutable(), vault);
        for (BlockPos part : parts) {
            byPart.put(part.asLong(), vault);
        }
        return true;
    }

    /** Drops the vaults in the given chunk whose controller block is no longer there. */
    public void reconcile(LevelChunk chunk) {
        List<BlockPos> gone = new ArrayList<>();
        // The ids are gathered first and removed afterwards, because remove changes byController
        // while it is being iterated.
        for (BlockPos controller : byController.keySet()) {
            if (!ChunkPos.containing(controller).equals(chunk.getPos())) {
                continue;
            }
            if (!(chunk.getBlockState(controller).getBlock() instanceof VaultControllerBlock)) {
                gone.add(controller);
            }
        }
        for (BlockPos controller : gone) {
            remove(controller);
            OukaMod.LOGGER.info("OUKA vault ledger: the controller at {} is gone; the vault is no longer formed",
                    controller);
        }
    }

    /** Every position of a vault whose expected part isn't air. */
    static List<BlockPos> solidParts(BlockPos bottomCentre) {
        List<BlockPos> all = VaultGeometry.parts(bottomCentre);
        // 130 is only the starting list capacity, not a limit.
        List<BlockPos> out = new ArrayList<>(130);
        for (int i = 0; i < VaultGeometry.PARTS; i++) {
            // Air parts are never claimed, so other blocks may share that space without conflict.
            if (VaultPattern.expected(i) != VaultPattern.Part.AIR) {
                out.add(all.get(i));
            }
        }
        return out;
    }
}
