/*
 * Keeps a registry of audio device descriptors under integer ids it assigns itself, with
 * composable match predicates for querying it and comparators that rank devices by preference. A
 * descriptor enters through addDevice, which requires an unassigned (negative) id, stamps a fresh
 * non-negative one and stores it. Queries walk the map with an ISearchBuilder, and SearchAll and
 * SearchAny combine other builders into AND and OR filters. Both selection-order comparators share
 * one static type ranking, and each subclass only decides whether the input or output type is
 * ranked. The map is a plain HashMap with no locking in this class.
 */
package com.vc.hwlib.audio;

import android.util.Pair;

import com.vc.data.AudioDeviceConstants;
import com.vc.data.enums.AudioInDeviceType;
import com.vc.data.enums.AudioOutDevice;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class AudioDevicesList
{
	private static final String TAG = "AudioDevicesList";
	/**
	 * Keyed by the id from getUniqId; iteration follows HashMap order, so when several devices
	 * match, lookupFirst returns whichever the map yields first.
	 */
	private HashMap<Integer, AudioDeviceDescriptor> m_devList = new HashMap<>();
	/**
	 * Next candidate id; it counts upward and is restarted at 0 once it wraps into negative
	 * values.
	 */
	private AtomicInteger m_seqNumber = new AtomicInteger(0);

    /**
     * Only DIRECTION_OUT selects outputs; every other value falls back to the input filter.
     */
    public static ISearchBuilder SearchDirection(int direction)
    {
        if(direction == AudioSession.DIRECTION_OUT) {
            return new SearchAllOutput();
        }
        return new SearchAllInput();
    }



	public interface ISearchBuilder
	{
        boolean match(AudioDeviceDescriptor adesc);
    }

	/**
	 * add returns this so calls chain; with no builders added, SearchAll matches every device and
	 * SearchAny matches none.
	 */
	public abstract static class SearchMultipleBase
	{
		protected ArrayList<ISearchBuilder> m_list = new ArrayList<>();

		public SearchMultipleBase add(ISearchBuilder sb) {
			m_list.add(sb);
			return this;
		}
	}

	public static class SearchAll extends SearchMultipleBase implements ISearchBuilder
	{
		public boolean match(AudioDeviceDescriptor adesc) {
			for(ISearchBuilder sb: m_list) {
				if(!sb.match(adesc))
					return false;
			}
			return true;
		}
	}

	public static class SearchAny extends SearchMultipleBase implements ISearchBuilder
	{
		public boolean match(AudioDeviceDescriptor adesc) {
			for(ISearchBuilder sb: m_list) {
				if(sb.match(adesc))
					return true;
			}
			return false;
		}
	}

	public static class SearchAllInput implements ISearchBuilder
	{
		public boolean match(AudioDeviceDescriptor adesc) {
			return adesc.isInput();
		}
	}

	public static class SearchAllOutput implements ISearchBuilder
	{
		public boolean match(AudioDeviceDescriptor adesc) {
			return adesc.isOutput();
		}
	}

	public static class SearchByUuid implements ISearchBuilder
	{
		final String m_uuid;
		SearchByUuid(final String uuid) {
			m_uuid = uuid;
		}

		public boolean match(AudioDeviceDescriptor adesc) {
			// Compares against the string form of the descriptor's UUID, so m_uuid must be
			// non-null or match throws.
			return (m_uuid.equals(adesc.getUUID().toString()));
		}
	}

	public static class SearchValid implements ISearchBuilder
	{
		private int m_direction;
		private boolean m_valid;
		SearchValid(int direction, boolean valid) {
			m_direction = direction;
			m_valid = valid;
		}

		public boolean match(AudioDeviceDescriptor adesc) {
			// A device that is not ready never matches, so SearchValid(dir, false) finds only
			// ready devices whose params are invalid.
			if(!adesc.isReady())
				return false;

			final AudioDeviceDescriptor.DevParams params = adesc.getParams(m_direction == AudioSession.DIRECTION_OUT);
			// Matches when validity equals m_valid: with m_valid true and valid params, false !=
			// true gives a match.
			return (params.isInvalid() != m_valid);
		}
	}


	public static class SearchByType implements ISearchBuilder
	{
		/**
		 * Defaults to true, so type lookups skip a device whose params on the requested side are
		 * invalid.
		 */
		private boolean m_validOnly = true;

		private final AudioInDeviceType m_typeIn;
		private final AudioOutDevice m_typeOut;
		SearchByType(AudioInDeviceType typeIn, AudioOutDevice typeOut) {
			m_typeIn = typeIn;
			m_typeOut = typeOut;
		}
		SearchByType(AudioInDeviceType typeIn) {
			m_typeIn = typeIn;
			m_typeOut = AudioOutDevice.NONEXISTENT;
		}
		SearchByType(AudioOutDevice typeOut) {
			m_typeIn = AudioInDeviceType.NONEXISTENT;
			m_typeOut = typeOut;
		}

		public void setValidOnly(boolean validOnly) {
			m_validOnly = validOnly;
		}

		/**
		 * If both types are given, both must equal the device's; if both are NONEXISTENT, match
		 * stays false and nothing matches.
		 */
		public boolean match(AudioDeviceDescriptor adesc) {
			boolean match = false;

			if(m_typeIn != AudioInDeviceType.NONEXISTENT) {
				if(m_typeIn != adesc.getTypeIn()) {
					return false;
				}
				match = true;
				if(m_validOnly && adesc.getInParams().isInvalid())
					return false;
			}

			if(m_typeOut != AudioOutDevice.NONEXISTENT)	{
				if(m_typeOut != adesc.getTypeOut()) {
					return false;
				}

				match = true;
				if(m_validOnly && adesc.getOutParams().isInvalid()) {
					return false;
				}
			}

			return match;
		}
	}

	public Pair<AudioDeviceDescriptor, AudioDeviceDescriptor> addDevice(AudioDeviceDescriptor adesc)
	{
		// A non-negative id means the descriptor is already registered; adding it again would give
		// it a second id.
		if(adesc.getId() >= 0)
			throw new IllegalStateException("Device isn't new " + adesc);

		final int dev_id = getUniqId();
		adesc.setId(dev_id);
		// The pair carries the stored descriptor and whatever the map held under that id before,
		// or null.
		AudioDeviceDescriptor prev = m_devList.put(dev_id, adesc);
		return new Pair<>(adesc, prev);
	}

	public int getCount(ISearchBuilder sb) {
		int count = 0;
		for(AudioDeviceDescriptor adesc: m_devList.values()) {
			if(sb.match(adesc))
				count++;
		}
		return count;
	}

	public AudioDeviceDescriptor getDevice(int dev_id) {
		return m_devList.get(dev_id);
	}

	public AudioDeviceDescriptor lookupFirst(ISearchBuilder sb)
	{
		for(AudioDeviceDescriptor adesc: m_devList.values()) {
			if (sb.match(adesc))
				return adesc;
		}
		return null;
	}

	public List<AudioDeviceDescriptor> lookupDevices(ISearchBuilder sb)
	{
		final ArrayList<AudioDeviceDescriptor> result = new ArrayList<>();
		for(AudioDeviceDescriptor adesc: m_devList.values()) {
			if (sb.match(adesc))
				result.add(adesc);
		}
		return result;
	}

	public boolean removeDevice(int dev_id) {
		return (m_devList.remove(dev_id) != null);
	}

	public void removeDevice(AudioDeviceDescriptor adesc) {
		removeDevice(adesc.getId());
	}

	// returned values must be 0+
	private int getUniqId() {
		// getAndIncrement yields 0, 1, 2 and so on; after Integer.MAX_VALUE the counter is
		// MIN_VALUE, the next draw is negative, and the CAS from id + 1 to 0 restarts it so the
		// outer loop draws 0. If another thread moved the counter first, the CAS fails and the
		// loop simply draws again. Ids still in the map are skipped, so devices kept across a wrap
		// keep their ids.
		int id;
		do {
			for (; (id = m_seqNumber.getAndIncrement()) < 0; ) {
				// the range ends or just ended
				if (m_seqNumber.compareAndSet(id + 1, 0)) {
					break;
				}
			}
		} while(id<0 || m_devList.get(id)!=null);
		return id;
	}


	public static abstract class SelectionOrderComparatorBase implements Comparator<AudioDeviceDescriptor>
	{
		/**
		 * Negative means type1 is preferred: headsets first, then wired before the rest, among
		 * wired non-USB before USB and then lower type numbers, then Bluetooth, then embedded
		 * devices, and finally higher type numbers first.
		 */
		public static int compare(int type1, int type2)
		{
			{
				// headset cases first
				boolean headset_1 = AudioDeviceConstants.isHeadset(type1);
				boolean headset_2 = AudioDeviceConstants.isHeadset(type2);
				if (headset_1 != headset_2) {
					return headset_1 ? -1 : 1;
				}
			}

			{
				// then - wired vs builtin
				boolean wired_1 = AudioDeviceConstants.isWired(type1);
				boolean wired_2 = AudioDeviceConstants.isWired(type2);
				if (wired_1 != wired_2) {
					return wired_1 ? -1 : 1;
				}

				if (wired_1) {
					boolean usb_1 = AudioDeviceConstants.isUsb(type1);
					boolean usb_2 = AudioDeviceConstants.isUsb(type2);
					if (usb_1 != usb_2) {
						return usb_1 ? 1 : -1;
					}
					return type1 - type2;
				}
			}

			boolean bt_1 = AudioDeviceConstants.isBlueTooth(type1);
			boolean bt_2 = AudioDeviceConstants.isBlueTooth(type2);
			if(bt_1 != bt_2) {
				return bt_1 ? -1 : 1;
			}

			// Reached only when both are Bluetooth or both are not, so the embedded check applies
			// just between two non-Bluetooth types.
			if(!bt_1 && !bt_2) {
				boolean builtin_speaker_1 = AudioDeviceConstants.isEmbedded(type1);
				boolean builtin_speaker_2 = AudioDeviceConstants.isEmbedded(type2);
				if (builtin_speaker_1 != builtin_speaker_2) {
					return builtin_speaker_1 ? -1 : 1;
				}
			}

			// Example: two embedded, non-headset, non-wired types 2 and 5 give 5 - 2 = 3, so type
			// 5 sorts ahead of type 2.
			return type2 - type1;
		}

		@Override
		public int compare(AudioDeviceDescriptor adesc1, AudioDeviceDescriptor adesc2) {
			final int type1 = getType(adesc1);
			final int type2 = getType(adesc2);
			return compare(type1, type2);
		}

		protected abstract int getType(final AudioDeviceDescriptor adesc);
	}


	public static class SelectionOrderComparatorOut extends SelectionOrderComparatorBase
	{
		protected int getType(final AudioDeviceDescriptor adesc) {
			return adesc.getTypeOut().toInt();
		}
	}

	public static class SelectionOrderComparatorIn extends SelectionOrderComparatorBase
	{
		protected int getType(final AudioDeviceDescriptor adesc) {
			return adesc.getTypeIn().toInt();
		}
	}

	/**
	 * Any direction other than DIRECTION_OUT ranks by input type.
	 */
	public static Comparator<AudioDeviceDescriptor> SelectionOrder(int direction)
	{
		if (AudioSession.DIRECTION_OUT == direction) {
			return new SelectionOrderComparatorOut();
		}
		return new SelectionOrderComparatorIn();
	}

	@Override
	public String toString()
	{
		StringBuilder sb = new StringBuilder( "Devices list size = " );
		sb.append( m_devList.size() );
		sb.append( "\n" );
		for( AudioDeviceDescriptor adesc: m_devList.values() ) {
			sb.append( adesc.toString() );
			sb.append( "\n" );
		}
		return sb.toString();
	}
}
