/*
 * Runs the call screen for outgoing, incoming and conference calls. It registers on EventBus in
 * onCreate, and nearly every event funnels into update(), which reads the conference manager's
 * call state and runs handleCallCommand. handleCallCommand swaps fragments between two containers
 * under tags built from container and type, moves the self-view and avatar, and then refreshes the
 * name, user grid and share button. Alongside this it handles proximity screen locking, a
 * 60-second wake lock, hardware keys, runtime permissions and a delayed auto-accept. Several
 * static fields carry state across activity instances. Peer dialogs store a dialog type ordinal
 * and a peer id in a Bundle, and handleDialogResult reads these back to call the native manager.
 */
package com.vc.gui.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Point;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.vc.TrueConfSDK;
import com.vc.app.App;
import com.vc.data.contacts.MyProfile;
import com.vc.data.contacts.PeerConference;
import com.vc.data.contacts.PeerDescription;
import com.vc.data.enums.AllowShowVideoTypes;
import com.vc.data.enums.CallFragmentType;
import com.vc.data.enums.CallRejectCause;
import com.vc.data.enums.CallState;
import com.vc.data.enums.CallTypes;
import com.vc.data.enums.CameraPreviewState;
import com.vc.data.enums.ChatState;
import com.vc.data.enums.ConnectionEvents;
import com.vc.data.enums.JniConferenceType;
import com.vc.data.enums.ParticipantRole;
import com.vc.data.enums.UserGridType;
import com.vc.data.enums.UserStatus;
import com.vc.data.gui.GridLayoutParams;
import com.vc.data.gui.Margin;
import com.vc.data.preference.PreferenceHolder;
import com.vc.data.preference.PreferencesManager;
import com.vc.gui.activities.contract.CallEventObserver;
import com.vc.gui.dialogs.AlertGenerator;
import com.vc.gui.dialogs.AlertPeerDialogFragment;
import com.vc.gui.dialogs.MenuDialogFragment;
import com.vc.gui.fragments.GridUserSelectFragment;
import com.vc.gui.logic.actions.ContactActions;
import com.vc.gui.logic.adapters.AddToConferenceContactsAdapter;
import com.vc.gui.views.AimView;
import com.vc.gui.views.AvatarView;
import com.vc.gui.views.CameraView14;
import com.vc.hwlib.DeviceInfo;
import com.vc.hwlib.display.DeviceScreenInfo;
import com.vc.hwlib.display.ProximityScreenLockHelper;
import com.vc.hwlib.sensors.ProximitySensorBlacklist;
import com.vc.hwlib.video.CameraView;
import com.vc.hwlib.video.DefaultVideoManagerListener;
import com.vc.hwlib.video.VideoDevice;
import com.vc.hwlib.video.VideoDeviceManager;
import com.vc.intent.EventAudioOutChanged;
import com.vc.intent.EventCallRejected;
import com.vc.intent.EventCameraStateChanged;
import com.vc.intent.EventCameraTaskFinished;
import com.vc.intent.EventCaptureModeChanged;
import com.vc.intent.EventCentrateImage;
import com.vc.intent.EventConferenceChangeRoleRequest;
import com.vc.intent.EventConferenceEntryRequest;
import com.vc.intent.EventConferenceFinish;
import com.vc.intent.EventConferenceRoleNotify;
import com.vc.intent.EventConferenceRoleOffer;
import com.vc.intent.EventConferenceStateChanged;
import com.vc.intent.EventConferenceUsersClicked;
import com.vc.intent.EventEndStatusUpdate;
import com.vc.intent.EventHideCameraPreview;
import com.vc.intent.EventLogout;
import com.vc.intent.EventMissedCallUpdated;
import com.vc.intent.EventPeerListUpdated;
import com.vc.intent.EventRecordRequestReceived;
import com.vc.intent.EventRequestUpdateContactsInChat;
import com.vc.intent.EventSDLTouch;
import com.vc.intent.EventServerConnectionStateChanged;
import com.vc.intent.EventUpdatePeerList;
import com.vc.intent.ProximitySensorEvent;
import com.vc.interfaces.IChatHistoryDatabaseManager;
import com.vc.interfaces.IConferenceManager;
import com.vc.interfaces.IPreferenceHolder;
import com.vc.interfaces.IVibrationManager;
import com.vc.interfaces.OnFragmentIteractionListener;
import com.vc.interfaces.observer.OnChatActionListener;
import com.vc.interfaces.observer.OnChatPagesLoadFinishedListener;
import com.vc.interfaces.observer.OnConferenceUiEventListener;
import com.vc.interfaces.observer.OnContactActionListener;
import com.vc.interfaces.observer.OnDialogFragmentListener;
import com.vc.jnilib.convention.JniMethodConvention;
import com.vc.listeners.PhoneStateChangeHandler;
import com.vc.model.DeviceModel;
import com.vc.model.IntentStarter;
import com.vc.model.PropertiesChecker;
import com.vc.utils.LibUtils;
import com.vc.utils.OsVersionInfo;
import com.vc.utils.ViewUtils;
import com.vc.utils.contacts.ContactNormalizer;
import com.vc.utils.convertvalues.MeasurementsHelper;
import com.vc.utils.log.TraceHelper;
import com.vc.utils.txt.AppName;
import com.vc.videochat.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the listener for dialog, contact, chat, conference-peer, grid and menu callbacks, and
 * as the SDK's call-button observer. configureSdk binds it to the SDK at creation, and
 * unbindCallEventObserver releases it only when the activity is finishing.
 */
@SuppressLint("StaticFieldLeak") public class Call extends TCBaseActivity
		implements OnDialogFragmentListener, OnContactActionListener,
		OnChatActionListener, OnChatPagesLoadFinishedListener, OnConferenceUiEventListener,
		GridUserSelectFragment.GridUserSelectCallback, View.OnTouchListener, MenuDialogFragment.MenuDialogCallBack, OnFragmentIteractionListener,
		CallEventObserver {

	/**
	 * Static, so it survives recreation. acceptClick sets it when a headset is present, and
	 * onKeyDown then treats the next hook or end-call key as a hang-up instead of an accept.
	 * onStop and a normal hangup reset it.
	 */
	public static boolean isWiredHeadphonesActionSwitcher;
	/**
	 * Static record of the state seen by the previous update(). It starts null, so the first
	 * update on a fresh process always refreshes the app-state notification.
	 */
	private static CallState lastCallState;
	/**
	 * Static copy of the current orientation, written in onCreate and onConfigurationChanged.
	 * switchCameraFragmentState and selfviewSizeSwitcher read it to size the preview.
	 */
	public static int mOrientation;
	protected boolean isAcceptedFromNotification;
	private static final String TAG = "Call_Activity";
	private static final boolean SHOW_CHAT = true;
	/**
	 * Window in milliseconds for aim markers. A centering event arriving within 3000 ms of the
	 * previous one clears older markers, and each marker removes itself after 2500 ms.
	 */
	private static final long SHOW_AIM_TIMEOUT = 3000;
	/**
	 * Length in dp of the self-view's longer side. For a 640x480 preview, scale = 160/640 = 0.25,
	 * so the short side is 120 dp and the long side is 160 dp.
	 */
	public static final double CAMERA_SIZE = 160;
	/**
	 * Static stream targeted by the volume keys and setVolumeControlStream. onCreate resets it to
	 * STREAM_VOICE_CALL, and EventAudioOutChanged can replace it.
	 */
	private static int volumeStream;
	/**
	 * Static flag that is true once the preview state is DEFAULT (the in-conference overlay).
	 * onConfigurationChanged resizes the self-view only while it is set. TOP_BACK, TOP_FRONT and
	 * onStop clear it.
	 */
	public static boolean STATE_CONFERENCE_ROOM_CREATED;
	protected PhoneStateChangeHandler phoneStateListener;
	private final PreferenceHolder mPreferenceHolder = new PreferenceHolder();
	private AudioManager audio;
	private ProgressBar mProgressBar;
	protected View mCallTitle;
	private AvatarView mCallAvatar;
	protected ImageView mCallTypeImage;
	protected TextView tvDisplayName;
	protected CompoundButton cbCamera;
	private TextView mConfStartView;
	/**
	 * Two-step latch for hideUserGrid: the first SDL touch while the grid shows sets it, and the
	 * second touch closes the grid.
	 */
	private boolean isOpen = false;
	private ImageView mRotationType;
	public String lastSlideId = "";
	public String lastSlideImageUrl = "";
	private final ProximityScreenLockHelper mScreenLockHelper = ProximityScreenLockHelper.getInstance();
	public boolean mIsAudioCall = false;
	public PreferencesManager pm = new PreferencesManager(App.getAppContext());
	/**
	 * Starts true, and onResume clears it. The next RECEIVE_CALL pass in handleCallCommand
	 * therefore starts ringing once and sets it back, so repeated updates do not restart the
	 * ringer.
	 */
	private boolean mIsRinging = true;
	/**
	 * Set by proximityCanceller. While true, onResume and onConfigurationChanged skip proximity
	 * listening, and onTouchEvent returns false.
	 */
	private boolean isDeviceInProximityBlacklist = false;
	private boolean mIsExpertModeStarted = false;
	/**
	 * Gates updateSrceenOrientationFromExpert; while it is false, that method does nothing.
	 */
	private boolean mIsGoblinModeWasReceived = false;
	private ImageButton btnShare;
	private ImageButton btnExpertMode;
	private ImageButton btnExpertFlashLight;
	private View mEarImage;
	/**
	 * Timestamp in ms of the latest centering event. Each event overwrites it, and the next event
	 * compares against it.
	 */
	private long mFirstExpertClickTime = 0;
	/**
	 * Flashlight state last sent to the interlocutor; each click flips it before sending.
	 */
	private boolean mIsGoblinFlasLigthOn = false;
	private TextView mProximityMessageView;
	/**
	 * Rotation in degrees compared in updateSrceenOrientationFromExpert. The initial -1 matches no
	 * case, so no hint or vibration is produced.
	 */
	private int mExpertAngel = -1;
    /**
     * One-shot guards. acceptClick clears the accept guard once permissions pass, and a normal
     * (non-fake) hangup clears both, so later key or button presses do nothing.
     */
    private boolean mOnceAcceptClick = true;
    private boolean mOnceHangUpClick = true;
    /**
     * Cleared in landscape and on sw640dp layouts. It is combined with the ignore-proximity
     * preference whenever proximity listening is switched on.
     */
    private boolean needProximity = true;

	/**
	 * Posted by performAutoAcceptCall on the app-wide handler. It reads isUseCamera when it runs,
	 * not when it is scheduled.
	 */
	private Runnable mAcceptCallRunnable = () -> acceptCall(isUseCamera());
	private int mCameraViewSize;
	private int mConferenceManageButtonSize;
	/**
	 * Margins handed to UserGridType.getGridLayoutParams. The portrait margin puts the
	 * manage-button width in the second and fourth positions; the landscape margin puts the
	 * camera-view width first and the button width third.
	 */
	private Margin mLayoutMarginPortrait;
	private Margin mLayoutMarginlLandscape;
	public CameraView14 vgCameraView;
	private View mCallAvatarView;
    private View mAvatarAnimInternal;
    private View mAvatarAnimExternal;
    private ViewGroup vgCamera;
    private  View mCallView;
	/**
	 * Keeps the auto-accept runnable from being posted twice while repeated RECEIVE_CALL updates
	 * arrive; cancelAutoAcceptCall clears it.
	 */
	private boolean mAutoAcceptStarted;
    /**
     * Evaluated once at construction. It depends on pm being initialized earlier in declaration
     * order, and it feeds the screen-lock helper's isAudioCall.
     */
    private boolean isAudioCallHasPreferred = pm.getPreferredCallType().equals(AllowShowVideoTypes.NEVER.toString());
    private View mCallButtonContainer;
	public static final String IMAGE_PATH = "image_path";
	/**
	 * Width threshold passed to isSmallScreen; screens under it cannot use the minimized user
	 * grid.
	 */
	private static final int LOW_DP_SCREEN_WHIDE = 350;
	/**
	 * Acquired in onCreate with a 60-second timeout, and released in onPause only if still held.
	 */
	private PowerManager.WakeLock wakeLock;

	public static final int P2PCall = 0;
	/**
	 * Request code shared by the audio/camera permission requests from onCreate and acceptClick.
	 * onRequestPermissionsResult acts only on this code.
	 */
	public static final int REPEATED_AUDIO_REQUEST = 5533;
	/**
	 * Request code for requestStoragePemission; onRequestPermissionsResult sends it to its default
	 * branch.
	 */
	public static final int REPEATED_EXTERNAL_STORAGE_REQUEST = 6000;

	/**
	 * Delay in ms (15 s) before an incoming call is accepted automatically when the auto-reply
	 * preference is on.
	 */
	public static final int AUTO_REPLY_TIMEOUT = 15000;
	private Handler mCallHandler;

	public Call() {
		// The window source is registered at construction, before onCreate. Each getter reads its
		// field at call time, so it returns null until onCreate has looked up the views.
		mScreenLockHelper.setWindowSource(new ProximityScreenLockHelper.WindowSource() {

			@Override
			public Window getScreenWindow() {
				return getWindow();
			}

			@Override
			public View getViewForLock() {
				return mCallView;
                }

			@Override
			public View getViewForDisappeare() {
				return mEarImage;
			}

			@Override
			public View getTextView() {
				return mProximityMessageView;
			}

			@Override
			public boolean isAudioCall() {
				// Counts the call as audio if the stored preference forbids video or the launching
				// intent flagged it as audio.
				return isAudioCallHasPreferred || mIsAudioCall;
                }
        });
    }

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come first. listenCallbacks throws IllegalStateException if this instance is
		// already registered on EventBus.
		listenCallbacks();
		configureSdk();
		phoneStateListener = new PhoneStateChangeHandler();
		VideoDeviceManager.Instance().SetContext(this);

		// The camera permission is pushed to the video manager before capture starts in onResume,
		// so capture respects the current grant.
		boolean hasCameraPremition = ContextCompat.checkSelfPermission(App.getAppContext(),Manifest.permission.CAMERA)
				== PackageManager.PERMISSION_GRANTED;

		VideoDeviceManager.Instance().SetCameraPermission(hasCameraPremition);
		AlertPeerDialogFragment.hideDialogFragment(this);

		setContentView(R.layout.tc_activity_call);
		keepScreenOn(true);

        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        if (powerManager != null) {
            // A full wake lock that causes wakeup turns the screen on for an incoming call. The
            // 60-second timeout releases it automatically if onPause never runs.
            wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP,
                    "App:wakeuptag");
            wakeLock.acquire(60 * 1000L);
        }
		// From API 27 the activity's own methods show it over the lock screen and wake the
		// display; older releases use the equivalent window flags.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O_MR1) {
			setShowWhenLocked(true);
			setTurnScreenOn(true);
		} else {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON
					| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
					| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
					| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
					| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
		}
		// The join-or-create text from the intent is shown in mConfStartView; handleCallCommand
		// later decides when it is visible.
		String confirenceType = getIntent().getStringExtra(getResources().getString(R.string.extra_conference_join_or_create));
		mIsAudioCall = getIntent().getBooleanExtra(getResources().getString(R.string.extra_is_audio_call), false);
		// Title views are looked up only for video calls, so mCallTitle, mCallTypeImage and
		// tvDisplayName stay null for audio calls. showTitle, hideTitle and updateDisplayName
		// guard on this.
		if (!pm.getPreferredCallType().equals(AllowShowVideoTypes.NEVER.toString()) && !mIsAudioCall) {
			mCallTitle = findViewById(R.id.callTitle);
			mCallTypeImage = (ImageView) findViewById(R.id.iv_call_type);
			tvDisplayName = (TextView) findViewById(R.id.tv_action_bar_title);
			findViewById(R.id.toolbar).setVisibility(View.GONE);
			findViewById(R.id.vg_camera).setVisibility(View.VISIBLE);
		} else {
			setActionBarAudioCall();
			findViewById(R.id.vg_camera).setVisibility(View.GONE);
		}
		// RECORD_AUDIO is added before CAMERA. onRequestPermissionsResult depends on this order:
		// when both are requested, index 1 is the camera. CAMERA is skipped for audio calls.
		List<String> permissionsList = new ArrayList<>();
		if(TrueConfSDK.getInstance().isNeedCheckPermission()) {
			if (ContextCompat.checkSelfPermission(App.getAppContext(), Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_DENIED)
				permissionsList.add(Manifest.permission.RECORD_AUDIO);
			if (ContextCompat.checkSelfPermission(App.getAppContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED && !mIsAudioCall)
				permissionsList.add(Manifest.permission.CAMERA);
            if (!permissionsList.isEmpty())
				ActivityCompat.requestPermissions(this, permissionsList.toArray(new String[permissionsList.size()]), REPEATED_AUDIO_REQUEST);
		}
		mCallView = findViewById(R.id.vg_call);
		mProgressBar = (ProgressBar) findViewById(R.id.pb_hw_wait);
		mOrientation = getResources().getConfiguration().orientation;
		vgCameraView = (CameraView14) findViewById(R.id.vg_camera);
		cbCamera = (CompoundButton) findViewById(R.id.cb_camera);
		mCallAvatar = (AvatarView) findViewById(R.id.iv_call_avatar);
		vgCamera = (ViewGroup) findViewById(R.id.rl_gl);
		mCallAvatarView = findViewById(R.id.callAvatarView);
        mCallButtonContainer = findViewById(R.id.rl_call);
		mAvatarAnimInternal = findViewById(R.id.avatarAnimInternal);
        mAvatarAnimExternal = findViewById(R.id.avatarAnimExternal);
		btnShare = (ImageButton) findViewById(R.id.btn_share);
		btnExpertMode = (ImageButton) findViewById(R.id.btn_expert_mode);
		btnExpertFlashLight = (ImageButton) findViewById(R.id.btn_expert_mode_flashlight);
		mEarImage = findViewById(R.id.im_view_ear);
		mProximityMessageView = (TextView) findViewById(R.id.proximityMessage);
        // The clickable proximity hint is set up only when the sensor is not being ignored.
        if(!getPreferenceHolder().isIgnoreProximitySensor()) {
            mProximityMessageView.setText(ViewUtils.getClickableSpan(getResources().getString(R.string.you_are_holding_the_phone_to_your_ear)));
            mProximityMessageView.setLinkTextColor(ContextCompat.getColor(this, R.color.tv_main_text_color));
            mProximityMessageView.setMovementMethod(LinkMovementMethod.getInstance());
        }
		mConfStartView = ((TextView) findViewById(R.id.conferenceStartText));
		mConfStartView.setText(confirenceType);
		// Below Honeycomb, the call button container is pinned to the top of its parent.
		if (!OsVersionInfo.hasHoneycomb()) {
            RelativeLayout.LayoutParams callTitleParams = (RelativeLayout.LayoutParams) mCallButtonContainer.getLayoutParams();
            callTitleParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            mCallButtonContainer.setLayoutParams(callTitleParams);
        }
		showProgress(false);
		// Pixel sizes feed the grid margins below. For example, a 100 px button and 150 px camera
		// view give a portrait margin of (0,100,0,100) and a landscape margin of (150,0,100,0).
		mCameraViewSize = MeasurementsHelper.dimenToPx(this, R.dimen.conference_camera_view_width);
		mConferenceManageButtonSize = MeasurementsHelper
				.dimenToPx(this, R.dimen.conference_manage_button_width);
		mLayoutMarginPortrait = new Margin(0, mConferenceManageButtonSize, 0, mConferenceManageButtonSize);
		mLayoutMarginlLandscape = new Margin(mCameraViewSize, 0, mConferenceManageButtonSize, 0);
		// The minimized user grid is offered only when the screen is not narrower than
		// LOW_DP_SCREEN_WHIDE.
		boolean isSmallScreenWidth = DeviceScreenInfo.isSmallScreen(LOW_DP_SCREEN_WHIDE);
		getConferenceManager().setMinimizeUserGridAvailable(!isSmallScreenWidth);
		// Landscape start-up or an sw640dp layout disables proximity locking for this instance
		// until a portrait configuration change re-enables it.
		if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE || getResources().getBoolean(R.bool.sw640dp) )
        	needProximity = false;
		if (!mIsAudioCall){
			// The camera checkbox starts checked only if the device reports any camera; otherwise
			// the preview is hidden immediately.
			cbCamera.setChecked(VideoDeviceManager.Instance().HasAnyCamera());
			if(!cbCamera.isChecked())
				updateCameraState(false);
		}

		// Must run after setContentView, because proximityCanceller looks up the ear image view.
		checkProximityBlacklist();
		audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		volumeStream = AudioManager.STREAM_VOICE_CALL;
        App.getManagers().getData().getNotificationsStorage().updateAppStateNotify();
		// Paired with RemoveListener in onDestroy, so the video manager drops its reference to
		// this activity.
		VideoDeviceManager.Instance().AddListener(videoManagerListener, true);
	}

	@Override protected void onRestart() {
		super.onRestart();
		keepScreenOn(true);
	}

    @Override
    protected void onStart() {
        super.onStart();
    }

	/**
	 * Clearing mIsRinging lets the update() below start ringing if the state is RECEIVE_CALL.
	 * Capture restarts before the UI re-renders from the current conference state.
	 */
	@Override protected void onResume() {
		super.onResume();
		mIsRinging = false;
		getPreferenceHolder().getPreferredCallType();
        VideoDeviceManager.Instance().StartCurrentDevice();
		VideoDeviceManager.Instance().ResumeVideoCapture();

		if(!isDeviceInProximityBlacklist)
			mScreenLockHelper.listenProximity(!getPreferenceHolder().isIgnoreProximitySensor() && needProximity);
		else
			mScreenLockHelper.listenProximity(false);
		setVolumeControlStream(volumeStream);
		updateAvatar();
		update();
	}

	/**
	 * Binds this activity to the SDK so hardware or SDK button codes reach apply().
	 */
	private void configureSdk() {
		TrueConfSDK.getInstance().provideCallEventObserver(this);
    }

	/**
	 * Stops proximity listening and pauses capture while hidden. The wake lock is released only if
	 * still held, because its timeout may already have released it, and releasing an unheld lock
	 * throws.
	 */
	@Override protected void onPause() {
		if(!isDeviceInProximityBlacklist)
			mScreenLockHelper.listenProximity(false);
		VideoDeviceManager.Instance().PauseVideoCapture();
        if (wakeLock != null && wakeLock.isHeld()) {
			wakeLock.release();
        }
		super.onPause();
	}

	/**
	 * Static flags are cleared here so that a later instance starts without a stale headset switch
	 * or conference-view flag.
	 */
	@Override protected void onStop() {
        isWiredHeadphonesActionSwitcher = false;
		STATE_CONFERENCE_ROOM_CREATED = false;
	 	keepScreenOn(false);
		super.onStop();
	}

	/**
	 * The device is matched by manufacturer and model with DeviceModel.equals. Either a blacklist
	 * hit or a stored ignore preference disables the sensor.
	 */
	private void checkProximityBlacklist() {
		DeviceModel device = new DeviceModel(DeviceInfo.getDeviceManufacturer(), DeviceInfo.getDeviceModel());
		for(DeviceModel deviceModel: ProximitySensorBlacklist.getInstance().getBlackList( )) {
			if(deviceModel.equals(device)) {
				proximityCanceller();
				return;
			}
		}
		if(pm.isIgnoreProximitySensor())
			proximityCanceller();
    }
	/**
	 * Persists the ignore preference, so later launches skip the sensor even after the blacklist
	 * check. It also clears the ear image drawable.
	 */
	public void proximityCanceller() {
		pm.setIgnoreProximitySensor(true);
		isDeviceInProximityBlacklist = true;
        ((ImageView)findViewById(R.id.im_view_ear)).setImageResource(0);
	}

	private void keepScreenOn(boolean enable) {
		if (enable) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		} else {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
	}
	private IVibrationManager getVibrationManager() {
		return App.getManagers().getHardware().getVibrationManager();
	}
    protected boolean whetherTheScreenSharingWasApplied() {
        return VideoDeviceManager.Instance().GetScreenSharingMode();
    }
	@Override protected void onResumeFragments() {
		super.onResumeFragments();
	}

	@Override public void onAttachFragment(Fragment fragment) {
		super.onAttachFragment(fragment);
	}

    /**
     * For fake calls in either direction, back acts as hang-up. Otherwise each press closes one
     * layer in this order: chat, add-user list, user grid, and finally the conference itself.
     */
    @Override
    public void onBackPressed() {
        ChatState chatState = getConferenceManager().getChatState();

		if(getConferenceManager().isReceiveFakeCall() || getConferenceManager().isPlaceFakeCall()){
            hangupClick();
		} else {
            if (chatState != ChatState.IDLE) {
                getConferenceManager().switchChatShowing(ChatState.IDLE);
            } else if (getConferenceManager().isShowAddUserList()) {
                getConferenceManager().setShowAddUserList(false);
                updateAddUserList();
            } else if (getConferenceManager().isShowUserGrid()) {
                getConferenceManager().setShowUserGridState(false);
                updateUserGrid();
            } else {
				closeConference();
				update();
			}
		}
	}

	/**
	 * Teardown order: video listener, EventBus, SDK binding (only when finishing), flash off,
	 * custom button removed. The pending auto-accept is cancelled so it cannot fire on a destroyed
	 * activity.
	 */
	@Override protected void onDestroy() {
		VideoDeviceManager.Instance().RemoveListener(videoManagerListener);
		notListenCallbacks();
		unbindCallEventObserver();
		VideoDeviceManager.Instance().SetFlash(false);
		removeCustomButton(TrueConfSDK.getInstance().obtainCustomButton());
		cancelAutoAcceptCall();
		super.onDestroy();
	}

	@Override protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}

	/**
	 * While proximity is in use, a near reading consumes the touch so contact with the cheek does
	 * nothing. Blacklisted devices report every touch as unhandled.
	 */
	@SuppressLint("ClickableViewAccessibility")
	@Override public boolean onTouchEvent(MotionEvent event) {
		if(!isDeviceInProximityBlacklist)
			return mScreenLockHelper.isProximityNear() || super.onTouchEvent(event);
		return false;
	}

	@Override public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	/**
	 * KEYCODE_CALL is swallowed. The end-call and headset-hook keys accept until the headset
	 * switch is set, after which they hang up. Volume keys adjust volumeStream with the system UI
	 * only during a conference. The stop, escape, break, close and red keys end the call.
	 */
	@Override public boolean onKeyDown(int keyCode, KeyEvent event) {
        log("keyCode = " + keyCode + " event = " + event);
		switch (keyCode) {
			case KeyEvent.KEYCODE_CALL:
				return true;

			case KeyEvent.KEYCODE_ENDCALL:
			case KeyEvent.KEYCODE_HEADSETHOOK:
                if (!isWiredHeadphonesActionSwitcher)
                    acceptClick();
                else
                    hangupClick();
                return true;

			case KeyEvent.KEYCODE_VOLUME_DOWN:
				if (getConferenceManager().isConference()) {
					audio.adjustStreamVolume(volumeStream, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
					return true;
				}
				return super.onKeyDown(keyCode, event);

			case KeyEvent.KEYCODE_VOLUME_UP:
				if (getConferenceManager().isConference()) {
					audio.adjustStreamVolume(volumeStream, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
					return true;
				}
				return super.onKeyDown(keyCode, event);

			case KeyEvent.KEYCODE_MEDIA_STOP:
			case KeyEvent.KEYCODE_ESCAPE:
			case KeyEvent.KEYCODE_BREAK:
			case KeyEvent.KEYCODE_MEDIA_CLOSE:
			case KeyEvent.KEYCODE_PROG_RED:
				getConferenceManager().finishCall();
                return true;

			default:
				break;
		}
		return super.onKeyDown(keyCode, event);
	}
	/**
	 * Only ACTION_DOWN is handled; every other event, and most handled ones, still reach super.
	 */
	@Override public boolean dispatchKeyEvent(KeyEvent event) {

		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (event.getKeyCode()) {
				case KeyEvent.KEYCODE_DPAD_CENTER:
				case KeyEvent.KEYCODE_BUTTON_A:
                    // Video is set to the opposite of the checkbox, and then the checkbox is
                    // flipped, so the two end up in agreement.
                    CompoundButton cameraMute = (CompoundButton) findViewById(R.id.cb_camera);
                    VideoDeviceManager.Instance().SetVideoEnabled(!cameraMute.isChecked());
                    cameraMute.setChecked(!cameraMute.isChecked());
					break;

				case KeyEvent.KEYCODE_BUTTON_X:
                    // Outside P2P, chat opens for the conference group by its SID; in P2P it opens
                    // with the interlocutor.
                    if (!getConferenceManager().isP2PCall()) {
                        showChat("", getJniManager().GetConferenceSID());
                    } else {
                        showChat(getConferenceManager().getInterlocutorId(), "");
                    }
                    break;

				case KeyEvent.KEYCODE_BUTTON_Y:
					getConferenceManager().isP2PCall();
					break;

				// zoom keys act as volume keys
				case KeyEvent.KEYCODE_ZOOM_IN:
					// The zoom key is rewritten as a volume key with the same timing and repeat
					// count, so onKeyDown applies the volume rules.
					event = new KeyEvent(event.getDownTime(), event.getEventTime(),
							event.getAction(), KeyEvent.KEYCODE_VOLUME_UP, event.getRepeatCount());
					return super.dispatchKeyEvent(event);

				case KeyEvent.KEYCODE_ZOOM_OUT:
					event = new KeyEvent(event.getDownTime(), event.getEventTime(),
							event.getAction(), KeyEvent.KEYCODE_VOLUME_DOWN, event.getRepeatCount());
					return super.dispatchKeyEvent(event);
				default:
					// do nothing
			}
		}
		return super.dispatchKeyEvent(event);
	}

	/**
	 * Landscape stops proximity listening. Portrait re-enables it when the preference allows.
	 * Blacklisted devices keep needProximity false in both cases.
	 */
	@Override public void onConfigurationChanged(Configuration newConfig) {

		mOrientation = getResources().getConfiguration().orientation;
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			if(!isDeviceInProximityBlacklist) {
                mScreenLockHelper.listenProximity(false);
				needProximity = false;
            }
		}	else
			if(!isDeviceInProximityBlacklist){
                needProximity = true;
                mScreenLockHelper.listenProximity(!getPreferenceHolder().isIgnoreProximitySensor() && needProximity);
			}else
                needProximity = false;
		// The grid is laid out again without recreating its fragment, keeping its stored minimized
		// state.
		updateUserGrid(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT,
				getConferenceManager().getShowUserGridType().isMinimized(), false);
		if(STATE_CONFERENCE_ROOM_CREATED)
			selfviewSizeSwitcher();
        // In expert mode, the new screen rotation is sent to the interlocutor so the remote view
        // follows the device.
        if(mIsExpertModeStarted) {
            int angel = DeviceScreenInfo.ScreenRotation.getCurrentScreenRotation().toInt();
            App.getManagers().getAppLogic().getJniManager().SendCommandRotate(getConferenceManager().getInterlocutorId(), angel);
        }
		updateSrceenOrientationFromExpert();
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Compares the expert angle with the local rotation by axis: 90/270 are landscape and 0/180
	 * are portrait. Matching axes hide the hint and stop vibration; a mismatch, for example expert
	 * 90 with local 0, shows the hint and vibrates WRONG_ANGEL.
	 */
	private void updateSrceenOrientationFromExpert() {
		if (mIsGoblinModeWasReceived) {
			int goblinAngel = DeviceScreenInfo.ScreenRotation.getCurrentScreenRotation().toInt();
			log("ExpertAngel= " + mExpertAngel +" GoblinAgel= " + goblinAngel);
			switch (mExpertAngel){
				case 90:
				case 270:
					log(" Expert on LANDSCAPE");
					if(goblinAngel == 90 || goblinAngel == 270){
						log(" GoblinAgel is 90 or 270 hide image");
						getVibrationManager().stopVibrate();
						mRotationType.setVisibility(View.GONE);
					} else {
						log(" GoblinAgel is not 90 or 270");
						mRotationType.setVisibility(View.VISIBLE);
						getVibrationManager().vibrate(IVibrationManager.VibrationType.WRONG_ANGEL);
					}
					break;
				case 0:
				case 180:
					log(" Expert on PORTRATE");
					if(goblinAngel == 0 || goblinAngel == 180) {
						log(" GoblinAgel is 0 or 180 hide image");
						getVibrationManager().stopVibrate();
						mRotationType.setVisibility(View.GONE);
					} else {
						log(" GoblinAgel is not 0 or 180");
						mRotationType.setVisibility(View.VISIBLE);
						getVibrationManager().vibrate(IVibrationManager.VibrationType.WRONG_ANGEL);
					}
					break;
			}
		}
	}

	@Override public void onAddUserClick(View v) {
		onUserAddListShowClick(v);
	}

	/**
	 * Any touch on a view using this listener closes the chat. It returns false so the touch still
	 * reaches the view.
	 */
	@Override public boolean onTouch(View v, MotionEvent event) {
		if (!getConferenceManager().getChatState().equals(ChatState.IDLE)) {
			getConferenceManager().switchChatShowing(ChatState.IDLE);
		}

		return false;
	}

	/**
	 * While the grid shows, the first call only sets isOpen, and the second call removes the grid
	 * fragment, clears the grid state and refreshes the add list. A hidden grid resets the latch.
	 */
	public void hideUserGrid() {
		if (getConferenceManager().isShowUserGrid()) {
			if (isOpen) {
				switchFragment(null, CallFragmentType.USERS_GRID);
				getConferenceManager().setShowUserGridState(false);
				updateAddUserList();
				isOpen = false;
			} else {
				isOpen = true;
			}
		} else {
			isOpen = false;
		}
	}

	/**
	 * EventBus delivers the onEventMainThread methods below on the main thread. A second
	 * registration of the same instance is rejected with an exception.
	 */
	private void listenCallbacks() {
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		} else {
			throw new IllegalStateException("Call_Activity: This element was been suscribed");
		}
	}

	private void notListenCallbacks() {
		EventBus.getDefault().unregister(this);
	}

	public void onEventMainThread(EventServerConnectionStateChanged event) {
		handleError(event.getConnectEvent());
	}

	public void onEventMainThread(EventSDLTouch event) {
		hideUserGrid();
	}

    public void onEventMainThread(EventCaptureModeChanged event) {
		vgCameraView.requestLayout();
		vgCameraView.invalidate();
	}

	public void onEventMainThread(EventRequestUpdateContactsInChat event) {}

    public void onEventMainThread(EventRecordRequestReceived event) {
        handleRecordRequest(event);
    }

    public void onEventMainThread(EventAudioOutChanged event) {
		// Integer.MIN_VALUE is skipped, so the current stream stays in use.
		if (volumeStream != event.newStream && event.newStream != Integer.MIN_VALUE) {
			volumeStream = event.newStream;
		}
	}

	public void onEventMainThread(EventHideCameraPreview event) {
		// The preview is hidden only when the cardboard preference is the string "1". It is posted
		// so it runs on the view's queue after pending layout.
		if (getPreferenceHolder().isUseCardBoard().equals("1")) {
			vgCameraView.post(new Runnable() {
				@Override public void run() {
					vgCameraView.Hide();
				}
			});
		}
	}

	public void onEventMainThread(EventConferenceEntryRequest event) {
		handleEntryRequest(event);
	}

	public void onEventMainThread(EventConferenceChangeRoleRequest event) {
         handleRoleRequest(event);
	}

	public void onEventMainThread(EventConferenceRoleOffer event) {
        handleRoleOffer(event);
	}

	public void onEventMainThread(EventConferenceStateChanged event) {
		// Exceptions from update() are caught here so a state event cannot crash the activity.
		try {
			update();
		} catch (Exception e) {
		}
	}

	public void onEventMainThread(EventConferenceRoleNotify event) {
		updateGridFragmentContacts();
	}

	public void onEventMainThread(EventUpdatePeerList event) {
		updateGridFragmentContacts();
	}

	public void onEventMainThread(EventLogout event) {
		closeConference();
	}

	public void onEventMainThread(EventCentrateImage event) {
        handleCentrateEvent(event);
	}

	public void onEventMainThread(EventConferenceUsersClicked event) {
		updateUserGrid();
	}

	public void onEventMainThread(EventCameraTaskFinished event) {
		try {
			update();
		} catch (Exception e) {
		}
	}

	public void onEventMainThread(EventCameraStateChanged event) {
        updateCameraState(VideoDeviceManager.Instance().GetVideoEnabled());
	}

	public void onEventMainThread(EventConferenceFinish event) {
		// The conference duration is added to the rating counter before the activity finishes.
		incrementCallDurationForRating(event.getDuration());
		finish();
	}

	public void onEventMainThread(EventEndStatusUpdate event) {
	}

	public void onEventMainThread(EventPeerListUpdated event) {
	}

	public void onEventMainThread(ProximitySensorEvent event) {
		// A disabled-sensor event hides the hint and turns proximity off. It is skipped until
		// onCreate has looked up the message view.
		if(!event.isEnabled() && mProximityMessageView != null) {
			mProximityMessageView.setVisibility(View.GONE);
			mScreenLockHelper.listenProximity(false);
			mScreenLockHelper.disableProximity();
		}
	}

	/**
	 * For audio calls these views were never looked up, so both methods do nothing.
	 */
	private void showTitle(){
	    if(!mIsAudioCall) {
			mCallTitle.setVisibility(View.VISIBLE);
			mCallAvatarView.setVisibility(View.VISIBLE);
		}
	}
	private void hideTitle(){
		if(!mIsAudioCall) {
			mCallTitle.setVisibility(View.GONE);
			mCallAvatarView.setVisibility(View.GONE);
		}
	}

	@Override public void onLoadFinished(boolean haveMessages) {
	}
	/**
	 * Runs a looping pulse for both avatar rings. The external ring's fade-in starts half a
	 * duration later; with 1000 ms that is 500 ms. When it ends, the external fade-out runs after
	 * the same offset, and its end restarts both fade-ins. The DEFAULT state never starts the
	 * loop, and only stopAvatarAnimation ends it.
	 */
	private void startAvatarAnimation(final CameraPreviewState cameraPreviewState) {
        if (!cameraPreviewState.equals(CameraPreviewState.DEFAULT)) {
            boolean isFront = cameraPreviewState.equals(CameraPreviewState.TOP_FRONT);
            boolean isBack = cameraPreviewState.equals(CameraPreviewState.TOP_BACK);

            Animation animInInternal = AnimationUtils.loadAnimation(this, R.anim.tc_call_anim_fade_in);
            Animation animInExternal = AnimationUtils.loadAnimation(this, R.anim.tc_call_anim_fade_in);
            Animation animOutInternal = AnimationUtils.loadAnimation(this, R.anim.tc_call_anim_fade_out);
            Animation animOutExternal = AnimationUtils.loadAnimation(this, R.anim.tc_call_anim_fade_out);

            final long animDurationMS = getResources().getInteger(R.integer.call_animation_duration);

            animInExternal.setStartOffset(animDurationMS / 2);
            animInExternal.setAnimationListener(new ViewUtils.AnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    mAvatarAnimExternal.setVisibility(View.INVISIBLE);
                    mAvatarAnimExternal.startAnimation(animOutExternal);
                }
            });

            animOutExternal.setStartOffset(animDurationMS / 2);
            animOutExternal.setAnimationListener(new ViewUtils.AnimationListener() {

                @Override
                public void onAnimationEnd(Animation animation) {
                    mAvatarAnimInternal.setVisibility(View.VISIBLE);
                    mAvatarAnimInternal.startAnimation(animInInternal);

                    mAvatarAnimExternal.setVisibility(View.VISIBLE);
                    mAvatarAnimExternal.startAnimation(animInExternal);
                }

            });

            mAvatarAnimInternal.setVisibility(View.VISIBLE);
            mAvatarAnimInternal.startAnimation(animInInternal);

            mAvatarAnimExternal.setVisibility(View.VISIBLE);
            mAvatarAnimExternal.startAnimation(animInExternal);
        }
    }

    private void stopAvatarAnimation() {
        mAvatarAnimInternal.clearAnimation();
        mAvatarAnimExternal.clearAnimation();
    }

    /**
     * Toggles expert mode, vibrates the matching pattern and sends the new state to the
     * interlocutor. The flashlight button is visible only while expert mode is on.
     */
    public void onExpertModeClick(View v) {
        if (!mIsExpertModeStarted) {
			mIsExpertModeStarted = true;
			getVibrationManager().vibrate(IVibrationManager.VibrationType.EXPERT_MODE_ON);
		} else {
			mIsExpertModeStarted = false;
			getVibrationManager().vibrate(IVibrationManager.VibrationType.EXPERT_MODE_OFF);
		}
			App.getManagers().getAppLogic().getJniManager().SendCommandExpertMode(getConferenceManager().getInterlocutorId(), mIsExpertModeStarted);
		btnExpertFlashLight.setVisibility(mIsExpertModeStarted ? View.VISIBLE : View.GONE);
    }
	/**
	 * Flips the remote flashlight state and sends it; each click toggles it.
	 */
	public void onExpertFlashLightClick(View v) {
		mIsGoblinFlasLigthOn = !mIsGoblinFlasLigthOn;
		App.getManagers().getAppLogic().getJniManager().SendCommandCameraFlash(getConferenceManager().getInterlocutorId(), mIsGoblinFlasLigthOn);
	}
	/**
	 * Event coordinates are scaled from a 0..1000 range to real screen pixels; for example, x =
	 * 500 on a 1080 px wide screen gives 540. Any tag marks an aim view, so the cleanup loop
	 * removes only aim markers.
	 */
	private void handleCentrateEvent(EventCentrateImage event){
		Point size = DeviceScreenInfo.getRialSize();
		final View aimView = new AimView(vgCamera.getContext(), event.getX() * size.x / 1000, event.getY() * size.y / 1000);
		aimView.setTag(new Object());
		long time = System.currentTimeMillis();
		// A gap of at least SHOW_AIM_TIMEOUT keeps earlier markers; a faster event removes them
		// first. In both cases the timestamp is updated.
		if (time - mFirstExpertClickTime >= SHOW_AIM_TIMEOUT) {
			mFirstExpertClickTime = time;
		} else {
			mFirstExpertClickTime = time;
			// Iterates backwards so that removing a child does not shift the indices still to be
			// visited.
			for (int i = vgCamera.getChildCount() - 1; i >= 0; --i) {
				View v = vgCamera.getChildAt(i);
				if (v.getTag() != null) {
					vgCamera.removeView(v);
				}
			}
		}
		vgCamera.addView(aimView);

		// Each marker removes itself 2500 ms after being added, which is 500 ms before the
		// clearing window ends.
		vgCameraView.postDelayed(new Runnable() {
			@Override
			public void run() {
				vgCamera.removeView(aimView);
			}
		}, SHOW_AIM_TIMEOUT - 500);
	}

	/**
	 * Maps the call state to fragments and layout. PLACE_CALL shows the place-call fragment with
	 * the preview at TOP_FRONT. Both receive states show the receive-call fragment with TOP_BACK,
	 * ringing and auto-accept. CONFERENCE picks the voice, cardboard or GL view. IDLE removes all
	 * three call fragments.
	 */
	private void handleCallCommand(CallState callState) {
		log("Type call is " + callState);
		boolean p2pCall = getConferenceManager().isP2PCall();

		log("ConferenceType " + getJniManager().GetConferenceType());
		switch (callState) {
			case PLACE_CALL:
				mCallTypeImage.setImageResource(R.drawable.tc_ic_call_out);
				// The two branches differ only in the conference start text: it is hidden for P2P
				// and shown for conferences.
				if (p2pCall) {
					mConfStartView.setVisibility(View.GONE);
					showTitle();
					switchFragment(CallFragmentType.PLACE_CALL, CallFragmentType.RECEIVE_CALL,
							CallFragmentType.CONFERENCE_GL_VIEW);
				} else {
					mConfStartView.setVisibility(View.VISIBLE);
					showTitle();
					switchFragment(CallFragmentType.PLACE_CALL, CallFragmentType.RECEIVE_CALL,
							CallFragmentType.CONFERENCE_GL_VIEW);
				}
				switchCameraFragmentState(CameraPreviewState.TOP_FRONT);
				break;

			case RECEIVE_CALL:
			case RECEIVE_CALL_FAKE:
				mConfStartView.setVisibility(View.GONE);
				// For audio-only receipt, a null target removes the voice, GL and place fragments
				// without adding any, and the title is hidden.
				if (pm.getPreferredCallType().equals(AllowShowVideoTypes.NEVER.toString()) || mIsAudioCall ) {
					switchFragment(null, CallFragmentType.VOICE_CALL, CallFragmentType.CONFERENCE_GL_VIEW,
							CallFragmentType.PLACE_CALL);
					hideTitle();
				} else {
					showTitle();
				}
				mCallTypeImage.setImageResource(R.drawable.tc_ic_call_in);
				switchFragment(CallFragmentType.RECEIVE_CALL, CallFragmentType.PLACE_CALL,
						CallFragmentType.CONFERENCE_GL_VIEW);
				switchCameraFragmentState(CameraPreviewState.TOP_BACK);
				// Ringing starts only on the first RECEIVE_CALL pass after onResume; mIsRinging
				// blocks repeats.
				if (!mIsRinging) {
					mIsRinging = true;
					App.getManagers().getAppLogic().getConferenceManager().startRinging();
				}
				performAutoAcceptCall();
				break;

			case CONFERENCE:
				// Any pending auto-accept is dropped once the call is live, so it cannot fire
				// during the conference.
				cancelAutoAcceptCall();
				showProgress(false);
				mConfStartView.setVisibility(View.GONE);
				hideTitle();
				// The voice fragment is used only for a private (P2P) conference when the call is
				// audio; group conferences fall through to the cardboard or GL branches.
				if ((getPreferenceHolder().getPreferredCallType().equals(AllowShowVideoTypes.NEVER.toString())
						|| mIsAudioCall)
						&& getJniManager().GetConferenceType() == JniConferenceType.CT_PRIVATE.ordinal()) {
					switchFragment(CallFragmentType.VOICE_CALL, CallFragmentType.RECEIVE_CALL,
							CallFragmentType.CONFERENCE_GL_VIEW, CallFragmentType.PLACE_CALL);
					mCallAvatarView.setVisibility(View.GONE);
				} else if (getPreferenceHolder().isUseCardBoard().equals("1")
						&& getJniManager().GetConferenceType() == JniConferenceType.CT_PRIVATE.ordinal()) {
					getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
					switchFragment(CallFragmentType.CARDBOARD_VIEW, CallFragmentType.RECEIVE_CALL,
							CallFragmentType.CONFERENCE_GL_VIEW);
					mCallButtonContainer.setVisibility(View.GONE);
					mCallAvatarView.setVisibility(View.GONE);
					// Square preview side in dp, defaulting to 120. A 640x480 device gives 160/640
					// = 0.25, so 480 x 0.25 = 120 dp, placed at the bottom-left.
					int previewWidth = 120;
					VideoDevice device = VideoDeviceManager.Instance().GetCurrentVideoDevice();
					if (device != null) {
			            int viewWidth = device.GetPreviewSize().X;
						int viewHeight = device.GetPreviewSize().Y;

						double scale = CAMERA_SIZE / Math.max(viewWidth, viewHeight);
						previewWidth = (int) (Math.min(viewWidth, viewHeight) * scale);
			        }
					int sizeMin = MeasurementsHelper.dpToPx(previewWidth);
					RelativeLayout.LayoutParams screenOverlayParams =
							new RelativeLayout.LayoutParams(sizeMin, sizeMin);

					screenOverlayParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
					screenOverlayParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

					vgCameraView.setLayoutParams(screenOverlayParams);
				} else {
					getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
					switchFragment(CallFragmentType.CONFERENCE_GL_VIEW, CallFragmentType.RECEIVE_CALL,
							CallFragmentType.PLACE_CALL);
					// DEFAULT turns the full-screen preview into the small overlay above the
					// conference view.
					switchCameraFragmentState(CameraPreviewState.DEFAULT);
				}
				addCustomButton(TrueConfSDK.getInstance().obtainCustomButton());
				break;
			case IDLE:
				cancelAutoAcceptCall();
				mConfStartView.setVisibility(View.GONE);
				hideTitle();
				switchFragment(null, CallFragmentType.RECEIVE_CALL, CallFragmentType.PLACE_CALL,
						CallFragmentType.CONFERENCE_GL_VIEW);

				break;
		}
	}
	/**
	 * Clearing the container first leaves only this button in it and detaches the same button if a
	 * previous CONFERENCE update added it. A null button or a missing container makes it a no-op.
	 */
	private void addCustomButton(View button){
		if(button == null) return;
		final RelativeLayout buttonContanier = (RelativeLayout) findViewById(R.id.button_contanier);
		if(buttonContanier == null) return;
		buttonContanier.removeAllViews();
		buttonContanier.setVisibility(View.VISIBLE);
		buttonContanier.addView(button);
	}
	private void removeCustomButton(View button) {
		if(button == null) return;
		final RelativeLayout buttonContanier = (RelativeLayout) findViewById(R.id.button_contanier);
		if(buttonContanier == null) return;
		buttonContanier.removeView(button);
	}
	/**
	 * Scheduled only when the auto-reply preference is on. The flag stops repeated RECEIVE_CALL
	 * updates from posting it twice.
	 */
	private void performAutoAcceptCall() {
		if (pm.isAutoReplyCall() && !mAutoAcceptStarted) {
			mAutoAcceptStarted = true;
            App.getHandler().postDelayed(mAcceptCallRunnable, AUTO_REPLY_TIMEOUT);
		}
	}
	/**
	 * Removes the runnable from the app-wide handler; it acts only if the preference is on and a
	 * post is pending.
	 */
	private void cancelAutoAcceptCall() {
		if (pm.isAutoReplyCall() && mAutoAcceptStarted) {
			mAutoAcceptStarted = false;
            App.getHandler().removeCallbacks(mAcceptCallRunnable);
        }
	}
	/**
	 * Posted so that show and hide run on the view's queue after any pending layout.
	 */
	private void updateCameraState(final boolean cameraEnabled) {
		vgCameraView.post(new Runnable() {
			@Override public void run() {
				if (cameraEnabled) {
					vgCameraView.Show();
				} else {
					vgCameraView.Hide();
				}
			}
		});
	}
	private void updateAvatar() {
		String remoteId = getConferenceManager().getInterlocutorId();
		mCallAvatar.setPeerId(remoteId, true);
	}
	/**
	 * Share is offered only to the owner of a live public conference that is not P2P, and only
	 * when a public conference URL is configured.
	 */
	private void updateShareButton() {
		boolean shareAvalable = getConferenceManager().isConference() && getConferenceManager().isConferenceOwner()
				&& getConferenceManager().isPublicConference() && !TextUtils.isEmpty(PropertiesChecker.getUrlPublicConference())
				&& !getConferenceManager().isP2PCall();
		btnShare.setVisibility(shareAvalable ? View.VISIBLE : View.GONE);
	}
	private IPreferenceHolder getPreferenceHolder() {
		return mPreferenceHolder;
	}

	/**
	 * Central refresh called by most events. The previous lastCallState is tested before being
	 * overwritten. For example, with no stored state and a PLACE_CALL, the notification is
	 * refreshed.
	 */
	private void update() {
		CallState callState = getConferenceManager().getCallState();
		handleCallCommand(callState);
		updateDisplayName();
		updateUserGrid();
		updateShareButton();
		if (lastCallState != CallState.CONFERENCE && !getConferenceManager().isReceiveFakeCall()) {
			App.getManagers().getData().getNotificationsStorage().updateAppStateNotify();
		}
		lastCallState = callState;
		// On IDLE the activity finishes only when the phone state listener also reports telephony
		// idle.
		if (callState == CallState.IDLE) {
			boolean isConfOrP2PCallFinish = finishByState();
			if (!isConfOrP2PCallFinish) {
				showProgress(false);
			}
			if (phoneStateListener != null && phoneStateListener.isCallStateIdle()) {
				finish();
			}
		}
		// Preview visibility is always re-synced with the video manager's enabled flag at the end.
		updateCameraState(VideoDeviceManager.Instance().GetVideoEnabled());
	}
	/**
	 * Checks the launched-from-history bit in the intent flags.
	 */
	protected boolean wasLaunchedFromRecents() {
		return (getIntent().getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY)
				== Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY;
	}
	/**
	 * Uses the requested fullscreen flag instead of the stored minimized state.
	 */
	private void resizeUserGrid(boolean fullscreen) {
		updateUserGrid(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT,
				fullscreen, true);
	}
	private void updateUserGrid() {
		updateUserGrid(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT,
				getConferenceManager().getShowUserGridType().isMinimized(), true);
	}
	/**
	 * When the grid is shown, the UserGridType is derived from orientation, whether minimizing is
	 * available and fullscreen, and the type and layout params are stored in the conference
	 * manager. The fragment is recreated only if allowed and no visible grid could update itself.
	 * When hidden, the grid and the add-user list are both closed.
	 */
	private void updateUserGrid(boolean portraitMode, boolean fullscreen, boolean canRecreateFragment) {
		boolean isMinimizeUserGridAvailable = getConferenceManager().isMinimizeUserGridAvailable();
		TraceHelper.printTraceMethodName("isShowUserGrid = " + getConferenceManager().isShowUserGrid()
				+ " minimizeUserGridAvailable = " + isMinimizeUserGridAvailable);
		if (getConferenceManager().isShowUserGrid()) {
			UserGridType userGridType = UserGridType.getType(portraitMode, isMinimizeUserGridAvailable, fullscreen);
			TraceHelper.printTraceMethodName("userGridType = " + userGridType);
			getConferenceManager().setShowUserGridType(userGridType);
			GridLayoutParams gridLayoutParams = userGridType.getGridLayoutParams(mLayoutMarginPortrait, mLayoutMarginlLandscape);
			getConferenceManager().setUserGridParams(gridLayoutParams);
			TraceHelper.printTraceMethodName("gridLayoutParams = " + gridLayoutParams);
			if (canRecreateFragment && !updateGridFragmentUi()) {
				switchFragment(CallFragmentType.USERS_GRID);
			}
		} else {
			switchFragment(null, CallFragmentType.USERS_GRID);
			getConferenceManager().setShowAddUserList(false);
			updateAddUserList();
		}
	}

	/**
	 * Skipped for audio calls, where tvDisplayName is null. With no interlocutor name, the
	 * conference name is shown and the avatar hidden; otherwise the short peer id is shown with
	 * "#tel:" trimmed.
	 */
	private void updateDisplayName() {
		if (tvDisplayName != null) {
			String interlocutorName = getConferenceManager().getInterlocutorName();
			String name;
			if (interlocutorName == null || interlocutorName.equals("")) {
				mCallAvatarView.setVisibility(View.GONE);
				name = getServerConferenceName();
			} else {
				name = ContactNormalizer.trimCallPrefix("#tel:",
						getJniManager().GetShortPeerId(interlocutorName));
			}
			tvDisplayName.setText(name);
			tvDisplayName.setSelected(true);
		}
	}

	/**
	 * Returns an empty string when the conference has no name.
	 */
	private String getServerConferenceName() {
		StringBuilder serverName = new StringBuilder();
		String conferenceName = LibUtils.getInstance().getConferenceName();
		if (!TextUtils.isEmpty(conferenceName)) {
			serverName.append(conferenceName);
		} else {
			serverName.append("");
		}
		return serverName.toString();
	}

	private void showProgress(boolean show) {
		if (mProgressBar != null) {
			mProgressBar.setVisibility(show ? View.VISIBLE : View.GONE);
		}
	}
	private void updateAddUserList() {
		if (getConferenceManager().isShowAddUserList()) {
			switchFragment(CallFragmentType.USERS_ADD_LIST);
		} else {
			switchFragment(null, CallFragmentType.USERS_ADD_LIST);
		}
	}
	/**
	 * The state is stored in the conference manager first so fragments can read it. Sizes are
	 * computed in pixels: the avatar size, 10 dp padding and the toolbar height.
	 */
	private void switchCameraFragmentState(CameraPreviewState cameraPreviewState) {
		getConferenceManager().setCameraPreviewState(cameraPreviewState);

		int sizeAvatar = MeasurementsHelper.dimenToPx(this, R.dimen.call_activity_avatar_size);
		int padding = MeasurementsHelper.dpToPx(10);
		int toolbarHeight = MeasurementsHelper.getDimension(R.dimen.abc_action_bar_default_height_material);
		switch (cameraPreviewState) {
			case TOP_BACK:
				STATE_CONFERENCE_ROOM_CREATED = false;
				mCallAvatarView.setVisibility(View.VISIBLE);

				RelativeLayout.LayoutParams screenParamsBack =
						new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
				// On API 22+ in portrait, the back preview starts just under the toolbar: toolbar
				// height minus padding.
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1 && mOrientation == Configuration.ORIENTATION_PORTRAIT)
					screenParamsBack.setMargins(0, toolbarHeight - padding, 0, 0);
				vgCameraView.setLayoutParams(screenParamsBack);

				RelativeLayout.LayoutParams avatarParams =
						new RelativeLayout.LayoutParams(sizeAvatar, sizeAvatar);
				avatarParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				avatarParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				avatarParams.setMargins(padding, toolbarHeight + padding, 0, 0);
				mCallAvatarView.setLayoutParams(avatarParams);
				startAvatarAnimation(cameraPreviewState);
				break;
			case TOP_FRONT:
				STATE_CONFERENCE_ROOM_CREATED = false;
				// In the front layout, the avatar appears only for private conferences.
				boolean isAvatarNeed = (getJniManager().GetConferenceType()
						== JniConferenceType.CT_PRIVATE.ordinal());
				mCallAvatarView.setVisibility(isAvatarNeed ? View.VISIBLE : View.GONE);
				RelativeLayout.LayoutParams screenParamsFront =
						new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
				vgCameraView.setLayoutParams(screenParamsFront);
				RelativeLayout.LayoutParams avatarParamsFront =
						new RelativeLayout.LayoutParams(sizeAvatar, sizeAvatar);
				avatarParamsFront.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				avatarParamsFront.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				avatarParamsFront.setMargins(0, toolbarHeight + padding, padding, 0);
				mCallAvatarView.setLayoutParams(avatarParamsFront);
				startAvatarAnimation(cameraPreviewState);
				break;
			case FULL_SCREEN:
				screenParamsBack =
						new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
				vgCameraView.setLayoutParams(screenParamsBack);
				break;
			case DEFAULT:
				stopAvatarAnimation();
				mCallAvatarView.setVisibility(View.GONE);
				// Puts the camera surface above the conference view so the small self-view stays
				// visible. The flag is set before sizing so later rotations resize it too.
				vgCameraView.GetCameraView().setZOrderOnTop(true);
				STATE_CONFERENCE_ROOM_CREATED = true;
				selfviewSizeSwitcher();
				updateCameraState(VideoDeviceManager.Instance().GetVideoEnabled());
				break;
		}

	}
	/**
	 * Sizes the self-view to the camera's aspect ratio, with the short side across in portrait.
	 * For example, 1280x720 gives a scale of 0.125, so min is 90 dp and max is 160 dp, and
	 * portrait is 90 dp wide by 160 dp tall. Without a device it falls back to 120x160.
	 */
	private void selfviewSizeSwitcher(){
		int minSize = 120;
		int maxSize = 160;
		VideoDevice device = VideoDeviceManager.Instance().GetCurrentVideoDevice();
		if (device != null) {
			int viewWidth = device.GetPreviewSize().X;
			int viewHeight = device.GetPreviewSize().Y;

			double scale = CAMERA_SIZE / Math.max(viewWidth, viewHeight);
			minSize   = (int) (Math.min(viewWidth, viewHeight) * scale);
			maxSize = (int) (Math.max(viewWidth, viewHeight) * scale);
		}
		int sizeMin = MeasurementsHelper.dpToPx(minSize);
		int sizeMax = MeasurementsHelper.dpToPx(maxSize);
		RelativeLayout.LayoutParams screenOverlayParams = null;
		if(mOrientation == Configuration.ORIENTATION_PORTRAIT)
			screenOverlayParams = new RelativeLayout.LayoutParams(sizeMin, sizeMax);
		else if(mOrientation == Configuration.ORIENTATION_LANDSCAPE)
			screenOverlayParams = new RelativeLayout.LayoutParams(sizeMax, sizeMin);
		screenOverlayParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		screenOverlayParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

		vgCameraView.setLayoutParams(screenOverlayParams);

	}

	/**
	 * Ends the call, posts EventCallRejected for other listeners and finishes this activity.
	 */
	private void closeConference() {
		TraceHelper.printTraceMethodNameIfNeed();
		getConferenceManager().finishCall();
		EventBus.getDefault().post(new EventCallRejected());
		finish();
	}
	/**
	 * Hides any open peer dialog for audio calls and returns true.
	 */
	private boolean finishByState() {
		if (mIsAudioCall) {
			AlertPeerDialogFragment.hideDialogFragment(this);
		}
		return true;
	}
	public IConferenceManager getConferenceManager() {
		return App.getManagers().getAppLogic().getConferenceManager();
	}
	@Override public MenuDialogFragment.MenuDialogConfiguration onConfigureMenuDialog(int menuId,
			Bundle userData) {
		return null;
	}

	protected void setActionBarAudioCall() {
    }

	@Override public void onMsgMenu(String peerId) {
	}
	@Override public void showDrawerToggle(boolean show) {
	}
    /**
     * Removes each listed fragment found by its tag, then re-attaches an existing target or
     * creates one through the GUI helper and adds it under its tag. A null target only removes.
     * Tags look like "Call_Activity:<container id>:USERS_GRID".
     */
    private void switchFragment(CallFragmentType fragmentId, CallFragmentType... additionalFragmentsToRemove) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

        if (additionalFragmentsToRemove != null) {
            for (CallFragmentType oldFragmentId : additionalFragmentsToRemove) {
                String oldFragmentTag = generateFragmentTag(getContainer(oldFragmentId), oldFragmentId);
                Fragment oldFragment = getSupportFragmentManager().findFragmentByTag(oldFragmentTag);
                if (oldFragment != null) {
                    ft.remove(oldFragment);
                }
            }
        }

        if (fragmentId != null) {
			String targetFragmentTag = generateFragmentTag(getContainer(fragmentId), fragmentId);
            Fragment targetFragment = getSupportFragmentManager()
                    .findFragmentByTag(targetFragmentTag);
	        if (targetFragment != null) {
                preAttachFragmentHandle(targetFragment);
                ft.attach(targetFragment);
	        } else {
                targetFragment = App.getGuiHelper().getCallFragment(fragmentId);
	            if (targetFragment != null) {
                    preAttachFragmentHandle(targetFragment);
                    ft.add(getContainer(fragmentId), targetFragment, targetFragmentTag);
	            }
	        }
        }

		// Allowing state loss lets event callbacks change fragments after onSaveInstanceState
		// without throwing.
		ft.commitAllowingStateLoss();
    }
	private void preAttachFragmentHandle(Fragment fragment) {
		if (fragment == null) {
			return;
		}
		Bundle arguments = fragment.getArguments();
		if (arguments == null) {
			arguments = new Bundle();
		}
	}
	/**
	 * Video surfaces go into rl_gl, and call controls and lists into rl_call. Any other type also
	 * defaults to rl_call.
	 */
	private int getContainer(CallFragmentType fragmentId) {
		int container;
		switch (fragmentId) {
			case VOICE_CALL:
			case CARDBOARD_VIEW:
			case CONFERENCE_GL_VIEW:
				container = R.id.rl_gl;
				break;
			case RECEIVE_CALL:
			case PLACE_CALL:
			case USERS_GRID:
			case USERS_ADD_LIST:
			default:
				container = R.id.rl_call;
		}
		return container;
	}
	private String generateFragmentTag(int container, CallFragmentType targetFragmentId) {
		return TAG + ":" + container
				+ ":" + targetFragmentId;
	}
	private Fragment getFragment(CallFragmentType fragmentId) {
		int container = getContainer(fragmentId);
		String tag = generateFragmentTag(container, fragmentId);
		return getSupportFragmentManager().findFragmentByTag(tag);
	}

    @Override
    public void showChat(String peerId, String conferenceSid) { }

    /**
     * Empty peer ids are ignored. The dialog carries the peer id and the RECORD_REQUEST ordinal so
     * handleDialogResult can answer the request.
     */
    private void handleRecordRequest(EventRecordRequestReceived event) {
        String peerID = event.getFromPeerId();
        if (!TextUtils.isEmpty(peerID)) {
            AlertPeerDialogFragment.showDialogFragment(this,
                    getString(R.string.val1_wants_to_record_your_conversation,
                    getJniManager().GetDisplayName(peerID)), peerID, DialogTypes.RECORD_REQUEST.ordinal());
        }
    }

    private void handleEntryRequest(EventConferenceEntryRequest event) {
        String peerID = event.getPeerId();
        if (!TextUtils.isEmpty(peerID)) {
            AlertPeerDialogFragment.showDialogFragment(this,
					getString(R.string.allow_entrance_for_val1, getJniManager().GetDisplayName(peerID)),
					peerID, DialogTypes.ENTRY_REQUEST.ordinal());
        }
    }

	public void requestStoragePemission(){
		 ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REPEATED_EXTERNAL_STORAGE_REQUEST);
	}
    /**
     * Only podium requests open a dialog. The role ordinal is stored so that accepting or
     * rejecting sends the same role back.
     */
    private void handleRoleRequest(EventConferenceChangeRoleRequest event) {
        String peerID = event.getPeerId();
        if (!TextUtils.isEmpty(peerID)) {
            ParticipantRole role = event.getRole();
            TraceHelper.printTraceMethodName("peerId = " + peerID + " role = " + role);
            switch (role) {
                case PR_PODIUM:
                    String peerDisplayName = getJniManager().GetDisplayName(peerID);
                    AlertPeerDialogFragment.showDialogFragment(this,
                            getString(R.string.podium_request),
                            getString(R.string.val1_wants_to_take_a_podium, peerDisplayName),
                            peerID, role.ordinal(), DialogTypes.ROLE_REQUEST.ordinal());
                    break;

                case PR_REPORTER:
                case PR_GUEST:
                case PR_PARTICIPANT:
                case PR_UNKNOWN:
                default:
                    // do nothing
            }
        }
    }

    /**
     * Only reporter offers open a dialog. The message names the conference owner, while the dialog
     * answers to the event's peer id.
     */
    private void handleRoleOffer(EventConferenceRoleOffer event) {
        String peerID = event.getPeerId();
        if (!TextUtils.isEmpty(peerID)) {
            ParticipantRole role = event.getRole();
            TraceHelper.printTraceMethodName("peerId = " + peerID + " role = " + role);
            switch (role) {
                case PR_REPORTER:
					String ownerId = LibUtils.getInstance().getConferenceOwner();
                    String peerDisplayName = getJniManager().GetDisplayName(ownerId);
                    AlertPeerDialogFragment.showDialogFragment(this,
                            "",
                            getString(R.string.val1_offers_you_to_take_a_podium, peerDisplayName),
                            peerID, role.ordinal(), DialogTypes.ROLE_REQUEST.ordinal());
                    break;

                case PR_PODIUM:
                case PR_GUEST:
                case PR_PARTICIPANT:
                case PR_UNKNOWN:
                default:
                    // do nothing
            }
        }
    }

    /**
     * Ordinals are stored in dialog bundles and mapped back with values(), so reordering the
     * constants changes what stored dialogs mean.
     */
    public enum DialogTypes {
        UNKNOWN,
        ENTRY_REQUEST,
        RECORD_REQUEST,
        ROLE_REQUEST
    }

	/**
	 * Static so dialog callbacks can use it without an instance. The bundle needs the
	 * "dialog_type" and "peer_id" keys plus a non-empty peer id. Cancellation is treated as
	 * rejection.
	 */
	public static void handleDialogResult(Bundle userData, boolean accepted) {
		if (userData == null || !userData.containsKey("dialog_type") || !userData.containsKey("peer_id")) {
			return;
		}
		String peerId = userData.getString("peer_id");
		if (TextUtils.isEmpty(peerId)) {
			return;
		}
		int dialogTypeOrdinal = userData.getInt("dialog_type");
		// The stored ordinal must be a valid DialogTypes index; anything else throws
		// ArrayIndexOutOfBoundsException.
		DialogTypes dialogType = DialogTypes.values()[dialogTypeOrdinal];
		switch (dialogType) {
			case ENTRY_REQUEST:
				if (accepted) {
					App.getManagers().getAppLogic().getJniManager().InvitePeer(peerId);
				} else {
					App.getManagers().getAppLogic().getJniManager().RejectPeer(peerId);
				}
				break;
			case RECORD_REQUEST:
				if (accepted) {
					App.getManagers().getAppLogic().getJniManager().AcceptRecordRequest(peerId);
				} else {
					App.getManagers().getAppLogic().getJniManager().RejectRecordRequest(peerId);
				}
				break;
			case ROLE_REQUEST:
				// Bundle.getInt returns 0 if "role" was never stored.
				int participantRoleOrdinal = userData.getInt("role");
				if (accepted) {
					App.getManagers().getAppLogic().getJniManager().AcceptRole(peerId, participantRoleOrdinal);
				} else {
					App.getManagers().getAppLogic().getJniManager().RejectRole(peerId, participantRoleOrdinal);
				}
				break;
			default:
                // do nothing
		}
	}
	@Override public void onPositiveClick(Bundle userData) {
		handleDialogResult(userData, true);
	}
	@Override public void onNegativeClick(Bundle userData) {
		handleDialogResult(userData, false);
	}
	@Override public void onDialogFragmentCancel(Bundle userData) {
		handleDialogResult(userData, false);
	}
	/**
	 * Returns false when the grid fragment is missing or hidden, which makes updateUserGrid
	 * recreate it; otherwise the fragment's own result decides.
	 */
	private boolean updateGridFragmentUi() {
		Fragment fragment = getFragment(CallFragmentType.USERS_GRID);
		if (fragment == null ||  (!fragment.isVisible())) {
			return false;
		}
		return ((GridUserSelectFragment) fragment).updateUIMode();
	}
	private void updateGridFragmentContacts() {}

	public void handleError(ConnectionEvents connectEvents) {
    }
	private JniMethodConvention getJniManager() {
		return App.getManagers().getAppLogic().getJniManager();
	}
	/**
	 * A hidden camera checkbox means no video, whatever its checked state.
	 */
	private boolean isUseCamera() {
		return cbCamera.getVisibility() != View.GONE && cbCamera.isChecked();
	}

	// ----------------------------- USER INTERACTION CALLBACKS
	// -------------------------------

	public void onCameraCbClick(View v) {
		// The checkbox has already toggled when the click handler runs, so video follows the new
		// checked state.
		VideoDeviceManager.Instance().SetVideoEnabled(cbCamera.isChecked());
	}

	public void onAcceptClick(View v) {
        acceptClick();
    }
	public void onHangupClick(View v) {
        hangupClick();
    }
	/**
	 * A fake incoming call records a missed call, stops ringing and posts a sticky missed-call
	 * event before closing. A fake outgoing call just goes idle and closes. A real call closes and
	 * locks both one-shot guards. The method returns true in every case.
	 */
	public boolean hangupClick(){
        if (mOnceHangUpClick) {
			if (getConferenceManager().isReceiveFakeCall()) {
				getConferenceManager().setCallState(CallState.IDLE);
				App.getManagers().getAppLogic().getConferenceManager().stopRinging();
				App.getManagers()
						.getData()
						.getCallDbManager()
						.addCall(CallTypes.DEFAULT_MISSED_CALL, MyProfile.getMyId(),
								getConferenceManager().getInterlocutorId(), getConferenceManager().getInterlocutorName(),
								System.currentTimeMillis(), true);
				App.getManagers().getData().getNotificationsStorage().stopAppStateNotify();
				EventMissedCallUpdated event = new EventMissedCallUpdated();
				event.setMissedCallFrom(getConferenceManager().getInterlocutorId());
				EventBus.getDefault().postSticky(event);
				closeConference();
				this.finish();
			} else if (getConferenceManager().isPlaceFakeCall()) {
				getConferenceManager().setCallState(CallState.IDLE);
				App.getManagers().getData().getNotificationsStorage().stopAppStateNotify();
				closeConference();
				this.finish();
			} else {
				closeConference();
				isWiredHeadphonesActionSwitcher = false;
                mOnceAcceptClick = false;
                mOnceHangUpClick = false;
			}
        }
        return true;
    }
	/**
	 * If permissions are missing, it requests them and returns false with the guard still set, so
	 * a later press can accept. With a headset present, the next hook press will hang up instead.
	 */
	public boolean acceptClick() {
		if (mOnceAcceptClick) {
			List<String> permissionsList = new ArrayList<>();
			if (TrueConfSDK.getInstance().isNeedCheckPermission()) {
				if (ContextCompat.checkSelfPermission(App.getAppContext(), Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_DENIED)
					permissionsList.add(Manifest.permission.RECORD_AUDIO);
				if (ContextCompat.checkSelfPermission(App.getAppContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED && !mIsAudioCall)
					permissionsList.add(Manifest.permission.CAMERA);
				if (!permissionsList.isEmpty()) {
					ActivityCompat.requestPermissions(this, permissionsList.toArray(new String[permissionsList.size()]), REPEATED_AUDIO_REQUEST);
					return false;
				}
			}
			if (App.getManagers().getHardware().getAudio().isAudioHeadSetPresents()) {
				isWiredHeadphonesActionSwitcher = true;
			}
			mOnceAcceptClick = false;
			return acceptCall(isUseCamera());
		}
		return false;
	}

	/**
	 * Stores the camera choice and sets video before accepting, so capture matches the answer;
	 * then update() re-renders from the new state.
	 */
	public boolean acceptCall(boolean acceptWithCamera) {
		pm.putLastReceiveWithVideo(acceptWithCamera);
		VideoDeviceManager.Instance().SetVideoEnabled(acceptWithCamera);
		final boolean callAccepted = getConferenceManager().acceptCall();

		update();
		return callAccepted;
	}

	/**
	 * Shares invite text containing the public conference URL built from the user's own id.
	 */
	public void onShareClick(View v) {
		TraceHelper.printTraceMethodName();
		IntentStarter.sendText(this,
				AppName.format(R.string.i_invite_you_to_connect,
						PropertiesChecker.getUrlPublicConference(MyProfile.getMyId())));
	}

	/**
	 * The left and top spinners shrink the grid; the right and bottom ones make it full screen.
	 */
	public void onUserGridSpinnetLeftClick(View v) {
		TraceHelper.printTraceMethodName();
		resizeUserGrid(false);
	}

	public void onUserGridSpinnetRightClick(View v) {
		TraceHelper.printTraceMethodName();
		resizeUserGrid(true);
	}

	public void onUserGridSpinnetTopClick(View v) {
		TraceHelper.printTraceMethodName();
		resizeUserGrid(false);
	}

	public void onUserGridSpinnetBottomClick(View v) {
		TraceHelper.printTraceMethodName();
		resizeUserGrid(true);
	}

	public void onUserGridRefresh(View v) {
		TraceHelper.printTraceMethodName();
		updateGridFragmentContacts();
	}

	/**
	 * The toast appears only when opening the list and nobody can be invited. Closing the list is
	 * always allowed.
	 */
	public void onUserAddListShowClick(View v) {
		boolean isShowAddUserList = getConferenceManager().isShowAddUserList();
		List<PeerDescription> list = AddToConferenceContactsAdapter.getAvailableNotInConferenceList();
		if (!isShowAddUserList && list.isEmpty()) {
			AlertGenerator.showToast(R.string.no_users_to_invite);
		} else {
			getConferenceManager().setShowAddUserList(!getConferenceManager().isShowAddUserList());
			updateAddUserList();
		}
	}

	private IChatHistoryDatabaseManager getChatDbManager() {
		return App.getManagers().getData().getChatDbManager();
	}

	private void log(String message) {
	}

	@Override public void makeCall(String peerId) {
		TraceHelper.printTraceMethodName();
	}

	@Override public void showProfile(String peerID) {
		TraceHelper.printTraceMethodName();
	}

	@Override public void showCallHistory(String peerId) {
		TraceHelper.printTraceMethodName();
	}

	/**
	 * Peer ids are compared with the user's own id case-insensitively. Actions aimed at oneself go
	 * to the local call: group chat by SID, joining or leaving the podium, or ending the call.
	 * Actions aimed at others go to the native manager.
	 */
	@Override public void onConferencePeerAction(PeerConference peerData, OnConferenceUiEventListener.ConferencePeerAction actionType) {
		if (peerData == null || peerData.getPeerId() == null) {
			return;
		}
		String peerId = peerData.getPeerId();
		switch (actionType) {
			case CHAT:
				if (peerId.equalsIgnoreCase(MyProfile.getMyId())) {
					String groupId = getJniManager().GetConferenceSID();
					if (TextUtils.isEmpty(groupId)) {
						break;
					}
					showChat("", groupId);
				} else {
					showChat(peerId, "");
				}
				break;

			case INVITE_TO_PODIUM:
				if (peerId.equalsIgnoreCase(MyProfile.getMyId())) {
					getJniManager().GotoPodium();
					getConferenceManager().setConferenceOwnerPodiumState(true);
				} else {
					getJniManager().InviteToPodium(peerId);
				}
				break;

			case REMOVE_FROM_PODIUM:
				if (peerId.equalsIgnoreCase(MyProfile.getMyId())) {
					getJniManager().LeaveFromPodium();
					getConferenceManager().setConferenceOwnerPodiumState(false);
				} else {
					getJniManager().KickFromPodium(peerId);
				}
				break;

			case KICK:
				if (peerId.equalsIgnoreCase(MyProfile.getMyId())) {
					getConferenceManager().finishCall();
				} else {
					// The peer is dropped from the local interlocutor list before the kick command
					// is sent.
					MyProfile.getContacts().removeConferenceInterlocutor(peerId);
					getJniManager().KickPeer(peerId);
				}
				break;
			case BAN:
				getJniManager().AddToBanList(peerId);
				break;

			case ADD_TO_AB:
				ContactActions.addToAb(this, peerId);
				break;

			default:
				// do nothing
		}
	}

	/**
	 * Accumulates conference durations into the stored rating counter.
	 */
	private void incrementCallDurationForRating(int duration) {
        pm.setCallDurationForRating(pm.getCallDurationforRating() + duration);
    }

	@Override public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // An interrupted request delivers empty arrays, and it is ignored.
        if (permissions.length == 0 || grantResults.length == 0)
            return;
		CallState callState = getConferenceManager().getCallState();
		switch (requestCode) {
			case  REPEATED_AUDIO_REQUEST:
				// Index 1 can only be CAMERA, because RECORD_AUDIO is always added first when both
				// are requested.
				if (grantResults.length > 1 && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
					VideoDeviceManager.Instance().SetCameraPermission(true);
					cbCamera.setChecked(true);
				}
				// A single-element request may be either permission: camera updates the video
				// manager, and audio re-initialises native audio.
				if (permissions[0].equals(Manifest.permission.CAMERA) && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					VideoDeviceManager.Instance().SetCameraPermission(true);
					cbCamera.setChecked(true);
				} else if (permissions[0].equals(Manifest.permission.RECORD_AUDIO) && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					App.getManagers().getHardware().getAudio().reqReinitNativeAudio();
				}
				// For an outgoing call still in PLACE_CALL, the call is started only here, after
				// the permission answer. The intent "id" has a leading "\c\" stripped (three
				// characters).
				if (callState == CallState.PLACE_CALL) {
					String conferenceId = getIntent().getStringExtra("id");
					if (conferenceId.startsWith("\\c\\")) conferenceId = conferenceId.substring(3);
					final boolean joiningConference = getIntent().getBooleanExtra("isConference", false);
					if (joiningConference) {
						getJniManager().GetStatus(conferenceId, false);
						UserStatus.MULTIHOST.toInt();
						// Any join result other than JOIN_OK hangs up and shows an
						// invalid-conference toast.
						if (getJniManager().JoinConference(conferenceId) != CallRejectCause.JOIN_OK.toInt()) {
							hangupClick();
							AlertGenerator.showToast(R.string.conf_create_invalid_conf);
						}
					} else {
						getJniManager().MakeCallP2P(conferenceId, !mIsAudioCall);
					}
				}
				// On API 22+ the current state's layout is applied again after the permission
				// dialog.
				if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP_MR1) {
					handleCallCommand(callState);
				}
				break;
			default:
				break;
		}
	}

	private void unbindCallEventObserver() {
		// Skipped when the activity is destroyed without finishing, leaving the SDK binding in
		// place.
		if(!isFinishing()) return;
		TrueConfSDK.getInstance().unbindCallEventObserver();

	}

	// 0 accepts the call, 1 hangs up
	@Override
	public boolean apply(int buttonPressedCode) {
		// Codes other than ACCEPT_EVENT and HANGUP_EVENT are not handled and return false.
		switch(buttonPressedCode) {
			case ACCEPT_EVENT:
				return acceptClick();
			case HANGUP_EVENT:
				return hangupClick();
		}
		return false;
	}
	/**
	 * Gives the video manager the camera view inside vgCameraView. It is registered in onCreate,
	 * removed in onDestroy, and reads vgCameraView only when called.
	 */
	DefaultVideoManagerListener videoManagerListener = new DefaultVideoManagerListener(){
        @Override
        protected CameraView GetCameraView() {
            return vgCameraView.GetCameraView();
        }
    };
}
