/*
 * Turns commands received from a peer into local effects. Each ICommandCallback handler logs the
 * sender id, decoded from UTF-8 bytes, and then does one or more of three things: vibrates, posts
 * an event on the default EventBus, or sends an SDL message. The handlers keep no state of their
 * own and reach the app-wide hardware managers through App.getManagers(). getTag gives a fixed
 * string for IClassRegisterTag.
 */
package com.vc.jnilib.callbacks;

import android.content.Context;
import android.content.ContextWrapper;
import android.util.Log;

import com.vc.app.App;
import com.vc.gui.logic.opengl.sdl.SDLHelper;
import com.vc.intent.EventCentrateImage;
import com.vc.intent.EventExpertMode;
import com.vc.intent.EventRotateDevice;
import com.vc.interfaces.IVibrationManager;
import com.vc.jnilib.convention.IClassRegisterTag;
import com.vc.jnilib.convention.ICommandCallback;
import com.vc.utils.txt.FormatHelper;

import de.greenrobot.event.EventBus;

/**
 * Класс необходим для обработки команд, полученных от собеседника
 * */

public class CommandCallback extends ContextWrapper implements ICommandCallback , IClassRegisterTag{
	
	private static final String TAG = CommandCallback.class.getSimpleName();
	
	/**
	 * The given context becomes the ContextWrapper base that the inherited Context calls delegate
	 * to.
	 */
	public CommandCallback(Context context) {
		super(context);
	}

	
	@Override
	public void OnCommandExpertMode(byte[] fromPeerId, boolean isEnabled) {
		Log.d(TAG, "OnCommandExpertMode From peerId " + FormatHelper.fromUTF8(fromPeerId) + " Enable " + isEnabled);
		// The vibration pattern depends on the flag, but the event is posted in both cases, so
		// subscribers see every change.
		if(isEnabled) {
			App.getManagers().getHardware().getVibrationManager().vibrate(IVibrationManager.VibrationType.EXPERT_MODE_ON);
		} else {
			App.getManagers().getHardware().getVibrationManager().vibrate(IVibrationManager.VibrationType.EXPERT_MODE_OFF);
		}
		EventBus.getDefault().post(new EventExpertMode(isEnabled));
	}
	
	@Override
	public void OnCommandRotate(byte[] fromPeerId, int rotateAngle) {
		Log.d(TAG, "OnCommandRotate From peerId " + FormatHelper.fromUTF8(fromPeerId) + " Angle " + rotateAngle);
		EventBus.getDefault().post(new EventRotateDevice(rotateAngle));
	}
	
	@Override
	public void OnCommandCameraFlash(byte[] fromPeerId, boolean flashOn) {
		Log.d(TAG, "OnCommandCameraFlash From peerId " + FormatHelper.fromUTF8(fromPeerId) + " Flash " + flashOn);		
		// The flag picks one of two SDL commands, and both are sent with 0 as the second argument.
		if(flashOn) {
			SDLHelper.sendMessage(SDLHelper.SDLCommand.CMD_CAMERA_FLASH_ON, 0);
		} else {
			SDLHelper.sendMessage(SDLHelper.SDLCommand.CMD_CAMERA_FLASH_OFF, 0);
		}
	}
	
	@Override
	public void OnCommandShowTarget(byte[] from, int x, int y) {
		Log.d(TAG, "OnCommandShowTarget From peerId " + FormatHelper.fromUTF8(from) + " Target [x=" + x + " y=" + y);
		// The vibration comes before the post, and x and y pass unchanged into EventCentrateImage.
		App.getManagers().getHardware().getVibrationManager().vibrate(IVibrationManager.VibrationType.CENTRATE_MODE);
		EventBus.getDefault().post(new EventCentrateImage(x, y));
	}

	@Override
	public String getTag() {
		// This tag is a fixed string and does not come from the class name, unlike TAG.
		return "com.trueconf.videochat.VSJActivityCommandHelper";
	}

	
}
