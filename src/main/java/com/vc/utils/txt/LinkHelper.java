package com.vc.utils.txt;

import android.text.util.Linkify;
import android.util.Patterns;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Class for HTML/URL operations
 */
public class LinkHelper {

	public static final class ChatMsgLink {

		public ChatMsgLink( final String email2, final String phone2, final String url2 ) {
			email = email2;
			phone = phone2;
			url = url2;
		}

		public final String email, phone, url;

		@Override
		public String toString() {
			return "ChatMsgLink [email=" + email + ", phone=" + phone + ", url="
					+ url + "]";
		}
	}

	public static ChatMsgLink getLinks( final String chatMessage ) {
		String url = findFirstLink( chatMessage, Patterns.WEB_URL, Linkify.sUrlMatchFilter );
		String email = findFirstLink( chatMessage, Patterns.EMAIL_ADDRESS, null );
		String phone = findFirstLink( chatMessage, Patterns.PHONE, Linkify.sPhoneNumberMatchFilter );
		return new ChatMsgLink( email, phone, url );
	}

	public static String restructMessege(String aMessage) {
		ArrayList<String> listUrl = getAllLinks(aMessage, Patterns.WEB_URL, Linkify.sUrlMatchFilter);
		// links are searched in a copy with the already found ones removed
		String strippedMessage = aMessage;
		for (int i = 0; i < listUrl.size(); i++) {
			strippedMessage = strippedMessage.replace(listUrl.get(i), "");
		}
		ArrayList<String> listEmail = getAllLinks(strippedMessage, Patterns.EMAIL_ADDRESS, null);
		for (int i = 0; i < listEmail.size(); i++) {
			strippedMessage = strippedMessage.replace(listEmail.get(i), "");
		}
		ArrayList<String> listPhone = getAllLinks( strippedMessage, Patterns.PHONE, Linkify.sPhoneNumberMatchFilter );
		
		for (int i = 0; i < listUrl.size(); i++) { 
			aMessage = aMessage.replace(listUrl.get(i), newWebUrl(listUrl.get(i)));
		}
		for (int i = 0; i < listEmail.size(); i++) {
			aMessage = aMessage.replace(listEmail.get(i), newEmailUrl(listEmail.get(i)));
		}
		for (int i = 0; i < listPhone.size(); i++) {
			aMessage = aMessage.replace(listPhone.get(i), newTelUrl(listPhone.get(i)));
		}
		return aMessage;
	}
	
	public static ArrayList<String> removeDuplicates(ArrayList<String> aArrayList) {
		ArrayList<String> result = new ArrayList<String>();
		
		//Set class automatically remove duplicates from list
		Set<String> set = new HashSet<String>();
		set.addAll(aArrayList);
		result.addAll(set);
		
		return result;
	}
	
	private static ArrayList<String> getAllLinks(String aMessage, Pattern aPattern, Linkify.MatchFilter aMatchFilter) {
		ArrayList<String> result = new ArrayList<String>();
		String link = findFirstLink(aMessage, aPattern, aMatchFilter);
		while (link != null) {
			result.add(link);
			aMessage = aMessage.replaceFirst(Pattern.quote(link), "");
			link = findFirstLink(aMessage, aPattern, aMatchFilter);
		}
		return removeDuplicates(result);
	}
	
	private static String newWebUrl(String aLink) {
		String head = "";
		if (!aLink.startsWith("http")) {
			head = "http://";
		}
		return "<a href=\"" + head + aLink + "\">" + aLink + "</a>";
	}
	
	private static String newTelUrl(String aNumber) {
		return "<a href=\"tel:" + aNumber + "\">" + aNumber + "</a>";
	}
	
	private static String newEmailUrl(String aEmail) {
		return "<a href=\"mailto:" + aEmail + "\">" + aEmail + "</a>";
	}

	private static String findFirstLink( final String chatMessage,
			Pattern pattern, Linkify.MatchFilter matchFilter ) {
		String result = null;
		Matcher findMatchName = pattern
				.matcher( chatMessage );
		if ( findMatchName.find() ) {
			int start = findMatchName.start();
			int end = findMatchName.end();
			if ( matchFilter == null
					|| matchFilter.acceptMatch( chatMessage, start, end ) ) {
				result = findMatchName.group( 0 );
			}
		}
		return result;
	}

	public static boolean isValidWebUrl( final String aLink ) {
		return Patterns.WEB_URL.matcher( aLink.toLowerCase() ).matches();
	}
}
