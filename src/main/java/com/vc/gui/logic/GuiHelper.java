/*
 * Supplies the shared call and contact code with this app's own drawables, fragments and toasts,
 * by implementing AppGuiCompatibilityHelper. Most methods are pure lookups: a switch turns an enum
 * value (audio output device, call type, image slot, call screen type) into a drawable resource id
 * or a fragment. Two resource helpers are created once with each GuiHelper and handed out again on
 * every call, while contact fragment helpers are built fresh each time. The two show methods only
 * display toasts through AlertGenerator, and each shows one only when its condition holds. Image
 * and call icon lookups return 0 for an enum value that has no case, and getCallFragment returns
 * null in that situation.
 */
package com.vc.gui.logic;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import androidx.fragment.app.Fragment;

import com.vc.TrueConfSDK;
import com.vc.app.App;
import com.vc.data.enums.AudioOutDevice;
import com.vc.data.enums.CallFragmentType;
import com.vc.data.enums.CallRejectCause;
import com.vc.data.enums.CallTypes;
import com.vc.data.enums.ContactTab;
import com.vc.data.enums.ImageResource;
import com.vc.data.enums.JniConferenceCreatedResult;
import com.vc.gui.dialogs.AlertGenerator;
import com.vc.gui.fragments.AddUsersToConferenceSmallFragment;
import com.vc.gui.fragments.GridUserSelectFragment;
import com.vc.gui.fragments.SDLFragment;
import com.vc.interfaces.AppGuiCompatibilityHelper;
import com.vc.interfaces.ContactFragment;
import com.vc.interfaces.ContactResources;
import com.vc.interfaces.StatusBarResources;
import com.vc.videochat.R;

public class GuiHelper implements AppGuiCompatibilityHelper {
    /**
     * Log tag, used only by the diagnostic line in showCallRejected.
     */
    private static final String TAG = "GuiHelper";
    /**
     * Built once per GuiHelper by this initializer. getContactResources returns this same object
     * on every call, so any state it keeps is shared by all callers.
     */
    private final ContactResourcesHelper
            mContactResourcesHelper = new ContactResourcesHelper();
    /**
     * Built once per GuiHelper like the contact helper. getStatusBarResources returns this one
     * instance every time, so every caller shares it.
     */
    private final StatusBarResourcesHelper
            mStatusBarResourcesHelper = new StatusBarResourcesHelper();

    /**
     * Has no work of its own, because both helper fields are already set by their initializers
     * before the body runs.
     */
    public GuiHelper() {}

    @Override
    public ContactResources getContactResources() {
        return mContactResourcesHelper;
    }
    @Override
    public StatusBarResources getStatusBarResources() {
        return mStatusBarResourcesHelper;
    }

    /**
     * Decodes the launcher drawable into a new Bitmap on every call and caches nothing. It reads
     * the drawable through the application context, so it needs no Activity or caller Context.
     * BitmapFactory.decodeResource returns null if the resource cannot be decoded.
     */
    @Override
    public Bitmap getLauncherIcon() {
        return BitmapFactory.decodeResource(App.getAppContext().getResources(),
                R.drawable.tc_launcher_icon);
    }

    /**
     * Shows at most one toast for a rejected call. The cause is turned into a CallRejectCause
     * through fromInt, with REJECTED_BY_PARTICIPANT passed as the second argument, and the toast
     * text comes from that value's getMessageId. The context and peerName parameters are not read
     * here.
     */
    @Override
    public void showCallRejected(final Context context,
                                 final String displayUser,
                                 final String peerName,
                                 final int callRejectCause,
                                 final boolean isOnActiveConversation) {
        // The reject cause is logged only when the app config turns on conference state output.
        // This does not change whether the toast appears.
        if (App.getConfig().isShowConferenceStates) {
            Log.e(TAG, "showRejectForm. Reject cause=" + callRejectCause);
        }
        // The ban list query runs before the active conversation test, so it happens on every
        // call, even when no toast could follow.
        final boolean isInBanListWithLog = App.getManagers()
                .getAppLogic().getJniManager()
                .IsInBanListWithLog(displayUser);
        // A toast needs both tests to pass. For example, a user on the ban list gets no toast even
        // during an active conversation. A user who is not banned also gets no toast when
        // isOnActiveConversation is false.
        if (!isInBanListWithLog && isOnActiveConversation) {
            AlertGenerator.showToast(
                    CallRejectCause.fromInt(callRejectCause,
                            CallRejectCause.REJECTED_BY_PARTICIPANT
                    ).getMessageId());
        }
    }
    /**
     * Shows the result's description as a toast, or nothing at all. A result whose
     * getDescriptionResId is 0 stays silent, because 0 is never a valid Android resource id.
     */
    @Override
    public void showConferenceCreatedResult(final JniConferenceCreatedResult.Values result) {
        int resId;
        // The id is assigned and tested in the same expression. Only a non-zero value reaches
        // showToast.
        if ((resId = result.getDescriptionResId()) != 0) {
            AlertGenerator.showToast(resId);
        }
    }

    /**
     * Returns a new ContactFragmentHelper on every call. The helper holds no fields, so any two
     * instances behave the same.
     */
    @Override
    public ContactFragment getContactFragment() {
        return new ContactFragmentHelper();
    }

    /**
     * Picks the "on" icon for the current audio output device, in either its pressed or its normal
     * form. For example, BLUETOOTH_HEADSET with isPressed true gives
     * tc_ic_conf_second_level_bluetooth_headset_on_pressed. A null audioOutDevice throws
     * NullPointerException at the switch, as any switch on a null enum does.
     */
    @Override
    public int getAudioOutDeviceIcon(final AudioOutDevice audioOutDevice,
                                     final boolean isPressed) {
        // The starting value is the same as the default branch below. Every path through the
        // switch assigns imageResourceId again, so this line never decides the result.
        int imageResourceId = isPressed ?
                R.drawable.tc_ic_conf_second_level_quiet_speaker_on_pressed :
                R.drawable.tc_ic_conf_second_level_quiet_speaker_on_normal;
        switch (audioOutDevice) {
            case WIRED_HEADPHONES:
                imageResourceId = isPressed ?
                        R.drawable.tc_ic_conf_second_level_wired_headphones_on_pressed :
                        R.drawable.tc_ic_conf_second_level_wired_headphones_on_normal;
                break;
            case BLUETOOTH_HEADPHONES:
                imageResourceId = isPressed ?
                        R.drawable.tc_ic_conf_second_level_bluetooth_headphones_on_pressed :
                        R.drawable.tc_ic_conf_second_level_bluetooth_headphones_on_normal;
                break;
            case SPEAKERPHONE:
                imageResourceId = isPressed ?
                        R.drawable.tc_ic_conf_second_level_speakerphone_on_pressed :
                        R.drawable.tc_ic_conf_second_level_speakerphone_on_normal;
                break;
            case WIRED_HEADSET:
                imageResourceId = isPressed ?
                        R.drawable.tc_ic_conf_second_level_wired_headset_on_pressed :
                        R.drawable.tc_ic_conf_second_level_wired_headset_on_normal;
                break;
            case BLUETOOTH_HEADSET:
                imageResourceId = isPressed ?
                        R.drawable.tc_ic_conf_second_level_bluetooth_headset_on_pressed :
                        R.drawable.tc_ic_conf_second_level_bluetooth_headset_on_normal;
                break;
            // QUIET_SPEAKER shares this branch with every AudioOutDevice value that has no case of
            // its own. Such values therefore show the quiet speaker icon instead of 0.
            case QUIET_SPEAKER:
            default:
                imageResourceId = isPressed ?
                        R.drawable.tc_ic_conf_second_level_quiet_speaker_on_pressed :
                        R.drawable.tc_ic_conf_second_level_quiet_speaker_on_normal;
        }
        return imageResourceId;
    }

    /**
     * Maps a call log type to its small icon. DEFAULT_ACCOMPLISHED_CALL and DEFAULT_OUTGOING_CALL
     * both use tc_ic_call_out, and FACEBOOK_INCOMING uses tc_ic_notify_facebook_missed. A null
     * callType throws at the switch.
     */
    @Override
    public int getCallIcon(final CallTypes callType) {
        // Stays 0 for any CallTypes value without a case below, so the caller receives 0 instead
        // of a drawable id.
        int id = 0;
        switch (callType) {
            case DEFAULT_ACCOMPLISHED_CALL:
                id = R.drawable.tc_ic_call_out;
                break;
            case DEFAULT_INCOMING_CALL:
                id = R.drawable.tc_ic_call_in;
                break;
            case DEFAULT_MISSED_CALL:
                id = R.drawable.tc_ic_call_missed;
                break;
            case DEFAULT_OUTGOING_CALL:
                id = R.drawable.tc_ic_call_out;
                break;
            case FACEBOOK_INCOMING:
                id = R.drawable.tc_ic_notify_facebook_missed;
                break;
        }
        return id;
    }

    /**
     * Maps each ImageResource slot of the conference controls to a drawable. Most cases point to a
     * drawable named after the slot, but several groups share one image, as the notes below show.
     * Any value without a case returns 0, and a null argument throws at the switch.
     */
    @Override
    public int getImageResource(final ImageResource imageResource) {
        // Left at 0 when no case matches. The method returns it unchanged.
        int id = 0;
        switch (imageResource) {
            case FIRST_LEVEL_BG_CORNER_BUTTONS:
                id = R.drawable.tc_ic_conf_first_level_bg_corner_buttons;
                break;
            // All three chat open states at the first level map to tc_ic_empty. Each of them
            // therefore draws the same empty image.
            case FIRST_LEVEL_CHAT_OPEN_DISABLE:
                id = R.drawable.tc_ic_empty;
                break;
            case FIRST_LEVEL_CHAT_OPEN_NORMAL:
                id = R.drawable.tc_ic_empty;
                break;
            case FIRST_LEVEL_CHAT_OPEN_PRESSED:
                id = R.drawable.tc_ic_empty;
                break;
            case FIRST_LEVEL_HANGUP_NORMAL:
                id = R.drawable.tc_ic_conf_hangup_normal;
                break;
            // The pressed hangup state reuses the normal drawable, so the button does not change
            // its image when pressed.
            case FIRST_LEVEL_HANGUP_PRESSED:
                id = R.drawable.tc_ic_conf_hangup_normal;
                break;
            case FIRST_LEVEL_HEADPHONES_ON_NORMAL:
                id = R.drawable.tc_ic_conf_first_level_headphones_on_normal;
                break;
            case FIRST_LEVEL_MAIN_MENU_DISABLE:
                id = R.drawable.tc_ic_conf_first_level_main_menu_disable;
                break;
            case FIRST_LEVEL_MAIN_MENU_NORMAL:
                id = R.drawable.tc_ic_conf_first_level_main_menu_normal;
                break;
            case FIRST_LEVEL_MAIN_MENU_PRESSED:
                id = R.drawable.tc_ic_conf_first_level_main_menu_pressed;
                break;
            case FIRST_LEVEL_SETTINGS_DISABLE:
                id = R.drawable.tc_ic_conf_first_level_settings_disable;
                break;
            case FIRST_LEVEL_SETTINGS_NORMAL:
                id = R.drawable.tc_ic_conf_first_level_settings_normal;
                break;
            case FIRST_LEVEL_SETTINGS_PRESSED:
                id = R.drawable.tc_ic_conf_first_level_settings_pressed;
                break;
            // The first level users button uses tc_ic_empty in its disabled, normal and pressed
            // states alike.
            case FIRST_LEVEL_USERS_DISABLE:
                id = R.drawable.tc_ic_empty;
                break;
            case FIRST_LEVEL_USERS_NORMAL:
                id = R.drawable.tc_ic_empty;
                break;
            case FIRST_LEVEL_USERS_PRESSED:
                id = R.drawable.tc_ic_empty;
                break;
            case SECOND_LEVEL_BG_CORNER_BUTTONS:
                id = R.drawable.tc_ic_conf_second_level_bg_corner_buttons;
                break;
            case SECOND_LEVEL_BLUETOOTH_HEADPHONES_OFF_NORMAL:
                id = R.drawable.tc_ic_conf_second_level_bluetooth_headphones_off_normal;
                break;
            case SECOND_LEVEL_BLUETOOTH_HEADPHONES_OFF_PRESSED:
                id = R.drawable.tc_ic_conf_second_level_bluetooth_headphones_off_pressed;
                break;
            case SECOND_LEVEL_BLUETOOTH_HEADPHONES_ON_NORMAL:
                id = R.drawable.tc_ic_conf_second_level_bluetooth_headphones_on_normal;
                break;
            case SECOND_LEVEL_BLUETOOTH_HEADPHONES_ON_PRESSED:
                id = R.drawable.tc_ic_conf_second_level_bluetooth_headphones_on_pressed;
                break;
            case SECOND_LEVEL_BLUETOOTH_HEADSET_OFF_NORMAL:
                id = R.drawable.tc_ic_conf_second_level_bluetooth_headset_off_normal;
                break;
            case SECOND_LEVEL_BLUETOOTH_HEADSET_OFF_PRESSED:
                id = R.drawable.tc_ic_conf_second_level_bluetooth_headset_off_pressed;
                break;
            case SECOND_LEVEL_BLUETOOTH_HEADSET_ON_NORMAL:
                id = R.drawable.tc_ic_conf_second_level_bluetooth_headset_on_normal;
                break;
            case SECOND_LEVEL_BLUETOOTH_HEADSET_ON_PRESSED:
                id = R.drawable.tc_ic_conf_second_level_bluetooth_headset_on_pressed;
                break;
            case SECOND_LEVEL_CAMERA_OFF_NORMAL:
                id = R.drawable.tc_ic_conf_second_level_camera_off_normal;
                break;
            case SECOND_LEVEL_CAMERA_OFF_PRESSED:
                id = R.drawable.tc_ic_conf_second_level_camera_off_pressed;
                break;
            case SECOND_LEVEL_CAMERA_ON_NORMAL:
                id = R.drawable.tc_ic_conf_second_level_camera_on_normal;
                break;
            case SECOND_LEVEL_CAMERA_ON_PRESSED:
                id = R.drawable.tc_ic_conf_second_level_camera_on_pressed;
                break;
            // The second level chat open states also resolve to tc_ic_empty, just like the first
            // level ones.
            case SECOND_LEVEL_CHAT_OPEN_DISABLE:
                id = R.drawable.tc_ic_empty;
                break;
            case SECOND_LEVEL_CHAT_OPEN_NORMAL:
                id = R.drawable.tc_ic_empty;
                break;
            case SECOND_LEVEL_CHAT_OPEN_PRESSED:
                id = R.drawable.tc_ic_empty;
                break;
            case SECOND_LEVEL_ESCAPE_FROM_THE_PODIUM_DISABLE:
                id = R.drawable.tc_ic_conf_second_level_escape_from_the_podium_disable;
                break;
            case SECOND_LEVEL_ESCAPE_FROM_THE_PODIUM_NORMAL:
                id = R.drawable.tc_ic_conf_second_level_escape_from_the_podium_normal;
                break;
            case SECOND_LEVEL_ESCAPE_FROM_THE_PODIUM_PRESSED:
                id = R.drawable.tc_ic_conf_second_level_escape_from_the_podium_pressed;
                break;
            case SECOND_LEVEL_FLASHLIGHT_OFF_NORMAL:
                id = R.drawable.tc_ic_conf_second_level_flashlight_off_normal;
                break;
            case SECOND_LEVEL_FLASHLIGHT_OFF_PRESSED:
                id = R.drawable.tc_ic_conf_second_level_flashlight_off_pressed;
                break;
            case SECOND_LEVEL_FLASHLIGHT_ON_NORMAL:
                id = R.drawable.tc_ic_conf_second_level_flashlight_on_normal;
                break;
            case SECOND_LEVEL_FLASHLIGHT_ON_PRESSED:
                id = R.drawable.tc_ic_conf_second_level_flashlight_on_pressed;
                break;
            case SECOND_LEVEL_GO_TO_THE_PODIUM_DISABLE:
                id = R.drawable.tc_ic_conf_second_level_go_to_the_podium_disable;
                break;
            case SECOND_LEVEL_GO_TO_THE_PODIUM_NORMAL:
                id = R.drawable.tc_ic_conf_second_level_go_to_the_podium_normal;
                break;
            case SECOND_LEVEL_GO_TO_THE_PODIUM_PRESSED:
                id = R.drawable.tc_ic_conf_second_level_go_to_the_podium_pressed;
                break;
            // The group chat open states at the second level all map to tc_ic_empty.
            case SECOND_LEVEL_GROUPCHAT_OPEN_DISABLE:
                id = R.drawable.tc_ic_empty;
                break;
            case SECOND_LEVEL_GROUPCHAT_OPEN_NORMAL:
                id = R.drawable.tc_ic_empty;
                break;
            case SECOND_LEVEL_GROUPCHAT_OPEN_PRESSED:
                id = R.drawable.tc_ic_empty;
                break;
            case SECOND_LEVEL_HEADPHONES_OFF_NORMAL:
                id = R.drawable.tc_ic_conf_second_level_headphones_off_normal;
                break;
            case SECOND_LEVEL_HEADPHONES_OFF_PRESSED:
                id = R.drawable.tc_ic_conf_second_level_headphones_off_pressed;
                break;
            case SECOND_LEVEL_HEADPHONES_ON_NORMAL:
                id = R.drawable.tc_ic_conf_second_level_headphones_on_normal;
                break;
            case SECOND_LEVEL_HEADPHONES_ON_PRESSED:
                id = R.drawable.tc_ic_conf_second_level_headphones_on_pressed;
                break;

            // All six screenshare and Miracast slots below return
            // tc_ic_conf_second_level_wired_headset_on_pressed. Their on, off, normal and pressed
            // states therefore show the same image.
            case SECOND_LEVEL_SCREENSHARE_ON_NORMAL:
                id = R.drawable.tc_ic_conf_second_level_wired_headset_on_pressed;
                break;
            case SECOND_LEVEL_SCREENSHARE_ON_PRESSED:
                id = R.drawable.tc_ic_conf_second_level_wired_headset_on_pressed;
                break;
            case SECOND_LEVEL_MIRACAST_OFF_NORMAL:
                id = R.drawable.tc_ic_conf_second_level_wired_headset_on_pressed;
                break;
            case SECOND_LEVEL_MIRACAST_OFF_PRESSED:
                id = R.drawable.tc_ic_conf_second_level_wired_headset_on_pressed;
                break;
            case SECOND_LEVEL_MIRACAST_ON_NORMAL:
                id = R.drawable.tc_ic_conf_second_level_wired_headset_on_pressed;
                break;
            case SECOND_LEVEL_MIRACAST_ON_PRESSED:
                id = R.drawable.tc_ic_conf_second_level_wired_headset_on_pressed;
                break;

            // The USB, dock and HDMI audio slots each get their own drawable for off, on, normal
            // and pressed. Their resource names carry a wired_ prefix, for example
            // tc_ic_conf_second_level_wired_usb_off_normal.
            case SECOND_LEVEL_USB_AUDIO_OFF_NORMAL:
                id = R.drawable.tc_ic_conf_second_level_wired_usb_off_normal;
                break;
            case SECOND_LEVEL_USB_AUDIO_OFF_PRESSED:
                id = R.drawable.tc_ic_conf_second_level_wired_usb_off_pressed;
                break;
            case SECOND_LEVEL_USB_AUDIO_ON_NORMAL:
                id = R.drawable.tc_ic_conf_second_level_wired_usb_on_normal;
                break;
            case SECOND_LEVEL_USB_AUDIO_ON_PRESSED:
                id = R.drawable.tc_ic_conf_second_level_wired_usb_on_pressed;
                break;
            case SECOND_LEVEL_DOCK_AUDIO_OFF_NORMAL:
                id = R.drawable.tc_ic_conf_second_level_wired_dock_sound_off_normal;
                break;
            case SECOND_LEVEL_DOCK_AUDIO_OFF_PRESSED:
                id = R.drawable.tc_ic_conf_second_level_wired_dock_sound_off_pressed;
                break;
            case SECOND_LEVEL_DOCK_AUDIO_ON_NORMAL:
                id = R.drawable.tc_ic_conf_second_level_wired_dock_sound_on_normal;
                break;
            case SECOND_LEVEL_DOCK_AUDIO_ON_PRESSED:
                id = R.drawable.tc_ic_conf_second_level_wired_dock_sound_on_pressed;
                break;
            case SECOND_LEVEL_HDMI_AUDIO_OFF_NORMAL:
                id = R.drawable.tc_ic_conf_second_level_wired_hdmi_off_normal;
                break;
            case SECOND_LEVEL_HDMI_AUDIO_OFF_PRESSED:
                id = R.drawable.tc_ic_conf_second_level_wired_hdmi_off_pressed;
                break;
            case SECOND_LEVEL_HDMI_AUDIO_ON_NORMAL:
                id = R.drawable.tc_ic_conf_second_level_wired_hdmi_on_normal;
                break;
            case SECOND_LEVEL_HDMI_AUDIO_ON_PRESSED:
                id = R.drawable.tc_ic_conf_second_level_wired_hdmi_on_pressed;
                break;

            // Microphone slots follow the plain pattern of one drawable per on or off state and
            // normal or pressed state.
            case SECOND_LEVEL_MIC_OFF_NORMAL:
                id = R.drawable.tc_ic_conf_second_level_mic_off_normal;
                break;
            case SECOND_LEVEL_MIC_OFF_PRESSED:
                id = R.drawable.tc_ic_conf_second_level_mic_off_pressed;
                break;
            case SECOND_LEVEL_MIC_ON_NORMAL:
                id = R.drawable.tc_ic_conf_second_level_mic_on_normal;
                break;
            case SECOND_LEVEL_MIC_ON_PRESSED:
                id = R.drawable.tc_ic_conf_second_level_mic_on_pressed;
                break;
            case SECOND_LEVEL_REFRESH_DISABLE:
                id = R.drawable.tc_ic_conf_second_level_refresh_disable;
                break;
            case SECOND_LEVEL_REFRESH_NORMAL:
                id = R.drawable.tc_ic_conf_second_level_refresh_normal;
                break;
            case SECOND_LEVEL_REFRESH_PRESSED:
                id = R.drawable.tc_ic_conf_second_level_refresh_pressed;
                break;
            case SECOND_LEVEL_REPLICA_DISABLE:
                id = R.drawable.tc_ic_conf_second_level_replica_disable;
                break;
            case SECOND_LEVEL_REPLICA_NORMAL:
                id = R.drawable.tc_ic_conf_second_level_replica_normal;
                break;
            case SECOND_LEVEL_REPLICA_PRESSED:
                id = R.drawable.tc_ic_conf_second_level_replica_pressed;
                break;
            case SECOND_LEVEL_SETTINGS_DISABLE:
                id = R.drawable.tc_ic_conf_second_level_settings_disable;
                break;
            case SECOND_LEVEL_SETTINGS_NORMAL:
                id = R.drawable.tc_ic_conf_second_level_settings_normal;
                break;
            case SECOND_LEVEL_SETTINGS_PRESSED:
                id = R.drawable.tc_ic_conf_second_level_settings_pressed;
                break;
            case SECOND_LEVEL_SPEAKERPHONE_OFF_NORMAL:
                id = R.drawable.tc_ic_conf_second_level_speakerphone_off_normal;
                break;
            case SECOND_LEVEL_SPEAKERPHONE_OFF_PRESSED:
                id = R.drawable.tc_ic_conf_second_level_speakerphone_off_pressed;
                break;
            case SECOND_LEVEL_SPEAKERPHONE_ON_NORMAL:
                id = R.drawable.tc_ic_conf_second_level_speakerphone_on_normal;
                break;
            case SECOND_LEVEL_SPEAKERPHONE_ON_PRESSED:
                id = R.drawable.tc_ic_conf_second_level_speakerphone_on_pressed;
                break;
            case SECOND_LEVEL_SPINNER_DOWN_DISABLE:
                id = R.drawable.tc_ic_conf_second_level_spinner_down_disable;
                break;
            case SECOND_LEVEL_SPINNER_DOWN_NORMAL:
                id = R.drawable.tc_ic_conf_second_level_spinner_down_normal;
                break;
            case SECOND_LEVEL_SPINNER_DOWN_PRESSED:
                id = R.drawable.tc_ic_conf_second_level_spinner_down_pressed;
                break;
            case SECOND_LEVEL_SPINNER_LEFT_DISABLE:
                id = R.drawable.tc_ic_conf_second_level_spinner_left_disable;
                break;
            case SECOND_LEVEL_SPINNER_LEFT_NORMAL:
                id = R.drawable.tc_ic_conf_second_level_spinner_left_normal;
                break;
            case SECOND_LEVEL_SPINNER_LEFT_PRESSED:
                id = R.drawable.tc_ic_conf_second_level_spinner_left_pressed;
                break;
            case SECOND_LEVEL_SPINNER_RIGHT_DISABLE:
                id = R.drawable.tc_ic_conf_second_level_spinner_right_disable;
                break;
            case SECOND_LEVEL_SPINNER_RIGHT_NORMAL:
                id = R.drawable.tc_ic_conf_second_level_spinner_right_normal;
                break;
            case SECOND_LEVEL_SPINNER_RIGHT_PRESSED:
                id = R.drawable.tc_ic_conf_second_level_spinner_right_pressed;
                break;
            case SECOND_LEVEL_SPINNER_UP_DISABLE:
                id = R.drawable.tc_ic_conf_second_level_spinner_up_disable;
                break;
            case SECOND_LEVEL_SPINNER_UP_NORMAL:
                id = R.drawable.tc_ic_conf_second_level_spinner_up_normal;
                break;
            case SECOND_LEVEL_SPINNER_UP_PRESSED:
                id = R.drawable.tc_ic_conf_second_level_spinner_up_pressed;
                break;
            // The camera switch slots come in blue and white forms, each with a normal and a
            // pressed drawable. None of them has a disabled form.
            case SECOND_LEVEL_SWITCH_CAMERA_TO_BLUE_NORMAL:
                id = R.drawable.tc_ic_conf_second_level_switch_camera_to_blue_normal;
                break;
            case SECOND_LEVEL_SWITCH_CAMERA_TO_BLUE_PRESSED:
                id = R.drawable.tc_ic_conf_second_level_switch_camera_to_blue_pressed;
                break;
            case SECOND_LEVEL_SWITCH_CAMERA_TO_WHITE_NORMAL:
                id = R.drawable.tc_ic_conf_second_level_switch_camera_to_white_normal;
                break;
            case SECOND_LEVEL_SWITCH_CAMERA_TO_WHITE_PRESSED:
                id = R.drawable.tc_ic_conf_second_level_switch_camera_to_white_pressed;
                break;
            // The second level users button maps to tc_ic_empty in all three states.
            case SECOND_LEVEL_USERS_DISABLE:
                id = R.drawable.tc_ic_empty;
                break;
            case SECOND_LEVEL_USERS_NORMAL:
                id = R.drawable.tc_ic_empty;
                break;
            case SECOND_LEVEL_USERS_PRESSED:
                id = R.drawable.tc_ic_empty;
                break;
            // The wired headphone and wired headset slots match the names used by
            // getAudioOutDeviceIcon for the on states. Both methods therefore return the same id
            // for the same device and state.
            case SECOND_LEVEL_WIRED_HEADPHONES_OFF_NORMAL:
                id = R.drawable.tc_ic_conf_second_level_wired_headphones_off_normal;
                break;
            case SECOND_LEVEL_WIRED_HEADPHONES_OFF_PRESSED:
                id = R.drawable.tc_ic_conf_second_level_wired_headphones_off_pressed;
                break;
            case SECOND_LEVEL_WIRED_HEADPHONES_ON_NORMAL:
                id = R.drawable.tc_ic_conf_second_level_wired_headphones_on_normal;
                break;
            case SECOND_LEVEL_WIRED_HEADPHONES_ON_PRESSED:
                id = R.drawable.tc_ic_conf_second_level_wired_headphones_on_pressed;
                break;
            case SECOND_LEVEL_WIRED_HEADSET_OFF_NORMAL:
                id = R.drawable.tc_ic_conf_second_level_wired_headset_off_normal;
                break;
            case SECOND_LEVEL_WIRED_HEADSET_OFF_PRESSED:
                id = R.drawable.tc_ic_conf_second_level_wired_headset_off_pressed;
                break;
            case SECOND_LEVEL_WIRED_HEADSET_ON_NORMAL:
                id = R.drawable.tc_ic_conf_second_level_wired_headset_on_normal;
                break;
            case SECOND_LEVEL_WIRED_HEADSET_ON_PRESSED:
                id = R.drawable.tc_ic_conf_second_level_wired_headset_on_pressed;
                break;

        }
        // Returns 0 for any ImageResource value that no case handled.
        return id;
    }

    /**
     * This static nested class keeps no reference to the outer GuiHelper and has no fields. Its
     * newInstance returns null for every ContactTab, so callers always receive null.
     */
    private static class ContactFragmentHelper implements ContactFragment {

        @Override
        public Fragment newInstance(final ContactTab type) {
            Fragment fragment = null;
            // No tab has its own fragment yet
            switch (type) {
                // The switch has only a default branch, yet a null type still throws
                // NullPointerException before reaching it. This is because Java switches on an
                // enum by reading its ordinal.
                default:
                    break;
            }
            return fragment;
        }
    }

    /**
     * Returns the fragment for a call screen type. SDLFragment, GridUserSelectFragment and
     * AddUsersToConferenceSmallFragment are built new on each call, while the receive and place
     * call screens come from the TrueConfSDK singleton. A null type throws at the switch.
     */
    @Override
    public Fragment getCallFragment(final CallFragmentType type) {
        Fragment fragment = null;
        switch (type) {
            // Each request creates a new SDLFragment, so two calls never return the same instance.
            case CONFERENCE_GL_VIEW:
                fragment = new SDLFragment();
                break;
            // The incoming and outgoing call screens are supplied by TrueConfSDK.getInstance() and
            // are not built here. Whether the SDK returns a new or a reused fragment depends on
            // those methods.
            case RECEIVE_CALL:
                fragment = TrueConfSDK.getInstance().getReceiveCallFragment();
                break;
            case PLACE_CALL:
                fragment = TrueConfSDK.getInstance().getPlaceCallFragment();
                break;
            case USERS_GRID:
                fragment = new GridUserSelectFragment();
                break;
            case USERS_ADD_LIST:
                fragment = new AddUsersToConferenceSmallFragment();
                break;
        }
        // Stays null for any CallFragmentType value without a case, so callers must check for null
        // before adding the fragment.
        return fragment;
    }
}
