package com.ralvivio.v1.industry.drone;

import com.ralvivio.v1.common.registry.OukaBlocks;
import com.ralvivio.v1.industry.skyport.SkyportBlockEntity;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.transfer.v1.item.ItemStorage;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.block.entity.BlockEntity;

/** Startup wiring for drones: item lookups for the drone port and skyport, and the ledger tick. */
public final class DronePorts {
	private DronePorts() {
	}

	public static void init() {
		// Any face of any part reaches the base's bay.
		ItemStorage.SIDED.registerForBlocks((level, pos, state, be, side) -> {
			// A query at a part cell goes to the base's block entity, so every face of every part
			// shares one storage.
			BlockEntity base = be instanceof DronePortBlockEntity ? be
				: level.getBlockEntity(OukaBlocks.DRONE_PORT.basePos(pos, state));
			// Null when there is no base port, for example while the structure is being broken.
			return base instanceof DronePortBlockEntity port ? port.port() : null;
		}, OukaBlocks.DRONE_PORT);

		// Same for the skyport, through its base cell.
		ItemStorage.SIDED.registerForBlocks((level, pos, state, be, side) -> {
			BlockPos base = OukaBlocks.LOGISTICS_SKYPORT.basePos(pos, state);
			BlockEntity found = level.getBlockEntity(base);
			// Null unless the base holds a skyport entity.
			return found instanceof SkyportBlockEntity skyport ? skyport.port() : null;
		}, OukaBlocks.LOGISTICS_SKYPORT);

		// Advance the drones once per level tick.
		ServerTickEvents.END_LEVEL_TICK.register(level -> DroneLedger.get(level).tick(level));
	}

	/** Plays a sound at a port for everyone in range. */
	public static void touch(ServerLevel level, BlockPos port, SoundEvent sound, float volume) {
		// A null player means the sound goes to every player nearby, including one who caused it.
		level.playSound(null, port, sound, SoundSource.BLOCKS, volume, 1.0F);
	}
}
