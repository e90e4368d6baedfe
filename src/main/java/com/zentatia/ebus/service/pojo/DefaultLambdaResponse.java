package com.zentatia.ebus.service.pojo;

/**
 * Response body written by Gson: the data, left out when null, and the status.
 */
public class DefaultLambdaResponse {

    /**
     * Gson reads this field by reflection, so renaming it renames the JSON key.
     */
    private Object data;
    private Status status;

    public DefaultLambdaResponse(Object data, Status status) {
        this.data = data;
        this.status = status;
    }

    public Status getStatus() {
        return status;
    }
}
