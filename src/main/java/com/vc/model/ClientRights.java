/*
 * Turns one packed int of user rights into immutable boolean flags, all computed once in the
 * private constructor from bit masks. Instances come either from currentRights, which reads the
 * int from the JNI manager on every call, or from the public no-argument constructor, which passes
 * a fixed value and also backs DEFAULT_RIGHTS. The low four bits hold a client type code that is
 * compared as a whole. UR_CAN_LOGIN and each UR_COMM constant is a single bit that must be set.
 * toString and printRightInfo render the int as a 32-character binary string for debugging.
 */
package com.vc.model;

import android.util.Log;

import com.vc.app.App;
import com.vc.jnilib.convention.JniMethodConvention;
import com.vc.utils.log.TraceHelper;

public class ClientRights {
	/**
	 * This is a compile-time false, so the constructor skips its logging block unless this value
	 * is changed to true.
	 */
	private static final boolean PRINT_LOG = false;

	/**
	 * Built during class initialization, ahead of TAG in source order, so TAG is still null while
	 * this instance's constructor runs.
	 */
	public static final ClientRights DEFAULT_RIGHTS = new ClientRights();

	private static final String TAG = ClientRights.class.getSimpleName();

	public static final int CLIENT_TYPE_FORBIDDEN = 0;
	public static final int CLIENT_TYPE_TRUE_CONF = 1;
	public static final int CLIENT_TYPE_ADVISOR = 2;

	/**
	 * True only when the low four bits equal CLIENT_TYPE_TRUE_CONF exactly. Rights 17 gives 17 &
	 * 15 = 1 and passes, while rights 18 gives 2 and fails, even though bit 4 is set in both.
	 */
	public final boolean validClientType;


	public final int rights;

	/**
	 * This mask covers bits 0 to 3 and is compared by value. The single-bit masks below it run
	 * from bit 4 to bit 23 and then bits 28 and 29, and bits 24 to 27 have no constant here.
	 */
	final public static int UR_CLIENT_TYPE = 15;
	public final static int UR_CAN_LOGIN = 16;
	public final static int UR_COMM_MULTI = 32;
	public final static int UR_COMM_PASSWORDMULTI = 64;
	public final static int UR_COMM_CREATEMULTI = 128;
	public final static int UR_COMM_SEARCHEXISTS = 256;
	public final static int UR_COMM_EDITAB = 512;
	public final static int UR_COMM_BROADCAST = 1024;
	public final static int UR_COMM_FILETRANSFER = 2048;
	public final static int UR_COMM_WHITEBOARD = 4096;
	public final static int UR_COMM_SLIDESHOW = 8192;
	public final static int UR_COMM_UPDATEAB = 16384;
	public final static int UR_COMM_CALL = 32768;
	public final static int UR_COMM_APPCALLLOG = 65536;
	public final static int UR_COMM_DSHARING = 131072;
	public final static int UR_COMM_RECORDING = 262144;
	public final static int UR_COMM_EDITGROUP = 524288;
	public final static int UR_COMM_HDVIDEO = 1048576;
	public final static int UR_COMM_CHANGEPASSWORD = 2097152;
	public final static int UR_COMM_DIALER = 4194304;
	public final static int UR_COMM_EDITDIAL = 8388608;
	public final static int UR_COMM_MOBILEPROACCOUNT = 1 << 28;
	public final static int UR_COMM_PROACCOUNT = 1 << 29;

	public final boolean startMulticonference;
	public final boolean multiconferencePassword;
	public final boolean createMulticonference;
	public final boolean searchFiles;
	public final boolean addOrDeleteContacts;
	public final boolean editUserNames;
	public final boolean udpVideoBroadcast;
	public final boolean sendFiles;
	public final boolean useWhiteBoard;
	public final boolean useSlideshow;
	public final boolean login;
	public final boolean call;
	public final boolean ignoreServerCallHistory;
	public final boolean useDesktopSharing;
	public final boolean recordConference;
	public final boolean editAbGroups;
	public final boolean sendHdVideo;
	public final boolean changePassword;
	public final boolean callToMobileNumbers;
	public final boolean editAbPhoneNumbers;
	public final boolean mobileProAccount;
	public final boolean proAccount;


	private ClientRights(final int rights) {
		super();
		this.rights = rights;
		// rights must already be assigned here because checkRight reads this.rights.
		this.validClientType = checkRight(UR_CLIENT_TYPE, CLIENT_TYPE_TRUE_CONF);
		
		this.startMulticonference = checkRight(UR_COMM_MULTI);
		this.multiconferencePassword = checkRight(UR_COMM_PASSWORDMULTI);
		this.createMulticonference = checkRight(UR_COMM_CREATEMULTI);
		this.searchFiles = checkRight(UR_COMM_SEARCHEXISTS);
		this.addOrDeleteContacts = checkRight(UR_COMM_EDITAB);
		this.editUserNames = checkRight(UR_COMM_UPDATEAB);
		this.udpVideoBroadcast = checkRight(UR_COMM_BROADCAST);
		this.sendFiles = checkRight(UR_COMM_FILETRANSFER);
		this.useWhiteBoard = checkRight(UR_COMM_WHITEBOARD);
		this.useSlideshow = checkRight(UR_COMM_SLIDESHOW);
		this.login = checkRight(UR_CAN_LOGIN);
		this.call = checkRight(UR_COMM_CALL);
		this.ignoreServerCallHistory = checkRight(UR_COMM_APPCALLLOG);
		this.useDesktopSharing = checkRight(UR_COMM_DSHARING);
		this.recordConference = checkRight(UR_COMM_RECORDING);
		this.editAbGroups = checkRight(UR_COMM_EDITGROUP);
		this.sendHdVideo = checkRight(UR_COMM_HDVIDEO);
		this.changePassword = checkRight(UR_COMM_CHANGEPASSWORD);
		this.callToMobileNumbers = checkRight(UR_COMM_DIALER);
		this.editAbPhoneNumbers = checkRight(UR_COMM_EDITDIAL);
		this.mobileProAccount = checkRight(UR_COMM_MOBILEPROACCOUNT);
		this.proAccount = checkRight(UR_COMM_PROACCOUNT);
		
		if (PRINT_LOG) {
			printRightInfo(rights, UR_CLIENT_TYPE, CLIENT_TYPE_TRUE_CONF);

			Log.i(TAG, toString());
		}
	}

	private static void printRightInfo(final int rights, final int mask, final int expected) {
		TraceHelper.printTraceMethodName("Rights value    " + toFullBinaryString(rights) + " " + rights);
		TraceHelper.printTraceMethodName("Rights mask     " + toFullBinaryString(mask) + " " + mask);
		final int result = rights & mask;
		TraceHelper.printTraceMethodName("Rights result   " + toFullBinaryString(result) + " " + result);
		TraceHelper.printTraceMethodName("Expected result " + toFullBinaryString(expected) + " " + expected);
		TraceHelper.printTraceMethodName("Check result    " + (result == expected));
	}

	/**
	 * Delegates to the private constructor, so this fixed value goes through the same mask checks
	 * as a value from JNI.
	 */
	public ClientRights() {// all rights granted, client type TrueConf
		this(822083569);
	}

	/**
	 * Left-pads Integer.toBinaryString with zeros to 32 characters, so 5 gives "101" with 29 zeros
	 * prepended. Negative values already yield 32 characters and are returned unchanged.
	 */
	private static String toFullBinaryString(final int rights) {
		String str = Integer.toBinaryString(rights);
		if (str.length() < 32) {
			final StringBuilder sb = new StringBuilder(32);
			for (int i = 0, e = 32 - str.length(); i < e; ++i) {
				sb.append('0');
			}
			sb.append(str);
			str = sb.toString();
		}
		return str;
	}

	/**
	 * Goes through the App manager chain on every call, so currentRights works only once the app
	 * logic and its JNI manager exist.
	 */
	private static JniMethodConvention getJniManager() {
		return App.getManagers().getAppLogic().getJniManager();
	}

	/**
	 * Returns a fresh snapshot, so a later change to the rights on the native side needs another
	 * call.
	 */
	public static ClientRights currentRights() {
		return new ClientRights(getJniManager().GetRights());
	}

	private boolean checkRight(final int rightMask) {
		return checkRight(rightMask, rightMask);
	}

	/**
	 * When value equals the mask, this means every bit of the mask is set. With UR_CLIENT_TYPE and
	 * 1, it means bits 0 to 3 read exactly 0001.
	 */
	private boolean checkRight(final int rightMask, final int value) {
		return (this.rights & rightMask) == value;
	}

	@Override
	public String toString() {
		final String fbs = toFullBinaryString(rights);
		final StringBuilder out = new StringBuilder();
		out.append("bits:\n");
		// Walks the string from its last character, the least significant bit, so label [0] is bit
		// 0 and [31] is the sign bit. With rights 5, labels [0] and [2] show 1.
		for (int i = fbs.length() - 1, e = 0; i >= e; --i) {
			out.append('[').append(fbs.length() - 1 - i).append("]\t").append(fbs.charAt(i)).append('\n');
		}
		return "ClientRights [rights=" + rights + ", validClientType=" + validClientType + ", login=" + login + ", startMulticonference=" + startMulticonference
				+ ", multiconferencePassword=" + multiconferencePassword + ", createMulticonference=" + createMulticonference + ", searchFiles=" + searchFiles
				+ ", addOrDeleteContacts=" + addOrDeleteContacts + ", udpVideoBroadcast=" + udpVideoBroadcast + ", sendFiles=" + sendFiles + ", useWhiteBoard="
				+ useWhiteBoard + ", useSlideshow=" + useSlideshow + ", editUserNames=" + editUserNames + ", call=" + call + ", ignoreServerCallHistory="
				+ ignoreServerCallHistory + ", useDesktopSharing=" + useDesktopSharing + ", recordConference=" + recordConference + ", editAbGroups=" + editAbGroups
				+ ", sendHdVideo=" + sendHdVideo + ", changePassword=" + changePassword + ", callToMobileNumbers=" + callToMobileNumbers + ", editAbPhoneNumbers=" + editAbPhoneNumbers
				+ ", mobileProAccount=" + mobileProAccount + ", proAccount=" + proAccount + "\n" + out + "]";
	}
}
