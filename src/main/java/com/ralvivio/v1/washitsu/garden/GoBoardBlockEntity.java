package com.ralvivio.v1.washitsu.garden;

import com.ralvivio.v1.common.registry.OukaBlockEntities;

import java.util.Arrays;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.TagValueOutput;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/**
 * Stone layout for a go board. One cell per intersection on the 9×9 board:
 * {@link #EMPTY}, {@link #BLACK} or {@link #WHITE}.
 *
 * <p>The layout is saved with the block entity, so breaking the board loses
 * the game.
 */
public class GoBoardBlockEntity extends BlockEntity {

	public static final byte EMPTY = 0;
	public static final byte BLACK = 1;
	public static final byte WHITE = 2;

	private static final String STONES = "stones";
	private static final String WHITE_NEXT = "white_next";

	private final byte[] stones = new byte[GoBoardGrid.POINTS];
	private boolean whiteNext;

	public GoBoardBlockEntity(BlockPos pos, BlockState state) {
		super(OukaBlockEntities.KAYA_GO_SHOGI_BOARD, pos, state);
	}

	public byte stone(int index) {
		return (index < 0 || index >= stones.length) ? EMPTY : stones[index];
	}

	/** The colour to play next: black opens, then colours alternate. */
	public byte next() {
		return whiteNext ? WHITE : BLACK;
	}

	public int count() {
		int n = 0;
		for (byte stone : stones) n += (stone != EMPTY ? 1 : 0);
		return n;
	}

	/** @return the stone laid, or {@link #EMPTY} when the point was already taken or out of range. */
	public byte place(int index) {
		// A taken point does not flip the turn; only a laid stone alternates colour.
		if (index < 0 || index >= stones.length || stones[index] != EMPTY) return EMPTY;
		byte colour = next();
		stones[index] = colour;
		whiteNext = !whiteNext;
		changed();
		return colour;
	}

	/** @return the stone removed, or {@link #EMPTY} when the point was already empty or out of range. */
	public byte remove(int index) {
		// Removing leaves the turn unchanged, so taking back a stone does not give the move back.
		if (index < 0 || index >= stones.length || stones[index] == EMPTY) return EMPTY;
		byte colour = stones[index];
		stones[index] = EMPTY;
		changed();
		return colour;
	}

	public void clear() {
		Arrays.fill(stones, EMPTY);
		// Black opens again after a clear.
		whiteNext = false;
		changed();
	}

	private void changed() {
		setChanged();
		if (level != null) {
			// Send the new layout to clients.
			level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
		}
	}

	/** The layout as 81 characters, {@code .bw} — the saved form, and the human-readable one. */
	public String layout() {
		StringBuilder out = new StringBuilder(GoBoardGrid.POINTS);
		for (byte stone : stones) {
			out.append(stone == BLACK ? 'b' : stone == WHITE ? 'w' : '.');
		}
		return out.toString();
	}

	private void readLayout(String layout) {
		Arrays.fill(stones, EMPTY);
		// A short or empty saved string leaves the rest empty; extra characters past 81 are
		// ignored.
		for (int k = 0; k < Math.min(layout.length(), stones.length); k++) {
			char c = layout.charAt(k);
			// Any character other than b or w loads as empty.
			stones[k] = (c == 'b') ? BLACK : (c == 'w') ? WHITE : EMPTY;
		}
	}

	@Override
	protected void saveAdditional(ValueOutput output) {
		super.saveAdditional(output);
		output.putString(STONES, layout());
		output.putBoolean(WHITE_NEXT, whiteNext);
	}

	@Override
	protected void loadAdditional(ValueInput input) {
		super.loadAdditional(input);
		readLayout(input.getStringOr(STONES, ""));
		// A board saved without the flag resumes with black to play.
		whiteNext = input.getBooleanOr(WHITE_NEXT, false);
	}

	/**
	 * The layout rides the initial chunk load and every {@link #changed()}, so
	 * a player walking up to a board someone else played sees the position.
	 */
	@Override
	public Packet<ClientGamePacketListener> getUpdatePacket() {
		return ClientboundBlockEntityDataPacket.create(this);
	}

	@Override
	public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
		var output = TagValueOutput.createWithContext(ProblemReporter.DISCARDING, registries);
		output.putString(STONES, layout());
		output.putBoolean(WHITE_NEXT, whiteNext);
		return output.buildResult();
	}
}
