package com.ralvivio.v1.industry.heavy.cryo;

import com.ralvivio.v1.industry.heavy.ProcessRecipe;
import com.ralvivio.v1.industry.heavy.ProductChoice;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jspecify.annotations.Nullable;

/**
 * The Cryo Compressor's block entity. The player picks a {@link CompressorProduct}; the recipe
 * search then only offers the input-free recipe making that product, alongside every recipe that
 * has inputs. The choice is saved and synced to the client.
 */
public class CryoCompressorBlockEntity extends CryoProcessorBlockEntity implements ProductChoice {

	private static final String TAG_PRODUCT = "product";

	private CompressorProduct product = CompressorProduct.DEFAULT;
	/**
	 * The memo key is the identity of the parent list plus the product it was filtered for. Null
	 * forces the first rebuild.
	 */
	private @Nullable List<RecipeHolder<ProcessRecipe>> shownSource;
	private @Nullable CompressorProduct shownFor;
	private List<RecipeHolder<ProcessRecipe>> shown = List.of();

	public CryoCompressorBlockEntity(BlockPos pos, BlockState state) {
		super(CryoBlockEntities.COMPRESSOR, CryoSpecs.CRYO_COMPRESSOR, pos, state);
	}

	public CompressorProduct product() {
		return product;
	}

	@Override
	public int productCount() {
		return CompressorProduct.values().length;
	}

	@Override
	public int productIndex() {
		return product.ordinal();
	}

	@Override
	public void chooseProduct(int index) {
		// Out-of-range indices resolve to DEFAULT rather than being rejected.
		CompressorProduct next = CompressorProduct.byIndex(index);
		// Reselecting the current product is a no-op, so it avoids dirtying the chunk and
		// resending the block.
		if (next == product)
			return;
		product = next;
		// Tells the base class the recipe set changed before the block is marked dirty and synced.
		recipesChanged();
		setChanged();
		// The level is null before the entity is placed. UPDATE_ALL also notifies neighbours and
		// sends the update to clients so the selector shows the new choice.
		if (level != null)
			level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_ALL);
	}

	@Override
	public Component productName(int index) {
		return CompressorProduct.byIndex(index).displayName();
	}

	@Override
	protected List<RecipeHolder<ProcessRecipe>> recipes(ServerLevel server) {
		// The base recipe list with the per-product filter on top: every recipe with inputs is
		// kept, and of the input-free recipes only the one making the selected product.
		//
		// Memoised by (source recipe list, product), so the steady state returns the same list.
		List<RecipeHolder<ProcessRecipe>> all = super.recipes(server);
		CompressorProduct selected = product();
		// Compared by reference. If the parent returns a new list instance each call, the filter
		// is rebuilt every call.
		if (all != shownSource || selected != shownFor) {
			List<RecipeHolder<ProcessRecipe>> kept = new ArrayList<>(all.size());
			for (RecipeHolder<ProcessRecipe> holder : all) {
				ProcessRecipe recipe = holder.value();
				// Recipes with inputs pass for every product. Only input-free recipes are limited
				// to the selected product.
				if (!recipe.inputs().isEmpty() || makes(recipe, selected))
					kept.add(holder);
			}
			// The list is immutable, so callers cannot alter the cached result.
			shown = List.copyOf(kept);
			shownSource = all;
			shownFor = selected;
		}
		return shown;
	}

	private static boolean makes(ProcessRecipe recipe, CompressorProduct product) {
		if (recipe.outputs().isEmpty())
			return false;
		// Only the first output is checked. A recipe with no outputs never matches.
		Item result = recipe.outputs().get(0).result().create().getItem();
		return BuiltInRegistries.ITEM.getKey(result).toString().equals(product.outputId());
	}

	@Override
	protected void saveAdditional(ValueOutput saved) {
		super.saveAdditional(saved);
		saved.putString(TAG_PRODUCT, product.key());
	}

	@Override
	protected void loadSettings(ValueInput loaded) {
		super.loadSettings(loaded);
		// A missing tag reads as "", which byKey maps to DEFAULT.
		product = CompressorProduct.byKey(loaded.getStringOr(TAG_PRODUCT, ""));
	}

	@Override
	protected void writeSync(ValueOutput saved) {
		super.writeSync(saved);
		// The product is also sent in sync data, so the client sees the choice without a full
		// save.
		saved.putString(TAG_PRODUCT, product.key());
	}
}
