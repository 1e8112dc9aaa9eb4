/*
 * Storage machine whose charging fill level equals the nitrate salt count in a single-slot
 * container, capped at SALT_FULL_ITEMS. Salt arrives by hand through loadSalt or through the
 * insert-only saltPort. It is dropped when the machine is broken and saved under the "salt" tag.
 * After each work step, onWorked compares the cell's full state with the previous step's and plays
 * the done cue once each time the cell becomes full. On load, the fill level is pushed back into
 * the cell.
 */
package com.ralvivio.v1.industry.heavy.tier3b6;

import com.ralvivio.v1.common.registry.OukaItems;
import com.ralvivio.v1.industry.energy.EnergyFormat;
import com.ralvivio.v1.industry.heavy.power.StorageCell;
import com.ralvivio.v1.industry.heavy.power.StorageMachineBlockEntity;

import java.util.List;

import net.fabricmc.fabric.api.transfer.v1.item.ContainerStorage;
import net.fabricmc.fabric.api.transfer.v1.item.ItemVariant;
import net.fabricmc.fabric.api.transfer.v1.storage.Storage;
import net.fabricmc.fabric.api.transfer.v1.storage.base.FilteringStorage;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/**
 * 换热器：充能档位取决于盐格中的硝酸钠数量；{@link #saltPort()} 是仅插入的盐端口。
 * 储能首次充满时播放完成提示音。
 */
public class MoltenSaltExchangerBlockEntity extends StorageMachineBlockEntity {

    /**
     * Save key for the salt slot's item list.
     */
    private static final String TAG_SALT = "salt";

    /** 盐格：仅收硝酸钠。 */
    private final SimpleContainer salt = new SimpleContainer(1) {
        // Only nitrate salt passes this check wherever the container consults it.
        @Override
        public boolean canPlaceItem(int slot, ItemStack stack) {
            return stack.is(OukaItems.NITRATE_SALT);
        }

        @Override
        public void setChanged() {
            // Forwarding to the block entity marks it dirty, so slot changes are saved.
            super.setChanged();
            MoltenSaltExchangerBlockEntity.this.setChanged();
        }
    };

    /** 盐端口：仅插入。 */
    private final Storage<ItemVariant> saltPort = FilteringStorage.insertOnlyOf(ContainerStorage.of(salt, null));

    /**
     * Full flag from the previous work step. It is not saved, so it starts false after a load.
     */
    private boolean wasFull;

    public MoltenSaltExchangerBlockEntity(BlockPos pos, BlockState state) {
        super(PowerBlockEntities.SALT_EXCHANGER, Tier3B6Specs.SALT,
                new StorageCell(Tier3B6Numbers.SALT_CAPACITY, Tier3B6Numbers.SALT_RATE,
                        Tier3B6Numbers.SALT_FULL_ITEMS, Tier3B6Numbers.SALT_LEAK_DIVISOR),
                pos, state);
    }

    public SimpleContainer salt() {
        return salt;
    }

    public Storage<ItemVariant> saltPort() {
        return saltPort;
    }

    /** 加料（仅硝酸钠）；返回实际加入量。 */
    public int loadSalt(ItemStack stack) {
        // Non-salt stacks return 0 and stay unchanged.
        if (!stack.is(OukaItems.NITRATE_SALT)) {
            return 0;
        }
        // A copy is inserted so the container never holds the player's stack object. For example,
        // with room for 4 more in the slot and a held stack of 10, rest has 6, moved is 4, and the
        // held stack shrinks to 6.
        ItemStack rest = salt.addItem(stack.copy());
        int moved = stack.getCount() - rest.getCount();
        stack.shrink(moved);
        return moved;
    }

    @Override
    protected int fillNow() {
        // The fill level is the slot count capped to the range 0 to SALT_FULL_ITEMS; an empty slot
        // gives 0, and any count above the cap gives the cap.
        return Math.clamp(salt.getItem(0).getCount(), 0, Tier3B6Numbers.SALT_FULL_ITEMS);
    }

    @Override
    protected void onWorked(ServerLevel level, long now, long inPower, long outCapped) {
        StorageCell cell = cell();
        // The capacity > 0 guard keeps a zero-capacity cell from counting as full.
        boolean full = cell.capacity() > 0 && cell.stored() >= cell.capacity();
        // The cue plays only on the change from not full to full, not on every full step.
        if (full && !wasFull) {
            // 刚充满时播放一次完成提示音（cues().done()）
            playCue(Tier3B6Numbers.CUE_DONE, spec().cues().done(), 200, 0.7f, 1.0f);
        }
        // Saved every step, so draining below capacity re-arms the cue.
        wasFull = full;
    }

    @Override
    public Component status(ServerLevel level) {
        // This local holds the capped salt count and hides the salt field within this method.
        int salt = fillNow();
        StorageCell cell = cell();
        MutableComponent line = Component.translatable(
            "ouka.heavy.power.salt.status",
            getBlockState().getBlock().getName(),
            stateText(),
            EnergyFormat.joules(cell.stored()),
            EnergyFormat.joules(cell.capacity()),
            salt,
            EnergyFormat.watts(cell.flow())
        );
        // With no salt, a hint is appended after the status line.
        if (salt <= 0) {
            line.append(Component.literal(" ")).append(Component.translatable("ouka.heavy.power.salt.needs_salt"));
        }
        return line;
    }

    @Override
    protected void addContents(List<ItemStack> drops) {
        // removeAllItems empties the slot and returns its contents, so salt is dropped rather than
        // lost.
        drops.addAll(salt.removeAllItems());
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        // The slot's whole item list is stored, including an empty stack.
        output.store(TAG_SALT, ItemStack.OPTIONAL_CODEC.listOf(), salt.getItems());
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        // A saved empty list clears the slot; a missing tag leaves the slot as it is.
        input.read(TAG_SALT, ItemStack.OPTIONAL_CODEC.listOf()).ifPresent(items -> salt.setItem(0, items.isEmpty()
            ? ItemStack.EMPTY
            : items.get(0)));
        // The salt count is copied into the cell after loading, so the cell's fill matches the
        // slot before the first tick.
        cell().setFill(fillNow());
    }
}
