/*
 * Routes UI and call-control commands, identified by integer codes, onto a Handler bound to the
 * main looper. Surface and lifecycle calls skip that queue and go straight to the SDLJniHelper
 * singleton. Callers post a command through one of the sendMessage overloads, and the handler maps
 * the code back to an SDLCommand. It then acts on the camera, audio, hangup or resource loading,
 * or posts an event-bus notice. waitCommandHandlerIdle lets a caller block until every command
 * queued before it has run and the main queue has gone idle, using a flag object shared between
 * the caller and an idle handler.
 */
package com.vc.gui.logic.opengl.sdl;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.view.SurfaceView;

import com.vc.app.App;
import com.vc.data.enums.ImageResource;
import com.vc.data.enums.JniConferenceType;
import com.vc.data.enums.TextResource;
import com.vc.data.struct.SurfaceParams;
import com.vc.gui.logic.ImageLoadHelper;
import com.vc.gui.logic.TextLoadHelper;
import com.vc.hwlib.video.VideoDeviceManager;
import com.vc.intent.JNICallback;
import com.vc.interfaces.IAudioManager;
import com.vc.jnilib.convention.JniMethodConvention;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

public class SDLHelper {
    static private final String TAG = "SDLHelper";

    static private final String HANGUP_DIALOG_TAG = "HANGUP_DIALOG_FRAGMENT";

    /**
     * Base for the higher command codes, which keeps them apart from the small codes 1 to 4; for
     * example SDL_LOAD_RESOURCES is 0x8000 + 0x0005 = 0x8005.
     */
    private final static int COMMAND_USER = 0x8000;

    static private final boolean RUN_SDL_COMMANDS_IN_UI_THREAD = true;

    static private final boolean PRINT_LOG = false;

    static private final AtomicReference<Thread> mSDLThread = new AtomicReference<Thread>(null);

    /**
     * Bound to the main looper, so every command below runs on the UI thread no matter which
     * thread sends it.
     */
    static private final SDLCommandHandler sCommandHandler = new SDLCommandHandler(Looper.getMainLooper());

    private SDLHelper() {
    }

    /**
     * These six lifecycle and surface methods only forward to the SDLJniHelper singleton without
     * using the command queue, so they run on the calling thread.
     */
    static public void SDLResume() {
        SDLJniHelper.getInstance().SDLResume();
    }

    static public void SDLPause() {
        SDLJniHelper.getInstance().SDLPause();
    }

    static public void clearGlSurface() {
        SDLJniHelper.getInstance().clearGlSurface();
    }

    static public void setSurfaceParams(SurfaceParams params) {
        SDLJniHelper.getInstance().setSurfaceParams(params);
    }

    static public void setGlSurface(SurfaceView surfaceView) {
        SDLJniHelper.getInstance().setGlSurface(surfaceView);
    }

    static public void surfaceDestroyed() {
        SDLJniHelper.getInstance().surfaceDestroyed();
    }

    /**
     * The int is boxed into an Integer and carried in Message.obj, since the handler has only an
     * Object variant; the result is that of Handler.sendMessage, false when the looper is exiting.
     */
    static public boolean sendMessage(SDLCommand command, int param) {
        return sCommandHandler.sendCommand(command.toInt(), param);
    }

    static public boolean sendMessage(SDLCommand command, Object param) {
        return sCommandHandler.sendCommand(command.toInt(), param);
    }

    /**
     * Raw codes let callers send values outside SDLCommand; a code that getType does not know
     * reaches onUnhandledMessage.
     */
    static public boolean sendMessage(int command, int param) {
        return sCommandHandler.sendCommand(command, param);
    }

    static public boolean sendMessage(int command, Object param) {
        return sCommandHandler.sendCommand(command, param);
    }

    /**
     * Blocks the caller until the main queue has worked through everything queued before this
     * call; see waitHandlerIdle.
     */
    static public void waitCommandHandlerIdle() {
        sCommandHandler.waitHandlerIdle();
    }

    private static class SDLCommandHandler extends Handler {
        private static final String TAG = "SDLCommandHandler";

        private final ImageLoadHelper mImageLoadHelper = new ImageLoadHelper();
        private final TextLoadHelper mTextLoadHelper = new TextLoadHelper();

        /**
         * Created and registered lazily on the first handled message, and kept for the life of the
         * looper because queueIdle returns true.
         */
        private MessageQueue.IdleHandler m_idleHandler = null;

        /**
         * Flags of callers waiting for idle; read and written only on the main looper thread, from
         * handleMessage and queueIdle, so no lock guards the list.
         */
        private List<Object> m_idleWaitList = new ArrayList<Object>();

        public SDLCommandHandler() {
            super();
        }

        public SDLCommandHandler(Looper looper) {
            super(looper);
        }

        /**
         * The command code travels in arg1 and the payload in obj.
         */
        protected boolean sendCommand(int command, Object data) {
            Message msg = obtainMessage();
            msg.arg1 = command;
            msg.obj = data;
            return sendMessage(msg);
        }

        /**
         * The wait marker is queued behind all earlier commands, so it reaches m_idleWaitList only
         * after they have run, and queueIdle then sets the flag and notifies. Checking the flag
         * inside the synchronized block before waiting covers the case where queueIdle has already
         * fired. If the message cannot be queued, the method returns at once.
         */
        public void waitHandlerIdle() {
            final AtomicBoolean isIdle = new AtomicBoolean(false);
            Message msg = sCommandHandler.obtainMessage();
            msg.arg1 = SDLCommand.COMMAND_WAIT_IDLE.toInt();
            msg.obj = isIdle;
            if (sCommandHandler.sendMessage(msg)) {
                synchronized (isIdle) {
                    try {
                        if (!isIdle.get()) {
                            isIdle.wait();
                        }
                    } catch (InterruptedException e) {
                    }
                }
            }
        }

        class IdleHandler implements MessageQueue.IdleHandler {
            @Override
            public boolean queueIdle() {
                // Drains every pending waiter at each idle point, so several waiters added between
                // two idle periods are released together.
                while (!m_idleWaitList.isEmpty()) {
                    AtomicBoolean isIdle = (AtomicBoolean) m_idleWaitList.remove(0);
                    synchronized (isIdle) {
                        isIdle.set(true);
                        isIdle.notify();
                    }
                }
                // Returning true keeps this handler registered for later idle periods.
                return true;
            }
        }

        /**
         * Hook for codes with no case in handleMessage, which ignores its result.
         */
        protected boolean onUnhandledMessage(int command, Object param) {
            return false;
        }

        @Override
        public void handleMessage(Message msg) {

            // Looper.myQueue() is the main queue here because this handler runs on the main
            // looper.
            if (m_idleHandler == null) {
                m_idleHandler = new IdleHandler();
                Looper.myQueue().addIdleHandler(m_idleHandler);
            }

            // Unknown codes map to COMMAND_UNUSED. Like COMMAND_CHANGE_TITLE,
            // COMMAND_TEXTEDIT_HIDE and SDL_UPDATE, they fall into the default branch, which
            // receives the raw arg1.
            switch (SDLCommand.getType(msg.arg1)) {
                case SDL_LOAD_RESOURCES:
                    mTextLoadHelper.loadResToJni(TextResource.values());
                    mImageLoadHelper.loadResToJni(ImageResource.values());
                    break;
                case CMD_CONFERENCE_HANGUP:
                    JniConferenceType currType = JniConferenceType.getCurrentType();
                    // Private, direct private and half-private calls pass true to HangupStack;
                    // every other conference type passes false.
                    if (currType == JniConferenceType.CT_PRIVATE ||
                            currType == JniConferenceType.CT_PRIVATE_DIRECTLY ||
                            currType == JniConferenceType.CT_HALF_PRIVATE) {
                        getJniManager().HangupStack(true);
                    }
                    else {
                        getJniManager().HangupStack(false);
                    }
                    break;
                case CMD_CAMERA_SWITCH:
                    switchCamera();
                    break;
                case CMD_CAMERA_FLASH_ON:
                    switchCameraFlash(true);
                    break;
                case CMD_CAMERA_FLASH_OFF:
                    switchCameraFlash(false);
                    break;
                case CMD_OPEN_CHAT:
                    break;
                case CMD_CAMERA_SWITCH_PAUSE:
                    switchCameraEnable();
                    break;
                case SWITCH_TO_NEXT_AUDIO:
                    switchAudio();
                    break;
                case CMD_SCREEN_SHARE:
                    SDLHelper.onScreenSharingApplied(true);
                    break;
                case CMD_MIRACAST:
                    SDLHelper.onGoogleCastApplied(true);
                    break;
                case CMD_MUTE_AUDIO_CAPTURER:
                    muteAudioCapturer();
                    break;
                // Only records the caller's flag; the release comes later in IdleHandler.queueIdle
                // once the queue is empty.
                case COMMAND_WAIT_IDLE:
                    m_idleWaitList.add(msg.obj);
                    break;
                default:
                    onUnhandledMessage(msg.arg1, msg.obj);
                    break;
            }
        }

        private JniMethodConvention getJniManager() {
            return App.getManagers().getAppLogic().getJniManager();
        }

        private IAudioManager getAudio() {
            return App.getManagers().getHardware().getAudio();
        }

        private void switchCameraEnable() {
            // Toggle the current video enabled state
            VideoDeviceManager.Instance().SetVideoEnabled(!VideoDeviceManager.Instance().GetVideoEnabled());
        }

        private void switchAudio() {
            getAudio().switchAudioOut(-1);
        }

        private void muteAudioCapturer() {
            // Reads the current mute state and sets its opposite, so each command toggles the
            // recorder mute.
            getAudio().muteRecorder(!getAudio().getMuteState(false));
        }

        private void switchCameraFlash(boolean enable) {
            VideoDeviceManager.Instance().SetFlash(enable);
        }
        private void switchCamera() {
            VideoDeviceManager.Instance().SwitchCamera();
        }
    }

    /**
     * handleMessage always passes true here, so both notices reach the default EventBus as
     * applied.
     */
    private static void onScreenSharingApplied(boolean isApplied) {
        EventBus.getDefault().post(new JNICallback.ScreenSharingEvent(isApplied));
    }

    private static void onGoogleCastApplied(boolean isApplied) {
        EventBus.getDefault().post(new JNICallback.GoogleCastEvent(isApplied));
    }

    public enum SDLCommand {
        COMMAND_CHANGE_TITLE(1),
        COMMAND_UNUSED(2),
        COMMAND_TEXTEDIT_HIDE(3),
        COMMAND_WAIT_IDLE(4),
        SDL_UPDATE(COMMAND_USER + 0x0003),
        SDL_LOAD_RESOURCES(COMMAND_USER + 0x0005),
        CMD_CAMERA_SWITCH(COMMAND_USER + 0x0007),
        CMD_CAMERA_FLASH_ON(COMMAND_USER + 0x0008),
        CMD_CONFERENCE_HANGUP(COMMAND_USER + 0x0009),
        CMD_CAMERA_FLASH_OFF(COMMAND_USER + 0x000A),
        CMD_OPEN_CHAT(COMMAND_USER + 0x000B),
        CMD_CAMERA_SWITCH_PAUSE(COMMAND_USER + 0x000C),
        SWITCH_TO_NEXT_AUDIO(COMMAND_USER + 0x000D),
        CMD_SCREEN_SHARE(COMMAND_USER + 0x000E),
        CMD_MIRACAST(COMMAND_USER + 0x000F),
        CMD_MUTE_AUDIO_CAPTURER(COMMAND_USER + 0x0010);

        private int value;

        SDLCommand(int value) {
            this.value = value;
        }

        public int toInt() {
            return this.value;
        }

        /**
         * Linear search over all values; for example 0x8009 yields CMD_CONFERENCE_HANGUP. A code
         * with no match yields COMMAND_UNUSED rather than null, so the switch in handleMessage
         * never receives null.
         */
        static public SDLCommand getType(int value) {
            for (SDLCommand command: SDLCommand.values()) {
                if (command.toInt() == value) {
                    return command;
                }
            }
            return SDLCommand.COMMAND_UNUSED;
        }
    }
}
