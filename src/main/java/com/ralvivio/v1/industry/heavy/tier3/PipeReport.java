package com.ralvivio.v1.industry.heavy.tier3;

/**
 * 一次扫描的拓扑清单。
 *
 * @param pipes  扫描到的管道数
 * @param pumps  网络上遇到的泵数
 * @param sinks  候选汇数(不含本机所占格与泵)
 * @param partial 洪水填充遇到未载入区块:网络图已知缺段
 * @param capped 洪水填充达到上限提前停止
 * @param stopAt 首个未载入位置({@code BlockPos.asLong}),无则为 {@link #NO_STOP}
 */
public record PipeReport(int pipes, int pumps, int sinks, boolean partial,
        boolean capped, long stopAt) {

    /** stopAt 的哨兵:扫描没有遇到未载入区块。 */
    public static final long NO_STOP = Long.MIN_VALUE;

    /**
     * This is the report before any scan. It has zero counts, no flags and no stop.
     */
    public static final PipeReport EMPTY = new PipeReport(0, 0, 0, false, false, NO_STOP);

    /** 是否遇到未载入区块:stopAt 为 0 是合法坐标,不能拿它当哨兵。 */
    public boolean stopped() {
        // NO_STOP is Long.MIN_VALUE, not 0, because 0 is a real packed position.
        return stopAt != NO_STOP;
    }
}
