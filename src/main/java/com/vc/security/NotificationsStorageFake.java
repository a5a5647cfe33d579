/*
 * Implements INotificationsStorage with every method left empty, so clearing, updating,
 * configuring, starting or stopping notifications has no effect and keeps no state between calls.
 */
package com.vc.security;

import com.vc.data.NotificationsStorage;
import com.vc.interfaces.INotificationsStorage;

import java.util.HashSet;

public class NotificationsStorageFake implements INotificationsStorage
{

	@Override
	public void clearPeerAddedNotify()
	{
	}

	@Override
	public void clearAll()
	{
	}

	/**
	 * The peers set is never read, so a null or empty set changes nothing.
	 */
	@Override
	public void updatePeerAddedNotify(HashSet<String> peers)
	{
	}

	@Override
	public void clearChatNotify()
	{
	}

	@Override
	public void configureManager()
	{
	}

	@Override
	public void startManager()
	{
	}

	@Override
	public void stopManager()
	{
	}

	@Override
	public void clearSentMessagesNotify()
	{
	}

	@Override
	public void clearAllCallHistoryNotify()
	{
	}

	/**
	 * The type argument is ignored, so any NotifyType value, including null, is accepted.
	 */
	@Override
	public void clearNotify(NotificationsStorage.NotifyType type)
	{
	}

	@Override
	public void updateAutologinFailedNotify()
	{
	}

	@Override
	public void updateAppStateNotify()
	{
	}

	@Override
	public void stopAppStateNotify()
	{
	}

}
