/*
 * Keeps a list of audio device descriptors in step with the devices Android 6+ reports. The
 * constructor registers a callback on the given handler. While the list is still uninitialised,
 * the first add or remove event rebuilds it in full through initDevicesList. After that, events
 * are turned into lists of added or removed descriptors and handed to the shared listener's
 * applyDevListDifference. System AudioDeviceInfo objects are matched to stored descriptors by id,
 * type and direction flags. Reads of m_devList and calls to the listener are made while holding
 * the manager's monitor.
 */
package com.vc.hwlib.audio;

import android.annotation.TargetApi;
import android.media.AudioDeviceCallback;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.os.Handler;
import android.util.Log;

import com.vc.data.AudioDeviceConstants;
import com.vc.data.enums.AudioInDeviceType;
import com.vc.data.enums.AudioOutDevice;

import java.util.ArrayList;
import java.util.List;

@TargetApi(23)
public class AudioDevicesManager23 extends AudioDevicesManager {
	private static final String TAG = "AudioDevicesManager";

	/**
	 * Created at field initialisation, so it already exists when the constructor registers it.
	 */
	private AudioDeviceCallback m_devListChangeListener = new AudioDevicesListListener();
	private AudioManager mAudioManager; // system Audio Manager

	/**
	 * When true, createDevicesList marks devices whose type fails
	 * AudioDeviceConstants.usableInPhone as not ready.
	 */
	private final boolean m_autoSwitchDevices;

	public AudioDevicesManager23(AudioManager audioManager, Handler handler, IDevicesListEventListener devListEventListener, boolean autoSwitchDevices) {
		super(devListEventListener);

		mAudioManager = audioManager;
		// Callbacks are delivered through the given handler, so the list updates below run on its
		// thread rather than the caller's.
		mAudioManager.registerAudioDeviceCallback(m_devListChangeListener, handler);

		m_autoSwitchDevices = autoSwitchDevices;
	}

	@Override
	protected void finalize() {
		mAudioManager.unregisterAudioDeviceCallback(m_devListChangeListener);
	}

	/**
	 * Two infos are equal when they are the same object, or when both are non-null with the same
	 * id, type and source/sink flags; one null and one non-null never match.
	 */
	private static boolean equalADInfo(AudioDeviceInfo deviceInfo1, AudioDeviceInfo deviceInfo2) {
		if (deviceInfo1 == deviceInfo2) return true;
		if (deviceInfo1 == null || deviceInfo2 == null) return false;

		 return deviceInfo1.getId() == deviceInfo2.getId() && deviceInfo1.getType() == deviceInfo2.getType()
				 && deviceInfo1.isSource() == deviceInfo2.isSource() && deviceInfo1.isSink() == deviceInfo2.isSink();
	}

	/**
	 * Scans the list linearly for the stored descriptor whose system info for the same direction
	 * equals devInfo. Within each descriptor the input side is tried before the output side.
	 * Returns null when nothing matches.
	 */
	private static AudioDeviceDescriptor getDevice(List<AudioDeviceDescriptor> list, AudioDeviceInfo devInfo) {
		final boolean isInput = devInfo.isSource();
		final boolean isOutput = devInfo.isSink();
		for(AudioDeviceDescriptor dev: list) {
			if(isInput && dev.isInput() && equalADInfo(devInfo, dev.getInParams().getSysParams())) return dev;
			if(isOutput && dev.isOutput() && equalADInfo(devInfo, dev.getOutParams().getSysParams())) return dev;
		}

		return null;
	}

	// Finds a device with the same data direction and type; when both devices have
	// system info, it must match as well.
	@Override
	public AudioDeviceDescriptor getSimilarDevice(int dir, AudioDeviceDescriptor source) {
		// A null source returns null without any search.
		if (source != null) {
			AudioDevicesList.SearchAll sCond = new AudioDevicesList.SearchAll();
			sCond.add(AudioDevicesList.SearchDirection(dir));

			if (dir == AudioSession.DIRECTION_IN) {
				AudioInDeviceType typeIn = source.getTypeIn();
				// A source with no type for the requested direction cannot be matched, so no
				// search is made.
				if (typeIn == AudioInDeviceType.NONEXISTENT) return null;
				sCond.add(new AudioDevicesList.SearchByType(typeIn));
			} else {
				AudioOutDevice typeOut = source.getTypeOut();
				if (typeOut == AudioOutDevice.NONEXISTENT) return null;
				sCond.add(new AudioDevicesList.SearchByType(typeOut));
			}

			List<AudioDeviceDescriptor> res;

			// Only the lookup holds the lock; the returned list is iterated without it.
			synchronized (this) {
				res = m_devList.lookupDevices(sCond);
			}
			for (AudioDeviceDescriptor dev : res) {
				AudioDeviceInfo srcDevInfo;
				AudioDeviceInfo devInfo;

				if (dir == AudioSession.DIRECTION_IN) {
					srcDevInfo = source.getInParams().getSysParams();
					devInfo = dev.getInParams().getSysParams();
				} else {
					srcDevInfo = source.getOutParams().getSysParams();
					devInfo = dev.getOutParams().getSysParams();
				}

				// The first candidate is taken as soon as either side lacks system info; only when
				// both have it must they be equal. Example: a source with no AudioDeviceInfo and
				// two candidates of the same type yields the first candidate in lookup order.
				if(srcDevInfo == null ||  devInfo == null || equalADInfo(srcDevInfo, devInfo)) return dev;
            }
		}

		return null;
	}

	private final boolean brokenDevice(AudioInDeviceType deviceType) {
		switch (deviceType) {
			default:
				break;
		}
		return false;
	}

	@Override
	protected AudioDevicesList createDevicesList() {
		AudioDevicesList list = new AudioDevicesList();
		// Builds a fresh list from the devices currently reported for both directions.
		final AudioDeviceInfo deviceInfoArray[] = mAudioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS | AudioManager.GET_DEVICES_INPUTS);
		for(AudioDeviceInfo dev: deviceInfoArray) {
			AudioDeviceDescriptor dd = new AudioDeviceDescriptor(dev);

			// Devices whose system type maps to neither an input nor an output type are logged and
			// left out.
			if(dd.getTypeOut() == AudioOutDevice.NONEXISTENT && dd.getTypeIn() == AudioInDeviceType.NONEXISTENT) {
				Log.i(TAG, "Unknown device type " + dev.getType() + " dev " + dev.toString());
				continue;
			}

			list.addDevice(dd);
			// Linking happens after the add, so a new descriptor can pair only with a complement
			// already in the list. The later member of a pair therefore makes the link for both.
			setupComplementary(list, dd);

			// here is check if device is usable. Default is true
			boolean notReady = m_autoSwitchDevices && !AudioDeviceConstants.usableInPhone(dd.isOutput() ? dd.getTypeOut().toInt() : dd.getTypeIn().toInt());
			notReady |= brokenDevice(dd.getTypeIn());
			if(notReady)
				dd.setReady(false);
		}

		return list;
	}

	@Override
	protected void setupComplementary(AudioDevicesList dl, AudioDeviceDescriptor device) {
		AudioDeviceDescriptor complement = null;
		// Maps the device's type to the complementary type in the other direction and links to the
		// first stored descriptor of that type, if any.
		if (device.isOutput()) {
			AudioInDeviceType compType = device.getTypeOut().getInputDevice();
			if (compType != AudioInDeviceType.NONEXISTENT) {
				AudioDevicesList.SearchByType sCond = new AudioDevicesList.SearchByType(compType);
				complement = dl.lookupFirst(sCond);
			}
		} else if (device.isInput()){
			AudioOutDevice compType = device.getTypeIn().getOutputDevice();
			if (compType != AudioOutDevice.NONEXISTENT) {
				AudioDevicesList.SearchByType sCond = new AudioDevicesList.SearchByType(compType);
				complement = dl.lookupFirst(sCond);
			}
		}
		else
			throw new IllegalStateException("Unknown dev type " + device);

		// The link is set on both sides, so either descriptor can reach the other.
		if (complement != null) {
			complement.setComplementary(device);
			device.setComplementary(complement);
		}
	}

	private void addDevices(AudioDeviceInfo[] devArray) {
		List<AudioDeviceDescriptor> newDevices = new ArrayList<AudioDeviceDescriptor>();

		List<AudioDeviceDescriptor> list;
		synchronized (this) {
			// Takes a snapshot under the lock, so the duplicate check below runs without holding
			// it.
			list = m_devList.lookupDevices(new AudioDevicesList.SearchAll());
		}
		for(AudioDeviceInfo device : devArray) {
			Log.i(TAG, "Add device (system): id:" + device.getId() + " type:" + device.getType() + " name: " + device.getProductName());

			// System devices already represented in the snapshot are skipped, so a repeated
			// notification does not add duplicates.
			if(list != null && getDevice(list, device) != null) continue;
			AudioDeviceDescriptor dev = new AudioDeviceDescriptor(device);

			if(dev.getTypeOut() == AudioOutDevice.NONEXISTENT && dev.getTypeIn() == AudioInDeviceType.NONEXISTENT) {
				continue;
			}

			if(brokenDevice(dev.getTypeIn())) {
				dev.setReady(false);
			}
			newDevices.add(dev);
		}

		// The listener is called only when something new was found, and it receives null for the
		// removed list.
		if(!newDevices.isEmpty()) {
			synchronized (this) {
				m_devListEventListener.applyDevListDifference(newDevices, null);
			}
		}
	}

	private void removeDevices(AudioDeviceInfo[] devArray) {
		List<AudioDeviceDescriptor> list;
		synchronized (this) {
			list = m_devList.lookupDevices(new AudioDevicesList.SearchAll());
		}

		// With nothing stored there is nothing to remove, so the event is ignored.
		if (list == null || list.isEmpty()) {
			Log.i(TAG, "List is empty in removeDevices()");
			return;
		}
		List<AudioDeviceDescriptor> rmvDevices = new ArrayList<AudioDeviceDescriptor>();
		for(AudioDeviceInfo device : devArray) {
			Log.i(TAG, "Remove device (system): id:" + device.getId() + " type:" + device.getType() + " name: " + device.getProductName());

			AudioDeviceDescriptor d = getDevice(list, device);
			// System devices with no stored descriptor are dropped from the removal list without
			// notice.
			if(d != null) rmvDevices.add(d);
		}

		if(!rmvDevices.isEmpty()) {
			synchronized (this) {
				// The listener receives null for the added list.
				m_devListEventListener.applyDevListDifference(null, rmvDevices);
			}
		}
	}

	////////////// Listeners

	private class AudioDevicesListListener extends AudioDeviceCallback {
		@Override
		public void onAudioDevicesAdded(AudioDeviceInfo[] addedDevices) {
			// Until the list is built, any change triggers a full rebuild instead of a difference,
			// so the event's own devices are not used.
			if (!m_devListInitialised) initDevicesList();
			else addDevices(addedDevices);
		}

		@Override
		public void onAudioDevicesRemoved(AudioDeviceInfo[] removedDevices) {
			if (!m_devListInitialised) initDevicesList();
			else removeDevices(removedDevices);
		}
	}

}
