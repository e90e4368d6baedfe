package com.amazonaws.services.dynamodbv2.datamodeling.internal;

import java.security.SecureRandom;

/** Static methods intended for internal use. */
public class Utils {

    /**
     * One SecureRandom per thread.
     */
    private static final ThreadLocal<SecureRandom> rnd = new ThreadLocal<SecureRandom>() {
        // Each thread builds its own generator on its first getRng call, so threads never share
        // one SecureRandom instance.
        @Override
        protected SecureRandom initialValue() {
            SecureRandom result = new SecureRandom();
            // Draw once so the generator is seeded before first real use
            result.nextBoolean();
            return result;
        }
    };

    private Utils() {
        // private constructor to ensure non-instantiability
    }

    /**
     * Get the thread local secure random for this thread.
     */
    public static SecureRandom getRng() {
        return rnd.get();
    }

    /**
     * Generate random bytes.
     *
     * @param len number of bytes to generated
     */
    public static byte[] getRandom(int len) {
        // A negative len throws NegativeArraySizeException, and zero returns an empty array.
        byte[] result = new byte[len];
        getRng().nextBytes(result);
        return result;
    }


}
