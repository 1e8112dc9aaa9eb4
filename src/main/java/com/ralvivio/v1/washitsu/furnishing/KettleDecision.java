/*
 * Maps the kettle's filled state, the held item and build permission to exactly one action. An
 * empty hand pours from a full kettle, and a water bucket fills an empty one.
 */
package com.ralvivio.v1.washitsu.furnishing;

/**
 * 鉄瓶の判断 — 手に持つ道具と満ちているかで、起きることは一つだけ。
 */
public final class KettleDecision {
    /** 持ち手から読んだ、道具が何であるか。 */
    public enum Held {EMPTY, WATER_BUCKET, OTHER}

    public enum Action {
        /** 何も起きない。 */
        NONE,
        /** 水を入れる。 */
        FILL,
        /** 湯を注ぐ。 */
        POUR,
        /** 持ち物の働きに任せる。 */
        PASS_ITEM
    }

    private KettleDecision() {
    }

    public static Action decide(boolean filled, Held held, boolean mayBuild) {
        if (held == Held.EMPTY) {
            // An empty hand never yields PASS_ITEM, since there is no item to defer to.
            return filled && mayBuild ? Action.POUR : Action.NONE;
        }
        if (held == Held.WATER_BUCKET) {
            // 空のときだけ水を入れる。満ちていれば水入りバケツの働きに任せる。
            return !filled && mayBuild ? Action.FILL : Action.PASS_ITEM;
        }
        // Any other item always defers to its own use, whatever the kettle holds.
        return Action.PASS_ITEM;
    }
}
