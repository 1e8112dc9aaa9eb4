package com.ralvivio.v1.industry.hopper;

import com.ralvivio.v1.common.registry.OukaBlockEntities;

import net.fabricmc.fabric.api.transfer.v1.item.ItemStorage;

/**
 * <b>Item ports for the hopper block entities</b> - registers each
 * hopper's port with the transfer API, the same port from every side.
 */
public final class HopperPorts {

	private HopperPorts() {
	}

	/**
	 * The same port is returned for every side; the side argument is ignored.
	 */
	public static void init() {
		ItemStorage.SIDED.registerForBlockEntity(
				(hopper, direction) -> hopper.port(),
				OukaBlockEntities.HYPER_IMPULSE_HOPPER);
	}
}
