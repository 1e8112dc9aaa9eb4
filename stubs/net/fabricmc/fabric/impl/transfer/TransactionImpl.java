/** Stand-in plumbing for Fabric transactions (not a real Fabric class): a per-thread stack of open transactions. */
package net.fabricmc.fabric.impl.transfer;

import java.util.ArrayList;
import java.util.List;
import net.fabricmc.fabric.api.transfer.v1.transaction.Transaction;

/**
 * Stand-in plumbing for Fabric transactions (not a real Fabric class): a per-thread stack of open transactions.
 * Closing one runs its close callbacks in the order they were added; closing the outermost one then runs the outer
 * close callbacks.
 */
public final class TransactionImpl implements Transaction {
    private static final ThreadLocal<List<TransactionImpl>> STACK = ThreadLocal.withInitial(ArrayList::new);

    private final List<TransactionImpl> stack;
    private final int depth;
    private final List<CloseCallback> closeCallbacks = new ArrayList<>();
    private final List<OuterCloseCallback> outerCallbacks;
    private boolean open = true;

    private TransactionImpl(List<TransactionImpl> stack, int depth, List<OuterCloseCallback> outerCallbacks) {
        this.stack = stack;
        this.depth = depth;
        this.outerCallbacks = outerCallbacks;
    }

    /** Opens an outermost transaction on this thread. */
    public static Transaction openOuter() {
        List<TransactionImpl> stack = STACK.get();
        if (!stack.isEmpty()) {
            throw new IllegalStateException("a transaction is already open on this thread");
        }
        TransactionImpl tx = new TransactionImpl(stack, 0, new ArrayList<>());
        stack.add(tx);
        return tx;
    }

    private void checkInnermost() {
        if (!open) {
            throw new IllegalStateException("transaction is closed");
        }
        if (stack.get(stack.size() - 1) != this) {
            throw new IllegalStateException("transaction is not the innermost open one");
        }
    }

    @Override
    public Transaction openNested() {
        checkInnermost();
        TransactionImpl tx = new TransactionImpl(stack, depth + 1, outerCallbacks);
        stack.add(tx);
        return tx;
    }

    @Override
    public int nestingDepth() {
        return depth;
    }

    @Override
    public Transaction getOpenTransaction(int nestingDepth) {
        if (nestingDepth < 0 || nestingDepth > depth) {
            throw new IndexOutOfBoundsException("no open transaction at depth " + nestingDepth);
        }
        return stack.get(nestingDepth);
    }

    @Override
    public void addCloseCallback(CloseCallback closeCallback) {
        if (!open) {
            throw new IllegalStateException("transaction is closed");
        }
        closeCallbacks.add(closeCallback);
    }

    @Override
    public void addOuterCloseCallback(OuterCloseCallback outerCloseCallback) {
        if (!open) {
            throw new IllegalStateException("transaction is closed");
        }
        outerCallbacks.add(outerCloseCallback);
    }

    @Override
    public void abort() {
        close(Result.ABORTED);
    }

    @Override
    public void commit() {
        close(Result.COMMITTED);
    }

    @Override
    public void close() {
        if (open) {
            abort();
        }
    }

    private void close(Result result) {
        checkInnermost();
        try {
            // Callbacks may still add callbacks to this transaction (e.g. a participant hands its snapshot on).
            for (int i = 0; i < closeCallbacks.size(); i++) {
                // Callbacks run first-added first here; Fabric runs close callbacks last-to-first.
                closeCallbacks.get(i).onClose(this, result);
            }
        } finally {
            open = false;
            stack.remove(stack.size() - 1);
        }
        if (depth == 0) {
            List<OuterCloseCallback> outer = new ArrayList<>(outerCallbacks);
            outerCallbacks.clear();
            for (OuterCloseCallback callback : outer) {
                callback.afterOuterClose(result);
            }
        }
    }
}
