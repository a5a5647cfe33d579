/*
 * Finds web URLs, email addresses and phone numbers in chat text using the platform patterns and
 * Linkify filters, then reports them or rewrites them as HTML anchors. getLinks keeps only the
 * first accepted match of each kind. restructMessage collects every match through getAllLinks,
 * which calls findFirstLink repeatedly and cuts each hit from a working copy. URLs are searched
 * first, then emails in the text with the URLs removed, then phones in the text with both removed,
 * so digits inside a URL are not linked again as a phone.
 */
package com.vc.utils.txt;

import android.text.util.Linkify;
import android.util.Patterns;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

/**
 * Class for HTML/URL operations
 */
public class LinkHelper {

	/**
	 * Holds the first match of each kind. A field is null when that kind was not found.
	 */
	public static final class ChatMsgLink {

		public ChatMsgLink( final String email, final String phone, final String url ) {
			this.email = email;
			this.phone = phone;
			this.url = url;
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

	public static String restructMessage(String aMessage) {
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
		
		// all links are marked up in one pass, the longest first, so none is marked up inside another or its markup
		ArrayList<String> listAll = new ArrayList<String>(listUrl);
		listAll.addAll(listEmail);
		listAll.addAll(listPhone);
		if (listAll.isEmpty()) {
			return aMessage;
		}
		// Order matters because regex alternation takes the first alternative that matches at a
		// position. If both "a.com" and "a.com/x" occur, "a.com/x" must come first, or only its
		// prefix would be wrapped.
		Collections.sort(listAll, (a, b) -> b.length() - a.length());
		Matcher matcher = Pattern.compile(listAll.stream().map(Pattern::quote).collect(Collectors.joining("|"))).matcher(aMessage);
		StringBuffer result = new StringBuffer();
		while (matcher.find()) {
			String link = matcher.group();
			// Maps matched text back to its kind by list membership, checking URLs before emails.
			// Anything else is wrapped as a phone number.
			String html = listUrl.contains(link) ? newWebUrl(link) : listEmail.contains(link) ? newEmailUrl(link) : newTelUrl(link);
			// quoteReplacement keeps "$" or "\" in the HTML from being read as group references.
			matcher.appendReplacement(result, Matcher.quoteReplacement(html));
		}
		matcher.appendTail(result);
		return result.toString();
	}
	
	/**
	 * The result follows HashSet iteration order, not input order. restructMessage sorts by length
	 * afterwards.
	 */
	public static ArrayList<String> removeDuplicates(ArrayList<String> aArrayList) {
		ArrayList<String> result = new ArrayList<String>();
		
		//Set class automatically remove duplicates from list
		Set<String> set = new HashSet<String>();
		set.addAll(aArrayList);
		result.addAll(set);
		
		return result;
	}
	
	/**
	 * Each found link is removed from the working copy before the next search, so findFirstLink
	 * reaches later matches. The quoted pattern makes replaceFirst remove only that literal text.
	 * The loop ends when no accepted match remains.
	 */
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
		Matcher matcher = pattern
				.matcher( chatMessage );
		// Matches the filter rejects are skipped and the search goes on. A null filter accepts the
		// first match.
		while ( result == null && matcher.find() ) {
			int start = matcher.start();
			int end = matcher.end();
			if ( matchFilter == null
					|| matchFilter.acceptMatch( chatMessage, start, end ) ) {
				result = matcher.group( 0 );
			}
		}
		return result;
	}

	public static boolean isValidWebUrl( final String aLink ) {
		// The link is lower-cased and must match as the whole string, not just contain a URL.
		// aLink must not be null.
		return Patterns.WEB_URL.matcher( aLink.toLowerCase() ).matches();
	}
}
