package com.vc.utils.contacts;

import android.util.Log;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.vc.data.contacts.common.Contact;

import java.util.ArrayList;
import java.util.HashSet;

public class ContactNormalizer {
	private final static String TAG = "ContactNormalizer";
	private static final PhoneNumberUtil PHONE_UTIL = PhoneNumberUtil.getInstance(); // Util for phone number parsing and formatting
	private static final int MIN_PHONE_NUMBER_LENGTH = 5;
	private final static boolean PRINT_LOG = false;

	private final static String RTSP_PREFIX_CUT = "rtsp:";
	private final static String RTSP_PREFIX = "#rtsp:";
	private final static String SYMBOL_FOR_REGEX = "/";
	private final static String SYMBOL_FOR_REPLACEMENT = "%2f";

	public static void normalizeOrDropNumbers(ArrayList<Contact> contactsList, String region) {
		for (Contact contact : contactsList)
			normalizeOrDropNumber(contact, region); // Normalise numbers
	}


	/**
	 * Handles and normalizes contact numbers, dropping invalid ones
	 */
	public static void normalizeOrDropNumber(Contact contact, String region) {
		HashSet<String> numbers = new HashSet<>(); // Temporary container for the original numbers
		numbers.addAll(contact.getPhoneNumberList());
		contact.clearPhones(); // Clear HashSet with contacts phones and fill it with normalized phones
		for (String phoneRaw : numbers) {
			Phonenumber.PhoneNumber phone = null;
			try {
				phone = PHONE_UTIL.parse(phoneRaw, region); // Get Phonenumber object
			} catch (NumberParseException e) {
				Log.e(TAG, "not a number");
			}
			String phoneToSave = null;
			if (phone != null && PHONE_UTIL.isValidNumber(phone))
				phoneToSave = PHONE_UTIL.format(phone, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL); // Get phone to accept via preceding checks
			if (phoneToSave != null) {
				contact.addPhoneNumber(phoneToSave);
			}
		}
	}

	/**
	 * Reformat a phone number to E164 format
	 *
	 * @return the normalised phone, the original phone if it is short and full validation is off, otherwise an empty string
	 */
	public static String normalizeOrDropPhoneNumber(final String localPhone, final String region, final boolean fullNumberValidation) {
		if (!fullNumberValidation && localPhone.length() <= MIN_PHONE_NUMBER_LENGTH) {
			return localPhone;
		}
		Phonenumber.PhoneNumber phone = null;
		String phoneToSave = null;

		try {
			phone = PHONE_UTIL.parse(localPhone, region);
		} catch (NumberParseException e) {
			Log.e(TAG, "not a number");
		}
		if (phone != null && PHONE_UTIL.isValidNumber(phone))
			phoneToSave = PHONE_UTIL.format(phone, PhoneNumberUtil.PhoneNumberFormat.E164);
		return phoneToSave != null ? phoneToSave : "";
	}

	public static String normalizeOrDropPhoneNumber(final String localPhone, final String region) {
		return normalizeOrDropPhoneNumber(localPhone, region, true);
	}

	/**
	 * Removes some call symbol from string phone number
	 */
	public static String trimCallPrefix(String src, String number) {
		String result;
		if (number.startsWith(src))
			result = number.substring(src.length()).trim();
		else result = number;
		return result;
	}

	/**
	 * Maps "rtsp:" input to RTSP_PREFIX, then for such input drops the first "//"
	 * and replaces the remaining "/" symbols with SYMBOL_FOR_REPLACEMENT
	 */
	public static String mapSearchInputIfNeed(final String searchInput) {
		String result = searchInput;
		if (result.startsWith(RTSP_PREFIX_CUT))
			result = result.replace(RTSP_PREFIX_CUT, RTSP_PREFIX);
		if (result.startsWith(RTSP_PREFIX) && result.contains(SYMBOL_FOR_REGEX))
			result = result.replaceFirst("//", "").replaceAll(SYMBOL_FOR_REGEX, SYMBOL_FOR_REPLACEMENT);
		return result;
	}
}
