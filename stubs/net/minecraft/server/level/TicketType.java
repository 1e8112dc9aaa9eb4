/** Stand-in for Minecraft's TicketType (not the real class): a kind of chunk-loading ticket. */
package net.minecraft.server.level;

/**
 * Ticket kind: timeout in ticks (0 = none) and flag bits.
 */
public record TicketType(long timeout, int flags) {
    public static final int FLAG_PERSIST = 1;
    public static final int FLAG_LOADING = 2;
    public static final int FLAG_SIMULATION = 4;
    public static final int FLAG_KEEP_DIMENSION_ACTIVE = 8;
    public static final int FLAG_CAN_EXPIRE_IF_UNLOADED = 16;
    public static final TicketType FORCED = new TicketType(0L, FLAG_PERSIST | FLAG_LOADING | FLAG_SIMULATION
            | FLAG_KEEP_DIMENSION_ACTIVE);

    public boolean hasTimeout() {
        return timeout != 0L;
    }
}
