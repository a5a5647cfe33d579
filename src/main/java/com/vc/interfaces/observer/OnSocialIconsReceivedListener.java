package com.vc.interfaces.observer;

import com.vc.data.WebIcon;

import java.util.List;

/** Result of downloading the social networks' icons. */
public interface OnSocialIconsReceivedListener {

    void onReceived(List<WebIcon> icons);

    void onFailed();
}
