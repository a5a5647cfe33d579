/*
 * Turns contact callbacks, delivered as UTF-8 byte arrays and integer result codes, into app-side
 * updates: strings are decoded with FormatHelper, profile and contact state is changed, and
 * EventBus events or toasts report the outcome. Two pieces of state span several calls. The
 * isWaitDetails flag lets a search that asked for a status check finish only when the next
 * peer-details update arrives. PeerArrivedNotifyRunnable gathers newly arrived peer ids and posts
 * them as one batch through the app handler.
 */
package com.vc.jnilib.callbacks;

import android.content.Context;
import android.content.ContextWrapper;
import android.text.TextUtils;
import android.util.Log;

import com.vc.TrueConfSDK;
import com.vc.app.App;
import com.vc.data.contacts.MyProfile;
import com.vc.data.contacts.PeerDescription;
import com.vc.data.contacts.PhoneDescription;
import com.vc.gui.dialogs.AlertGenerator;
import com.vc.gui.logic.actions.ContactActions;
import com.vc.intent.EventBanListUpdated;
import com.vc.intent.EventMyPictureUpdated;
import com.vc.intent.EventMyProfileDetailsUpdated;
import com.vc.intent.EventPeerDetailesUpdated;
import com.vc.intent.EventPeerListAfterSearchUpdated;
import com.vc.intent.EventPeerStatusUpdated;
import com.vc.intent.EventPictureUpdated;
import com.vc.jnilib.JniMethods;
import com.vc.jnilib.convention.IClassRegisterTag;
import com.vc.jnilib.convention.IContactCallback;
import com.vc.model.OnStatusChangeSubscription;
import com.vc.utils.contacts.ContactsManager;
import com.vc.utils.log.TraceHelper;
import com.vc.utils.txt.FormatHelper;
import com.vc.videochat.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.concurrent.atomic.AtomicReference;

@SuppressWarnings("JniMissingFunction")
public class ContactCallback extends ContextWrapper implements IContactCallback, IClassRegisterTag
{
	private static final String TAG = ContactCallback.class.getSimpleName();
	/**
	 * Delay in milliseconds after the most recent new-peer arrival before the gathered ids are
	 * handed to the notifications storage.
	 */
	private static final int PEER_ARRIVED_SPAM_TIMEOUT = 1000;// 1 sec
	private static final boolean PRINT_LOG = true;

	/**
	 * Set by OnSearchFinished and cleared by the first OnPeerDetailsUpdated that sees it true, so
	 * a status-checking search completes exactly once.
	 */
	private boolean isWaitDetails;
	private final PeerArrivedNotifyRunnable mPeerArrivedNotifyRunnable = new PeerArrivedNotifyRunnable();

	@Override
	public void OnPeerListUpdated(PeerDescription[] peerDescriptions, boolean clearOldList)
	{
		Log.w(TAG, "OnPeerListUpdated size " + peerDescriptions.length + " reset " + clearOldList);
		// Logging stops at the first null entry. Otherwise entries 0 through 10 are logged, which
		// is eleven, and then "and so on..." appears.
		for (int i = 0; i < peerDescriptions.length; i++)
		{
			PeerDescription peerDescription = peerDescriptions[i];
			if (peerDescription == null)
			{
				Log.e(TAG, "Null PeerDescription");
				break;
			}
			Log.w(TAG, peerDescription.getStatus() + " " + peerDescription.getId() + " " + peerDescription.getDisplayName());
			if (i >= 10)
			{
				Log.w(TAG, "and so on...");
				break;
			}
		}

		TraceHelper.printTraceMethodName();
		// Whether or not the old list is cleared, every contact is pushed through the status
		// subscription again.
		if (clearOldList)
		{
			MyProfile.getContacts().clear();
		}

		OnStatusChangeSubscription.getInstance().forceAllContactsUpdate();
	}


	@Override
	public void OnPhonesEndUpdate(byte[][] ids)
	{
		String[] converted = FormatHelper.fromUTF8Array(ids);
		Log.w(TAG, "Update phones for " + converted.length + " peers");
	}

	@Override
	public void OnBanListUpdated()
	{
		EventBus.getDefault().post(new EventBanListUpdated());
	}

	@Override
	public void OnSearchFinished(byte[] peerIdBytes, boolean isCheckStatus)
	{
		// With isCheckStatus true, searchFinished is not called here. It runs later from
		// OnPeerDetailsUpdated through finishSearch(false).
		isWaitDetails = isCheckStatus;
		finishSearch(isCheckStatus);
	}

	private void finishSearch(boolean isCheckStatus)
	{
		if (!isCheckStatus)
		{
			MyProfile.getSearchHandler().searchFinished();
		}

		// The event is posted in both cases and carries the flag, so listeners can tell a
		// provisional result from a final one.
		EventBus.getDefault().post(new EventPeerListAfterSearchUpdated(isCheckStatus));
	}

	@Override
	public void OnPeerDetailsUpdated(byte[] peerIdBytes)
	{
		EventBus.getDefault().post(new EventPeerDetailesUpdated());

		if (isWaitDetails)
		{
			isWaitDetails = false;
			finishSearch(false);
		}
	}

	@Override
	public void OnMyProfileDetailsUpdated(int result)
	{
		if (App.getConfig().isLogJniCallbacks)
		{
			Log.e("OnMyProfileDetailsUpdate", "result = " + result);
		}

		// A result of 0 means success; any other value only shows a failure toast.
		if (result == 0)
		{
			EventBus.getDefault().post(new EventMyProfileDetailsUpdated());
		}
		else
		{
			AlertGenerator.showToast(R.string.msg_change_profile_info_filed);
		}
	}

	@Override
	public void OnMyProfilePasswordUpdate(int result)
	{
		if (App.getConfig().isLogJniCallbacks)
		{
			Log.e("OnMyProfilePasswordUpdate", "result = " + result);
		}
		if (result == 0)
		{
			AlertGenerator.showToast(R.string.msg_change_password_success);
		}
		else
		{
			AlertGenerator.showToast(R.string.msg_change_password_filed);
		}
	}

	@Override
	public void OnExternalContactsUpdate(byte[][] idsBytes, byte[][] aliasBytes)
	{
		String[] peerIds = FormatHelper.fromUTF8Array(idsBytes);
		String[] aliases = FormatHelper.fromUTF8Array(aliasBytes);
		// Both checks throw before the send-contacts helper is touched, so bad input leaves the
		// earlier received aliases in place.
		if (peerIds.length != aliases.length)
		{
			throw new IllegalArgumentException("Array length mismatch." +
					" id array length = " + peerIds.length + " alias array length = " + aliases.length);
		}
		TraceHelper.print("ids " + peerIds.length + " aliases " + aliases.length);
		for (int i = 0; i < peerIds.length; i++)
		{
			Log.i(TAG, "id: " + peerIds[i] + " alias: " + aliases[i]);
		}
		final HashSet<String> aliasesSet = new HashSet<String>();
		for (int i = 0; i < peerIds.length; i++)
		{
			final String id = peerIds[i];
			final String alias = aliases[i];
			if (TextUtils.isEmpty(id) || TextUtils.isEmpty(alias))
			{
				throw new IllegalArgumentException("Invalid " + i + " peer id/alias." +
						" id = " + id + " alias = " + alias);
			}
			// Duplicate aliases collapse into one entry in the set.
			aliasesSet.add(alias);
		}
		MyProfile.getSendContactsHelper().setReceivedAliases(aliasesSet);
		MyProfile.getSendContactsHelper().resetSendAliasToServerState();

	}

	@Override
	public void OnPeerDeleted(byte[] peerIdBytes, int result)
	{
		String id = FormatHelper.fromUTF8(peerIdBytes);
		if (result == 0)
		{
			Log.i(TAG, "Contact " + id + " is deleted from address book");
			ContactActions.notifyContactRemoved(id);
		}
		else
		{
			AlertGenerator.showToast(App.getAppContext().getResources().getString(R.string.contact_removing_error));
			Log.w(TAG, "Error " + result + " while deleting peer " + id);
		}
	}

	@Override
	public void OnPeerArrived(byte[] peerIdBytes, byte[] displayNameBytes, int cause)
	{
		String peerId = FormatHelper.fromUTF8(peerIdBytes);
		String displayName = FormatHelper.fromUTF8(displayNameBytes);
		TraceHelper.print("id " + peerId + " DisplayName " + displayName + " cause " + cause);

		if (TextUtils.isEmpty(peerId))
		{
			throw new IllegalArgumentException("Invalid peer id = " + peerId);
		}

		// Only VSS_OK and VSS_USER_EXISTS get their own handling. VSS_DB_ERROR and unknown causes
		// are only logged.
		if (cause == PeerArrivedCause.VSS_OK.toInt())
		{
			if (!MyProfile.isContactAdded(peerId))
			{
				// This debounces arrivals. The pending run is cancelled, the id is added to the
				// shared set and the run is rescheduled. For example, arrivals at 0, 300 and 600
				// ms produce one update at 1600 ms holding all three ids.
				App.getHandler().removeCallbacks(mPeerArrivedNotifyRunnable);
				HashSet<String> peerArrivedSet = mPeerArrivedNotifyRunnable.mPeerArrivedSet.getAndSet(null);
				peerArrivedSet.add(peerId);
				mPeerArrivedNotifyRunnable.mPeerArrivedSet.set(peerArrivedSet);
				App.getHandler().postDelayed(mPeerArrivedNotifyRunnable, PEER_ARRIVED_SPAM_TIMEOUT);
			}
		}
		else if (cause == PeerArrivedCause.VSS_USER_EXISTS.toInt())
		{
			Log.w(TAG, "OnPeerArrived cause = " + cause + " id = " + peerId);
			EventBus.getDefault().post(new EventPeerStatusUpdated(peerId));
		}
		else
		{
			Log.w(TAG, "OnPeerArrived cause = " + cause + " id = " + peerId);
		}

		// This runs for every cause. The peer is added to the device contacts only when its first
		// listed phone is non-empty.
		ArrayList<PhoneDescription> phones = new ArrayList<>();
		JniMethods jniMethods = new JniMethods();
		ArrayList<PhoneDescription> phoneDescriptions = jniMethods.GetPhoneList(peerId, phones);
		if(phoneDescriptions != null && !phoneDescriptions.isEmpty() && !phoneDescriptions.get(0).getPhone().equals("")) {
			Context context = App.getAppContext();
			ContactsManager.addContact(context,phoneDescriptions.get(0).getPhone(), peerId, displayName);
		}

	}

	private static final class PeerArrivedNotifyRunnable implements Runnable
	{
		/**
		 * Holds the batch built up between runs. OnPeerArrived briefly swaps it to null while
		 * adding an id, and run checks for that null.
		 */
		private final AtomicReference<HashSet<String>> mPeerArrivedSet = new AtomicReference<HashSet<String>>(new HashSet<String>());

		@Override
		public void run()
		{
			// A fresh set is swapped in before the old one is used, so ids arriving after this
			// point go into the next batch.
			HashSet<String> peerArrivedSet = mPeerArrivedSet.getAndSet(new HashSet<String>());
			if (peerArrivedSet != null)
			{
				App.getManagers().getData().getNotificationsStorage().updatePeerAddedNotify(peerArrivedSet);
			}
		}
	}

	@Override
	public void OnPictureUpdate(byte[] peerIdBytes)
	{
		// Null ids are logged but no picture event is posted.
		String id = FormatHelper.fromUTF8(peerIdBytes);
		Log.w(TAG, "OnPictureUpdated " + id);
		if (id != null)
		{
			EventBus.getDefault().post(new EventPictureUpdated(id));
		}
	}

	@Override
	public void OnMyPictureUpdated()
	{
		Log.w(TAG, "OnMyPictureUpdated");

		EventBus.getDefault().post(new EventMyPictureUpdated());
	}

	@Override
	public void OnStatusEndUpdate(byte[][] idsBytes, byte[] statusBytes, boolean isUpdateDetails)
	{
		// Statuses are matched to ids by index, so statusBytes must be at least as long as
		// idsBytes or the second loop throws ArrayIndexOutOfBoundsException.
		String[] ids = FormatHelper.fromUTF8Array(idsBytes);

		for (String id : ids)
		{
			TrueConfSDK.getInstance().userStatusChanged(id);
		}

		for (int i = 0; i < ids.length; i++)
		{
			// Casting the byte sign-extends it, so stored values run from -128 to 127.
			OnStatusChangeSubscription.getInstance().put(ids[i], (int) statusBytes[i]);
		}
	}

	public enum PeerArrivedCause
	{
		VSS_OK(0),
		VSS_USER_EXISTS(205),
		VSS_DB_ERROR(1101);

		private int value;

		PeerArrivedCause(int value)
		{
			this.value = value;
		}

		public int toInt()
		{
			return value;
		}
	}

	public ContactCallback(Context context)
	{
		super(context);
	}

	@Override
	public String getTag()
	{
		return "com.trueconf.videochat.VSJActivityContactsManager";
	}

}
