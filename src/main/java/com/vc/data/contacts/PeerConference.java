/*
 * Describes one participant in a conference: peer id, role index, broadcast, slideshow,
 * desktop-sharing and data-track flags. Values come either through the full constructor or through
 * Update, which decodes the id from UTF-8 bytes. The role is stored as an int and mapped to
 * ParticipantRole on each read, and the podium and leader checks are built on that mapping.
 */
package com.vc.data.contacts;

import com.vc.data.enums.ParticipantRole;
import com.vc.utils.txt.FormatHelper;

public class PeerConference implements Cloneable {
    private static final String TAG = PeerConference.class.getSimpleName();

    private static final boolean PRINT_LOG = false;

    /**
     * The ID of the peer
     */
    private String PeerId;

    /**
     * {@link ParticipantRole}
     */
    private int Role;

    /**
     * Indicates whether the streams from the peer will be broadcasted to non-conferencing subscribers
     */
    private boolean Broadcast;

    /**
     * Indicates whether the peer is in the slideshow mode
     */
    private boolean SlideShowFlag;

    /**
     * Indicates whether the peer is sharing it's desktop now
     */
    private boolean DesktopSharingFlag;

    /**
     * Indicates whether the peer sends data over a reliable data channel
     */
    private boolean DataTrackEnabled;

    public PeerConference() {
    }

    public PeerConference(String peerId, int role, boolean broadcast, boolean slideShowFlag, boolean desktopSharingFlag, boolean dataTrackEnabled) {
        this.PeerId = peerId;
        this.Role = role;
        this.Broadcast = broadcast;
        this.SlideShowFlag = slideShowFlag;
        this.DesktopSharingFlag = desktopSharingFlag;
        this.DataTrackEnabled = dataTrackEnabled;
    }

    @Override
    public PeerConference clone() {
        // Every field is a String or a primitive, so copying through the full constructor gives an
        // independent instance.
        return new PeerConference(PeerId, Role, Broadcast, SlideShowFlag, DesktopSharingFlag, DataTrackEnabled);
    }

    /**
     * Overwrites every field in place, and the id arrives as UTF-8 bytes that are decoded first.
     */
    public void Update(byte[] peerId, int role, boolean broadcast, boolean slideShowFlag, boolean desktopSharingFlag, boolean dataTrackEnabled) {
        this.PeerId = FormatHelper.fromUTF8(peerId);
        this.Role = role;
        this.Broadcast = broadcast;
        this.SlideShowFlag = slideShowFlag;
        this.DesktopSharingFlag = desktopSharingFlag;
        this.DataTrackEnabled = dataTrackEnabled;
    }

    public String getPeerId() {
        return PeerId;
    }

    /**
     * Converts the stored index on each call, so the raw int and the enum always agree.
     */
    public ParticipantRole getRole() {
        return ParticipantRole.getRoleByIndex(Role);
    }

    /**
     * Both the podium and the reporter roles count as being on the podium.
     */
    public boolean isOnPodium() {
        ParticipantRole role = getRole();
        return role == ParticipantRole.PR_PODIUM || role == ParticipantRole.PR_REPORTER;
    }

    public boolean isLeader() {
        ParticipantRole role = getRole();
        return role == ParticipantRole.PR_LEADER;
    }

    public boolean isBroadcast() {
        return Broadcast;
    }

    public boolean isSlideShowFlag() {
        return SlideShowFlag;
    }

    public boolean isDesktopSharingFlag() {
        return DesktopSharingFlag;
    }

    public boolean isDataTrackEnabled() {
        return DataTrackEnabled;
    }

    @Override
    public String toString() {
        // Prints both the mapped role and its raw index, which helps spot unexpected indexes.
        return "PeerConference [PeerId=" + PeerId + ", Role=" + getRole()
                + " " + Role + ", Broadcast=" + Broadcast + ", SlideShowFlag="
                + SlideShowFlag + ", DesktopSharingFlag=" + DesktopSharingFlag
                + ", DataTrackEnabled=" + DataTrackEnabled + "]";
    }

    /**
     * Lets an object expose the conference entry it is tied to without revealing its own type.
     */
    public interface PeerConferenceSource {
        PeerConference getPeerConference();
    }
}
