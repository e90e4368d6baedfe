/*
 * Tests the static helpers in Utilities one behavior at a time, without any network or AWS
 * endpoint.
 */
package com.zentatia.ebus.service.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Locale;

import org.junit.jupiter.api.Test;

class UtilitiesTest {

    @Test
    void checkDigitMakesValidIdsAndChangedDigitFails() {
        String id = Utilities.checkDigit("AB-12345");
        assertTrue(Utilities.isValid(id));
        int last = id.charAt(id.length() - 1) - '0';
        // Adds one to the last digit, wrapping 9 to 0, so a single changed digit must fail
        // validation.
        assertFalse(Utilities.isValid(id.substring(0, id.length() - 1) + (last + 1) % 10));
    }

    @Test
    void validateCreditCardNumberRunsLuhn() {
        assertTrue(Utilities.validateCreditCardNumber("4111111111111111"));
        // Luhn on 4111111111111111 sums to 30; raising the second digit from the right from 1 to 2
        // adds 2 once doubled, giving 32, which fails.
        assertFalse(Utilities.validateCreditCardNumber("4111111111111121"));
    }

    @Test
    void formatDateAndTime() {
        // Month names follow the default locale, which this sets for the rest of the JVM.
        Locale.setDefault(Locale.US);
        assertEquals("Mar 15,24", Utilities.formatDate("03152024"));
        assertEquals("13:05:09", Utilities.formatTime("130509"));
        // Unparseable input yields an empty string, not an exception.
        assertEquals("", Utilities.formatDate("not a date"));
        assertEquals("", Utilities.formatTime("xx"));
    }

    @Test
    void hashGeneratorGivesSha256Hex() {
        assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad", Utilities.hashGenerator("abc"));
    }

    @Test
    void envVariablesFallBackToDefaults() {
        assertEquals(42, Utilities.getIntEnvVariable("EBUS_TEST_UNSET_VARIABLE", 42));
        assertEquals("fallback", Utilities.getStringEnvVariable("EBUS_TEST_UNSET_VARIABLE", "fallback"));
    }
}
