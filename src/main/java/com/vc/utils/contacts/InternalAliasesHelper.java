/*
 * Turns a list of contacts into two parallel arrays: internal alias strings, and the display name
 * that owns each alias. The list and region first go to ContactNormalizer. Then each email becomes
 * an EMAIL_PREFIX-tagged alias, and each phone is reduced to digits, '#' and '*' and prefixed with
 * '+'. Entry i of the names array always belongs to entry i of the aliases array.
 */
package com.vc.utils.contacts;

import android.text.TextUtils;
import android.util.Pair;

import com.vc.data.contacts.common.Contact;

import java.util.ArrayList;
import java.util.HashSet;

public class InternalAliasesHelper {
	private static final boolean HARD_NUMBER_VALIDATION = false;

	public static final char PHONE_PREFIX = '+';
	public static final String EMAIL_PREFIX = "#mailto:";
	private static final int HARD_NUMBER_VALIDATION_MIN_LENGTH = 7;
	/**
	 * A phone character is kept only if it appears here, so spaces, dashes, brackets and any
	 * original '+' are stripped.
	 */
	private static final char[] ALLOWED_CHARS = "0123456789#*".toCharArray();

	/**
	 * Creates aliases and aliases names
	 */
	public static Pair<String[], String[]> createAliases(final ArrayList<Contact> contacts, final String region) {
		return createAliases(contacts, region, false);
	}

	/**
	 * Creates aliases and aliases names, optionally skipping duplicate aliases
	 */
	public static Pair<String[], String[]> createAliases(final ArrayList<Contact> contacts, final String region, final boolean ignoreDuplicates) {
		ContactNormalizer.normalizeOrDropNumbers(contacts, region); // Normalise numbers
		final ArrayList<String> aliasList = new ArrayList<String>(); // Container for aliases;
		final ArrayList<String> aliasNames = new ArrayList<String>(); // Container for names that are assigned to aliases
		for (Contact c : contacts) {
			String contactName = c.getDisplayName();
			HashSet<String> emails = c.getEmailList();
			HashSet<String> phones = c.getPhoneNumberList();
			for (String email : emails) {
				if (TextUtils.isEmpty(email))
					throw new IllegalStateException("Empty data not allowed");
				String internalEmail = EMAIL_PREFIX + email;
				// The check scans aliasList, so the first contact to claim an alias keeps it.
				// Email and phone aliases cannot collide because their prefixes differ.
				if (ignoreDuplicates && aliasList.contains(internalEmail)) {
					continue;
				}
				aliasList.add(internalEmail);
				aliasNames.add(contactName);
			}
			for (String phone : phones) { // Adding of phone numbers
				phone = toInternalPhoneNumberFormat(phone);
				// A number with no allowed characters, such as "()-", comes back empty and is
				// skipped. An already empty raw number throws instead.
				if (TextUtils.isEmpty(phone))
					continue;

				boolean canAddToTheList = true;
				if (ignoreDuplicates && aliasList.contains(phone))
					canAddToTheList = false;

				if (canAddToTheList) {
					aliasList.add(phone);
					aliasNames.add(contactName);
				}
			}
		}
		// Convert received containers to arrays
		String[] aliases = aliasList.toArray(new String[aliasList.size()]);
		String[] names = aliasNames.toArray(new String[aliasNames.size()]);

		return new Pair<String[], String[]>(aliases, names);
	}

	/**
	 * Returns internal phone number string representation from string number
	 */
	private static String toInternalPhoneNumberFormat(final String phoneNumber) {
		if (TextUtils.isEmpty(phoneNumber)) {
			throw new IllegalStateException("Empty data number not allowed");
		}
		StringBuilder internalPhoneSB = new StringBuilder();
		char[] phoneNumberCharsArray = phoneNumber.toCharArray();
		for (char ch : phoneNumberCharsArray) {
			for (char allowedCh : ALLOWED_CHARS) {
				if (ch == allowedCh) {
					internalPhoneSB.append(ch);
					break;
				}
			}
		}
		// Example: "(495) 123-45-67" keeps "4951234567" and becomes "+4951234567". The prefix is
		// added only when something survived, so an input with no allowed characters returns "".
		if (internalPhoneSB.length() > 0)
			internalPhoneSB.insert(0, PHONE_PREFIX);
		return internalPhoneSB.toString();
	}
}
