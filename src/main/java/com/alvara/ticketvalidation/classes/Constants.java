package com.alvara.ticketvalidation.classes;

import java.util.HashMap;

public class Constants {

	public static final String CLIENT_ID = "android";
	public static final String ADMIN_PIN = "YOUR_ADMIN_PIN";
	/**
	 * These are key names for stored values, not the token values themselves.
	 */
	public static final String SETTINGS_ACCESS_TOKEN = "AccessToken";
	public static final String SETTINGS_REFRESH_TOKEN = "RefreshToken";
	public static final String MINIMUM_API_VERSION = "8.42.0.15";
	public static final long ACCESS_TOKEN_EXPIRATION_LEEWAY = 300;

	// Scan repeat interval, expressed in milliseconds
	public static final int SCAN_REPEAT_MILLIS = 3000;

	// Mapping between ISO language code and the ID mentioned in server settings
	public static final HashMap<String, String> PARKBASE_LANGUAGES = new HashMap<String, String>() {{
		// Codes are matched exactly as listed, so a code not listed here gets null from get() and
		// callers need their own fallback.
		put("en", "0");
		put("us", "1");
		put("au", "2");
		put("nl", "3");
		put("de", "4");
		put("fr", "5");
		put("se", "6");
		put("fi", "7");
	}};

	// Maximum number of PIN tries
	public static final int MAX_PIN_TRIES = 3;

	// Inactivity timeout, expressed in seconds
	public static final int INACTIVITY_TIMEOUT_SECONDS = 5;

	// Number of taps for admin access
	public static final int ADMIN_NUMBER_OF_TAPS = 5;

	// Special result code for a wrong barcode
	public static final int RESULT_WRONG_BARCODE = 3;
}
