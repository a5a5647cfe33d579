/*
 * Holds one chat message with its typed attributes and optional file or geo extras. Text is kept
 * as Java strings, and values come in and go out as UTF-8 byte arrays through FormatHelper. A
 * message is built either from raw byte fields with a preset attribute capacity, or from a
 * recipient and text and then aimed with setTargetPeer or setTargetConference. The file and geo
 * setters also switch the content type, and the is* queries read the status bits held in m_flags.
 */
package com.vc.jnilib.data;

import com.vc.utils.txt.FormatHelper;

import java.util.ArrayList;

public class ChatV2MessageJni {
	public ChatV2MessageJni(long id, int contentType, byte[] chatId,
			byte[] peerId, byte[] toPeerId, byte[] text, long time, int flags,
			FilePreviewJni filePreview, int attrCount) {

		m_id = id;
		// contentType is used as an enum ordinal, so it must be 0 to 3; ordinals match the toInt
		// codes, so 1 gives MCT_File.
		m_type = MessageContentType.values()[contentType];
		m_chatId = FormatHelper.fromUTF8(chatId);
		m_peerId = FormatHelper.fromUTF8(peerId);
		m_localPeerId = FormatHelper.fromUTF8(toPeerId);
		m_text = FormatHelper.fromUTF8(text);
		m_time = time;
		m_flags = flags;
		m_filePreview = filePreview;
		// A positive attrCount only presizes the list, which stays empty until addAttr runs; with
		// 0 the list stays null and getAttrCount reports 0.
		if (attrCount > 0)
			m_attrList = new ArrayList<ChatAttribute>(attrCount);
	}

	/**
	 * Chat and peer IDs stay null here until setTargetPeer or setTargetConference supplies them.
	 */
	public ChatV2MessageJni(String toPeerId, String message) {
		this.m_id = 0;
		this.m_type = MessageContentType.MCT_PlainText;
		this.m_localPeerId = toPeerId;
		this.m_text = message;
		this.m_time = 0;
		this.m_flags = 0;
	}

	public enum MessageContentType {
		MCT_PlainText(0), MCT_File(1), MCT_GeoCoord(2), MCT_Other(3);

		private int m_value;

		MessageContentType(int value) {
			m_value = value;
		}

		public int toInt() {
			return m_value;
		}
	}

	/**
	 * Each attribute keeps one boxed value tagged by its type. The as* readers return the value
	 * only when the tag matches, and otherwise return false, -1 or null; for example, asInt on a
	 * T_LONG attribute gives -1.
	 */
	public class ChatAttribute {
		public final ChatAttrType type;
		public final String name;
		private Object m_value;

		ChatAttribute(String name, boolean value) {
			this.name = name;
			m_value = new Boolean(value);
			type = ChatAttrType.T_BOOL;
		}

		ChatAttribute(String name, int value) {
			this.name = name;
			m_value = new Integer(value);
			type = ChatAttrType.T_INT;
		}

		ChatAttribute(String name, long value) {
			this.name = name;
			m_value = new Long(value);
			type = ChatAttrType.T_LONG;
		}

		ChatAttribute(String name, String value) {
			this.name = name;
			m_value = new String(value);
			type = ChatAttrType.T_STRING;
		}

		ChatAttribute(String name, byte[] value) {
			this.name = name;
			// The array is cloned, so later changes by the caller do not reach the stored blob;
			// null stays null.
			m_value = (value != null) ? value.clone() : null;
			type = ChatAttrType.T_BIN;
		}

		boolean asBool() {
			return (type == ChatAttrType.T_BOOL) ? (Boolean) m_value : false;
		}

		int asInt() {
			return (type == ChatAttrType.T_INT) ? (Integer) m_value : -1;
		}

		long asLong() {
			return (type == ChatAttrType.T_LONG) ? (Long) m_value : -1;
		}

		final String asString() {
			return (type == ChatAttrType.T_STRING) ? (String) m_value : null;
		}

		final byte[] asStringUTF8() {
			return (type == ChatAttrType.T_STRING) ? FormatHelper
					.toUTF8((String) m_value) : null;
		}

		final byte[] asArray() {
			return (type == ChatAttrType.T_BIN) ? (byte[]) m_value : null;
		}

		final byte[] getNameUTF8() {
			return FormatHelper.toUTF8(name);
		}

		int getType_int() {
			return type.toInt();
		}
	}

	/**
	 * Common base type, so m_extra can hold either FileParams or GeoParams.
	 */
	private class ExtraParams {
	}

	public class FileParams extends ExtraParams {

		FileParams(String about, String file, String magnet, String url,
				long size) {
			this.about = about;
			fileName = file;
			this.magnet = magnet;
			this.size = size;
			this.url = url;
		}

		public final String about;
		public final String fileName;
		public final String magnet;
		public final long size;
		public final String url;
	}

	public class GeoParams extends ExtraParams {
		GeoParams(String geo) {
			geoJson = geo;
		}

		byte[] getGeoJson_ba() {
			return FormatHelper.toUTF8(geoJson);
		}

		public final String geoJson;
	};

	/**
	 * These codes start at 1, unlike MessageContentType, which starts at 0.
	 */
	public enum ChatAttrType {
		T_BOOL(1), T_INT(2), T_LONG(3), T_STRING(4), T_BIN(5);

		private int m_value;

		ChatAttrType(int value) {
			m_value = value;
		}

		public int toInt() {
			return m_value;
		}
	}

	public void addAttr(String name, boolean value) {
		addAttr(new ChatAttribute(name, value));
	}

	public void addAttr(String name, int value) {
		addAttr(new ChatAttribute(name, value));
	}

	public void addAttr(String name, long value) {
		addAttr(new ChatAttribute(name, value));
	}

	public void addAttr(String name, String value) {
		addAttr(new ChatAttribute(name, value));
	}

	public void addAttr(String name, byte[] value) {
		addAttr(new ChatAttribute(name, value));
	}

	/**
	 * The byte-array overloads decode the name from UTF-8 and reuse the String overloads. String
	 * and binary values use the distinct names addAttrStr and addAttrBin because both would take
	 * (byte[], byte[]).
	 */
	public void addAttr(byte[] name, boolean value) {
		addAttr(FormatHelper.fromUTF8(name), value);
	}

	public void addAttr(byte[] name, int value) {
		addAttr(FormatHelper.fromUTF8(name), value);
	}

	public void addAttr(byte[] name, long value) {
		addAttr(FormatHelper.fromUTF8(name), value);
	}

	public void addAttrStr(byte[] name, byte[] value) {
		addAttr(FormatHelper.fromUTF8(name), FormatHelper.fromUTF8(value));
	}

	public void addAttrBin(byte[] name, byte[] blob) {
		addAttr(FormatHelper.fromUTF8(name), blob);
	}

	public int getAttrCount() {
		return m_attrList != null ? m_attrList.size() : 0;
	}

	/**
	 * index must be below getAttrCount; attributes keep the order in which they were added.
	 */
	public ChatAttribute getAttr(int index) {
		return m_attrList.get(index);
	}

	/**
	 * Returns null when no extras were set, and the cast throws ClassCastException if the extras
	 * are FileParams, so check getContentType first.
	 */
	public GeoParams getGeoParams() {
		return (GeoParams) m_extra;
	}

	public FileParams getFileParams() {
		return (FileParams) m_extra;
	}

	public String getChatId() {
		return m_chatId;
	}

	public byte[] getChatId_ba() {
		return FormatHelper.toUTF8(m_chatId);
	}

	public MessageContentType getContentType() {
		return m_type;
	}

	public int getContentType_int() {
		return m_type.toInt();
	}

	public int getFlags() {
		return m_flags;
	}

	public FilePreviewJni getPreview() {
		return m_filePreview;
	}

	public Object getPreview_obj() {
		return m_filePreview;
	}

	public String getPeerId() {
		return m_peerId;
	}

	public String getText() {
		return m_text;
	}

	public byte[] getText_ba() {
		return FormatHelper.toUTF8(m_text);
	}

	public String getToPeerId() {
		return m_localPeerId;
	}

	public long getTimestamp() {
		return m_time;
	}

	/**
	 * Each is* query tests one bit of m_flags; for example, flags 10 (8|2) reads as incoming and
	 * sent, but not read and not group.
	 */
	public boolean isIncoming() {
		return (m_flags & F_DIRECTION_INCOMING) != 0;
	}

	public boolean isMultiRecipient() {
		return (m_flags & F_SCOPE_GROUP) != 0;
	}

	public boolean isRead() {
		return (m_flags & F_ALREADY_READ) != 0;
	}

	public boolean isSent() {
		return (m_flags & F_SENT) != 0;
	}

	/**
	 * Overwrites id, flags and time together, replacing any group bit set earlier by
	 * setTargetConference or setTargetPeer.
	 */
	public void setDbParams(long id, int flags, long time) {
		m_id = id;
		m_flags = flags;
		m_time = time;
	}

	/**
	 * All four strings are decoded from UTF-8, and the content type becomes MCT_File so that it
	 * agrees with getFileParams.
	 */
	public void setFileParams(byte[] about, byte[] fileName, byte[] magnet,
			byte[] urlArray, long size) {

		m_extra = new FileParams(FormatHelper.fromUTF8(about),
				FormatHelper.fromUTF8(fileName), FormatHelper.fromUTF8(magnet),
				FormatHelper.fromUTF8(urlArray), size);

		m_type = MessageContentType.MCT_File;
	}

	public void setGeoParams(String geo) {
		m_extra = new GeoParams(geo);
		m_type = MessageContentType.MCT_GeoCoord;
	}

	public void setGeoParams(byte[] geo) {
		setGeoParams(FormatHelper.fromUTF8(geo));
	}

	public void setPreview(FilePreviewJni preview) {
		m_filePreview = preview;
	}

	/**
	 * Sets only the chat ID and raises the group bit, leaving the peer ID untouched.
	 */
	public void setTargetConference(String chatId) {
		m_chatId = chatId;
		m_flags |= F_SCOPE_GROUP;
	}

	/**
	 * For a one-to-one target, the peer ID doubles as the chat ID and the group bit is cleared.
	 */
	public void setTargetPeer(String peerId) {
		m_peerId = peerId;
		m_chatId = peerId;
		m_flags &= ~F_SCOPE_GROUP;
	}

	/**
	 * Creates the list on first use when the constructor did not presize it.
	 */
	private void addAttr(ChatAttribute attribute) {
		if (m_attrList == null)
			m_attrList = new ArrayList<ChatAttribute>();
		m_attrList.add(attribute);
	}

	private ArrayList<ChatAttribute> m_attrList = null;
	private long m_id;
	private MessageContentType m_type;
	private String m_chatId;
	private String m_peerId;
	private String m_localPeerId;
	private String m_text;
	private long m_time;
	private int m_flags;
	private FilePreviewJni m_filePreview;
	/**
	 * Holds FileParams or GeoParams, whichever setFileParams or setGeoParams set last; it is null
	 * until one of them runs.
	 */
	private ExtraParams m_extra;

	// flags
	private static final int F_SCOPE_GROUP = 1;
	/**
	 * The flags are distinct single bits (1, 2, 4, 8), so they combine with OR in m_flags.
	 */
	private static final int F_DIRECTION_INCOMING = 2;
	private static final int F_ALREADY_READ = 4;
	private static final int F_SENT = 8;
}
