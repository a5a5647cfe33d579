/*
 * Contact callback methods for peer list replacement or merge, batch updates of phones, bans and
 * statuses, search, profile and picture changes, and peers arriving or being deleted. Ids come as
 * byte arrays, batches as arrays of byte arrays, and several methods carry an int result or cause.
 */
package com.vc.jnilib.convention;

import com.vc.data.contacts.PeerDescription;

public interface IContactCallback {

    void OnPeerListUpdated(PeerDescription[] peerDescriptions, boolean clearOldList);

    void OnPhonesEndUpdate(byte[][] ids);

    void OnBanListUpdated();

    void OnSearchFinished(byte[] peerIdBytes, boolean isCheckStatus);

    void OnPeerDetailsUpdated(byte[] peerIdBytes);

    void OnMyProfileDetailsUpdated(int result);

    void OnMyProfilePasswordUpdate(int result);

    void OnExternalContactsUpdate(byte[][] idsBytes, byte[][] aliasBytes);

    void OnPeerDeleted(byte[] peerIdBytes, int result);

    void OnPeerArrived(byte[] peerIdBytes, byte[] displayNameBytes, int cause);

    void OnPictureUpdate(byte[] peerIdBytes);

    void OnMyPictureUpdated();

    void OnStatusEndUpdate(byte[][] idsBytes, byte[] statusBytes, boolean isUpdateDetails);
}
