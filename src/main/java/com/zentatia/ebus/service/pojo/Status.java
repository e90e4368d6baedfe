package com.zentatia.ebus.service.pojo;

/**
 * Outcome of a request; its code becomes the HTTP status of the response, and Gson writes the
 * code and the message into the response body.
 */
public class Status {

    /**
     * Each code is a valid HTTP status, with the message used when none is given.
     */
    public enum CODES {
        SUCCESS(200, "Success"),
        BAD_REQUEST(400, "Bad Request"),
        NOTRECORD(404, "Record Not Found"),
        ERROR(500, "Internal Error");

        private final int code;
        private final String message;

        CODES(int code, String message) {
            this.code = code;
            this.message = message;
        }
    }

    /**
     * Gson writes these field names as the JSON keys "code" and "message", which callers read.
     */
    private int code;
    private String message;

    public Status(CODES status) {
        // Takes the enum's own text, e.g. NOTRECORD gives 404 "Record Not Found".
        this(status, status.message);
    }

    /**
     * Only the message is free. The code always comes from the enum, so it is 200, 400, 404 or
     * 500.
     */
    public Status(CODES status, String message) {
        this.code = status.code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    @Override
    public String toString() {
        return String.format("code=%s message=%s ", code, message);
    }
}
