/*
 * Loads a T9 search dictionary of contacts in the background and announces it on the default
 * EventBus; the other IContactsManager methods here have empty bodies. loadT9Dictionary starts a
 * T9DictionaryLoadTask with this object as its listener. onT9DictionaryLoaded then stores the
 * result, clears the loading flag and posts EventT9DictionaryLoaded.
 */
package com.vc.model;

import com.vc.app.App;
import com.vc.data.contacts.common.Contact;
import com.vc.data.preference.PreferencesManager;
import com.vc.data.struct.T9Trie;
import com.vc.intent.EventT9DictionaryLoaded;
import com.vc.interfaces.IContactsManager;
import com.vc.tasks.T9DictionaryLoadTask;

import de.greenrobot.event.EventBus;

public class ContactsManager implements T9DictionaryLoadTask.TaskListener, IContactsManager {
	private static final String TAG = ContactsManager.class.getSimpleName();
	private final PreferencesManager pm;
	/**
	 * Null until the first load completes, and each completed load replaces it.
	 */
	private T9Trie<SearchContact> mT9Dictionary;
	/**
	 * Set before a task starts and cleared only in onT9DictionaryLoaded, so repeated calls while a
	 * load runs start no second task.
	 */
	private boolean mDictionaryLoading;

	public ContactsManager() {
		super();
		pm = new PreferencesManager(App.getAppContext());
	}

	@Override
	public T9Trie<SearchContact> getT9Dictionary() {
		return mT9Dictionary;
	}

	@Override
	public void startManager() {

	}

	@Override
	public void stopManager() {

	}

	@Override
	public void sendExternalContacts() {

	}

	@Override
	public void sendMyExternalContacts() {

	}

	@Override
	public void loadT9Dictionary() {
		if (!mDictionaryLoading) {
			mDictionaryLoading = true;
			final T9DictionaryLoadTask task = new T9DictionaryLoadTask();
			task.setTaskListener(this);
			task.execute();
		}
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
	}

	@Override
	public void configureManager() {

	}

	@Override
	public void onT9DictionaryLoaded(final T9Trie<SearchContact> result) {
		this.mT9Dictionary = result;
		// Cleared before the event is posted, so a subscriber reacting to it can start a new load.
		mDictionaryLoading = false;
		notifyT9DictionaryLoaded();
	}

	private void notifyT9DictionaryLoaded() {
		final EventT9DictionaryLoaded intent = new EventT9DictionaryLoaded();
		EventBus.getDefault().post(intent);
	}

	/**
	 * Search model based on name and search pattern for filtration
	 */
	public static class SearchContact extends Contact implements T9Trie.T9SearchableObject {

		/**
		 * Null until setSearchPattern is called.
		 */
		private String mSearchPattern;

		public SearchContact(final long id) {
			super(id);
		}

		public SearchContact(final String fullName) {
			super(fullName);
		}

		/* see T9SearchableObject */
		@Override
		public String getSearchPattern() {
			return mSearchPattern;
		}

		/* see T9SearchableObject */
		@Override
		public void setSearchPattern(final String pattern) {
			this.mSearchPattern = pattern;
		}

	}
}
