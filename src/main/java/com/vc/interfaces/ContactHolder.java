/*
 * Contract for a contact item that can show, hide and report its menu.
 */
package com.vc.interfaces;

public interface ContactHolder {

    String getContactId();

    void hideContactMenu();

    boolean isContactMenuVisible();

    void showContactMenu();

    int getViewType();
}
