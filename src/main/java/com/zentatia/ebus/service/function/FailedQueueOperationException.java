/*
 * Checked exception thrown when SQS rejects a send; it becomes a NOTRECORD response.
 */
package com.zentatia.ebus.service.function;

public class FailedQueueOperationException extends Exception{

    public FailedQueueOperationException(String errorMessage) {
        super(errorMessage);
    }
}
