package com.zentatia.ebus.service.util;

import com.google.common.hash.Hashing;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 *
 * @file Utilities.java
 *
 */
public class Utilities {

	//=========================Global Attributes===========================================================
	private static final Logger logger = LogManager.getLogger(Utilities.class);
	//=========================Global Attributes===========================================================


	/**
	 * isEmpty Returns true if String is null of an empty string "", "           "
	 * false otherwise
	 * 
	 * @param value
	 * @return
	 */
	public static boolean isEmpty(String value) {
		// Whitespace-only counts as empty, e.g. "   " returns true.
		return value==null || value.trim().isEmpty();
	}

	public static boolean isValid(String checkString) {
		logger.info("IsValid() checkString = " + checkString.toString());

		// The last character must be a decimal digit or Integer.valueOf throws; a null or empty
		// string throws as well.
		int checkDigitValue = Integer.valueOf(checkString.substring(checkString.length() - 1));
		// An invalid character makes computeCheckDigit return -1, which never equals a digit 0-9,
		// so the result is false.
		return (checkDigitValue == computeCheckDigit(checkString.substring(0, checkString.length() - 1)));

	}


	public static String checkDigit(String idWithoutCheckdigit) {
		logger.info("CheckDigit() CheckDigit = " + idWithoutCheckdigit.toString());
		// Dashes are removed before the digit is computed, so "12-34" yields "1234" plus its check
		// digit.
		idWithoutCheckdigit = idWithoutCheckdigit.replace("-", "").trim();
		return idWithoutCheckdigit + String.valueOf(computeCheckDigit(idWithoutCheckdigit));


	}


	/**
	 *
	 * @param rdate 	raw date string
	 * @return			formatted date string
	 */
	public static String formatDate( String rdate ){
		String tmpdate = "";
		try{
			// Expects month, day and four-digit year, e.g. "03152024" gives "Mar 15,24"; on
			// failure the result is "".
			SimpleDateFormat dateToFormat = new SimpleDateFormat("MMddyyyy");
			Date date = dateToFormat.parse(rdate);
			SimpleDateFormat newDate = new SimpleDateFormat("MMM dd,yy");
			tmpdate = newDate.format(date);
		}catch (Exception expd){
			logger.error(" Exception Date: " + expd.getMessage());
		}
		return  tmpdate;
	}




	/**
	 * @param rtime		raw time string
	 * @return			formatted time
	 */
	public static String formatTime(String rtime){
		String tmptime = "";
		try{
			// hh is a 12-hour field, so "130000" is parsed leniently and comes out as "13:00:00";
			// on failure the result is "".
			SimpleDateFormat formatTime = new SimpleDateFormat("hhmmss");
			Date time = formatTime.parse(rtime);
			SimpleDateFormat newTime = new SimpleDateFormat("HH:mm:ss");
			tmptime = newTime.format(time);
		}catch (Exception expd){
			logger.error(" Exception Time: " + expd.getMessage());
		}
		return  tmptime;
	}

	/**
	 * Computes the check digit for an id, or -1 if it contains an invalid character
	 * @param idWithoutCheckdigit
	 * @return
	 */
	private static int computeCheckDigit(String idWithoutCheckdigit) {
		logger.info(" checkdigit idWithoutCheckdigit = " + idWithoutCheckdigit.toString());
		String validChars = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789-";
		// Letters are uppercased so each letter maps to a value from 17 to 42 by subtracting 48.
		idWithoutCheckdigit = idWithoutCheckdigit.trim().toUpperCase();
		int sum = 0, digit, weight;
		for (int i = 0; i < idWithoutCheckdigit.length(); i++) {
			char ch = idWithoutCheckdigit.charAt(idWithoutCheckdigit.length() - i - 1);
			if (validChars.indexOf(ch) == -1) {
				return -1;
			}
			// For '0'-'9' this gives 0-9; letters give larger values and '-' gives -3, which is
			// why sum can go negative.
			digit = ch - 48;

			if (i % 2 == 0) {
				// right most digit must be multiplied by 2
				// => its offset is even (0)
				// double its value and subtract 9 if the double is
				// greater than 9, for every other digit (i.e. those at even
				// offsets from the check digit)
				// this is equivalent to adding the digits of its double
				weight = 2 * digit - (digit / 5) * 9;
			} else {
				// no change for other digits
				weight = digit;
			}

			sum += weight;
		}

		// normalize the weighted sum to be non-negative
		sum = Math.abs(sum) + 10;

		// For sum 23, abs plus 10 is 33, and (10-3)%10 is 7; a multiple of ten gives 0.
		return (10 - (sum % 10)) % 10;
	}



	/**
	 * Returns the SHA-256 string
	 * @param originalString
	 * @return
	 */
	public static String hashGenerator( String originalString ){
		String sha256hex = "";
		try {
			sha256hex = Hashing.sha256()
					.hashString(originalString, StandardCharsets.UTF_8)
					.toString();
		}catch(Exception exp){
			logger.error(String.format("Error [%s] ", exp.getMessage()) );
		}
		return sha256hex;
	}



	/**
	 * Validates a Credit Card
	 * @param str card to be verified (string numbers only)
	 * @return true if valid or false otherwise
	 */
	public static boolean validateCreditCardNumber(String str) {

		// Every character must be a decimal digit or parseInt throws; an empty string sums to 0
		// and is reported valid.
		int[] ints = new int[str.length()];
		for (int i = 0; i < str.length(); i++) {
			ints[i] = Integer.parseInt(str.substring(i, i + 1));
		}
		// Doubles every second digit counting leftward from the one before the last, which is the
		// Luhn check position.
		for (int i = ints.length - 2; i >= 0; i = i - 2) {
			int j = ints[i];
			j = j * 2;
			if (j > 9) {
				// For j from 10 to 18, j%10+1 equals the sum of its digits, e.g. 16 gives 7.
				j = j % 10 + 1;
			}
			ints[i] = j;
		}
		int sum = 0;
		for (int i = 0; i < ints.length; i++) {
			sum += ints[i];
		}
		if (sum % 10 == 0) {
			logger.info("The card is a valid credit card number");
			return true;
		} else {
			logger.info("The card is an invalid credit card number");
			return false;
		}
	}



    /**
	* Gets a system environment variable
	* Integer values only
	*
	* @param key
	* @param defvalue	Default value
	* @return the variable's value, or defvalue if it is missing or not an integer
	*/
	public static int getIntEnvVariable( String key, int defvalue ){
		int tmp = defvalue;
		try{
			// A missing variable gives null and a non-number fails to parse; both keep defvalue.
			tmp = Integer.valueOf(System.getenv(key));
		}catch(Exception exp){
			logger.error("Failed to get getIntEnvVariable ");
		}
		return tmp;
	}

	/**
	 * An unset variable keeps defvalue, but a set empty value is returned as "".
	 */
	public static String getStringEnvVariable( String key, String defvalue ){
		String tmp = defvalue;
		try{
			String value = System.getenv(key);
			if (value != null) {
				tmp = value;
			}
		}catch(Exception exp){
			logger.error("Failed to get getIntEnvVariable ");
		}
		return tmp;
	}
}
