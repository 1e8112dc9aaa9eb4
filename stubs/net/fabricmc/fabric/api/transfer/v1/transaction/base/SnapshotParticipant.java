/**
 * Stand-in for Fabric's snapshot participant (not the real class): before its first change in a transaction, a
 * storage calls updateSnapshots; an abort reads the snapshot back, a nested commit hands it to the enclosing
 * transaction, and the outermost commit calls onFinalCommit once the transaction has closed.
 */
package net.fabricmc.fabric.api.transfer.v1.transaction.base;

import java.util.ArrayList;
import java.util.List;
import net.fabricmc.fabric.api.transfer.v1.transaction.TransactionContext;

/**
 * Stand-in for Fabric's snapshot participant (not the real class): before its first change in a transaction, a
 * storage calls {@link #updateSnapshots}; an abort reads the snapshot back, a nested commit hands it to the enclosing
 * transaction, and the outermost commit calls {@link #onFinalCommit} once the transaction has closed.
 */
public abstract class SnapshotParticipant<T> implements TransactionContext.CloseCallback {
    private final List<T> snapshots = new ArrayList<>();

    /** Makes a snapshot of the current state. */
    protected abstract T createSnapshot();

    /** Restores the state of the snapshot. */
    protected abstract void readSnapshot(T snapshot);

    /** Called when a snapshot is no longer needed. */
    protected void releaseSnapshot(T snapshot) {
    }

    /** Called once the outermost transaction in which this participant changed has committed. */
    protected void onFinalCommit() {
    }

    /** Takes a snapshot for the transaction if none was taken at its depth yet. */
    public void updateSnapshots(TransactionContext transaction) {
        int depth = transaction.nestingDepth();
        while (snapshots.size() <= depth) {
            snapshots.add(null);
        }
        if (snapshots.get(depth) == null) {
            T snapshot = createSnapshot();
            if (snapshot == null) {
                // A null snapshot throws IllegalStateException in this stub, while Fabric fails
                // with a NullPointerException instead.
                throw new IllegalStateException("createSnapshot returned null");
            }
            snapshots.set(depth, snapshot);
            transaction.addCloseCallback(this);
        }
    }

    @Override
    public void onClose(TransactionContext transaction, TransactionContext.Result result) {
        int depth = transaction.nestingDepth();
        T snapshot = snapshots.set(depth, null);
        if (result.wasAborted()) {
            readSnapshot(snapshot);
            releaseSnapshot(snapshot);
        } else if (depth > 0) {
            if (snapshots.get(depth - 1) == null) {
                snapshots.set(depth - 1, snapshot);
                transaction.getOpenTransaction(depth - 1).addCloseCallback(this);
            } else {
                releaseSnapshot(snapshot);
            }
        } else {
            releaseSnapshot(snapshot);
            transaction.addOuterCloseCallback(r -> onFinalCommit());
        }
    }
}
