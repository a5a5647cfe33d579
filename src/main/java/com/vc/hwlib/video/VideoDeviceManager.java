/*
 * Discovers video capture sources and decides which one runs: cameras listed by the Camera2 API
 * (or the legacy Camera API below Lollipop), an HDMI input, and USB video-class devices handled
 * through native libuvc calls. All of them sit in m_DeviceList, one is chosen as current, and it
 * is started or stopped according to the session, standalone capture, enable and screen-sharing
 * state. UpdateDeviceList merges newly found devices, numbers devices of the same type and picks a
 * current device. Devices report back through the IVideoDeviceListener callbacks, which keep
 * m_ActiveDevices up to date and forward frames and surface requests to registered
 * IVideoManagerListener objects. SetContext must run before any method that posts to the main
 * handler or touches USB, because it creates the handler, the USB manager and the broadcast
 * receivers.
 */
package com.vc.hwlib.video;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Camera;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.media.Image;
import android.os.Build;
import android.os.Handler;

import com.vc.app.App;
import com.vc.data.preference.PreferencesManager;
import com.vc.hwlib.display.DeviceScreenInfo;
import com.vc.jnilib.SendStatesToJniHelper;
import com.vc.utils.UsbDeviceHelper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * Implements IVideoDeviceListener itself, so every device added through AddVideoDevice reports its
 * starts, stops, frames and surface requests straight back to this manager.
 */
public class VideoDeviceManager implements IVideoDeviceListener
{
    private static final String LOG_TAG = VideoDeviceManager.class.getSimpleName();
    // ///////////////////////////////////////////////////////////////////////
    // for accessing USB
    // ///////////////////////////////////////////////////////////////////////
    private static final String ACTION_USB_PERMISSION = "com.android.example.USB_PERMISSION";
    /**
     * Action that cameraPlugBroadcastReceiver is registered for in Register.
     */
    private static final String UT33_CAMERA_PLUG_INTENT = "android.intent.action.CAMERA_PLUG";

    private UsbManager m_USBmanager;
    private Context m_Context;
    private Handler m_MainHandler;
    /**
     * Created lazily by Instance(); the constructor is public, so other instances can exist beside
     * this one.
     */
    private static VideoDeviceManager s_Instance = null;
    /**
     * Created only on Lollipop and later and stays null below that, so code that uses it is gated
     * on the SDK level or a null check.
     */
    private Camera2Wrapper m_Camera2Wrapper;
    /**
     * Device chosen for capture, possibly null; SetAvailableCamera replaces it whenever it is no
     * longer found in m_DeviceList.
     */
    private VideoDevice m_CurrentDevice;

    /**
     * Every known device in discovery order; the indexes taken by SetVideoDevice, SwitchToCamera
     * and SwitchCamera refer to positions in this list.
     */
    private ArrayList<VideoDevice> m_DeviceList = new ArrayList<>();
    /**
     * Devices whose OnDeviceStarted arrived with no later stop, failure, error or disconnect
     * callback; emptied in bulk by StopActiveDevices.
     */
    private ArrayList<VideoDevice> m_ActiveDevices = new ArrayList<>();
    /**
     * Snapshot of the active devices taken by PauseAll and restarted by ResumeAll; ending a
     * capture or session clears it so a later resume does not restart those devices.
     */
    private ArrayList<VideoDevice> m_StoredDevices = new ArrayList<>();
    /**
     * Unique ids of USB devices whose permission was refused; CheckUsbDevices skips them until
     * OnUSBDetached drops the id.
     */
    private ArrayList<String> m_DeniedDevices = new ArrayList<>(); // Not saved between app restart
    /**
     * Camera ids that CheckCameraApiDevicesNew skips; ClearDevices empties it.
     */
    private Set<String> m_IgnoredDevices = new HashSet<>();
    /**
     * Unique id of the USB device whose attach event triggered the latest scan, so the permission
     * receiver can switch to it once access is granted; empty when nothing is pending.
     */
    private String m_JustAttached = "";

    /**
     * Observers of device and frame events; AddListener and RemoveListener lock on this set.
     */
    private final Set<IVideoManagerListener> m_Listeners = new HashSet<>();

    /**
     * Until granted, UpdateDeviceList, ResumeVideoCapture and SetVideoEnabled return at once and
     * GetVideoEnabled reports false.
     */
    private boolean m_CameraPermissionGranted = false;
    /**
     * True once InitUVCContextC succeeded; it gates USB scanning and the native release in
     * Unregister.
     */
    private boolean m_UVCInitialised = false;
    /**
     * Set when a USB permission intent is built and cleared when the permission broadcast arrives;
     * while it is set, CheckPermissions issues no new request.
     */
    private boolean m_RequestSent = false;
    private boolean m_VideoEnabled = true;
    private boolean m_SessionStarted = false;
    /**
     * Nesting counter: each StartCapture adds one and each StopCapture removes one, so capture
     * stays on until the last stop or a forced stop resets it to zero.
     */
    private int m_CaptureStarted = 0;
    /**
     * While on, StartCurrentDevice starts nothing, and ResumeVideoCapture and PauseVideoCapture
     * leave devices alone.
     */
    private boolean m_ScreenSharingMode = false;
    /**
     * Whether USB video devices go through libuvc; it is turned off by the dev preset or by a
     * failed native init, and then external cameras come from Camera2 instead.
     */
    private boolean m_LibUvcAllowed = true;

    /**
     * Pushes capture state to native code after the current device or the enable flag changes.
     */
    private SendStatesToJniHelper m_JNIUpdater = new SendStatesToJniHelper();

    /**
     * Returns the shared instance, creating it on the first call.
     */
    public static VideoDeviceManager Instance()
    {
        if (s_Instance == null)
        {
            s_Instance = new VideoDeviceManager();
        }

        return s_Instance;
    }

    /**
     * Creates the Camera2 helper only where that API exists; everything that needs a context waits
     * for SetContext.
     */
    public VideoDeviceManager()
    {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
        {
            m_Camera2Wrapper = new Camera2Wrapper();
        }
    }

    /**
     * Builds a one-shot broadcast for ACTION_USB_PERMISSION that carries the request id as text;
     * the receiver looks the device up by that text as a unique id, so the id passed must print as
     * the device's unique id. The request is marked as outstanding before the context check, and
     * null is returned before SetContext.
     */
    public PendingIntent GetUsbPermissionIntent(int id)
    {
        m_RequestSent = true;

        if (m_Context == null)
        {
            return null;
        }

        return PendingIntent.getBroadcast(m_Context, id, new Intent(ACTION_USB_PERMISSION).putExtra("id", String.valueOf(id)).
                        addFlags(541065216),
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public UsbManager GetUsbManager()
    {
        return m_USBmanager;
    }

    public boolean GetScreenSharingMode()
    {
        return m_ScreenSharingMode;
    }

    /**
     * Entering screen sharing goes through PauseAll, which saves the active devices and stops
     * them; leaving it calls ApplyDevice on the current device but does not call Start.
     */
    public void SetScreenSharingMode(boolean enable)
    {
        synchronized (this)
        {
            if(m_ScreenSharingMode == enable)
            {
                return;
            }

            m_ScreenSharingMode = enable;

            if(m_ScreenSharingMode)
            {
                PauseAll();
            }

            if(!m_ScreenSharingMode && m_CurrentDevice != null)
            {
                m_CurrentDevice.ApplyDevice();
            }
        }
    }

    public boolean IsPermissionRequestSent()
    {
        return m_RequestSent;
    }

    /**
     * Permission is part of the answer, so video reads as disabled until camera permission is
     * granted.
     */
    public boolean GetVideoEnabled()
    {
        return m_CameraPermissionGranted && m_VideoEnabled;
    }

    /**
     * Ignored without camera permission. Enabling when already enabled still starts the current
     * device, but only if capture is wanted, nothing is stored from a pause and the device is not
     * running. A real change notifies the listeners, then either starts the current device or
     * stops every active one, and pushes the new state to native code.
     */
    public void SetVideoEnabled(boolean enable)
    {
        if(!m_CameraPermissionGranted)
        {
            return;
        }

        if(m_VideoEnabled == enable)
        {
            if(enable && ShouldCaptureVideo() && m_StoredDevices.isEmpty() && !GetCurrentVideoDeviceRunning())
            {
                StartCurrentDevice();
            }
            return;
        }

        m_VideoEnabled = enable;

        if(m_VideoEnabled)
        {
            synchronized (m_Listeners)
            {
                for (IVideoManagerListener listener : m_Listeners)
                {
                    listener.OnVideoCaptureEnabled();
                }
            }

            if(ShouldCaptureVideo())
            {
                StartCurrentDevice();
            }
        }
        else
        {
            synchronized (m_Listeners)
            {
                for (IVideoManagerListener listener : m_Listeners)
                {
                    listener.OnVideoCaptureDisabled();
                }
            }

            StopActiveDevices();
        }

        m_JNIUpdater.sendVideoCaptorStates();
    }

    public boolean GetSessionStarted()
    {
        return m_SessionStarted;
    }

    /**
     * A counter above zero means at least one StartCapture has not yet been matched by a
     * StopCapture.
     */
    public boolean GetCaptureStarted()
    {
        return m_CaptureStarted > 0;
    }

    /**
     * Video is wanted during a call session or during a standalone capture.
     */
    public boolean ShouldCaptureVideo()
    {
        return GetSessionStarted() || GetCaptureStarted();
    }

    /**
     * Can end any standalone capture first. Starting a new session only calls ApplyDevice on the
     * current device; starting it is left to other calls.
     */
    public void StartSession(boolean forceStopCapture)
    {
        if(forceStopCapture)
        {
            StopCapture(true);
        }

        synchronized (this)
        {
            if (!m_SessionStarted)
            {
                m_SessionStarted = true;

                if (m_CurrentDevice != null)
                {
                    m_CurrentDevice.ApplyDevice();
                }
            }
        }
    }

    /**
     * Devices are stopped only when no standalone capture still needs them, and m_VideoEnabled is
     * reset to true every time a session ends.
     */
    public void StopSession()
    {
        synchronized (this)
        {
            if(m_SessionStarted)
            {
                m_SessionStarted = false;

                if(!GetCaptureStarted())
                {
                    StopActiveDevices();
                    m_StoredDevices.clear();
                }

                m_VideoEnabled = true;
            }
        }
    }

    /**
     * Ends any session, stops the current device if a capture was already on, ensures there is a
     * current device, starts it and then raises the counter. Example: two StartCapture calls leave
     * the counter at 2, so one StopCapture(false) drops it to 1 and capture keeps running.
     */
    public void StartCapture()
    {
        synchronized (this)
        {
            StopSession();

            if(GetCaptureStarted())
            {
                StopCurrentDevice();
            }

            SetAvailableCamera();
            StartCurrentDevice();
            m_CaptureStarted++;
        }
    }

    /**
     * Does nothing when no capture is counted. Reaching zero, or a forced stop, resets the counter
     * and stops all active devices. The stored pause list is then discarded, and if a session
     * still wants video the current device is started again.
     */
    public void StopCapture(boolean force)
    {
        synchronized (this)
        {
            if(GetCaptureStarted())
            {
                m_CaptureStarted--;

                if(!GetCaptureStarted() || force)
                {
                    m_CaptureStarted = 0;
                    StopActiveDevices();
                }

                m_StoredDevices.clear();
                if(ShouldCaptureVideo())
                {
                    StartCurrentDevice();
                }
            }
        }
    }

    /**
     * Runs only when the instance is garbage collected; it tears down the Camera2 helper, the
     * receivers and the native UVC context.
     */
    @Override
    public void finalize()
    {
        if (m_Camera2Wrapper != null)
        {
            m_Camera2Wrapper.AppDestroyed();
        }

        Unregister();
    }

    /**
     * Only the first non-null context takes effect and later calls are ignored; the application
     * context is kept rather than the one passed in.
     */
    public void SetContext(Context context)
    {
        if(context != null)
        {
            if(m_Context == null)
            {
                m_Context = context.getApplicationContext();
                m_MainHandler = new Handler(context.getMainLooper());

                if(m_Camera2Wrapper != null)
                {
                    m_Camera2Wrapper.SetContext(m_Context);
                }

                m_USBmanager  = (UsbManager)m_Context.getSystemService(Context.USB_SERVICE);
                // Decided before Register, which reads this flag and may clear it if the native
                // init fails.
                m_LibUvcAllowed = !App.getDevPreset().DONT_USE_LIBUVC;

                Register();
            }
        }
    }

    Camera2Wrapper GetCamera2Wrapper()
    {
        return m_Camera2Wrapper;
    }

    /**
     * Only a change triggers work: granting scans for devices, and revoking stops and forgets all
     * of them.
     */
    public void SetCameraPermission(boolean granted)
    {
        boolean update = m_CameraPermissionGranted != granted;
        m_CameraPermissionGranted = granted;

        if (update)
        {
            if(granted)
            {
                UpdateDeviceList();
            }
            else
            {
                ClearDevices();
            }
        }
    }

    /**
     * With clearRest true, the new listener replaces all existing ones.
     */
    public void AddListener(IVideoManagerListener listener, boolean clearRest)
    {
        synchronized (m_Listeners)
        {
            if (clearRest)
            {
                m_Listeners.clear();
            }

            m_Listeners.add(listener);
        }
    }

    public void RemoveListener(IVideoManagerListener listener)
    {
        synchronized (m_Listeners)
        {
            m_Listeners.remove(listener);
        }
    }

    public int GetCameraCount()
    {
        synchronized (m_DeviceList)
        {
            return m_DeviceList.size();
        }
    }

    public boolean HasAnyCamera()
    {
        return GetCameraCount() > 0;
    }

    public boolean HasSeveralCameras()
    {
        return GetCameraCount() > 1;
    }

    /**
     * Returns the live list itself, not a copy.
     */
    public ArrayList<VideoDevice> GetDevicesList()
    {
        synchronized (m_DeviceList)
        {
            return m_DeviceList;
        }
    }

    public boolean HasVideoDevice(VideoDevice device)
    {
        return device != null && GetIndexByUniqueId(device.GetUniqueId()) >= 0;
    }

    /**
     * Linear search by unique id; a null or empty id gives -1 without scanning.
     */
    public int GetIndexByUniqueId(String id)
    {
        synchronized (m_DeviceList)
        {
            if(id != null && !id.isEmpty())
            {
                for (int i = 0; i < m_DeviceList.size(); i++)
                {
                    if (m_DeviceList.get(i).GetUniqueId().equals(id))
                    {
                        return i;
                    }
                }
            }
        }

        return -1;
    }

    /**
     * Used when libuvc is off. After 300 ms on the main thread it forgets every device,
     * rediscovers from scratch and, if capture is wanted, picks a current device and starts it.
     */
    private void ExternalPostUpdateDeviceList()
    {
        m_MainHandler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                ClearDevices();
                UpdateDeviceList();

                if(ShouldCaptureVideo())
                {
                    SetAvailableCamera();
                    StartCurrentDevice();
                }
            }
        }, 300);
    }

    /**
     * Runs on the main thread: rescans and, if an HDMI device is now listed, makes it current and
     * starts it when capture is wanted.
     */
    private void PostUpdateDeviceListRunHDMI()
    {
        m_MainHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                UpdateDeviceList();
                VideoDevice hdmi = GetHDMIIn();

                if(hdmi != null)
                {
                    SetCurrentVideoDevice(hdmi);
                    if(ShouldCaptureVideo())
                    {
                        StartCurrentDevice();
                    }
                }
            }
        });
    }

    /**
     * Rescans 10 ms later on the main thread; with checkAgain it also restarts capture if no
     * device is active.
     */
    private void PostUpdateDeviceList(final boolean checkAgain)
    {
        m_MainHandler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                UpdateDeviceList();

                if(checkAgain)
                {
                    CheckToContinueVideoCapture();
                }
            }
        }, 10);
    }

    /**
     * Adds newly found camera-API and USB devices but removes none, renumbers devices of the same
     * type, ensures there is a current device and then tells the listeners.
     */
    public void UpdateDeviceList()
    {
        if(!m_CameraPermissionGranted)
        {
            return;
        }

        CheckCameraApiDevices();
        CheckUsbDevices(null);
        EnumerateCameras();
        SetAvailableCamera();

        for (IVideoManagerListener listener : m_Listeners)
        {
            listener.OnDevicesListChanged();
        }
    }

    private void SetAvailableCamera()
    {
        // Set any device as current, if not exist
        if(!ListContainsVideoDevice(m_CurrentDevice))
        {
            // Preference order is the first front camera, then the first back camera, then the
            // first listed device; with an empty list the current device becomes null.
            VideoDevice newCurrent = GetFrontCamera();

            if (newCurrent == null)
            {
                newCurrent = GetBackCamera();

                synchronized (m_DeviceList)
                {
                    if (newCurrent == null && m_DeviceList.size() > 0)
                    {
                        newCurrent = m_DeviceList.get(0);
                    }
                }
            }

            SetCurrentVideoDevice(newCurrent);
        }
    }

    /**
     * With the display-orientation preference on, every device gets the angle derived from the
     * screen orientation. Otherwise front and back devices use their own configured turn angle.
     */
    public void OnScreenOrientationChanged(int screenOrientation)
    {
        if(m_Context == null)
        {
            return;
        }

        PreferencesManager preferences = new PreferencesManager(m_Context);
        boolean useSetDisplayOrientation = preferences.isUseCameraSetDisplayOrientation();
        int angle = screenOrientation;

        if(useSetDisplayOrientation)
        {
            angle = DeviceScreenInfo.OrientationToAngle(screenOrientation);
        }
        else
        {
            preferences.getSpecifiedBuiltInCamera1TurnAngle();
        }

        synchronized (m_DeviceList)
        {
            for (VideoDevice dev : m_DeviceList)
            {
                if (!useSetDisplayOrientation)
                {
                    // 555: no turn angle specified
                    if (dev.GetDeviceType() == VideoDeviceType.FRONT)
                    {
                        // Front devices read the Camera2 turn-angle preference and back devices
                        // read the Camera1 one.
                        int specifiedAngle = preferences.getSpecifiedBuiltInCamera2TurnAngle();
                        if(specifiedAngle == 555)
                        {
                            dev.DropOrientation();
                            continue;
                        }
                        angle = specifiedAngle;
                    }
                    else if(dev.GetDeviceType() == VideoDeviceType.BACK)
                    {
                        int specifiedAngle = preferences.getSpecifiedBuiltInCamera1TurnAngle();
                        if(specifiedAngle == 555)
                        {
                            dev.DropOrientation();
                            continue;
                        }
                        angle = specifiedAngle;
                    }
                }

                dev.SetDeviceOrientation(angle);
            }
        }
    }

    /**
     * Tries the native UVC init once; on failure libuvc stays disabled for the rest of the run, so
     * the USB permission receiver is not registered. The HDMI and camera-plug receivers are
     * registered in either case.
     */
    private void Register()
    {
        if (m_LibUvcAllowed && !m_UVCInitialised)
        {
            m_UVCInitialised = InitUVCContextC();
            if(!m_UVCInitialised)
            {
                m_LibUvcAllowed = false;
            }
        }

        if (m_Context != null)
        {
            if (m_LibUvcAllowed)
            {
                m_Context.registerReceiver(usbManagerBroadcastReceiver, new IntentFilter(ACTION_USB_PERMISSION));
            }
            m_Context.registerReceiver(m_HDMIListener, new IntentFilter(HDMIListener.HDMIINTENT));
            m_Context.registerReceiver(cameraPlugBroadcastReceiver, new IntentFilter(UT33_CAMERA_PLUG_INTENT));
        }
    }

    /**
     * Unregisters the USB receiver under the same m_LibUvcAllowed condition that Register used, so
     * the two calls stay paired.
     */
    private void Unregister()
    {
        if (m_Context != null)
        {
            if (m_LibUvcAllowed)
            {
                m_Context.unregisterReceiver(usbManagerBroadcastReceiver);
            }
            m_Context.unregisterReceiver(m_HDMIListener);
            m_Context.unregisterReceiver(cameraPlugBroadcastReceiver);
        }

        if (m_UVCInitialised)
        {
            ReleaseUVCContext();
        }
    }

    /**
     * Rescans first so devices plugged in while paused are known, then restarts whatever PauseAll
     * stored, unless screen sharing is holding capture off.
     */
    public void ResumeVideoCapture()
    {
        if(!m_CameraPermissionGranted)
        {
            return;
        }

        UpdateDeviceList();

        if(!m_ScreenSharingMode)
        {
            ResumeAll();
        }
    }

    /**
     * In screen-sharing mode nothing is done here, because entering that mode already ran
     * PauseAll.
     */
    public void PauseVideoCapture()
    {
        if(!m_ScreenSharingMode && ShouldCaptureVideo())
        {
            PauseAll();
        }
    }

    /**
     * The clone is taken before any device stops, so the stored list stays intact when stop
     * callbacks remove entries from m_ActiveDevices.
     */
    private void PauseAll()
    {
        ArrayList<VideoDevice> activeCopy;

        synchronized (m_ActiveDevices)
        {
            m_StoredDevices = (ArrayList<VideoDevice>) m_ActiveDevices.clone();
            activeCopy = m_StoredDevices;
        }

        // Use this to (attempt to) save resume state
        for (VideoDevice dev : activeCopy)
        {
            dev.Stop();
        }
    }

    /**
     * Restarts stored devices only when video is enabled; the stored list is cleared only on that
     * path, so a resume while video is disabled keeps the list for a later one.
     */
    private void ResumeAll()
    {
        if (m_VideoEnabled)
        {
            synchronized (this)
            {
                for (VideoDevice dev : m_StoredDevices)
                {
                    dev.ApplyDevice();
                    dev.Start();
                }
                m_StoredDevices.clear();
            }
        }
    }


    /**
     * Copies and clears the list under the lock, then stops the devices from the copy, so
     * OnDeviceStopped changing m_ActiveDevices cannot disturb the loop.
     */
    private void StopActiveDevices()
    {
        ArrayList<VideoDevice> list;
        synchronized (m_ActiveDevices)
        {
            list = (ArrayList<VideoDevice>) m_ActiveDevices.clone();
            m_ActiveDevices.clear();
        }

        for (VideoDevice dev : list)
        {
            dev.Stop();
        }
    }

    /**
     * Stops running devices before forgetting them. It also drops the current device, so the next
     * SetAvailableCamera picks a fresh one.
     */
    private void ClearDevices()
    {
        StopActiveDevices();

        synchronized (this)
        {
            m_DeviceList.clear();
            m_ActiveDevices.clear();
            m_StoredDevices.clear();
            m_IgnoredDevices.clear();
            m_CurrentDevice = null;
        }
    }

    /*
        Camera2 API from Lollipop on, the old Camera API below it
     */
    private void CheckCameraApiDevices()
    {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
        {
            CheckCameraApiDevicesNew();
        }
        else
        {
            CheckCameraApiDevicesOld();
        }
    }

    /**
     * Matches one manufacturer and model pair from Build; on that model camera id 0 is treated as
     * an HDMI input.
     */
    public boolean IsMinrayUT30()
    {
        return Build.MANUFACTURER.equals("Minrray") && Build.MODEL.equals("UT30_31");
    }

    /**
     * Matches one manufacturer and model pair from Build.
     */
    public boolean IsShieldTV()
    {
        return Build.MANUFACTURER.equals("NVIDIA") && Build.MODEL.equals("SHIELD Android TV");
    }

    // Android Camera2 API -> Internal and USB cameras
    private void CheckCameraApiDevicesNew()
    {
        // Guarding here again keeps m_Camera2Wrapper, which is null below Lollipop, from being
        // dereferenced.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
        {
            // Get all devices attached (Internal & USB cameras)
            final String[] cameraIds = m_Camera2Wrapper.GetCameraIds();

            // With no id array the device list is left as it is.
            if (cameraIds == null)
            {
                return;
            }

            for (String cameraId : cameraIds)
            {
                // Ids already listed or marked as ignored are skipped, so repeated scans add each
                // camera only once.
                if (!ListContainsDeviceById(cameraId) && !m_IgnoredDevices.contains(cameraId))
                {
                    VideoDeviceType type = m_Camera2Wrapper.GetCameraFacing(cameraId);
                    if(IsMinrayUT30())
                    {
                        // On this model, id 0 is added as an HDMI input through the old Camera
                        // API, and only while no HDMI event has been seen yet or the last event
                        // reported a connection; all other ids use Camera2.
                        int cameraIdInt = Integer.valueOf(cameraId);
                        if (cameraIdInt == 0)
                        {
                            if (!HDMIListener.isEventReceived() || HDMIListener.GetHDMICameraConnected())
                            {
                                AddVideoDevice(new HDMIinAPI1(cameraIdInt));
                            }
                        }
                        else
                        {
                            AddVideoDevice(new VideoDeviceAPI2(m_Camera2Wrapper.GetCameraManager(), cameraId));
                        }
                    }
                    else
                    {
                        // External cameras are left to libuvc when it is allowed
                        if (!m_LibUvcAllowed || type != VideoDeviceType.EXTERNAL)
                        {
                            AddVideoDevice(new VideoDeviceAPI2(m_Camera2Wrapper.GetCameraManager(), cameraId));
                        }
                    }
                }
            }
        }
    }

    /**
     * Numbers devices within each type: a lone device gets 0, and several get 1, 2, and so on in
     * list order. Example: two BACK and one FRONT device give the back cameras 1 and 2 and the
     * front camera 0.
     */
    private void EnumerateCameras()
    {
        for(VideoDeviceType type : VideoDeviceType.values())
        {
            ArrayList<VideoDevice> devices = GetAllCameras(type);

            //Enumerate camera types
            for(int i = 0; i < devices.size(); i++)
            {
                VideoDevice device = devices.get(i);

                if(devices.size() > 1)
                {
                    device.SetOrder(i+1);
                }
                else
                {
                    device.SetOrder(0);
                }
            }
        }
    }

    // Used below Lollipop only
    private void CheckCameraApiDevicesOld()
    {
        // Legacy camera ids run from 0 to count-1 and are checked against the list in their string
        // form.
        int numberOfCameras = Camera.getNumberOfCameras();

        for(int cameraId = 0; cameraId < numberOfCameras; cameraId++)
        {
            if(!ListContainsDeviceById(String.valueOf(cameraId)))
            {
                AddVideoDevice(new VideoDeviceAPI1(cameraId));
            }
        }
    }

    /**
     * Duplicate unique ids are ignored. The manager subscribes as listener before the device joins
     * the list, and OnAddedToVideoManager runs afterwards, outside the list lock.
     */
    private void AddVideoDevice(VideoDevice device)
    {
        if(!ListContainsVideoDevice(device))
        {
            device.SetVideoDeviceListener(this);

            synchronized (m_DeviceList)
            {
                m_DeviceList.add(device);
            }

            device.OnAddedToVideoManager();
        }
    }

    private void RemoveVideoDevice(VideoDevice device)
    {
        RemoveVideoDeviceById(device.GetUniqueId());
    }

    /**
     * A running device is stopped first, and the current pointer is cleared only in that case. USB
     * devices are also released from the native context by their device id. A rescan is posted,
     * and it restarts capture on another device if nothing is active.
     */
    private void RemoveVideoDeviceById(String uniqueId)
    {
        int index = GetIndexByUniqueId(uniqueId);

        synchronized (this)
        {
            if (index >= 0 && index < m_DeviceList.size())
            {
                VideoDevice dev = m_DeviceList.get(index);

                if (dev.IsRunning())
                {
                    dev.Stop();

                    if (m_CurrentDevice == dev)
                    {
                        m_CurrentDevice = null;
                    }
                }

                m_ActiveDevices.remove(dev);
                m_StoredDevices.remove(dev);

                if (dev instanceof VideoDeviceUSB)
                {
                    final VideoDeviceUSB deviceUSB = (VideoDeviceUSB) dev;
                    RemoveUSBDeviceC(deviceUSB.GetDeviceId());
                }

                m_DeviceList.remove(index);
                PostUpdateDeviceList(true);
            }
        }
    }

    // UVC devices handled through libuvc
    private void CheckUsbDevices(UsbDevice justAttached)
    {
        // Without a native UVC context nothing is scanned and no permission requests are sent.
        if (!m_UVCInitialised)
        {
            return;
        }

        // Each USB device that has a video interface and is not yet listed becomes a
        // VideoDeviceUSB; refused devices stay out until they are detached.
        for (final UsbDevice usbDevice : m_USBmanager.getDeviceList().values())
        {
            // If this the USB device has a video interface
            // and this device is already not in the device list
            if (UsbDeviceHelper.HasVideoInterface(usbDevice) && !ListContainsUsbDevice(usbDevice))
            {
                VideoDeviceUSB newDevice = new VideoDeviceUSB(usbDevice);

                if(!IsDeniedDevice(newDevice))
                {
                    // Remembers the freshly plugged device so the permission receiver switches to
                    // it once access is granted.
                    if(newDevice.GetUsbDevice().equals(justAttached))
                    {
                        m_JustAttached = newDevice.GetUniqueId();
                    }

                    AddVideoDevice(newDevice);
                }
            }
        }

        // After the scan, asks permission for the first listed device that lacks it.
        CheckPermissions();
    }

    /**
     * Stops the old current device, even when the same device is set again. The new device gets
     * ApplyDevice but no Start, and the change is reported to native code; null leaves no current
     * device.
     */
    public void SetCurrentVideoDevice(VideoDevice device)
    {
        StopCurrentDevice();

        m_CurrentDevice = device;

        if(m_CurrentDevice != null)
        {
            m_CurrentDevice.ApplyDevice();
        }

        m_JNIUpdater.sendVideoCaptorStates();
    }

    /**
     * Returns true only when a valid index selects a different device object than before; an
     * out-of-range index changes nothing and returns false.
     */
    public boolean SetVideoDevice(int index)
    {
        boolean destroyOld = false;

        if (index >= 0 && index < m_DeviceList.size())
        {
            VideoDevice oldDevice = m_CurrentDevice;

            SetCurrentVideoDevice(m_DeviceList.get(index));

            if (oldDevice != m_CurrentDevice)
            {
                destroyOld = true;
            }
        }

        return destroyOld;
    }

    public boolean GetCurrentVideoDeviceRunning()
    {
        return m_CurrentDevice == null? false : m_CurrentDevice.IsRunning();
    }

    public VideoDevice GetCurrentVideoDevice()
    {
        return m_CurrentDevice;
    }

    /**
     * Gives -1 when there is no current device or it is no longer listed.
     */
    public int GetCurrentVideoDeviceIndex()
    {
        return m_CurrentDevice == null? -1 : GetIndexByUniqueId(m_CurrentDevice.GetUniqueId());
    }

    public VideoDevice GetFrontCamera()
    {
        return GetCamera(VideoDeviceType.FRONT);
    }

    public VideoDevice GetBackCamera()
    {
        return GetCamera(VideoDeviceType.BACK);
    }

    public VideoDevice GetHDMIIn()
    {
        return GetCamera(VideoDeviceType.HDMI);
    }

    /**
     * Returns the first device of the type in list order, or null.
     */
    public VideoDevice GetCamera(VideoDeviceType type)
    {
        synchronized (m_DeviceList)
        {
            for (VideoDevice dev : m_DeviceList)
            {
                if (dev.GetDeviceType() == type)
                {
                    return dev;
                }
            }
        }

        return null;
    }

    public ArrayList<VideoDevice> GetAllCameras(VideoDeviceType type)
    {
        ArrayList<VideoDevice> devices = new ArrayList<>();

        synchronized (m_DeviceList)
        {
            for (VideoDevice dev : m_DeviceList)
            {
                if (dev.GetDeviceType() == type)
                {
                    devices.add(dev);
                }
            }
        }

        return devices;
    }

    /**
     * Wraps the UsbDevice in a temporary VideoDeviceUSB only to get its unique id for the lookup.
     */
    private boolean ListContainsUsbDevice(UsbDevice device)
    {
        VideoDeviceUSB deviceUSB = new VideoDeviceUSB(device);
        return ListContainsVideoDevice(deviceUSB);
    }

    private boolean ListContainsVideoDevice(VideoDevice device)
    {
        return device == null? false : ListContainsDeviceById(device.GetUniqueId());
    }

    private boolean ListContainsDeviceById(String id)
    {
        return GetIndexByUniqueId(id) >= 0;
    }

    /**
     * Only devices with a video interface matter. With libuvc the device is added and may be
     * marked as just attached; otherwise a delayed full rebuild picks it up through Camera2.
     * Returns true on every path.
     */
    public boolean OnUSBAttached(Intent usbIntent)
    {
        synchronized (this)
        {
            UsbDevice usbDevice = usbIntent.getParcelableExtra(UsbManager.EXTRA_DEVICE);

            if(UsbDeviceHelper.HasVideoInterface(usbDevice))
            {
                if(m_LibUvcAllowed)
                {
                    CheckUsbDevices(usbDevice);
                }
                else
                {
                    ExternalPostUpdateDeviceList();
                }
            }
        }

        return true;
    }

    /**
     * With libuvc, a temporary wrapper supplies the unique id used to clear the refused mark and
     * remove the listed device; otherwise the delayed full rebuild drops it.
     */
    public void OnUSBDetached(Intent usbIntent)
    {
        synchronized (this)
        {
            UsbDevice usbDevice = usbIntent.getParcelableExtra(UsbManager.EXTRA_DEVICE);

            if (UsbDeviceHelper.HasVideoInterface(usbDevice))
            {
                if(m_LibUvcAllowed)
                {
                    VideoDeviceUSB deviceUSB = new VideoDeviceUSB(usbDevice);

                    RemoveDeniedVideoDevice(deviceUSB);
                    RemoveVideoDevice(deviceUSB);
                }
                else
                {
                    ExternalPostUpdateDeviceList();
                }
            }
        }
    }

    private void PostStartNewDevice(final VideoDevice newDevice)
    {
        m_MainHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                StartNewDevice(newDevice);
            }
        });
    }

    /**
     * Only when capture is wanted does it stop everything active and switch to the new device;
     * otherwise the device is left unselected.
     */
    private void StartNewDevice(VideoDevice newDevice)
    {
        if(ShouldCaptureVideo())
        {
            StopActiveDevices();
            SetCurrentVideoDevice(newDevice);
            StartCurrentDevice();
        }
    }

    /**
     * Clears the flag before the native release, so a second call does nothing.
     */
    private void ReleaseUVCContext()
    {
        if (m_UVCInitialised)
        {
            m_UVCInitialised = false;
            ReleaseUVCContextC();
        }
    }

    private void CheckPermissions()
    {
        // No checks nor requests allowed
        if(m_RequestSent)
        {
            return;
        }

        synchronized (m_DeviceList)
        {
            // Request permission for the first device without one
            for (final VideoDevice dev : m_DeviceList)
            {
                // If device without permission
                if (!dev.HasPermission())
                {
                    // The request runs on the main thread, and the method returns after the first
                    // device, so at most one request is posted per check.
                    m_MainHandler.post(new Runnable() {
                        @Override
                        public void run()
                        {
                            dev.RequestPermission();
                        }
                    });
                    return;
                }
            }
        }
    }

    /**
     * Returns null when the id is unknown, null or empty.
     */
    public VideoDevice GetVideoDevice(String id)
    {
        synchronized (m_DeviceList)
        {
            int index = GetIndexByUniqueId(id);
            return index == -1? null : m_DeviceList.get(index);
        }
    }

    /**
     * Posted to the main thread: stops and then starts the current device, but only while capture
     * is wanted.
     */
    public void RestartCurrent()
    {
        m_MainHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                if(ShouldCaptureVideo())
                {
                    StopCurrentDevice();
                    StartCurrentDevice();
                }
            }
        });
    }

    /**
     * Returns false when video is disabled, screen sharing is on or there is no current device. A
     * device that is already running counts as success without a restart, and its capture mode is
     * refreshed from the session flag just before it starts.
     */
    public boolean StartCurrentDevice()
    {
        if (m_VideoEnabled && !m_ScreenSharingMode && m_CurrentDevice != null)
        {
            if(m_CurrentDevice.IsRunning())
            {
                return true;
            }

            m_CurrentDevice.UpdateCaptureMode(m_SessionStarted);
            return m_CurrentDevice.Start();
        }

        return false;
    }

    public void StopCurrentDevice()
    {
        synchronized (this)
        {
            if (m_CurrentDevice != null)
            {
                m_CurrentDevice.Stop();
            }
        }
    }

    /**
     * Does nothing when the index is already current or out of range.
     */
    public void SwitchToCamera(int cameraIndex)
    {
        int currentIndex = GetCurrentVideoDeviceIndex();
        if (currentIndex == cameraIndex) return;

        synchronized (m_DeviceList)
        {
            if (cameraIndex >= 0 && cameraIndex < m_DeviceList.size())
            {
                SetCurrentVideoDevice(m_DeviceList.get(cameraIndex));
                StartCurrentDevice();
            }
        }
    }

    /**
     * Cycles to the next device in list order and wraps to index 0 after the last one. With at
     * most one camera it proceeds only while both a session and a capture are on. Example: with 3
     * devices and the current one at index 2, the index becomes 3 and wraps to 0; a current device
     * missing from the list gives -1 + 1 = 0.
     */
    public void SwitchCamera()
    {
        if (GetCameraCount() <= 1 && !(GetSessionStarted() && GetCaptureStarted()))
        {
            return;
        }

        if(m_CurrentDevice == null)
        {
            SetAvailableCamera();
            StartCurrentDevice();
            return;
        }

        int index = GetIndexByUniqueId(m_CurrentDevice.GetUniqueId()) + 1;

        synchronized (m_DeviceList)
        {
            if (index >= m_DeviceList.size())
            {
                index = 0;
            }

            SetCurrentVideoDevice(m_DeviceList.get(index));
            StartCurrentDevice();
        }
    }

    public boolean FlashAvailable()
    {
        return m_CurrentDevice == null? false : m_CurrentDevice.GetFlashSupported();
    }

    public void SetFlash(boolean on)
    {
        synchronized (this)
        {
            if (m_CurrentDevice != null)
            {
                m_CurrentDevice.SetFlash(on);
            }
        }
    }

    /**
     * True if any device in the active list is running and is a front camera.
     */
    public boolean FrontCameraRunning()
    {
        synchronized (m_DeviceList)
        {
            for (VideoDevice dev : m_ActiveDevices)
            {
                if (dev.IsRunning() && dev.GetDeviceType() == VideoDeviceType.FRONT)
                {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Ignored when there is no current device.
     */
    public void SetCurrentCaptureMode(int captureMode)
    {
        if(m_CurrentDevice == null)
        {
            return;
        }

        m_CurrentDevice.SetCaptureMode(captureMode);
    }

    /**
     * Native UVC entry points. In this class InitUVCContextC runs in Register, RemoveUSBDeviceC
     * runs when a USB device leaves the list, and ReleaseUVCContextC runs on release.
     */
    public static native boolean InitUVCContextC();
    public static native VideoFormat[] GetVideoFormatsC(int deviceId);
    public static native boolean AddUSBDeviceC(int deviceId, int fileDescriptor);
    public static native void RemoveUSBDeviceC(int deviceId);
    public static native void ReleaseUVCContextC();

    /**
     * Matches on the system USB device id rather than the unique id; null input or no match gives
     * null.
     */
    private VideoDeviceUSB GetVideoDeviceUSB(UsbDevice usbDevice)
    {
        if (usbDevice == null)
        {
            return null;
        }

        synchronized (m_DeviceList)
        {
            for (int i = 0; i < m_DeviceList.size(); i++)
            {
                if (m_DeviceList.get(i) instanceof VideoDeviceUSB)
                {
                    VideoDeviceUSB dev = (VideoDeviceUSB)m_DeviceList.get(i);

                    if (dev.GetUsbDevice().getDeviceId() == usbDevice.getDeviceId())
                    {
                        return dev;
                    }
                }
            }
        }

        return null;
    }

    /**
     * Records the refusal once, then removes the device, so scans skip it until it is detached.
     */
    private void AddDeniedVideoDevice(VideoDevice device)
    {
        synchronized (m_DeniedDevices)
        {
            if(!m_DeniedDevices.contains(device.GetUniqueId()))
            {
                m_DeniedDevices.add(device.GetUniqueId());
            }
        }

        RemoveVideoDevice(device);
    }

    /**
     * Called on detach, so a re-plugged device is offered for permission again.
     */
    private void RemoveDeniedVideoDevice(VideoDevice device)
    {
        synchronized (m_DeniedDevices)
        {
            if(m_DeniedDevices.contains(device.GetUniqueId()))
            {
                m_DeniedDevices.remove(device.GetUniqueId());
            }
        }
    }

    private boolean IsDeniedDevice(VideoDevice device)
    {
        synchronized (m_DeniedDevices)
        {
            return m_DeniedDevices.contains(device.GetUniqueId());
        }
    }

    /**
     * Restarts capture only when nothing is active but video is wanted, for example after the
     * running device was removed. It ensures there is a current device and applies it before
     * starting.
     */
    private void CheckToContinueVideoCapture()
    {
        boolean activeEmpty;

        synchronized (m_ActiveDevices)
        {
            activeEmpty = m_ActiveDevices.isEmpty();
        }

        if(activeEmpty && ShouldCaptureVideo())
        {
            SetAvailableCamera();

            if(m_CurrentDevice != null)
            {
                m_CurrentDevice.ApplyDevice();
            }

            StartCurrentDevice();
        }
    }

/** Custom BroadcastReceiver which will be called every time the USB Manager asks for permission */
    private final BroadcastReceiver usbManagerBroadcastReceiver = new BroadcastReceiver()
    {
        // Clears the outstanding-request flag and finds the device by the id extra. Granted and
        // approved either starts a just-attached device or resumes capture, granted but not
        // approved removes the device, and refused records it as denied. CheckPermissions then
        // asks for the next device that lacks permission.
        @Override
        public void onReceive(Context context, Intent intent)
        {
            try
            {
                final String action = intent.getAction();
                if (ACTION_USB_PERMISSION.equals(action))
                {
                    m_RequestSent = false;

                    synchronized (VideoDeviceManager.this)
                    {
                        final String id = intent.getStringExtra("id");
                        final VideoDeviceUSB dev = (VideoDeviceUSB) GetVideoDevice(id);

                        if (dev != null)
                        {
                            final boolean permissionGranted = intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false);
                            final boolean approved = dev.PermissionResult(permissionGranted);

                            if (permissionGranted)
                            {
                                if (approved)
                                {
                                    if (m_JustAttached.equals(dev.GetUniqueId()))
                                    {
                                        m_JustAttached = "";
                                        // The switch is posted to the main thread instead of
                                        // running inside the receiver.
                                        PostStartNewDevice(dev);
                                    }
                                    else
                                    {
                                        CheckToContinueVideoCapture();
                                    }
                                }
                                else
                                {
                                    RemoveVideoDevice(dev);
                                }
                            }
                            else
                            {
                                AddDeniedVideoDevice(dev);
                            }
                        }

                        CheckPermissions();
                    }
                }
            }
            catch (Exception ex)
            {
            }
        }
    };

    /**
     * On connect, active devices stop and the HDMI input becomes current after a rescan. On
     * disconnect, the first HDMI device is removed and a rescan with a capture check is posted.
     */
    private final HDMIListener m_HDMIListener = new HDMIListener()
    {
        @Override
        protected void HDMICameraConnected()
        {
            StopActiveDevices();
            PostUpdateDeviceListRunHDMI();
        }

        @Override
        protected void HDMICameraDisconnected()
        {
            synchronized (m_DeviceList)
            {
                for (VideoDevice dev : m_DeviceList)
                {
                    if (dev instanceof HDMIinAPI1)
                    {
                        RemoveVideoDevice(dev);
                        PostUpdateDeviceList(true);
                        // The loop must end here: RemoveVideoDevice removes from m_DeviceList, and
                        // advancing its iterator afterwards would throw
                        // ConcurrentModificationException.
                        break;
                    }
                }
            }

        }
    };

    private final BroadcastReceiver cameraPlugBroadcastReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            intent.getAction();
        }
    };

    //IVideoDeviceListener:
    @Override
    public void OnDeviceConnected(VideoDevice device)
    {
    }

    /**
     * Records the device as active once, then informs the listeners; repeated start callbacks do
     * not duplicate the entry.
     */
    @Override
    public void OnDeviceStarted(VideoDevice device)
    {
        synchronized (m_ActiveDevices)
        {
            if(!m_ActiveDevices.contains(device))
            {
                m_ActiveDevices.add(device);
            }
        }

        for (IVideoManagerListener listener : m_Listeners)
        {
            listener.OnDeviceStarted(device);
        }
    }

    /**
     * A failed start is handled like a stop, so the device leaves the active list.
     */
    @Override
    public void OnDeviceStartFailed(VideoDevice device)
    {
        OnDeviceStopped(device);
    }

    /**
     * A device error is handled like a stop.
     */
    @Override
    public void OnDeviceError(VideoDevice device)
    {
        OnDeviceStopped(device);
    }

    @Override
    public void OnDevicePaused(VideoDevice device)
    {
    }

    /**
     * Listeners hear about a stop only when the device was active, so duplicate stop callbacks
     * produce one notification.
     */
    @Override
    public void OnDeviceStopped(VideoDevice device)
    {
        synchronized (m_ActiveDevices)
        {
            if(m_ActiveDevices.contains(device))
            {
                m_ActiveDevices.remove(device);

                for (IVideoManagerListener listener : m_Listeners)
                {
                    listener.OnDeviceStopped(device);
                }
            }
        }
    }

    /**
     * Active-list bookkeeping comes first, then the device is removed, which also schedules a
     * rescan.
     */
    @Override
    public void OnDeviceDisconnected(VideoDevice device)
    {
        OnDeviceStopped(device);
        RemoveVideoDevice(device);
    }

    /**
     * Frames are forwarded to every listener on the thread that delivered them.
     */
    @Override
    public void OnFrameAvailable(VideoDevice device, int width, int height, byte[] frame)
    {
        for (IVideoManagerListener listener : m_Listeners)
        {
            listener.OnFrameAvailable(device, width, height, frame);
        }
    }

    @Override
    public void OnFrameAvailableUSB(VideoDevice device, int width, int height, byte[] frame)
    {
        for (IVideoManagerListener listener : m_Listeners)
        {
            listener.OnFrameAvailableUSB(device, width, height, frame);
        }
    }

    @Override
    public void OnFrameAvailable(VideoDevice device, Image frame)
    {
        for (IVideoManagerListener listener : m_Listeners)
        {
            listener.OnFrameAvailable(device, frame);
        }
    }

    /**
     * The first listener that returns a non-null texture supplies it, with the set's iteration
     * order deciding who is asked first; null when none does.
     */
    @Override
    public VideoTexture RequestSurfaceTexture(VideoDevice device)
    {
        VideoTexture videoTexture;
        for (IVideoManagerListener listener : m_Listeners)
        {
            videoTexture = listener.RequestSurfaceTexture(device);

            if(videoTexture != null)
            {
                return videoTexture;
            }
        }

        return null;
    }

    @Override
    public void CreatedSurfaceByDevice(VideoDevice device, VideoTexture videoTexture)
    {
        for (IVideoManagerListener listener : m_Listeners)
        {
            listener.CreatedSurfaceByDevice(device, videoTexture);
        }
    }
}
