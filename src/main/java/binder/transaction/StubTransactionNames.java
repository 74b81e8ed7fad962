/*
 * Builds a map from binder transaction codes to method names by reflection. It loads the class
 * named descriptor + "$Stub" and reads every declared field whose name starts with "TRANSACTION_".
 * The field's int value becomes the key, and the name without the prefix becomes the value.
 * Lookups return null for any code not in the map.
 */
package binder.transaction;

import java.lang.reflect.Field;
import java.util.HashMap;

public final class StubTransactionNames implements TransactionNameLookup {
    // Map<Transaction Code, Transaction Name>
    public HashMap<Integer, String> transactionNames;

    // ServiceClass descriptor
    public String descriptor;

    public StubTransactionNames(String descriptor) {
        transactionNames = new HashMap<>();
        this.descriptor = descriptor;

        // A missing stub class or an inaccessible field is caught below, which leaves the map
        // empty or only partly filled, so lookups for the missing codes return null.
        try {
            // Class ServiceClass$Stub
            Class<?> stubClass = Class.forName(this.descriptor + "$Stub");
            // All transaction names in ServiceClass$Stub are begin with "TRANSACTION_"
            // Only need to care these fields
            for (Field f : stubClass.getDeclaredFields()) {
                // For example, a field TRANSACTION_getState holding 3 is stored as 3 ->
                // "getState".
                if (f.getName().startsWith("TRANSACTION_")) {
                    // Stub constants need not be public, and setAccessible lets them be read
                    // anyway.
                    f.setAccessible(true);
                    // Transaction code
                    int code = f.getInt(stubClass);
                    // Transaction name
                    String name = f.getName().replaceFirst("TRANSACTION_", "");

                    // If two fields share a code, the one read later overwrites the earlier, and
                    // getDeclaredFields gives no fixed order.
                    transactionNames.put(code, name);
                }
            }
        } catch (ClassNotFoundException | IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String getTransactionName(int transactionCode) {
        if (transactionNames.containsKey(transactionCode)) {
            return transactionNames.get(transactionCode);
        }
        return null;
    }

    @Override
    public String getDescriptor() {
        return descriptor;
    }
}
