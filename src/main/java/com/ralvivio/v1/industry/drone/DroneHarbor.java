package com.ralvivio.v1.industry.drone;

import java.util.List;

import net.minecraft.world.item.ItemStack;

/// A block a drone can deliver to and return to.
public interface DroneHarbor {
    /// Takes the cargo and returns the remainder this port had no room for.
    List<ItemStack> receive(List<ItemStack> cargo);

    /// Takes a returning drone back at [bay], with whatever cargo it still carries.
    void dock(int bay, List<ItemStack> cargo);
}
