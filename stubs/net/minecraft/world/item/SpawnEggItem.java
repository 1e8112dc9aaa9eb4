/** Stand-in for Minecraft's SpawnEggItem (not the real class): an item that spawns its entity type where used. */
package net.minecraft.world.item;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.context.UseOnContext;

/** A spawn egg: used on a block, it spawns its entity type beside the clicked face and is used up. */
public class SpawnEggItem extends Item {
    public SpawnEggItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        EntityType<?> type = getSpawnEggType();
        if (type == null) {
            return InteractionResult.PASS;
        }
        if (!(context.getLevel() instanceof ServerLevel level)) {
            return InteractionResult.SUCCESS;
        }
        // Always spawns beside the face, unlike Minecraft, which also handles spawners.
        BlockPos pos = context.getClickedPos().relative(context.getClickedFace());
        if (type.spawn(level, pos, EntitySpawnReason.SPAWN_ITEM_USE) != null) {
            context.getItemInHand().consume(1, context.getPlayer());
        }
        return InteractionResult.SUCCESS;
    }
}
