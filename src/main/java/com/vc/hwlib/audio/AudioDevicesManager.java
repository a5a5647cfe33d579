/*
 * Owns the device registry under a lock on the manager instance, offering lookups, insertion,
 * removal and a preference-ordered walk to the next device, and reports each change to the
 * listener. create returns the API 23 subclass on Android M and later and this class otherwise,
 * whose createDevicesList seeds a quiet speaker, the speakerphone, the built-in mic and any wired
 * device recorded in mWiredHeadset. initDevicesList has to run first: until then lookups return
 * null, empty lists or 0, and addDevice stores nothing. BetterDevice remembers a preferable device
 * seen while a session runs so getBestDevice can offer it later.
 */
package com.vc.hwlib.audio;

import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.util.Pair;

import com.vc.data.enums.AudioInDeviceType;
import com.vc.data.enums.AudioOutDevice;
import com.vc.data.enums.HeadsetType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

public class AudioDevicesManager
{
	private static final String TAG = "AudioDevicesManager";
	/**
	 * When true, initDevicesList logs the whole freshly built list.
	 */
	protected static final boolean PRINT_LOG = true;
	private static final boolean CHANGE_VOLUME = false;

	private final AtomicInteger mVolume = new AtomicInteger(0);

	protected AudioDevicesList m_devList = null;
	protected boolean m_devListInitialised = false;

	/**
	 * Read by createDevicesList to decide which wired device, if any, to seed.
	 */
	public final AtomicReference<HeadsetType> mWiredHeadset = new AtomicReference<>(HeadsetType.NONE);
	public final AtomicBoolean mFaceProximity = new AtomicBoolean(false);

	protected final IDevicesListEventListener m_devListEventListener;

	public interface IDevicesListEventListener
	{
		// Notify of devices list changes
		void notifyDevlistObservers(int remove_dev_id, AudioDeviceDescriptor adesc_new);

		void applyDevListDifference(List<AudioDeviceDescriptor> listAdded, List<AudioDeviceDescriptor> listRemoved);
	}

	/**
	 * SearchByType checks only valid devices here, so a headset output whose params are invalid
	 * does not count.
	 */
	public final boolean isHeadsetPresent() {
		final AudioDevicesList.SearchAny sb_any = new AudioDevicesList.SearchAny();
		sb_any.add(new AudioDevicesList.SearchByType(AudioOutDevice.BLUETOOTH_HEADSET))
				.add(new AudioDevicesList.SearchByType(AudioOutDevice.WIRED_HEADSET))
				.add(new AudioDevicesList.SearchByType(AudioOutDevice.TYPE_USB_HEADSET));
		return getDevice(sb_any)!=null;
	}

	/**
	 * m_currDevId is the session device a candidate was found against and m_bestDevId the
	 * candidate; -1 in either means nothing is remembered.
	 */
	public class BetterDevice
	{
		private int m_currDevId = -1;
		private int m_bestDevId = -1;
		private final int m_direction;

		BetterDevice(int direction) {
			m_direction = direction;
		}

		// returns the remembered device if it is better than the current session device
		public final AudioDeviceDescriptor getBestDevice(final AudioSession session) {
			AudioDeviceDescriptor bestDevice = null;
			// Answers only while the session still uses the device the candidate was recorded
			// against; after a switch the remembered candidate no longer applies.
			if (session != null && session.device().getId() == m_currDevId && m_bestDevId >= 0) {
				final AudioDeviceDescriptor currDev = session.device();
				final AudioDeviceDescriptor betterDev = getDevice(m_bestDevId);
				// The candidate has left the list, so the remembered pair is forgotten.
				if (betterDev == null) {
					clear();
				} else if (currDev.getId() == m_bestDevId) {
					;   // current device is the best one already - do nothing
				} else if (!session.getParams().isInvalid() && !session.getParams().isSetupFailed() && !devBetter(currDev, betterDev)) {
					bestDevice = betterDev;
				}
			}

			return bestDevice;
		}

		// check whether the new device is better that current and keep info about that
		public final boolean update(final AudioSession session, final AudioDeviceDescriptor new_dev) {
			boolean betterFound = false;

			final boolean dirOut = (m_direction == AudioSession.DIRECTION_OUT);

			if (session == null || session.device().getParams(dirOut).isInvalid()) {
				m_bestDevId = -1;
				m_currDevId = -1;
			} else {

				if (session.getDirection() != m_direction)
					throw new IllegalStateException("Wrong direction");
				// The session moved to another device since the candidate was recorded, so the old
				// pair is dropped.
				if (session.device().getId() != m_currDevId)
					clear();

				// If new_dev is the stored candidate, drop it so it is compared afresh against the
				// current device below instead of ending the call early.
				if (m_bestDevId == new_dev.getId())
					m_bestDevId = -1;

				if (m_bestDevId >= 0) {
					final AudioDeviceDescriptor betterDev = getDevice(m_bestDevId);
					if (betterDev == null) {
						m_bestDevId = -1;
					} else {
						final AudioDeviceDescriptor.DevParams devParams = betterDev.getParams(dirOut);
						if(devParams.isInvalid() || devParams.isSetupFailed()) {
							m_bestDevId = -1;
						} else if (devBetter(new_dev, betterDev)) {
							m_bestDevId = -1;
						}
					}

					// A live candidate not beaten by new_dev stays, so no new better device is
					// reported.
					if (m_bestDevId >= 0)
						return false;
				}

				// Nothing is remembered in this case, so a later getBestDevice has no candidate to
				// return.
				if (session.getParams().isInvalid()) {
					// session without valid params: the new device is reported as better
					m_bestDevId = -1;
					m_currDevId = -1;
					betterFound = true;
				} else {
					// compare some characteristics of device to type
					final AudioDeviceDescriptor currDev = session.device();
					betterFound = devBetter(new_dev, currDev);
					if (betterFound) {
						m_currDevId = currDev.getId();
						m_bestDevId = new_dev.getId();
						Log.i(TAG, "Better device found: " + currDev.description + " -> " + new_dev);
					}
				}
			}

			return betterFound;
		}

		public final void clear() {
			m_bestDevId = -1;
			m_currDevId = -1;
		}

		/**
		 * True only when dev1 strictly precedes dev2 in the shared ranking for this direction;
		 * equal types give false.
		 */
		private final boolean devBetter(final AudioDeviceDescriptor dev1, final AudioDeviceDescriptor dev2) {
			if (m_direction == AudioSession.DIRECTION_IN) {
				return AudioDevicesList.SelectionOrderComparatorBase.compare(dev1.getTypeIn().toInt(), dev2.getTypeIn().toInt()) < 0;
			} else {
				return AudioDevicesList.SelectionOrderComparatorBase.compare(dev1.getTypeOut().toInt(), dev2.getTypeOut().toInt()) < 0;
			}
		}
	}


	public enum DeviceFilterFlags {
		NONE,
		SAME_EMBD_SPEAKER,
		NONCOMPLEMENTARY
	}

	/**
	 * next_after_dev_id of -1 means the walk starts at the top of the sorted list.
	 */
	public static class DeviceFilter {
		public final int direction;
		public int next_after_dev_id;
		private final DeviceFilterFlags m_flag;

		DeviceFilter(int _direction, int _next_dev_id, DeviceFilterFlags _flag) {
			direction = _direction;
			next_after_dev_id = _next_dev_id;
			m_flag = _flag;
		}

		DeviceFilter(int _direction, int _next_after_dev_id) {
			direction = _direction;
			next_after_dev_id = _next_after_dev_id;
			m_flag = DeviceFilterFlags.NONE;
		}

		DeviceFilter(int _direction) {
			direction = _direction;
			next_after_dev_id = -1;
			m_flag = DeviceFilterFlags.NONE;
		}

		public final boolean nonComplementary() {
			return m_flag == DeviceFilterFlags.NONCOMPLEMENTARY;
		}
		public final boolean sameEmbdSpeaker() {
			return m_flag == DeviceFilterFlags.SAME_EMBD_SPEAKER;
		}

		public String toString() {
			return "direction:" + (direction == AudioSession.DIRECTION_IN ? "in" : "out") +
					" after id: " + next_after_dev_id
					+ " flags: " + m_flag;
		}
	}


	/**
	 * Android M is API 23; older devices get this base class with its fixed seeded list.
	 */
	static public AudioDevicesManager create(AudioManager audioManager, Handler handler,
											 IDevicesListEventListener listener, boolean callbackExists)
	{
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			return new AudioDevicesManager23(audioManager, handler, listener, callbackExists);
		}
		else {
			return new AudioDevicesManager(listener);
		}
	}

	public AudioDevicesManager(IDevicesListEventListener notifyhandler) {
		m_devListEventListener = notifyhandler;
	}

	public AudioDeviceDescriptor getDevice(final int dev_id) {
		synchronized (this) {
			return m_devList.getDevice(dev_id);
		}
	}

	/**
	 * getDevice also locks this; Java monitors are reentrant, so the nested lock does not block.
	 */
	public synchronized AudioDeviceDescriptor getDeviceByUuid(final String uuid)
	{
		return getDevice(new AudioDevicesList.SearchByUuid(uuid));
	}

	public AudioDeviceDescriptor getDevice(final AudioOutDevice dev_type)
	{
		return getDevice(new AudioDevicesList.SearchByType(dev_type));
	}

	public AudioDeviceDescriptor getDevice(final AudioInDeviceType dev_type) {
		return getDevice(new AudioDevicesList.SearchByType(dev_type));
	}

	/**
	 * Returns null before initDevicesList; with several matches, the first in map order wins.
	 */
	public AudioDeviceDescriptor getDevice(final AudioDevicesList.ISearchBuilder sb) {
		synchronized (this) {
			if(!m_devListInitialised)
				return null;

			return m_devList.lookupFirst(sb);
		}
	}

	/**
	 * lookupDevices builds a new list on each call, so callers such as getNextDevice may sort or
	 * extend it.
	 */
	public List<AudioDeviceDescriptor> getDevicesList(int direction) {
		AudioDevicesList.SearchAll sb = new AudioDevicesList.SearchAll();
		sb.add(AudioDevicesList.SearchDirection(direction)).add(new AudioDevicesList.SearchValid(direction, true));
		synchronized (this) {
			if (!m_devListInitialised)
				return new ArrayList<AudioDeviceDescriptor>();
			return m_devList.lookupDevices(sb);
		}
	}

	public int getValidDevicesCount(int direction) {
		AudioDevicesList.SearchAll sb = new AudioDevicesList.SearchAll();
		sb.add(AudioDevicesList.SearchDirection(direction)).add(new AudioDevicesList.SearchValid(direction, true));
		synchronized (this) {
			if (!m_devListInitialised)
				return 0;
			return m_devList.getCount(sb);
		}
	}

	/**
	 * Returns null if the list is not initialised; the list's addDevice throws if the descriptor
	 * already has an id.
	 */
	public final AudioDeviceDescriptor addDevice(AudioDeviceDescriptor adesc)
	{
		AudioDeviceDescriptor new_device = null;
		synchronized(this) {
			if( m_devListInitialised ) {
				final Pair<AudioDeviceDescriptor, AudioDeviceDescriptor> added = m_devList.addDevice(adesc);
				if(added!=null) {
					new_device = added.first;
					// Runs under the lock before listeners hear of the new device, so they see it
					// after this hook has run.
					setupComplementary(m_devList, new_device);
					final int dev_id_removed = (added.second != null) ? added.second.getId() : -1;
					m_devListEventListener.notifyDevlistObservers(dev_id_removed, new_device);
				}
			}
		}

		return new_device;
	}

	/**
	 * Does nothing in this class; it runs under the manager lock right after each insertion.
	 */
	protected void setupComplementary(AudioDevicesList devList, AudioDeviceDescriptor new_device) {
	}

	// find a device of the same type as the given one in the given direction
	public AudioDeviceDescriptor getSimilarDevice(final int direction, final AudioDeviceDescriptor adesc)
	{
		if(adesc==null)
			return null;

		if(direction != AudioSession.DIRECTION_IN)
		{
			final AudioOutDevice dev_type_out = adesc.getTypeOut();
			if(dev_type_out != AudioOutDevice.NONEXISTENT)
				return getDevice(dev_type_out);
		}
		else
		{
			final AudioInDeviceType dev_type_in = adesc.getTypeIn();
			if (dev_type_in != AudioInDeviceType.NONEXISTENT)
				return getDevice(dev_type_in );
		}

		return null;
    }


	// iterate available devices to select one that will follow in the list after some distinctive id
	// by default selects the first device in the list
	// device list is sorted in the order of preference, so the first device is the most important one
	public AudioDeviceDescriptor getNextDevice(DeviceFilter filter)
	{
		Log.i(TAG, "adm.getNextDevice() : " + filter);

		final int direction = filter.direction;
		final List<AudioDeviceDescriptor> devList = getDevicesList(direction);
		if(devList!=null && !devList.isEmpty())
		{
			Collections.sort(devList, AudioDevicesList.SelectionOrder(direction));

			final int next_dev_id = filter.next_after_dev_id;
			final boolean sameEmbdSpeaker = filter.sameEmbdSpeaker();
			final boolean nonComplementary = filter.nonComplementary();

			if(next_dev_id<0) {
				if(!nonComplementary)
					return devList.get(0);

				for(final AudioDeviceDescriptor adesc : devList) {
					if(!adesc.hasComplementary())
						return adesc;
				}
			} else {
				AudioDeviceDescriptor found = null;
				boolean skip = false;
				AudioDeviceDescriptor speaker = null;
				for(final AudioDeviceDescriptor adesc: devList)	{
					// The speakerphone is noted before the found check, so when it is the starting
					// device, speaker equals found.
					if(sameEmbdSpeaker && adesc.getTypeOut() == AudioOutDevice.SPEAKERPHONE)
						speaker = adesc;

					if(found == null) {
						if (next_dev_id == adesc.getId()) {
							found = adesc;
						}
					} else if(nonComplementary) {
						if (!adesc.hasComplementary())
							return adesc;
					} else if(!skip && sameEmbdSpeaker && adesc.getTypeOut() == AudioOutDevice.QUIET_SPEAKER
							&& speaker != null && speaker == found) {
						// skip the quiet speaker once when starting from the speakerphone
						skip = true;
					} else {
						return adesc;
					}
				}

				// wrap around to the beginning of the list
				if( nonComplementary ) {
					for(final AudioDeviceDescriptor adesc: devList) {
						if(next_dev_id == adesc.getId())
							break;
						if(!adesc.hasComplementary())
							return adesc;
					}

				} else {
					// The plain wrap returns the top device unless it is the start; a
					// single-device list therefore yields null.
					final AudioDeviceDescriptor adesc = devList.get(0);
					if(adesc.getId() != next_dev_id)
						return adesc;
				}
			}
		}

		Log.i(TAG, "No devices for " + ((direction == AudioSession.DIRECTION_OUT) ? "out" : "in") + ", next dev_id " + filter.next_after_dev_id);
		return null;
	}

	/**
	 * The complementary device goes first, each removal notifying with its id and null; the result
	 * reflects only dev_id's own removal, and an unknown id notifies nothing.
	 */
	public boolean removeDevice(int dev_id)
	{
		boolean removed = false;

		synchronized(this)
		{
			final AudioDeviceDescriptor adesc = m_devList.getDevice(dev_id);

			if(adesc!=null)
			{
				final AudioDeviceDescriptor complmnt = adesc.getComplementary();
				if(complmnt != null) {
					final int complmnt_id = complmnt.getId();
					// Skips a descriptor that is its own complementary, which would otherwise be
					// removed and reported twice.
					if (complmnt_id != dev_id) {
						removed = m_devList.removeDevice(complmnt_id);
						if (removed) {
							m_devListEventListener.notifyDevlistObservers(complmnt_id, null);
						}
					}
				}

				removed = m_devList.removeDevice(dev_id);
				if(removed) {
					m_devListEventListener.notifyDevlistObservers(dev_id, null);
				}
			}
		}

		return removed;
	}

	/**
	 * A wired headset is preferred over wired headphones when both are present.
	 */
	public AudioDeviceDescriptor getWiredDevice() {
		// check headset
		AudioDeviceDescriptor device = getDevice(AudioOutDevice.WIRED_HEADSET);
		if (device == null) {
			// check headphones
			device = getDevice(AudioOutDevice.WIRED_HEADPHONES);
		}
		return device;
	}


	/**
	 * Only devices valid in each direction are reset; one valid for both directions appears in
	 * both lists and is reset twice.
	 */
	public void resetCheckState()
	{
		final List<AudioDeviceDescriptor> listIn = getDevicesList(AudioSession.DIRECTION_IN);
		final List<AudioDeviceDescriptor> listOut = getDevicesList(AudioSession.DIRECTION_OUT);
		listIn.addAll(listOut);
		for(AudioDeviceDescriptor adescFound : listIn )
			adescFound.resetCheckedState();
	}


	/**
	 * Builds the list once; returns false without notifying when it is already initialised,
	 * otherwise notifies with no removed id and no new device.
	 */
	public synchronized boolean initDevicesList()
	{
		boolean initialized = false;
		if (m_devList == null || !m_devListInitialised) {
			m_devList = createDevicesList();
			initialized = true;
			if(PRINT_LOG)
				Log.i(TAG, m_devList.toString());

			m_devListInitialised = initialized;

			m_devListEventListener.notifyDevlistObservers(-1, null);
		}
		return initialized;
	}

	protected AudioDevicesList createDevicesList()
	{
		AudioDevicesList devList = new AudioDevicesList();
		devList.addDevice(new AudioDeviceDescriptor(AudioOutDevice.QUIET_SPEAKER));
		devList.addDevice(new AudioDeviceDescriptor(AudioOutDevice.SPEAKERPHONE));
		devList.addDevice(new AudioDeviceDescriptor(AudioInDeviceType.TYPE_BUILTIN_MIC));

		// NONE or any other value adds no wired device.
		switch(mWiredHeadset.get()) {
			case HEADSET:
				devList.addDevice(new AudioDeviceDescriptor(AudioInDeviceType.WIRED_HEADSET, AudioOutDevice.WIRED_HEADSET));
				break;
			case HEADPHONES:
				devList.addDevice(new AudioDeviceDescriptor(AudioOutDevice.WIRED_HEADPHONES));
				break;
			default:
                break;
		}

		return devList;
	}


	private void saveVolume(AudioManager audioManager, int device) {
	}

	private void restoreVolume(AudioManager audioManager, int device) {
	}

	private void setStreamVolume(AudioManager audioManager, int device, int volume, int flag) {
	}
}
