/*
 * Delivers a list of web icons on success, or signals failure through onFailed.
 */
package com.vc.interfaces.observer;

import com.vc.data.WebIcon;

import java.util.List;

public interface OnSocialIconsReceivedListener {

    void onReceived(List<WebIcon> icons);

    void onFailed();
}
