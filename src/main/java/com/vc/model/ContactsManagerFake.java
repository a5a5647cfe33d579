/*
 * A no-op IContactsManager in which every method does nothing. getT9Dictionary always returns
 * null, so callers given this instance must handle a missing dictionary.
 */
package com.vc.model;

import com.vc.data.struct.T9Trie;
import com.vc.interfaces.IContactsManager;

public final class ContactsManagerFake implements IContactsManager {
	@Override
	public void configureManager() {

	}

	@Override
	public void sendExternalContacts() {

	}

	@Override
	public void sendMyExternalContacts() {

	}

	@Override
	public T9Trie<ContactsManager.SearchContact> getT9Dictionary() {
		return null;
	}

	@Override
	public void startManager() {

	}

	@Override
	public void stopManager() {

	}

	@Override
	public void loadT9Dictionary() {

	}
}
