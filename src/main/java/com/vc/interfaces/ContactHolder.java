package com.vc.interfaces;

/** A view holder of a contact row with a drop-down menu. */
public interface ContactHolder {

    String getContactId();

    void hideContactMenu();

    boolean isContactMenuVisible();

    void showContactMenu();

    int getViewType();
}
