/*
 * Checked exception thrown when no card matches the hash; it becomes a NOTRECORD response.
 */
package com.zentatia.ebus.service.function;

public class FailedDBOperationException extends Exception {

    public FailedDBOperationException(String errorMessage) {
        super(errorMessage);
    }
}
