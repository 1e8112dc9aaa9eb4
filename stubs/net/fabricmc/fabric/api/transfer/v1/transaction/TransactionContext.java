/**
 * Stand-in for Fabric's transaction context (not the real class): an open transaction as seen by storages, which
 * can open a nested transaction and register callbacks that run when it (or the outermost one) closes.
 */
package net.fabricmc.fabric.api.transfer.v1.transaction;

/**
 * Stand-in for Fabric's transaction context (not the real class): an open transaction as seen by storages, which
 * can open a nested transaction and register callbacks that run when it (or the outermost one) closes.
 */
public interface TransactionContext {
    /** Opens a transaction nested in this one; this one must be the innermost open transaction. */
    Transaction openNested();

    /** 0 for the outermost transaction, 1 for one nested in it, and so on. */
    int nestingDepth();

    /** The open transaction at this depth (0 up to this one's depth). */
    Transaction getOpenTransaction(int nestingDepth);

    /** Runs the callback when this transaction closes, with the result. */
    void addCloseCallback(CloseCallback closeCallback);

    /** Runs the callback after the outermost transaction has closed, with its result. */
    void addOuterCloseCallback(OuterCloseCallback outerCloseCallback);

    /** Told when a transaction closes. */
    @FunctionalInterface
    interface CloseCallback {
        void onClose(TransactionContext transaction, Result result);
    }

    /** Told after the outermost transaction has closed. */
    @FunctionalInterface
    interface OuterCloseCallback {
        void afterOuterClose(Result result);
    }

    /** How a transaction closed. */
    enum Result {
        ABORTED,
        COMMITTED;

        /** Whether it was aborted. */
        public boolean wasAborted() {
            return this == ABORTED;
        }

        /** Whether it was committed. */
        public boolean wasCommitted() {
            return this == COMMITTED;
        }
    }
}
