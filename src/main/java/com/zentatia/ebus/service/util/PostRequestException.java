package com.zentatia.ebus.service.util;

/**
 *
 *       This is a custom exception class for a Post (request)
 *
 */
public class PostRequestException extends Exception {
    /**
     * Carries only a message; callers in this package drop the original cause.
     */
    public PostRequestException(String errorMessage){
        super(errorMessage);
    }
}
