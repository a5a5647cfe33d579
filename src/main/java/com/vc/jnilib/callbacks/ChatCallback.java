/*
 * Implements the chat callback interface. A message given either as a message object or as
 * separate fields is forwarded to the SDK singleton with the sender's resolved display name. A
 * record request is decoded from UTF-8, reported to the SDK and posted on the default EventBus.
 * The recording-permission query is answered from preferences. A private routine applies the drop
 * rules to a message and, if it passes, posts saving to history and opening the chat onto the app
 * handler. Several slide-show and request callbacks have empty bodies.
 */
package com.vc.jnilib.callbacks;

import android.content.Context;
import android.content.ContextWrapper;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;

import com.vc.TrueConfSDK;
import com.vc.app.App;
import com.vc.data.contacts.MyProfile;
import com.vc.hwlib.display.DisplayStateHelper;
import com.vc.interfaces.IConferenceManager;
import com.vc.interfaces.IPreferenceHolder;
import com.vc.intent.EventRecordRequestReceived;
import com.vc.jnilib.convention.IChatCallback;
import com.vc.jnilib.convention.IClassRegisterTag;
import com.vc.jnilib.convention.JniMethodConvention;
import com.vc.jnilib.data.ChatV2MessageJni;
import com.vc.utils.LibUtils;
import com.vc.utils.log.TraceHelper;
import com.vc.utils.txt.FormatHelper;

import de.greenrobot.event.EventBus;

/**
 * Extends ContextWrapper so it can reach system services through the context given at
 * construction.
 */
public class ChatCallback extends ContextWrapper implements IChatCallback, IClassRegisterTag {

	private static final long[] VIBRATE_PATTERN = {0, 500, 100, 150, 100, 150}; 
	private static final String EMPY_STR = ""; 	
	private static final String TAG = ChatCallback.class.getSimpleName();
	public static boolean skipUpdateChatNotify = false;
	private static final DisplayStateHelper mDisplayStateHelper = new DisplayStateHelper();
	private boolean isIncomingSlideReceived;
	
	public ChatCallback(Context context) {
		super(context);
	}

	@Override
	public int GetVideoRecordState(byte[] target) {
		// The answer is the enum's ordinal, so reordering that enum's constants changes the number
		// returned; the target argument is not read.
		return App.getManagers().getData().getPreferenceHolder().getAllowVideoRecordingType().ordinal();
	}

	@Override
	public void OnChatMessageReceived(ChatV2MessageJni message) {
		// Sender and recipient ids come from the message object; only the sender's display name is
		// resolved.
		String fromPeerId = message.getPeerId();
		message.isMultiRecipient();
		String toPeerId = message.getToPeerId();
		TrueConfSDK.getInstance().onChatMessageReceived(fromPeerId, LibUtils.getInstance().getDisplayName(fromPeerId), message.getText(), toPeerId);
	}

	/**
	 * True for a null or empty id, or for a sender outside the address book while unknown-source
	 * blocking is on, or for a banned id. The ban list is checked only when the first test fails.
	 * Example: blocking on, peer in the book and not banned gives false.
	 */
	private boolean isNeedDropMessage(String peerId) {
		// drop message from not in address book
		// or peer id is in black list
		if (TextUtils.isEmpty(peerId)) {
			if (App.getConfig().isDebug) TraceHelper.printTraceMethodName("peerId=" + peerId);
			return true;
		} else if ((getPreferenceHolder().isBlockUnknownSourceMsg() &&
			!MyProfile.getContacts().isPeerInAb(peerId)) || getJniManager().IsInBanListWithLog(peerId)) {
			if (App.getConfig().isDebug) TraceHelper.printTraceMethodName("peerId=" + peerId);
			return true;
		}
		return false;
	}

	@Override
	public void OnChatMessageReceived(String fromPeerId, String chatMessage, String toPeerId, long userParam) {
		TrueConfSDK.getInstance().onChatMessageReceived(fromPeerId, LibUtils.getInstance().getDisplayName(fromPeerId), chatMessage, toPeerId);
	}

	private void onNewMessageReceived(final String fromPeerId,
									  final String chatMessage,
									  final String toPeerId,
									  final boolean isMultiRecipient,
									  final String chatId,
									  final long userParam) {
		if (App.getConfig().isDebug) TraceHelper.printTraceMethodName();
		// A multi-recipient message without a chat id is dropped before any logging or filtering.
		if (chatId.isEmpty() && isMultiRecipient) {
			return;
		}
		// display message bodies
		if (App.getConfig().isShowChatMessages) {
			// Logs at most the first 50 characters: a 120-character body logs 50, a 20-character
			// body logs all 20.
			int truncPos = 50;
			if (chatMessage.length() < truncPos) {
				truncPos = chatMessage.length();
			}
			String msg = chatMessage.substring(0, truncPos);
			Log.e(TAG, "OnChatMessageReceived. fromPeerId=" + fromPeerId + " toPeerId=" + toPeerId + " msg length=" + chatMessage.length() + "msg html = " + msg);
		}
		// if message is from black list - drop this message
		if (isNeedDropMessage(fromPeerId)) {
			return;
		}
		if (App.getConfig().isShowChatMessages) {
			Log.e(TAG, "OnChatMessageReceived. length=" + chatMessage.length());
		}
		// save message to database
		if(!TextUtils.isEmpty(fromPeerId) && !TextUtils.isEmpty(toPeerId) && !TextUtils.isEmpty(chatMessage))
			App.getHandler().post(new Runnable() {
				@Override
				public void run() {
					saveMessage(fromPeerId, toPeerId, chatMessage, isMultiRecipient, chatId, userParam);
				}
			});

	}

	private void saveMessage(String fromPeerId, String toPeerId, String chatMessage,
							 boolean isMultiRecipient, String chatId, long userParam) {
		// The message is stored first, so the chat opened next already contains it.
		App.getManagers().getData().getChatDbManager().addMsgToHistory(fromPeerId, toPeerId, chatMessage, null, true, false, false, isMultiRecipient, chatId);
		if (isMultiRecipient) {
			// Group messages open the chat under their chat id and the conference manager's group
			// name; others open a one-to-one chat with the sender.
			String groupName = getConferenceManager().getGroupChatName();
			App.getManagers().getData().getChatDbManager().openChat(MyProfile.getMyId(), fromPeerId, chatId, groupName);
		} else {
			App.getManagers().getData().getChatDbManager().openChat(MyProfile.getMyId(), fromPeerId);
		}
	}

	private Vibrator getVibrator() {
		return (Vibrator)getSystemService(VIBRATOR_SERVICE);
	}
	
	private IConferenceManager getConferenceManager() {
		return App.getManagers().getAppLogic().getConferenceManager();
	}
	
	private JniMethodConvention getJniManager() {
		return App.getManagers().getAppLogic().getJniManager();
	}
	
	private IPreferenceHolder getPreferenceHolder() {
		return App.getManagers().getData().getPreferenceHolder();
	}	
	
	@Override
	public void OnChatGroupMessageRequest() {
		
	}
	
	@Override
	public void OnChatMessageRequest(byte[] from) {
		
	}

	@Override
	public void OnRecordRequestReceived(byte[] peerIdBytes) {
		// The peer id arrives as UTF-8 bytes and is decoded once for both notifications.
		String peerId = FormatHelper.fromUTF8(peerIdBytes);
		TrueConfSDK.getInstance().recordRequest(peerId);
		// Posted after the SDK call, so EventBus subscribers receive the same decoded id.
		EventBus.getDefault().post(new EventRecordRequestReceived(peerId));
	}

	public static boolean intervallContains(long start, long end, long value) {
		// Both ends are inclusive: (10, 20, 20) is true, (10, 20, 21) is false, and any start
		// above end gives false.
		return start <= value && value <= end;
	}
	
	@Override
	public void OnSlideShowStop(byte[] userId) {
	}
	
	@Override
	public void OnSlideShowPlay(byte[] chatId, byte[] userId, byte[] userName, 
									byte[] userUrl, int left, int top, int width, int height) {
	}

	@Override
	public String getTag() {
		// Returns a fixed string constant that never changes between calls.
		return "com.trueconf.videochat.VSJActivityChatHelper";
	}
}
