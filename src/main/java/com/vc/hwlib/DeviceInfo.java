/*
 * Collects device, CPU, build and runtime details for diagnostics and feature checks. Static
 * helpers read procfs and sysfs files, run getprop, query Build fields and the package manager,
 * and call the app's managers for native library, server, codec and audio data. getModeInfo and
 * getFullInfo join these into report strings. Emulator detection, NEON support and the
 * DeviceFeatures singleton are each computed once and cached in static state; DeviceFeatures
 * reuses isNeonCPU. Methods that go through App assume its context and managers are already set
 * up.
 */
package com.vc.hwlib;

import android.content.Context;
import android.content.pm.FeatureInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;

import com.vc.app.App;
import com.vc.data.enums.DevicePefomanceMode;
import com.vc.hwlib.audio.AudioConfig;
import com.vc.hwlib.video.VideoDevice;
import com.vc.hwlib.video.VideoDeviceManager;
import com.vc.utils.file.AppFilesHelper;
import com.vc.utils.file.ListFilesUtils;
import com.vc.utils.txt.AppName;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

public class DeviceInfo {
    public final static String DEVICE_PLATFORM = Build.BOARD;
    public final static String DEVICE_MODEL = Build.MODEL;
    public final static String DEVICE = Build.DEVICE;

    private static final String TAG = "DeviceInfo";
    private static final boolean PRINT_LOG = false;
    private static final String GO_TO_NEXT_LINE = "\n";
    /**
     * -1 means not yet computed; after that isEmulator caches 0 or 1, so its checks run once per
     * process.
     */
    private static int m_isEmulator = -1;
    /**
     * null means /proc/cpuinfo has not been scanned yet; after the scan it holds the cached
     * answer.
     */
    private static Boolean hasNeonCpuFeature = null;

    /**
     * Pattern.matches needs the whole name to match, so only cpu0 to cpu9 pass; cpufreq, cpuidle
     * and cpu10 or higher are rejected.
     */
    private static class CpuFilter implements FileFilter {
        @Override
        public boolean accept(File pathname) {
            if (Pattern.matches("cpu[0-9]", pathname.getName())) {
                return true;
            }
            return false;
        }
    }

    /**
     * Keeps only the first line of getprop output. Returns "" if the process cannot start, and
     * null if getprop prints nothing, since readLine returns null at end of stream.
     */
    public static String getAndroidBuildNumber() {
        Process p;
        String androidBuild = "";
        try {
            p = Runtime.getRuntime().exec(new String[] {"getprop", "ro.build.display.id"});
            BufferedReader input = new BufferedReader(new InputStreamReader(p.getInputStream()));
            androidBuild = input.readLine();
            p.destroy();
        } catch (IOException e) {}
        return androidBuild;
    }

    public static String getDeviceModel() {
        return android.os.Build.MODEL;
    }

    public static String getDeviceManufacturer() {
        return android.os.Build.MANUFACTURER;
    }

    public static String readCPUinfo() {
        return readInfo("/proc/cpuinfo");
    }

    public static String readCPUFrequencyCurrent() {
        return readInfo("/sys/devices/system/cpu/cpu0/cpufreq/scaling_cur_freq");
    }

    public static String readCPUFrequencyMin() {
        return readInfo("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_min_freq");
    }

    public static String readCPUFrequencyMax() {
        return readInfo("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq");
    }

    /**
     * The count is capped at 10 by the filter. If the directory cannot be listed, listFiles
     * returns null and the resulting exception yields 1.
     */
    public static int getNumCores() {
        try {
            File dir = new File("/sys/devices/system/cpu/");
            File[] files = dir.listFiles(new CpuFilter());

            return files.length;
        } catch(Exception e) {
            return 1;
        }
    }

    /**
     * Each line read, the last included, gets a trailing newline. A missing file gives "", and a
     * read error returns the lines read before it.
     */
    private static String readInfo(String path) {
        File file = null;
        StringBuffer result = new StringBuffer();
        file = new File(path);
        String line = "";
        if (file.exists()) {
            try {
                BufferedReader br = new BufferedReader(new FileReader(new File(path)));
                while (true) {
                    line = br.readLine();
                    if (line == null) break;
                    result.append(line);
                    result.append(GO_TO_NEXT_LINE);
                }
                br.close();
            } catch (IOException e) {
            }
        }
        return result.toString();
    }

    public static boolean isEmulator() {
        // Scores emulator hints: 2 points for a non-empty ro.kernel.qemu property and 1 for each
        // of seven Build checks, so at most 9, and more than 4 means emulator. For example, the
        // property plus a matching HARDWARE and MODEL scores 4, which is not an emulator. Without
        // the property, five of the seven Build checks are needed.
        if (m_isEmulator < 0) {

            int score = 0;

            try {
                String propName = "ro.kernel.qemu";
                String value = null;
                // SystemProperties is not in the public SDK, so get(String) is reached by
                // reflection; invoke ignores the receiver for this static method. Any failure,
                // including a null value, only skips the 2 points.
                Class<?> c = Class.forName("android.os.SystemProperties");
                Class[] paramTypes = new Class[1];
                paramTypes[0] = String.class;
                Method get = c.getMethod("get", paramTypes);
                Object[] params = new Object[1];
                params[0] = propName;
                value = (String)get.invoke(c, params);

                if (value.length() > 0) {
                    score += 2;
                }
            } catch (Exception e) {}

            // PRODUCT counts if it is exactly sdk, contains _sdk or sdk_, or is exactly vbox86p.
            if ((Build.PRODUCT.contains("sdk") &&
                    (Build.PRODUCT.equals("sdk") ||
                            Build.PRODUCT.contains("_sdk") ||
                            Build.PRODUCT.contains("sdk_"))) ||
                                    Build.PRODUCT.equals("vbox86p")) {
                score += 1;
            }

            //unknown - for generic emulator
            if (Build.MANUFACTURER.equals("unknown") || Build.MANUFACTURER.equals("Genymotion")) {
                score += 1;
            }

            if (Build.BRAND.equals("generic") || Build.BRAND.contains("generic_x86")) {
                score += 1;
            }

            if (Build.DEVICE.equals("generic") || Build.DEVICE.equals("generic_x86") || Build.DEVICE.equals("vbox86p")) {
                score += 1;
            }

            if (Build.MODEL.equals("sdk") || Build.MODEL.equals("google_sdk") || Build.MODEL.equals("Android SDK built for x86")) {
                score += 1;
            }

            if (Build.HARDWARE.equals("goldfish") || Build.HARDWARE.equals("vbox86") || Build.HARDWARE.equals("ranchu")) {
                score += 1;
            }

            if (Build.FINGERPRINT.contains("generic/sdk/generic") || Build.FINGERPRINT.contains("generic_x86/sdk_x86/generic_x86") || Build.FINGERPRINT.contains("generic/google_sdk/generic") || Build.FINGERPRINT.contains("generic/vbox86p/vbox86p")) {
                score += 1;
            }

            if (score > 4) {
                m_isEmulator = 1;
            } else {
                m_isEmulator = 0;
            }
        }
        return (m_isEmulator > 0);
    }

    public static String isNeonCPUStr() {
        return (isNeonCPU()? "neon" : "no neon");
    }


    public static boolean isNeonCPU() {
        BufferedReader br;

        // The flag is set to false before reading, so a missing file or an IOException leaves
        // false cached and the file is not read again.
        if (hasNeonCpuFeature == null) {
            hasNeonCpuFeature = false;

            if (new File("/proc/cpuinfo").exists()) {
                try {
                    br = new BufferedReader(new FileReader(new File("/proc/cpuinfo")));
                    for (;;) {
                        String line = br.readLine();
                        if (line != null) {
                            // Matches only a line containing Features and neon with a space on
                            // each side. The loop keeps reading to the end of the file even after
                            // a match.
                            if (line != null && line.contains("Features") && line.contains(" neon ")) {
                                hasNeonCpuFeature = true;
                            }
                        } else {
                            break;
                        }
                    }
                    br.close();
                } catch (IOException e) {}
            }
        }

        return hasNeonCpuFeature;
    }

    /**
     * Tablet here means no telephony feature of any kind, as decided once in DeviceFeatures.
     */
    public static boolean isTabletDevice() {
        return DeviceInfo.getDeviceFeatures().deviceType == DeviceType.TABLET;
    }

    public static String getAudioPropertiesAsString() {
        AudioConfig conf = AudioConfig.getInstance();

        // echo cancellation mode 2 is reported as "aec0"
        final boolean useAEC = App.getManagers().getData().getPreferenceHolder().
                getEchoCancellationMode() == 2? true : false;

        // For example, mode 2 with low latency on and professional audio off gives "aec0 lowl:1
        // pro:0"; any other mode gives aec1.
        String str = "aec" + (useAEC? "0" : "1");
        str += " lowl:" + (conf.getSystemLowLatency()? "1" : "0");
        str += " pro:" + (conf.getSystemProfessionalAudio()? "1" : "0");

        return str;
    }

    public static String getLinkRate() {

        final WifiManager wifiManager = (WifiManager) App.getAppContext().
                getApplicationContext().getSystemService(
                        Context.WIFI_SERVICE);
        final WifiInfo info = wifiManager.getConnectionInfo();
        // A link speed of 72 is formatted as "72 Mbps".
        return String.format(Locale.getDefault(), "%d Mbps", info.getLinkSpeed());
    }

    // Get additional mode info
    public static String getModeInfo(boolean xdirect, List<String> udid) {
        // Builds one comma-separated line in this order: app version, library and system ABI,
        // library build, server ID with address, port and keep-alive state, then the udid entries.
        // After those come codec instance limits, audio engine, device type, network name and
        // current camera. udid must hold at least three entries, and a fourth is appended when
        // present.
        StringBuilder res = new StringBuilder();
        String libraryBuild = App.getManagers().getAppLogic().getJniManager().
                GetLibraryBuild();
        String abi = App.getManagers().getAppLogic().getJniManager().
                GetLibraryAbi();

        String sys_abi;
        // SUPPORTED_ABIS exists only from Lollipop, and its first entry is the preferred ABI;
        // older releases fall back to CPU_ABI.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            sys_abi = android.os.Build.SUPPORTED_ABIS[0];
        } else {
            sys_abi = android.os.Build.CPU_ABI;
        }

        res.append(AppName.formatVersion());
        res.append(" " + abi);
        res.append(" (sys:" + sys_abi + ")");
        // Newlines in the library build string become spaces, so the report stays on one line.
        res.append(", " + libraryBuild.replace("\n", " "));
        res.append(", server: " + App.getManagers().getAppLogic().getJniManager().
                GetSID());
        res.append(" (" + App.getManagers().getAppLogic().getJniManager().
                GetServerAddress() + ":" + App.getManagers().getAppLogic().
                getJniManager().GetServerDefaultPort() + " " + getKeepAlliveStatus() + ")");
        res.append(", " + udid.get(0));
        res.append(", video: (" + udid.get(1) + ") " + udid.get(2));

        if (udid.size() > 3) {
            res.append(", " + udid.get(3));
        }
        // Limits are queried by MIME type, VP8 first and H.264 second, for decoders here and for
        // encoders below.
        res.append(", max dec vp8/h264: " + App.getManagers().getAppLogic().
                getCodecManager().getMaxDecoderInstances("video/x-vnd.on2.vp8")
                +"/" + App.getManagers().getAppLogic().getCodecManager()
                    .getMaxDecoderInstances("video/avc"));
        res.append(", max enc vp8/h264: " + App.getManagers().getAppLogic().
                getCodecManager().getMaxEncoderInstances("video/x-vnd.on2.vp8")
                + "/" + App.getManagers().getAppLogic().getCodecManager().
                    getMaxEncoderInstances("video/avc"));
        res.append(", audio: " + App.getManagers().getHardware().getAudio().
                getEngineType().toString());

        // The AEC and latency flags are added only in xdirect mode.
        if (xdirect) {
            res.append(" " + DeviceInfo.getAudioPropertiesAsString());
        }

        res.append(", device type: " + DeviceInfo.getDeviceFeatures().deviceType);
        res.append(", connection type: " + App.getManagers().getAppLogic().
                getCheckNetworkHelper().getAvailableNetworkName());
        res.append(", current camera: " + getCamerasInfo(true));
        return res.toString();
    }

    private static String getDeviceInfo(VideoDevice device) {
        if (device == null) {
            return "None";
        }
        else {
            return device.toString();
        }
    }

    /**
     * true describes only the active device. false lists every device followed by a blank line, or
     * gives "None" when there are none.
     */
    public static String getCamerasInfo(boolean onlyCurrentDevice) {
        if (onlyCurrentDevice) {
            VideoDevice video_dev = VideoDeviceManager.Instance().GetCurrentVideoDevice();
            return getDeviceInfo(video_dev);
        }
        else {
            String res = "";
            for (VideoDevice video_device : VideoDeviceManager.Instance().GetDevicesList()) {
                res = res + getDeviceInfo(video_device) + "\n";
                res = res + "\n";
            }
            return res.isEmpty()? "None" : res;
        }
    }

    private static String getKeepAlliveStatus() {
        if (App.getManagers().getAppLogic().getConnectionChangesHandler().isKeepAlive()) {
            return "ka+";
        } else {
            return "ka-";
        }
    }

    public static String getOpenGl() {
        return "";
    }

    public static List<String> getHWCapabilities() {

        String caps = App.getManagers().getAppLogic().getJniManager().
                GetHardwareCapabilities();

        // The bar is a regex alternation, so it is quoted to split on the literal character. split
        // already drops trailing empty strings, so the removal below fires only for empty input:
        // "" splits to [""] and becomes an empty list. The ArrayList copy makes the list
        // resizable, which remove needs.
        final List<String> capsList = new ArrayList<String>(Arrays.asList(caps.split(Pattern.quote("|"))));
        int size = capsList.size();
        if (size > 0 && capsList.get(size - 1).isEmpty()) {
            capsList.remove(size - 1);
        }

        return capsList;
    }

    public static String getAndroidId() {
        return Settings.Secure.getString(App.getAppContext()
                .getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Joins os.name, os.version and os.arch with the Android release, separated by spaces.
     */
    public static String getUname() {
        return new StringBuffer().append(System.getProperty("os.name")).append(" ")
                .append(System.getProperty("os.version")).append(" ")
                .append(System.getProperty("os.arch")).append(" ")
                .append("Android ").append(android.os.Build.VERSION.RELEASE).toString();
    }

    public static String getAbi() {
        return new StringBuffer().append("abi:").append(Build.CPU_ABI)
                .append(" abi-2:").append(Build.CPU_ABI2).toString();
    }

    /**
     * Each header is followed on the next line by its value, and the listing of the app directory
     * comes last.
     */
    public static String getFullInfo() {
        StringBuffer hwInfo = new StringBuffer();
        hwInfo.append("sys_conf:").append(GO_TO_NEXT_LINE);
        hwInfo.append(getUname()).append(GO_TO_NEXT_LINE);
        hwInfo.append("/proc/cpuinfo:").append(GO_TO_NEXT_LINE);
        hwInfo.append(DeviceInfo.readCPUinfo()).append(GO_TO_NEXT_LINE);
        hwInfo.append("Architecture:").append(GO_TO_NEXT_LINE).
            append(getAbi()).append(GO_TO_NEXT_LINE);
        hwInfo.append("Manufacturer:").append(GO_TO_NEXT_LINE).
            append(DeviceInfo.getDeviceManufacturer())
            .append(GO_TO_NEXT_LINE);
        hwInfo.append("OEM name:").append(GO_TO_NEXT_LINE).
            append(DEVICE_MODEL).append(GO_TO_NEXT_LINE);
        hwInfo.append("Platform name:").append(GO_TO_NEXT_LINE).
            append(DEVICE_PLATFORM);
        hwInfo.append("Device name:").append(GO_TO_NEXT_LINE).
            append(DEVICE).append(GO_TO_NEXT_LINE).append(GO_TO_NEXT_LINE);
        hwInfo.append("Files listing:").append(GO_TO_NEXT_LINE).
            append(ListFilesUtils.listFiles(AppFilesHelper.getAppDir()));

        return hwInfo.toString();
    }

    public static DeviceFeatures getDeviceFeatures() {
        return DeviceFeatures.getInstance();
    }

    private enum DeviceType {
        PHONE, TABLET
    }

    /**
     * Package-manager features read once, when first requested through getInstance.
     */
    public static class DeviceFeatures {
        public final boolean hasTelephony;
        public final boolean hasTelephonyGSM;
        public final boolean hasTelephonyCDMA;
        public final DeviceType deviceType;
        public final boolean hasNeonCpu;
        public final boolean hasMicrophone;
        public final boolean hasBluetooth;
        public final boolean isEmulator;

        private DeviceFeatures() {
            final PackageManager packageManager = App.getAppContext().getPackageManager();
            hasTelephony = packageManager.hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
            hasTelephonyGSM = packageManager
                    .hasSystemFeature(PackageManager.FEATURE_TELEPHONY_GSM);
            hasTelephonyCDMA = packageManager
                    .hasSystemFeature(PackageManager.FEATURE_TELEPHONY_CDMA);

            // Any telephony feature makes the device a phone; everything else, including a
            // phone-sized device without telephony, is reported as TABLET.
            final boolean isPhone = hasTelephony || hasTelephonyGSM || hasTelephonyCDMA;
            deviceType = isPhone ? DeviceType.PHONE : DeviceType.TABLET;
            // Shares the cached NEON result, so /proc/cpuinfo is scanned at most once, whichever
            // caller comes first.
            hasNeonCpu = isNeonCPU();
            hasMicrophone = packageManager.hasSystemFeature(PackageManager.FEATURE_MICROPHONE);
            hasBluetooth = packageManager.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH);

            isEmulator = false;
        }

        private static DeviceFeatures getInstance() {
            return SingletonHolder.HOLDER_INSTANCE;
        }

        /**
         * The JVM initializes this holder only on the first getInstance call, so the features are
         * built lazily and exactly once, even with concurrent callers; App.getAppContext must be
         * ready by then.
         */
        private static class SingletonHolder {
            public static final DeviceFeatures HOLDER_INSTANCE = new DeviceFeatures();
        }
    }

    public static void printFeaturesAndSharedLibraries() {
        final PackageManager pm = App.getAppContext().getPackageManager();
        final String[] libs = pm.getSystemSharedLibraryNames();
        final FeatureInfo[] info = pm.getSystemAvailableFeatures();

    }

    public final static DevicePefomanceMode PERFOMANCE_MODE = DevicePefomanceMode.getDefault();
}
