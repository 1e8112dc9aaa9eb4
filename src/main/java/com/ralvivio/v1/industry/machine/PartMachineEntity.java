package com.ralvivio.v1.industry.machine;

/**
 * The block entity at the base of a multi-part machine.
 */
public interface PartMachineEntity {
    /** The machine was broken by a player who gets no drops: nothing is to be dropped. */
    void suppressDrop();
}
