/*
 * Enumerates the device's media codecs at start-up, keeps the VP8 and H.264 ones that pass the
 * device preset's filters, and passes them as an ordered descriptor array to the manager returned
 * by getJniManager. inquiryInstalledCodecList drives the work. It clears the shared state and
 * fills encoderList and decoderList through selectCodec21 or selectCodec, depending on the API
 * level. It then converts both lists into VCodecDescriptor entries, encoders first, and finally
 * applies the hardware encode and decode flags from preferences. The lookup methods read only
 * those lists and the two index fields, so before an inquiry completes they return null, false or
 * zero.
 */
package com.vc.security;

import android.annotation.TargetApi;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.os.Build;

import com.vc.app.App;
import com.vc.data.preference.PreferencesManager;
import com.vc.hwlib.DevicePreset;
import com.vc.hwlib.codec.CodecState;
import com.vc.interfaces.ICodecHelper;
import com.vc.jnilib.data.VCodecDescriptor;

import java.io.IOException;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Vector;

/**
 * Checks installed multimedia codecs list and chooses the most compatible
 * codec configuration for each codec at application start time.
 */
public class CodecManager implements ICodecHelper {
    private static final boolean PRINT_LOG = false;

    public static final String TAG = "CodecManager";


    /**
     * MIME type strings matched case-insensitively against each codec's supported types;
     * fourccByTag maps exactly these two to fourcc values.
     */
    public static final String CODEC_TAG_VP8 = "video/x-vnd.on2.vp8";
    public static final String CODEC_TAG_MP4 = "video/avc";

    /**
     * Codec names are lower-cased before this substring test, so a codec whose name contains it in
     * any case is skipped by both scans.
     */
    private static final String SECURE_SUBSTR = ".secure";

    /**
     * Per-codec record built during a scan: the matched MIME tag, profile and level (-1 when no
     * suitable profile entry was found), the selected colour format, and the maximum instance
     * count (0 when not queried).
     */
    private class CMCodecInfo {
        MediaCodecInfo  info = null;
        String          name = "";
        String          tag = "";
        Integer         profile = -1;
        Integer         level = -1;
        Integer         color = -1;
        Integer         maxInstances = 0;

        public CMCodecInfo(MediaCodecInfo info,
                                    String tag,
                                    Integer profile,
                                    Integer level,
                                    Integer color,
                                    Integer maxInstances) {
            this.info = info;
            this.name = info.getName();
            this.tag = tag;
            this.profile = profile;
            this.level = level;
            this.color = color;
            this.maxInstances = maxInstances;
        }


    }

    /**
     * encoderIndex holds the value returned by SetMediaCodecs, and decoderIndex is 0 whenever any
     * decoder was found; -1 in either means unsupported, and both are used as indices into the
     * lists below.
     */
    private int encoderIndex = -1;
    private int decoderIndex = -1;

    /**
     * Upper bound on how many decoder instances getMaxCodecInstanceByName opens before it stops
     * probing.
     */
    private static int TEST_MAX_CODECS = 64;

    private ArrayList<String> supportedMimeList = new ArrayList<String>();

    /**
     * Filled in codec-list order; getInfoByMime returns the first entry for a tag, so the
     * earliest-listed codec of a type answers every lookup.
     */
    private ArrayList<CMCodecInfo> encoderList = new ArrayList<CMCodecInfo>();
    private ArrayList<CMCodecInfo> decoderList = new ArrayList<CMCodecInfo>();

    /**
     * Constructor
     *
     */
    public CodecManager() {
        // Only these two types are ever scanned; a type added here also needs a branch in
        // fourccByTag, or building descriptors throws and the whole inquiry fails.
        supportedMimeList.add(CODEC_TAG_VP8);
        supportedMimeList.add(CODEC_TAG_MP4);
    }


    /**
     * Allocates the result with the runtime component type of a, so it has a's element class
     * rather than Object; arrays of 2 and 3 elements give 5, with a's items first.
     */
    private <T> T[] concatenate(T[] a, T[] b) {
        final int alen = a.length;
        final int blen = b.length;

        @SuppressWarnings("unchecked")
        final T[] result = (T[]) Array.newInstance(a.getClass().getComponentType(), alen + blen);

        System.arraycopy(a, 0, result, 0,    alen);
        System.arraycopy(b, 0, result, alen, blen);

        return result;
    }

    /**
     * Comparison ignores case, like the MIME match in the scans; any other tag throws
     * IllegalStateException.
     */
    public static int fourccByTag(String tag) {
        if(tag.equalsIgnoreCase(CODEC_TAG_VP8))
            return CodecState.VP8_FOURCC;
        else if(tag.equalsIgnoreCase(CODEC_TAG_MP4))
            return CodecState.h264_FOURCC;
        else
            throw new IllegalStateException("Unknown codec tag " + tag);

    }

    /**
     * Checks installed codecs that support one of @see{supportedMimeList}
     * and chooses right color format and profile level for it.
     *
     */
    @Override
    public void inquiryInstalledCodecList() {
        // Any failure, including an unknown tag in fourccByTag or an exception from the
        // SetMediaCodecs call, resets all four fields and is rethrown as a RuntimeException
        // carrying only the message.
        try {
            // Reset first so a repeated inquiry does not append to the results of an earlier one.
            encoderIndex = -1;
            encoderList.clear();
            decoderIndex = -1;
            decoderList.clear();

            // Defaults sent to SetMediaCodecs when the API level is below 17 or no codec was
            // found: step 1, a null descriptor array and no max window geometry.
            int encStep = 1;
            VCodecDescriptor[] preferredCodecList = null;
            boolean maxWindowGeo = false;

            if (Build.VERSION.SDK_INT >= 17)
            {
                // API 21 added the MediaCodecList instance API used by selectCodec21; older levels
                // use the static getCodecCount and getCodecInfoAt enumeration.
                if (Build.VERSION.SDK_INT >= 21) {
                    selectCodec21();
                }else{
                    selectCodec();
                }

                int encSize = encoderList.size();
                int decSize = decoderList.size();
                int fullSize = encSize + decSize;
                if (fullSize > 0) {
                    DevicePreset preset = App.getDevPreset();
                    // Encoders occupy indices 0 to encSize-1 and decoders follow; with 2 encoders
                    // and 1 decoder, the decoder lands at index 2.
                    preferredCodecList = new VCodecDescriptor[fullSize];
                    for (int i = 0; i < encSize; i++) {
                        CMCodecInfo current = encoderList.get(i);
                        VCodecDescriptor enc = new VCodecDescriptor();
                        enc.name = current.name;
                        enc.tag = current.tag;
                        enc.fourCC = fourccByTag(enc.tag);
                        enc.isEncoder = true;
                        enc.colourFormat = current.color;
                        enc.decodeToSurface = false;// always false for encoder

                        preferredCodecList[i] = enc;
                    }
                    for (int i = 0; i < decSize; i++) {
                        CMCodecInfo current = decoderList.get(i);
                        VCodecDescriptor dec = new VCodecDescriptor();
                        dec.name = current.name;
                        dec.tag = current.tag;
                        dec.fourCC = fourccByTag(dec.tag);
                        dec.isEncoder = false;

                        // A preset format of 0 keeps the colour chosen during the scan, and any
                        // non-zero preset value replaces it. Every non-H.264 decoder takes the VP8
                        // branch, which covers all cases because fourccByTag yields only those two
                        // fourcc values.
                        if (dec.fourCC == CodecState.h264_FOURCC) {
                            dec.colourFormat = preset.H264_DEC_FMT == 0 ? current.color : preset.H264_DEC_FMT;
                            dec.decodeToSurface = preset.H264_DEC_SURFACE;
                        } else  {
                            dec.colourFormat = preset.VP8_DEC_FMT == 0 ? current.color : preset.VP8_DEC_FMT;
                            dec.decodeToSurface = preset.VP8_DEC_SURFACE;
                        }

                        preferredCodecList[i + encSize] = dec;
                    }
                    // The preset step and geometry flag are applied only when at least one codec
                    // was found.
                    encStep = preset.HW_ENC_STEP;
                    maxWindowGeo = preset.MAX_WINDOW_GEOMETRY;
                }
            }

            // The returned value becomes encoderIndex, so a negative result marks encoding as
            // unsupported; the call is made even when preferredCodecList is null.
            encoderIndex = App.getManagers().getAppLogic().getJniManager().SetMediaCodecs(
                    preferredCodecList, encStep, maxWindowGeo);
            // Decoding uses the first scanned decoder whenever any exist, whatever SetMediaCodecs
            // returned.
            decoderIndex = decoderList.isEmpty() ? -1 : 0;

            // Runs only after the lists and indices are set, so the hardware flags are applied
            // once this inquiry's results are in place.
            updateCodecStates(new PreferencesManager(App.getAppContext()));

        }catch(Exception e) {
            encoderIndex = -1;
            encoderList.clear();
            decoderIndex = -1;
            decoderList.clear();
            throw new RuntimeException(e.getMessage());
        }
        return;
    }

    /**
     * On the first launch, preferences are seeded from the device preset and then marked as
     * launched, so later runs keep whatever values were stored since; the four CodecState flags
     * are set from preferences on every call.
     */
    private void updateCodecStates(PreferencesManager p) {
        if(p.isFirstAppLaunch())
        {// first app run
            firstInit(p);
            p.firstLaunchOccurred();
        }
        CodecState.setHardwareVideoEncode_VP8(p.isUseHardwareEncoded_VP8());
        CodecState.setHardwareVideoEncode_H264(p.isUseHardwareEncoded_H264());
        CodecState.setHardwareVideoDecode_VP8(p.isUseHardwareDecoded_VP8());
        CodecState.setHardwareVideoDecode_H264(p.isUseHardwareDecoded_H264());
    }

    private void firstInit(PreferencesManager p) {
        DevicePreset preset =  App.getDevPreset();
        // Hardware use is stored as true only for codecs whose preset state is WHITE_LISTED; any
        // other state stores false.
        p.putUseHardwareEncoded_VP8(isWhiteListed(preset.VP8_ENC));
        p.putUseHardwareEncoded_H264(isWhiteListed(preset.H264_ENC));
        p.putUseHardwareDecoded_VP8(isWhiteListed(preset.VP8_DEC));
        p.putUseHardwareDecoded_H264(isWhiteListed(preset.H264_DEC));
    }

    /**
     * The lifecycle hooks do nothing; all work happens in inquiryInstalledCodecList.
     */
    @Override
    public void configureManager() {

    }
    @Override
    public void startManager() {

    }
    @Override
    public void stopManager() {

    }

    /**
     * Fixed answers: the manager never reports itself black-listed and always reports itself
     * white-listed.
     */
    @Override
    public boolean isInBlackList() {
        return false;
    }

    @Override
    public boolean isInWhiteList() {
        return true;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void selectCodec21() {
        MediaCodecList codecList = null;
        MediaCodecInfo[] codecInfos = null;
        try{
            codecList = new MediaCodecList(MediaCodecList.ALL_CODECS);
            codecInfos = codecList.getCodecInfos();
        }catch(Exception ex){}

        int numCodecs = codecInfos.length;
        DevicePreset preset = App.getDevPreset();

        for (int i = 0; i < numCodecs; i++) {
            MediaCodecInfo codecInfo = codecInfos[i];
            // The lower-cased name is what both the preset ignore check and the secure-name test
            // see.
            String codecName = codecInfo.getName().toLowerCase();

            if (preset.isVideoCodecIgnored(codecName)
                || codecName.contains(SECURE_SUBSTR))
                continue;

            String[] types = codecInfo.getSupportedTypes();
            for (String type : types) {
                MediaCodecInfo.CodecCapabilities cap = null;

                try {
                    // Capabilities are queried before the MIME check, so a type with no acceptable
                    // colour format is skipped, and an exception skips only this type, not the
                    // whole codec.
                    cap = codecInfo.getCapabilitiesForType(type);
                    int colorFormat = -1;
                    colorFormat = selectColorSpaceFromArray(cap.colorFormats);
                    if (colorFormat < 0) {
                        continue;
                    }

                    // Inside this loop, continue moves only to the next MIME entry; since a type
                    // equals at most one entry, that skips this type.
                    for(String mime : supportedMimeList) {
                        if (type.equalsIgnoreCase(mime)) {

                            boolean isVP8 = type.equals(CODEC_TAG_VP8);
                            boolean isAVC = !isVP8 && type.equals(CODEC_TAG_MP4);
                            boolean isEnc = codecInfo.isEncoder();
                            int fourCC = -1;
                            if (isVP8)
                                fourCC = CodecState.VP8_FOURCC;
                            else if (isAVC)
                                fourCC = CodecState.h264_FOURCC;

                            // A BLACK_LISTED state drops this codec type before it is marked
                            // available or recorded; any other state both marks the fourcc and
                            // direction as available in the preset and records the codec.
                            int codecState = preset.getVCodecState(fourCC, isEnc);
                            if (codecState == CodecState.BLACK_LISTED)
                                continue;

                            preset.setVCodeAvailable(fourCC, isEnc);

                            // When no suitable profile entry exists, the codec is still recorded,
                            // with profile and level stored as -1.
                            MediaCodecInfo.CodecProfileLevel pl = null;
                            if (isAVC) {
                                pl = SelectCodecTypeProfile264(cap.profileLevels);
                            } else if (isVP8) {
                                pl = SelectCodecTypeProfileVP8(cap.profileLevels);
                            }
                            // getMaxSupportedInstances exists only from API 23, so earlier levels
                            // record 0, the same value the getMax*Instances methods return for an
                            // unknown MIME.
                            CMCodecInfo newInfo = new CMCodecInfo(codecInfo, type,
                                    (pl != null ? pl.profile : -1),
                                    (pl != null ? pl.level : -1),
                                    colorFormat,
                                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                                            ? cap.getMaxSupportedInstances() : 0);

                            // The list is chosen by the codec's own direction; a codec supporting
                            // both MIME types appears twice in the same list, once per tag.
                            if (isEnc)
                                encoderList.add(newInfo);
                            else
                                decoderList.add(newInfo);
                            Log("Found " + newInfo.name + " " + type);
                        }
                    }
                } catch (Exception ex) {
                    Log("Codec " + type + " capabilities failed, search next.");
                }

            }
        }
    }

    /**
     * Pre-API-21 counterpart of selectCodec21 with the same filtering and recording rules; it
     * enumerates through the static MediaCodecList accessors and always stores 0 as the instance
     * count.
     */
    private void selectCodec() {
        int numCodecs = MediaCodecList.getCodecCount();
        DevicePreset preset = App.getDevPreset();

        for (int i = 0; i < numCodecs; i++) {
            MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(i);
            String codecName = codecInfo.getName().toLowerCase();

            if (preset.isVideoCodecIgnored(codecName)
                    || codecName.contains(SECURE_SUBSTR))
                continue;

            String[] types = codecInfo.getSupportedTypes();
            for (String type : types) {
                MediaCodecInfo.CodecCapabilities cap = null;
                try {
                    cap = codecInfo.getCapabilitiesForType(type);
                    int colorFormat = selectColorSpaceFromArray(cap.colorFormats);
                    if (colorFormat < 0) {
                        continue;// color space failed
                    }

                    for (String mime : supportedMimeList) {
                        if (type.equalsIgnoreCase(mime)) {

                            boolean isVP8 = type.equals(CODEC_TAG_VP8);
                            boolean isAVC = !isVP8 && type.equals(CODEC_TAG_MP4);
                            boolean isEnc = codecInfo.isEncoder();
                            int fourCC = -1;
                            if (isVP8)
                                fourCC = CodecState.VP8_FOURCC;
                            else if (isAVC)
                                fourCC = CodecState.h264_FOURCC;

                            int codecState = preset.getVCodecState(fourCC, isEnc);
                            if (codecState == CodecState.BLACK_LISTED)
                                continue;

                            preset.setVCodeAvailable(fourCC, isEnc);

                            MediaCodecInfo.CodecProfileLevel pl = null;
                            if (isAVC) {
                                pl = SelectCodecTypeProfile264(cap.profileLevels);
                            } else if (isVP8) {
                                pl = SelectCodecTypeProfileVP8(cap.profileLevels);
                            }

                            CMCodecInfo newInfo = new CMCodecInfo(codecInfo, type,
                                    (pl != null ? pl.profile : -1),
                                    (pl != null ? pl.level : -1),
                                    colorFormat, 0);
                            if (isEnc)
                                encoderList.add(newInfo);
                            else
                                decoderList.add(newInfo);
                            Log("Found " + newInfo.name + " " + type);
                        }

                    }
                } catch (Exception ex) {
                    Log("Codec " + type + " capabilities failed, search next.");
                    continue;
                }
            }
        }
    }

    /**
     * Linear search that returns the first entry whose tag equals the argument exactly, case
     * included, or null.
     */
    private CMCodecInfo getInfoByMime(ArrayList<CMCodecInfo> list, String tag) {
        for (CMCodecInfo current : list) {
            if (current.tag.equals(tag))
                return current;
        }
        return  null;
    }

    @Override
    public MediaCodecInfo getEncoderByMime(String tag) {
        CMCodecInfo info =  getInfoByMime(encoderList, tag);
        if (info == null)
            return null;

        return info.info;
    }

    @Override
    public MediaCodecInfo getDecoderByMime(String tag) {
        CMCodecInfo info =  getInfoByMime(decoderList, tag);
        if (info == null)
            return null;

        return info.info;

    }

    @Override
    public boolean isEncodingSupported() {
        // True only when the last inquiry completed and SetMediaCodecs returned 0 or more.
        return this.encoderIndex > -1;
    }
    @Override
    public boolean isDecodingSupported() {
        return this.decoderIndex > -1;
    }

    @Override
    public String getEncoderMime(){
        // encoderIndex is used directly as an index into encoderList, so it must be below
        // encoderList.size() for get to succeed.
        return isEncodingSupported() ? encoderList.get(encoderIndex).tag : null;
    }
    @Override
    public String getDecoderMime() {
        return isDecodingSupported() ? decoderList.get(decoderIndex).tag : null;
    }

    @Override
    public int getMaxDecoderInstances(String mime) {
        CMCodecInfo info = getInfoByMime(decoderList, mime);
        return info == null ? 0 : info.maxInstances;
    }
    @Override
    public int getMaxEncoderInstances(String mime) {
        CMCodecInfo info = getInfoByMime(encoderList, mime);
        return info == null ? 0 : info.maxInstances;
    }

    private static boolean isWhiteListed(int state) {
        return state == CodecState.WHITE_LISTED;
    }

    /**
     * Considers only Baseline entries. It prefers the highest level not above AVCLevel31, and
     * while the current pick is above AVCLevel31, any lower level replaces it. For Baseline levels
     * 3.2, 2 and 3.1 in that order, 3.2 is taken first, 2 replaces it because 3.2 exceeds 3.1, and
     * 3.1 then replaces 2 as a higher level within the cap. Returns null when there is no Baseline
     * entry.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private MediaCodecInfo.CodecProfileLevel SelectCodecTypeProfile264(MediaCodecInfo.CodecProfileLevel[] profiles) {
        MediaCodecInfo.CodecProfileLevel ret = null;
        for (MediaCodecInfo.CodecProfileLevel profile :  profiles) {
            if (profile.profile == MediaCodecInfo.CodecProfileLevel.AVCProfileBaseline){
                if (ret == null) {
                    ret = profile;
                }else if (profile.level > ret.level && profile.level <= MediaCodecInfo.CodecProfileLevel.AVCLevel31) {
                    ret = profile;
                }
                else if (ret.level > MediaCodecInfo.CodecProfileLevel.AVCLevel31 && profile.level < ret.level) {
                    ret =  profile;
                }
            }
        }
        return  ret;
    }

    /**
     * Accepts only an entry that is exactly Main profile at Version0 and returns the first one;
     * otherwise it returns null, and the codec is still recorded with profile and level -1.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private  MediaCodecInfo.CodecProfileLevel SelectCodecTypeProfileVP8(MediaCodecInfo.CodecProfileLevel[] profiles) {
        for (MediaCodecInfo.CodecProfileLevel profile : profiles) {
            if (profile.profile == MediaCodecInfo.CodecProfileLevel.VP8ProfileMain &&
                profile.level == MediaCodecInfo.CodecProfileLevel.VP8Level_Version0) {
                return  profile;
            }
        }
        return null;
    }

    /**
     * Unboxes both lists into one int array with param1's values first; a null element throws
     * NullPointerException on unboxing.
     */
    private int[] convertPrimitive(ArrayList<Integer> param1, ArrayList<Integer> param2)
    {
        int pId = 0;
        int retParams[] = new int[param1.size() + param2.size()];
        for (Integer ID : param1)
            retParams[pId++] = ID;
        for (Integer ID : param2)
            retParams[pId++] = ID;

        return retParams;
    }

    /**
     * Planar YUV420 is returned as soon as it appears; otherwise the result is SemiPlanar if any
     * qualifying value was seen, or -1 for a null or non-matching array. For example, [SemiPlanar,
     * Planar] returns Planar at the second element, and [0x7f000100] returns SemiPlanar.
     */
    private int selectColorSpaceFromArray(int[] colorFmt) {
        if (colorFmt == null)  {
            return -1;
        }

        int retSpace = -1;
        for (int space : colorFmt) {
            if (space == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar)  {
                retSpace = space;
            }

            if (space == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar)  {
                return space;
            }

            // space >> 12 == 0x7f000 holds exactly for 0x7f000000 through 0x7f000fff; every value
            // in that range except 0x7f000789 is reported as SemiPlanar rather than by its own
            // value.
            if (space >> 12 == 0x7f000 && (space & 0xfff) != 0x789)  {
                retSpace = MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar;
            }

        }
        return retSpace;
    }

    /**
     * The body is empty, so the scans' Log calls produce no output.
     */
    void Log(String message) {
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
    }


    /**
     *  Try to create and start specified codec instances, and return the number of successful instances
     *
     * @return max number of instances
     */
    private int getMaxCodecInstanceByName(String codecName) {

        // codecName is passed as a MIME type both to the 1920x1080 format and to
        // createDecoderByType. Instances stay started while probing, so each new one is opened
        // alongside those already running. The first failure of any kind ends the loop, and the
        // number started, at most TEST_MAX_CODECS, is returned after all of them are released.
        Vector<MediaCodec> codecs = new Vector<MediaCodec>();
        MediaFormat fmt = MediaFormat.createVideoFormat(codecName, 1920, 1080);
        int j;
        for (j = 0; j < TEST_MAX_CODECS; j++) {
            MediaCodec codec = null;
            try {

                codec = MediaCodec.createDecoderByType(codecName);
                codec.configure(fmt, null, null, 0);
                codec.start();
                codecs.add(codec);
                codec = null; // now owned by codecs, released below
            }
            catch(IllegalArgumentException ex) {
                ex.printStackTrace();
                break;
            } catch (IOException e) {
                e.printStackTrace();
                break;
            }catch(Exception e) {
                e.printStackTrace();
                break;
            }
            finally {
                // Releases only a codec from this iteration that failed before it was added;
                // started ones are released after the loop.
                if (codec != null)
                    codec.release();
            }

        }
        int maxCodec = 0;
        for (MediaCodec codecInt : codecs)
            codecInt.release();
        // The count is taken from the vector after release, which does not remove entries;
        // clearing comes afterwards.
        maxCodec = codecs.size();
        codecs.clear();

        codecs = null;

        return maxCodec;
    }

}
