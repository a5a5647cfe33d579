/*
 * Reads battery, camera, audio and conference-UI state from the app's managers and pushes each
 * group to the JNI manager through one setter per group. Camera state can be sent either on the
 * caller's thread or on a private single-thread executor. The other groups always run on the
 * caller's thread. Every send looks up the JNI manager through the app's managers at call time, so
 * no manager reference is held between calls.
 */
package com.vc.jnilib;

import com.vc.app.App;
import com.vc.data.enums.AudioInDeviceType;
import com.vc.data.enums.AudioOutDevice;
import com.vc.data.enums.ChatState;
import com.vc.hwlib.BatteryHelper;
import com.vc.hwlib.video.VideoDeviceManager;
import com.vc.interfaces.IConferenceManager;
import com.vc.jnilib.convention.JniMethodConvention;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SendStatesToJniHelper {
	
	private static final boolean PRINT_LOG = false;
	
	/**
	 * One runnable instance is reused for every asynchronous camera-state send.
	 */
	private Runnable mSendVideoCapturerStatesRunnable = () -> sendVideoCaptorStates();
	
	/**
	 * A single worker thread runs queued sends one at a time and in submission order.
	 */
	private ExecutorService mBgThread = Executors.newSingleThreadExecutor();
	
	/**
	 * Returns at once; the camera values are read when the worker runs the task, not at the moment
	 * of this call.
	 */
	public void sendVideoCapturerStatesAsync() {
		mBgThread.execute(mSendVideoCapturerStatesRunnable);
	}
		
	public void sendHardwareStates() {
		// Temperature, percentage and charging flag all come from one state snapshot.
		BatteryHelper.BatteryState batteryState = App.getManagers().getHardware().getBattery().getState();
		int batteryPercentage = batteryState.batteryPercentage();
		boolean isCharging = batteryState.isCharging();
        int temperature = batteryState.getTemperature();
        getJniManager().SetHardwareCapabilites(temperature, batteryPercentage, isCharging);
	}

	public void sendVideoCaptorStates() {
		// The enabled flag is inverted, so the native setter receives "disabled".
		boolean isDisabled = !VideoDeviceManager.Instance().GetVideoEnabled();
		boolean isFront = VideoDeviceManager.Instance().FrontCameraRunning();
		boolean hasFlash = VideoDeviceManager.Instance().FlashAvailable();
		
		int cameraCount = VideoDeviceManager.Instance().GetCameraCount();
		getJniManager().SetVideoCapturerCapabilites(isDisabled, isFront, hasFlash, cameraCount);
	}
	
	/**
	 * Static because every value comes from the caller; both audio enums are turned into ints with
	 * toInt before the native call.
	 */
	public static void sendAudioCapabilities(AudioInDeviceType audioIn, AudioOutDevice audioOut, int audioLevel, int gainLevel,
			 boolean isPlayerMuted, boolean isMicMuted) {
		 
		getJniManager().SetAudioCapabilites(audioIn.toInt(), audioOut.toInt(), audioLevel, gainLevel, isPlayerMuted, isMicMuted);
	}
	
	
	/** Отправка состояния элементов интерфейса */
	public void sendConferenceStates() {
		IConferenceManager conferenceManager = App.getManagers().getAppLogic().getConferenceManager();
		// Any chat state other than IDLE is reported as an open chat.
		boolean isChatOpen = conferenceManager.getChatState() != ChatState.IDLE;
		boolean isSelfViewInGrid = conferenceManager.isAutomaticEntryToConference();
		boolean isGridVisible = conferenceManager.isShowUserGrid();
		boolean isUserlistInCall = conferenceManager.isShowAddUserList();
		getJniManager().SetUiCapabilites(isChatOpen, isSelfViewInGrid, isGridVisible, isUserlistInCall);
	}
	
	/**
	 * Static so the static audio method can use it as well.
	 */
	private static JniMethodConvention getJniManager() {
		return App.getManagers().getAppLogic().getJniManager();
	}	

	
}
