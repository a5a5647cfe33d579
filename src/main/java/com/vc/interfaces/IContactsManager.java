/*
 * Sends external contacts, and loads or returns a T9Trie of SearchContact entries.
 */
package com.vc.interfaces;

import com.vc.data.struct.T9Trie;
import com.vc.model.ContactsManager;

public interface IContactsManager extends IManagers {

    void sendExternalContacts();

    void sendMyExternalContacts();

    T9Trie<ContactsManager.SearchContact> getT9Dictionary();

    void loadT9Dictionary();
}
