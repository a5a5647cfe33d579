package com.vc.interfaces;

import com.vc.data.struct.T9Trie;
import com.vc.model.ContactsManager;

/** Phone contacts sent to the server as aliases, and the T9 search dictionary over the contacts. */
public interface IContactsManager extends IManagers {

    void sendExternalContacts();

    void sendMyExternalContacts();

    T9Trie<ContactsManager.SearchContact> getT9Dictionary();

    void loadT9Dictionary();
}
