/*
 * Bridges native conference events into the Android app and answers the native layer's requests
 * for resources. Each On... callback decodes UTF-8 byte arrays from native code into Strings. It
 * then forwards the result to the conference manager, the hardware audio and video managers, the
 * SDK singleton, or EventBus subscribers. Shared state in these managers is usually updated before
 * the matching event is posted. The Get... methods go the other way, turning string resources and
 * rendered text bitmaps into values the native code can consume.
 */
package com.vc.jnilib.callbacks;

import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.net.wifi.WifiManager;
import android.text.Html;
import android.text.Spanned;

import com.vc.TrueConfSDK;
import com.vc.app.App;
import com.vc.data.contacts.MyProfile;
import com.vc.data.enums.CallRejectCause;
import com.vc.data.enums.LogType;
import com.vc.data.enums.ParticipantRole;
import com.vc.gui.activities.Call;
import com.vc.hwlib.video.VideoDeviceManager;
import com.vc.intent.EventConferenceJoinReceived;
import com.vc.intent.EventConferenceRoleNotify;
import com.vc.intent.EventConferenceUsersClicked;
import com.vc.intent.EventHangUp;
import com.vc.intent.EventOnHardwareSenderRequest;
import com.vc.intent.EventOnPodiumInvitationResult;
import com.vc.intent.EventUpdatePeerList;
import com.vc.intent.EventUpdatePeerStatusInNavigationMenu;
import com.vc.interfaces.IManagersStorage;
import com.vc.jnilib.convention.IClassRegisterTag;
import com.vc.jnilib.convention.IConferenceCallback;
import com.vc.utils.ConfigurationHelper;
import com.vc.utils.graphics.bitmap.BitmapGenerator;
import com.vc.utils.log.TraceHelper;
import com.vc.utils.txt.FormatHelper;

import de.greenrobot.event.EventBus;

/**
 * Serves as a ContextWrapper so string resources can be resolved against the wrapped context in
 * GetString without holding a separate Context field.
 */
@SuppressWarnings("JniMissingFunction")
public class ConferenceCallback extends ContextWrapper implements IConferenceCallback, IClassRegisterTag
{

	private static final String TAG = ConferenceCallback.class.getSimpleName();
	/**
	 * A single ellipsis character, so truncation in GetTextBitmap adds one char to the text rather
	 * than three dots.
	 */
	private static final String STR_THREE_DOTS = "\u2026";
	private WifiManager.MulticastLock wifiLock;
	/**
	 * Built once from the wrapped context's resources in the constructor and reused by every
	 * GetTextBitmap call.
	 */
	private final BitmapGenerator bitmapGenerator;

	public enum JniConferenceDeletedResult
	{
		CONFERENCE_DOESNT_EXIST, CONFERENCE_DELETED_OK
	}

	/**
	 * The numeric values given here match the ordinals, from CONNECT = 0 through CLOSE = 4.
	 */
	public enum JniConferenceState
	{
		CONNECT(0), HANDSHAKE_REQUEST(1), HANDSHAKE_ANSWER(2), READY(3), CLOSE(4);

		private int value;

		JniConferenceState(int value)
		{
			this.value = value;
		}

		public int toInt()
		{
			return value;
		}
	}
	public enum JniRejectCause
	{
		REJECTED_BY_PARTICIPANT,
		CONFERENCE_IS_BUSY,
		PARTISIPANT_IS_BUSY,
		PARTISIPANT_NOT_AVAILABLE_NOW,
		INVALID_CONFERENCE,
		INVALID_PARTISIPANT,
		JOIN_OK,
		REACH_MONEY_LIMIT,
		REJECTED_BY_ACCESS_DENIED,
		REJECTED_BY_LOGOUT,
		REJECTED_BY_RESOURCE_LIMIT,
		REJECTED_BY_LOCAL_RES,
		CONFERENCE_PASSWORD_REQUIRED,
		REJECTED_BY_WRONG_PASSWORD,
		REJECTED_BY_NOFRIEND,
		REJECTED_BY_BADRATING,
		REJECTED_BY_TIMEOUT

	}

	public ConferenceCallback(Context context)
	{
		super(context);
		bitmapGenerator = new BitmapGenerator(context.getResources());
	}

	/**
	 * Writes a debug line to the native file log before handing the new conference id to the
	 * conference manager.
	 */
	@Override
	public void OnConferenceCreated(int conferenceId)
	{
		TraceHelper.print("result = " + conferenceId);
		setWifiLockAcquired(true);
		App.getManagers().getAppLogic().getJniManager().FileLog(LogType.ANDROID_LOG_DEBUG, "CONFERENCE", "conference created");
		App.getManagers().getAppLogic().getConferenceManager().onConferenceCreated(conferenceId);
	}

	@Override
	public void OnConferenceDeleted()
	{
		TraceHelper.print();
		setWifiLockAcquired(false);
		IManagersStorage.HardwareManagers hardware = App.getManagers().getHardware();
		hardware.getAudio().stopAudioSession();
		hardware.getAudio().releaseAudioTask();
		App.getManagers().getAppLogic().getConferenceManager().onCallFinished();

		// Runs on the app handler at least 100 ms later, after this method has already posted both
		// events below.
		App.getHandler().postDelayed(() -> {
			App.getManagers().getAppLogic().getCheckNetworkHelper().refreshConnectionInfo(false);
			hideNotificationIfAppIsNotForeground();
		}, 100);
		EventBus.getDefault().post(new EventUpdatePeerStatusInNavigationMenu());
		EventBus.getDefault().post(new EventHangUp());
	}

	private void hideNotificationIfAppIsNotForeground()
	{
	}

	@Override
	public void OnConferenceJoinReceived(byte[] peerIdBytes, byte[] displayNameBytes)
	{
		TraceHelper.print();
		String signedId = FormatHelper.fromUTF8(peerIdBytes);
		String participantName = FormatHelper.fromUTF8(displayNameBytes);
		EventBus.getDefault().post(new EventConferenceJoinReceived(signedId, participantName));

		App.getManagers().getHardware().getAudio().startAudioSession();
		App.getManagers().getHardware().getAudio().requestPlayer(16000);
		App.getManagers().getHardware().getAudio().hardwareAudioRenderAcquire();
	}

	@Override
	public void OnAcceptReceived(byte[] peerIdBytes, byte[] displayNameBytes)
	{

		String participantName = FormatHelper.fromUTF8(displayNameBytes);
		String signedId = FormatHelper.fromUTF8(peerIdBytes);
		TraceHelper.print(signedId + " " + participantName);
		// The join event here carries null id and name, unlike OnConferenceJoinReceived, which
		// passes both; the SDK is then told the peer accepted.
		EventBus.getDefault().post(new EventConferenceJoinReceived(null, null));
		TrueConfSDK.getInstance().onAccept(FormatHelper.fromUTF8(peerIdBytes));

	}

	@Override
	public void OnRejectReceived(byte[] peerIdBytes, byte[] displayNameBytes, int cause)
	{
		String peerId = FormatHelper.fromUTF8(peerIdBytes);
		String peerName = FormatHelper.fromUTF8(displayNameBytes);
		TraceHelper.print(peerId + " " + peerName);
		// The rejection UI is skipped while Call.isWiredHeadphonesActionSwitcher is true, but the
		// manager and the SDK are still notified below.
		if (!Call.isWiredHeadphonesActionSwitcher)
		{
			App.getGuiHelper().showCallRejected(App.getAppContext(), peerId, "", cause, true);
		}
		App.getManagers().getAppLogic().getConferenceManager().onRejectReceived(peerId);
		// REJECTED_BY_PARTICIPANT is given as the fallback cause for this conversion.
		CallRejectCause currentCause = CallRejectCause.fromInt(cause, CallRejectCause.REJECTED_BY_PARTICIPANT);
		if (currentCause == CallRejectCause.REJECTED_BY_TIMEOUT)
		{
			// A timeout cause reaches the SDK twice, first through rejectByTimeout and then
			// through reject; any other cause calls only reject.
			TrueConfSDK.getInstance().rejectByTimeout(peerId);
		}

		TrueConfSDK.getInstance().reject(peerId);

	}

	@Override
	public void OnInviteSended(byte[] idBytes)
	{
		String id = FormatHelper.fromUTF8(idBytes);
		TraceHelper.print(id);
	}

	@Override
	public void OnRequestInviteReceived(byte[] idBytes)
	{
		String id = FormatHelper.fromUTF8(idBytes);
		TraceHelper.print(id);
		App.getManagers().getAppLogic().getConferenceManager().handleInvite(id);
	}

	@Override
	public void OnRequestInviteSended(byte[] idBytes)
	{
		String id = FormatHelper.fromUTF8(idBytes);
		TraceHelper.print(id);
	}

	@Override
	public void OnRegistrationInfoReceived(byte[] infoBytes)
	{
		String info = FormatHelper.fromUTF8(infoBytes);
		TraceHelper.print(info);

	}

	@Override
	public void OnListenersFilterChanged(int filter)
	{
		TraceHelper.print("filter " + filter);
	}

	@Override
	public void OnRoleInquiry(byte[] peerIdBytes, int participantRole)
	{

		String peerId = FormatHelper.fromUTF8(peerIdBytes);
		TraceHelper.print(peerId + " participantRole" + participantRole);

		// The index is checked against the enum size so that a bad native value is dropped
		// silently rather than throwing; for example, -1 or values().length is ignored.
		if (participantRole >= 0 && participantRole < ParticipantRole.values().length)
		{
			ParticipantRole role = ParticipantRole.values()[participantRole];
			App.getManagers().getAppLogic().getConferenceManager().handleRoleRequest(peerId, role);
		}
	}

	@Override
	public void OnMyRoleInquiry(byte[] peerIdBytes, int participantRole)
	{
		String peerId = FormatHelper.fromUTF8(peerIdBytes);
		TraceHelper.print(peerId + " participantRole" + participantRole);

		if (participantRole >= 0 && participantRole < ParticipantRole.values().length)
		{
			ParticipantRole role = ParticipantRole.values()[participantRole];
			App.getManagers().getAppLogic().getConferenceManager().handleRoleOffer(peerId, role);
		}
	}

	@Override
	public void OnMyRoleAnswer(byte[] peerIdBytes, int questionedRoleIndex, int answerIndex, int answerCode)
	{
		String peerId = FormatHelper.fromUTF8(peerIdBytes);
		TraceHelper.print(peerId + " oldRole " + questionedRoleIndex + " newRole " + answerIndex + " res " + answerCode);
		// Only the answer code reaches subscribers; the peer id and both indices are only traced.
		EventBus.getDefault().post(new EventOnPodiumInvitationResult(answerCode));
	}

	@Override
	public void OnRoleConfirm(byte[] peerIdBytes, int role)
	{
		String peerId = FormatHelper.fromUTF8(peerIdBytes);
		TraceHelper.print(peerId + " participantRole" + role);
	}

	@Override
	public void OnRoleNotify(byte[] peerIdBytes, int role)
	{
		String peerId = FormatHelper.fromUTF8(peerIdBytes);
		TraceHelper.print(peerId + " participantRole" + role);

		// The interlocutor list is refreshed before the event is posted, so subscribers see the
		// updated roles.
		MyProfile.getConferenceInterlocutors().update();

		EventConferenceRoleNotify eventConferenceRoleNotify = new EventConferenceRoleNotify();
		eventConferenceRoleNotify.setPeerId(peerId);
		eventConferenceRoleNotify.setRole(role);
		EventBus.getDefault().post(eventConferenceRoleNotify);
	}

	@Override
	public void OnMediaHandshakeReady()
	{
		App.getManagers().getHardware().getAudio().startAudioSession();
	}

	@Override
	public void OnRequestCreateAudio(boolean isPlayer, int frequency)
	{
		if (isPlayer)
		{
			App.getManagers().getHardware().getAudio().requestPlayer(frequency);
		}
		else
		{
			App.getManagers().getHardware().getAudio().requestRecorder(frequency);
		}
	}

	@Override
	public void OnMyRoleConfirm(int role)
	{
		TraceHelper.print("participantRole " + role);
	}

	@Override
	public void OnMyRoleNotify(int role)
	{
		TraceHelper.print("participantRole " + role);

		// Only the leader role of the own user is forwarded as a role notification
		if (ParticipantRole.getRoleByIndex(role) == ParticipantRole.PR_LEADER)
		{
			EventConferenceRoleNotify eventConferenceRoleNotify = new EventConferenceRoleNotify();
			eventConferenceRoleNotify.setPeerId(MyProfile.getMyId());
			eventConferenceRoleNotify.setRole(role);
			EventBus.getDefault().post(eventConferenceRoleNotify);
		}
	}

	@Override
	public void OnHardwareSenderRequest()
	{
		TraceHelper.print();
		// The sender is acquired in every mode; in Android TV mode an extra event is also posted.
		App.getManagers().getHardware().hardwareAcquireSender();
		if (ConfigurationHelper.isAndroidTvMode(App.getAppContext()))
		{
			EventBus.getDefault().post(new EventOnHardwareSenderRequest());
		}
	}

	@Override
	public void OnHardwareReceiverRequest(byte[] peerIdBytes)
	{
		String id = FormatHelper.fromUTF8(peerIdBytes);
		TraceHelper.print("peerId " + id);
		App.getManagers().getHardware().hardwareAcquireReceiver();
	}

	@Override
	public void OnHardwareSenderRelease()
	{
		TraceHelper.print();
		App.getManagers().getHardware().hardwareReleaseSender();
	}

	@Override
	public void OnHardwareReceiverRelease(byte[] peerIdBytes)
	{
		String id = FormatHelper.fromUTF8(peerIdBytes);
		TraceHelper.print("peerId " + id);
		App.getManagers().getHardware().hardwareReleaseReceiver();
	}

	@Override
	public void OnConferencePeersUpdated()
	{
		TraceHelper.print();
		MyProfile.getConferenceInterlocutors().update();
		EventBus.getDefault().post(new EventUpdatePeerList());
	}

	@Override
	public void OnConferenceUsersClicked(boolean isShow)
	{
		TraceHelper.print("show = " + isShow);
		// The flag is stored in the conference manager before the event is posted, so subscribers
		// reading it get the new value.
		App.getManagers().getAppLogic().getConferenceManager().setShowUserGridState(isShow);
		EventBus.getDefault().post(new EventConferenceUsersClicked());
	}


	@Override
	public Bitmap GetTextBitmap(byte[] textBytes, boolean isTextAsHtml, int max_len, float textSize, int textColor, int backlightColor, int marginLeft, int marginRight, int marginTop, int marginBottom, float shadowRadius, float shadowDx, float shadowDy, int shadowColor, int aligment)
	{

		String text = FormatHelper.fromUTF8(textBytes);
		if (isTextAsHtml)
		{
			Spanned html = Html.fromHtml(text);
			text = html.toString().trim();
		}
		if (max_len > 0 && text.length() > max_len)
		{
			text = text.substring(0, max_len) + STR_THREE_DOTS;
		}
		TraceHelper.print("text = " + text + " color = " + textColor + " bgColor = " + backlightColor);
		Bitmap bitmap = bitmapGenerator.textToBitmap(text, textSize, textColor, backlightColor, marginLeft, marginRight, marginTop, marginBottom, shadowRadius, shadowDx, shadowDy, shadowColor, aligment);
		TraceHelper.print("bimap = " + bitmap + " txt = " + text);
		return bitmap;
	}

	@Override
	public void SetCameraCaptureMode(int mode)
	{
		TraceHelper.print("capture mode = " + mode);
		// The mode is passed through unchanged; its meaning is defined by VideoDeviceManager.
		VideoDeviceManager.Instance().SetCurrentCaptureMode(mode);
	}

	@Override
	public byte[] GetString(int resId)
	{
		TraceHelper.print("resId = " + resId);
		return FormatHelper.toUTF8(getString(resId));
	}

	@Override
	public byte[] GetString(int resId, byte[][] formatArgs)
	{
		TraceHelper.print("resId = " + resId + " formatArgs = " + formatArgs);
		// Each format argument is decoded from UTF-8 before formatting, and the formatted result
		// is encoded back.
		return FormatHelper.toUTF8(getString(resId, FormatHelper.fromUTF8Array(formatArgs)));
	}

	@Override
	public void OnInviteReceived(byte[] peerIdBytes, byte[] displayNameBytes, byte[] conferenceNameBytes, int conferenceType, boolean isPrivateCall)
	{
		String id = FormatHelper.fromUTF8(peerIdBytes);
		TraceHelper.print("peerId = " + id + " dn = " + FormatHelper.fromUTF8(displayNameBytes) + " conferenceName = " + FormatHelper.fromUTF8(conferenceNameBytes) + " conferenceType = " + conferenceType);
		// getType never returns null, so the switch is safe. Types without a case, including
		// UNKNOWN, skip it but still reach the network refresh and the SDK notification below.
		InviteConferenceType type = InviteConferenceType.getType(conferenceType);
		switch (type)
		{
			case CT_PRIVATE:
				// Private calls use the inviter's id, whereas the conference cases pass the owner
				// reported by the native manager together with the raw type code.
				App.getManagers().getAppLogic().getConferenceManager().incomingCall(this, id, isPrivateCall);
				break;

			case CT_MULTISTREAM:
				App.getManagers().getAppLogic().getConferenceManager().incomingConference(this,
						App.getManagers().getAppLogic().getJniManager().GetConferenceOwner(), conferenceType);
				break;

			case CT_INTERCOM:
				App.getManagers().getAppLogic().getConferenceManager().incomingConference(this,
						App.getManagers().getAppLogic().getJniManager().GetConferenceOwner(), conferenceType);
				break;
		}
		App.getManagers().getAppLogic().getCheckNetworkHelper().refreshConnectionInfo(false);
		TrueConfSDK.getInstance().onInvite(id);
	}

	public enum InviteConferenceType
	{
		UNKNOWN(-1),
		CT_PRIVATE(0),
		CT_PRIVATE_DIRECTLY(1),
		CT_PUBLIC(2),
		CT_HALF_PRIVATE(3),
		CT_BROADCAST(4),
		CT_MULTISTREAM(5),
		CT_INTERCOM(6),
		CT_VIPPUBLIC(7);


		private int value;

		InviteConferenceType(int value)
		{
			this.value = value;
		}

		public int toInt()
		{
			return value;
		}

		/**
		 * Scans the values linearly by their numeric code, so an unmatched code such as 9 maps to
		 * UNKNOWN.
		 */
		public static InviteConferenceType getType(int type)
		{
			for (InviteConferenceType tmp : values())
			{
				if (tmp.toInt() == type)
				{
					return tmp;
				}
			}
			return UNKNOWN;
		}
	}

	private void setWifiLockAcquired(boolean isAcquired)
	{
	}

	@Override
	public String getTag()
	{
		// Returns a constant fully qualified class-name string rather than this class's own name.
		return "com.trueconf.videochat.VSJActivityConferenceHelper";
	}
}
