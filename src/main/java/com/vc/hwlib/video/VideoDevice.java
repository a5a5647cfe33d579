package com.vc.hwlib.video;

import android.graphics.ImageFormat;
import android.media.Image;
import android.util.Log;

import com.vc.app.App;
import com.vc.jnilib.convention.JniMethodConvention;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Parent class for camera devices
 */
public class VideoDevice {
    //Device ID in app
    protected String m_UniqueId = "";
    protected String m_ManufacturerName = "";
    protected String m_ProductName = "";

    protected VideoDeviceType m_DeviceType = VideoDeviceType.BACK;

    //Current format set
    protected int m_StartFormat = 0;
    protected int m_StartFPS = 0;

    protected VideoSize m_CaptureSize;

    /**
     * -1 means no mode is chosen yet, and Start() refuses to run while it is negative. Otherwise
     * it is an index into the sizes of m_CurrentFormat.
     */
    protected int m_CaptureMode = -1;
    //Orientation angle
    protected int m_Orientation = 0;
    protected int m_DeviceOrientation = 0;

    /**
     * 0 adds no number to the fallback name built in toString.
     */
    protected int m_Order = 0;

    //Camera formats
    protected ArrayList<VideoFormat> m_VideoFormats;

    // format priority: YUV_420_888, YUY2, 'YUY2' FourCC, NV21, 'NV12' FourCC, 'MJPG' FourCC
    private static int[] FORMAT_PRIORITY = {ImageFormat.YUV_420_888, ImageFormat.YUY2, VideoFormat.FCC_YUY2, ImageFormat.NV21, VideoFormat.FCC_NV12, VideoFormat.FCC_MJPG};

    protected boolean m_FlashSupported = false;
    protected boolean m_FlashEnabled = false;

    //SurfaceTexture which used by all cameras
    protected VideoTexture m_SurfaceTexture;

    //Device Listener
    private IVideoDeviceListener m_VideoDeviceListener;

    //Preview size at first open
    protected VideoSize m_StartSize = new VideoSize(0,0);

    //Device name in system settings
    protected String m_ReserveName;

    protected VideoFormat m_CurrentFormat;

    private boolean m_Running = false;

    //
    // Constructor for VideoDevice
    //
    public VideoDevice(){

    }

    /**
     * Uses the manufacturer name, then the product name. Only when both are empty does it fall
     * back to m_ReserveName, with " №" and the order appended when m_Order > 0. For example, order
     * 2 gives "<reserve name> №2".
     */
    @Override
    public String toString(){
        String res = "";
        if(GetManufacturerName() != null && !GetManufacturerName().isEmpty())
            res = GetManufacturerName() + " ";
        else if (GetProductName() == null || GetProductName().isEmpty()) {
            res = m_ReserveName;
            if(m_Order > 0){
                res += " №" + m_Order;
            }
            return res;
        }
        return res + GetProductName();
    }

    /**
     * Set priority (ASC)
     */
    public void SetOrder(int order){
        m_Order = order;
    }

    /**
     * Get all formats supported (format - video sizes)
     * @return list of supported formats
     **/
    public ArrayList<VideoFormat> GetVideoFormats(){
        return m_VideoFormats;
    }
    /**
     * Max capture fps rate
     **/
    public static final int MAX_FPS_RATE = 30;

    public VideoDeviceType GetDeviceType(){
        return m_DeviceType;
    }

    /**
     * Get current frame orientation (current orientation + device orientation)
     */
    public int GetFrameOrientation(){
        // Worked numbers for angles of 0/90/180/270: a back camera with sensor 90 and device 270
        // gives 270+270=540, then 180, then it is swapped to 0. Sensor 90 with device 0 stays 90.
        // 0 and 180 are swapped only when the sensor angle is above 0.
        int orient = m_Orientation;
        if(m_DeviceType == VideoDeviceType.BACK && orient == 90 &&
                (m_DeviceOrientation == 90 || m_DeviceOrientation == 270)){
            orient *= 3;
        }
        orient += m_DeviceOrientation;
        // One subtraction is enough here because the largest possible sum is 270+270=540.
        if(orient >= 360){
            orient -= 360;
        }
        if(m_Orientation > 0){
            if(orient == 180)
                orient = 0;
            else if (orient == 0)
                orient = 180;
        }
        return orient;
    }

    /**
     * Set original (0) orientation
     **/
    public void DropOrientation(){
        m_DeviceOrientation = 0;
    }

    public int GetOrientation(){
        return m_Orientation;
    }

    public void SetOrientation(int orientation){
        m_Orientation = orientation;
    }

    public void SetDeviceOrientation(int orientation){
        m_DeviceOrientation = orientation;
    }

    /**
     * Set supported formats and they sizes to device
     * @param list of formats
     **/
    public void SetVideoFormats(ArrayList<VideoFormat> list){
        m_VideoFormats = list;
        if(m_VideoFormats != null) {
            Log.i("VideoDevice", "Device " + toString() + " available formats:");
            Iterator<VideoFormat> iterator = m_VideoFormats.iterator();
            while (iterator.hasNext()) {
                Log.i("VideoDevice", "\n FourCC - " + iterator.next().GetLogInfo() + "\n");
            }
        }
    }

    /**
     * Start camera preview
     * @param image_format - set output format
     * @param video_size - set video size (width x height)
     * @param fps set wanted fps
     **/
    public boolean Start(int image_format, VideoSize video_size, int fps){
        // A running device is stopped before the restart.
        if(m_Running)
            Stop();
        // This is set before StartInternal, and subclasses clear it through OnStartFailed on
        // failure. IsRunning() is therefore true while the start is in progress.
        m_Running = true;
        m_StartSize = video_size;
        m_StartFormat = image_format;
        // Requests above 30 fps are clamped, e.g. 60 becomes 30. The clamped value is what
        // StartInternal and m_StartFPS receive.
        if(fps > MAX_FPS_RATE)
            fps = MAX_FPS_RATE;
        m_StartFPS = fps;
        Log.d("VideoDevice", "Starting capture... " + video_size.X + "x" + video_size.Y + "@" + fps + ", format: " + VideoFormat.FormatToString(image_format) );
        boolean res = StartInternal(image_format, video_size, fps);
        // When the start fails, m_CaptureSize keeps the previous size.
        if(res) {
            m_CaptureSize = video_size;
        }
        return  res;
    }

    /**
     *
     * @return true |Start| method was called before, but |Stop| was not
     */
    public boolean IsRunning() {
        return m_Running;
    }

    /**
     * Stop camera preview
     **/
    public boolean Stop(){
        // m_Running is not cleared here; StopInternal implementations clear it through
        // OnDeviceStop.
        if(!m_Running)
            return true;
        return  StopInternal();
    }

    /**
     * Check if permission granted for current device
     * @return true if it's granted
     */
    public boolean HasPermission(){
        return true;
    }

    /**
     * Add listener to get events further
     * @param listener for requesting and devide events
     **/
    public void SetVideoDeviceListener(IVideoDeviceListener listener){
        m_VideoDeviceListener = listener;
    }

    /**
     * Get uniqueID to communicate with api1 camera
     * @return uniqueID to communicate with api1 camera
     **/
    public String GetUniqueId(){
        return m_UniqueId;
    }
    public String GetManufacturerName(){
        return m_ManufacturerName;
    }
    public String GetProductName(){
        return m_ProductName;
    }
    public int GetImageFormat(){
        return m_StartFormat;
    }
    public VideoSize GetPreviewSize(){
        return  m_StartSize;
    }

    public VideoTexture GetVideoTexture(){ return  m_SurfaceTexture; }

    /**
     * Call when |Start| succeeded
     **/
    protected void OnStartSuccess(){
        if(m_VideoDeviceListener != null){
            m_VideoDeviceListener.OnDeviceStarted(this);
        }
    }

    /**
     * Call when |Start| failed
     */
    protected void OnStartFailed(){
        // The listener is notified before m_Running drops, so IsRunning() still reports true
        // inside the callback.
        if(m_VideoDeviceListener != null){
            m_VideoDeviceListener.OnDeviceStartFailed(this);
        }
        m_Running = false;
    }

    protected void OnDeviceError(){
        if(m_VideoDeviceListener != null){
            m_VideoDeviceListener.OnDeviceError(this);
        }
        m_Running = false;
    }

    protected void OnDevicePause(){
        if(m_VideoDeviceListener != null){
            m_VideoDeviceListener.OnDevicePaused(this);
        }
    }


    protected void OnDeviceStop(){
        if(m_VideoDeviceListener != null){
            m_VideoDeviceListener.OnDeviceStopped(this);
        }
        m_Running = false;
    }

    protected void OnDeviceDisconnected(){
        if(m_VideoDeviceListener != null){
            m_VideoDeviceListener.OnDeviceDisconnected(this);
        }
        m_Running = false;
    }

    /**
     * Call when frame available
     * @param image image data
     */
    protected void OnFrameAvailable(int width, int height, byte[] image){
        if(m_VideoDeviceListener != null){
            m_VideoDeviceListener.OnFrameAvailable(this, width, height, image);
        }
    }

    /**
     * Call when frame available (only for USB cameras!)
     * @param image image data
     */
    protected void OnFrameAvailableUSB(int width, int height, byte[] image){
        if(m_VideoDeviceListener != null){
            m_VideoDeviceListener.OnFrameAvailableUSB(this, width, height, image);
        }
    }

    /**
     * Call when frame is available
     * @param image image data
     */
    protected void OnFrameAvailable(Image image){
        if(m_VideoDeviceListener != null){
            m_VideoDeviceListener.OnFrameAvailable(this, image);
        }
    }

    /**
     * Request a SurfaceTexture to set as  camera preview
     * @return SurfaceTexture object if it's available
     */
    protected VideoTexture RequestSurfaceTexture(){
        if(m_VideoDeviceListener != null){
            return m_VideoDeviceListener.RequestSurfaceTexture(this);
        }
        return null;
    }

    /**
     * Request a SurfaceTexture and store it as camera preview
     * @return SurfaceTexture object if it's available
     */
    protected VideoTexture CheckSurfaceTexture(){
        m_SurfaceTexture = RequestSurfaceTexture();
        return m_SurfaceTexture;
    }

    /**
     * @param img_format image format to search
     * @return index in  m_VideoFormat or -1
     */
    private int GetFormatIdx(int img_format) {
        // Returns the first entry with a matching format code, so later duplicates are never
        // picked.
        if (m_VideoFormats != null) {
            for (int i = 0; i < m_VideoFormats.size(); i++) {
                VideoFormat format = m_VideoFormats.get(i);
                if (format.GetFormat() == img_format) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Checks if ImageFormat is usable (NV21, YUV_420_888, YV12 or 'YUY2' FourCC)
     * @param img_format
     * @return true if ImageFormat is usable
     **/
    protected boolean IsFormatUsable(int img_format) {
        // YV12 is usable but absent from FORMAT_PRIORITY, so it can only become current through
        // the first-entry fallback in UpdateCurrentVideoFormat.
        return img_format == ImageFormat.NV21 || img_format == ImageFormat.YUV_420_888 ||
                img_format == ImageFormat.YV12 || img_format == VideoFormat.FCC_YUY2;
    }

    protected void OnAddedToVideoManager() {

    }

    protected boolean StartInternal(int image_format, VideoSize video_size, int fps){
        return false;
    }

    protected boolean StopInternal(){
        return true;
    }

    protected void UpdateCurrentVideoFormat() {
        // A null or empty list leaves no current format, and callers then return without starting.
        if (m_VideoFormats == null || m_VideoFormats.size() == 0) {
            m_CurrentFormat = null;
            return;
        }

        // Walks FORMAT_PRIORITY until one code matches. For example, a list of [NV21, YUV_420_888]
        // selects YUV_420_888 because it ranks first.
        int i = GetFormatIdx(FORMAT_PRIORITY[0]);
        for (int j = 1; j < FORMAT_PRIORITY.length && i == -1; j++) {
            i = GetFormatIdx(FORMAT_PRIORITY[j]);
        }

        if (i == -1) {
            i = 0; // in case we can't find any
        }

        if (i >= 0 && i < m_VideoFormats.size()) {
            m_CurrentFormat = m_VideoFormats.get(i);
        }
    }

    public void UpdateCaptureMode(boolean fromUI) {
        // From the UI, the native side chooses the mode through ApplyDevice; otherwise the local
        // size heuristic picks it.
        if (fromUI) {
            ApplyDevice();
        } else {
            m_CaptureMode = GetBestPreviewFormat();
        }
    }

    //Picks the largest size up to 1280x720 whose frame rate is not lower than the previous pick
    private int GetBestPreviewFormat() {
        if (GetFormatIdx(VideoFormat.FCC_MJPG) >= 0)
            UpdateCurrentVideoFormat();
        else
            UpdateCurrentVideoFormat();

        int result = -1;
        // -1 leaves m_CaptureMode unset, so Start() will refuse to run.
        if(m_CurrentFormat == null)
            return result;

        VideoSize[] sizes = m_CurrentFormat.GetSizes();

        // Sizes are scanned in list order, and a candidate must not have lower fps than the
        // current pick, so order matters. [1280x720@15, 640x480@30] picks 1280x720, while
        // [640x480@30, 1280x720@15] picks 640x480. If every size exceeds 1280x720, index 0 is
        // returned anyway.
        int best_size = 0, area = 0;
        long _fps = 0;
        for (int j = 0; j < sizes.length; j++) {
            int cur_area = sizes[j].X * sizes[j].Y;
            long cur_fps = m_CurrentFormat.GetFrameRate(j).max;
            if (cur_area > area && cur_area <= 1280 * 720
                    && cur_fps >= _fps) {
                best_size = j;
                area = cur_area;
                _fps = cur_fps;
            }
        }

        result = best_size;
        Log.i("VideoDevice","Selected preview " + m_CurrentFormat.GetSize(best_size).X + "x"
                + m_CurrentFormat.GetSize(best_size).Y + "@"
                + m_CurrentFormat.GetFrameRate(best_size).max);

        return result;
    }

    public void ApplyDevice() {
        if (m_VideoFormats == null) {
            return;
        }
        JniMethodConvention manager =
                App.getManagers().getAppLogic().getJniManager();
        UpdateCurrentVideoFormat();
        if (m_CurrentFormat == null) {
            return;
        }
        int format = m_CurrentFormat.GetFormat();
        // USB camera YUY2 frames are reported as YUV_420_888
        if (this instanceof VideoDeviceUSB &&
                (format == ImageFormat.YUY2 || format == VideoFormat.FCC_YUY2)) {
            // Only the value reported to native changes; Start() still uses the format's own code.
            format = ImageFormat.YUV_420_888;
        }

        VideoSize[] sizes = m_CurrentFormat.GetSizes();
        // Sizes are pushed in list order between Begin and End. The index read back afterwards is
        // used by Start() as a position in the same sizes array.
        manager.BeginCameraEnumerate(false);
        for (int j = 0; j < sizes.length; j++) {
            manager.PushCameraResolution(format, sizes[j].X,
                    sizes[j].Y, (int) m_CurrentFormat.GetFrameRate(j).max);
        }

        manager.EndCameraEnumerate();
        m_CaptureMode = manager.GetCameraPreviewSizeIndex();
    }

    /**
     * Uses the stored mode. Without a prior UpdateCaptureMode, m_CaptureMode is -1 and nothing
     * starts.
     */
    public boolean Start() {
        boolean result = false;
        if (m_CaptureMode >= 0 && m_CurrentFormat != null) {
            result = Start(m_CurrentFormat.GetFormat(),
                    m_CurrentFormat.GetSize(m_CaptureMode),
                    (int) m_CurrentFormat.GetFrameRate(m_CaptureMode).max);
        } else {
            Log.e("VideoDevice", "Capture format was not set!");
        }
        return result;
    }

    public void SetCaptureMode(int mode) {
        // Re-resolves the current format so that the mode indexes the same format Start will use.
        UpdateCurrentVideoFormat();
        if (m_CurrentFormat == null) {
            return;
        }
        m_CaptureMode = mode;
        // we need to restart camera capture
        Stop();
        Start(m_CurrentFormat.GetFormat(),
                m_CurrentFormat.GetSize(mode),
                (int) m_CurrentFormat.GetFrameRate(mode).max);
    }

    boolean GetFlashSupported() {
        return m_FlashSupported;
    }

    void SetFlash(boolean flashEnabled) {
        // Restarts only on an actual change, reusing the stored capture mode.
        if (flashEnabled != m_FlashEnabled) {
            m_FlashEnabled = flashEnabled;
            Stop();
            Start();
        }
    }

    public void RequestPermission() {
    }
}
