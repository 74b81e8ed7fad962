package binder.transaction;

/**
 * Maps transaction codes of the interface named by getDescriptor to readable names.
 */
public interface TransactionNameLookup {
    /**
     * Get descriptor
     * @return The descriptor
     */
    String getDescriptor();

    /**
     * Get transaction name
     * @param transactionCode The transaction code
     * @return The transaction name
     */
    String getTransactionName(int transactionCode);
}
