/**
 * Stand-in for Fabric's transaction (not the real class): a unit of storage changes that is either committed or
 * aborted (rolled back through the participants' snapshots).
 */
package net.fabricmc.fabric.api.transfer.v1.transaction;

import net.fabricmc.fabric.impl.transfer.TransactionImpl;

/**
 * Stand-in for Fabric's transaction (not the real class): a unit of storage changes that is either committed or
 * aborted (rolled back through the participants' snapshots). Transactions nest; closing one that was neither
 * committed nor aborted aborts it.
 */
public interface Transaction extends AutoCloseable, TransactionContext {
    /** Opens an outermost transaction on this thread; none may be open already. */
    static Transaction openOuter() {
        return TransactionImpl.openOuter();
    }

    /** Closes the transaction, undoing its changes. */
    void abort();

    /** Closes the transaction, keeping its changes (for good once the outermost one commits). */
    void commit();

    /** Aborts the transaction if it is still open. */
    @Override
    void close();
}
