package com.zentatia.ebus.service.util;

/**
 *
 *       This is a custom exception class for SSL Certificate
 *
 */
public class SSLCertificateException extends Exception {
    /**
     * Raised only with a message; the underlying keystore or TLS exception is not attached.
     */
    public SSLCertificateException(String errorMessage){
        super(errorMessage);
    }
}
