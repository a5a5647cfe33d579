/*
 * Builds a DevicePreset from the bundled devices.json asset by walking a tree whose keys are the
 * manufacturer, then the board, then the model, all lowercased from android.os.Build.
 * fillPresetData reads the asset, stores these device keys in static fields and starts parseLevel
 * at depth 0. At each depth, parseLevel applies any "*" entry and then the entry matching this
 * device's key, recursing one depth deeper into each. setPreset hands every key of a matched
 * object to setPresetByName, which converts recognized option values through the Get helpers.
 * Entries visited later overwrite earlier values, so a device's own branch wins over the "*"
 * branch at the same depth.
 */
package com.vc.model;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Build;

import com.vc.hwlib.DevicePreset;
import com.vc.utils.stream.StreamReader;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonDeviceDataParser {
    /**
     * Deepest depth parseLevel visits; depths 0, 1 and 2 index manufacturer, board and model in
     * deviceInfo, so a value above 2 would index past that three-element array.
     */
    private static int MAX_LEVEL_NUM = 2;
    /**
     * Key of the fallback entry, applied at every depth before the device-specific one.
     */
    private static final String DEFAULT_PRESET = "*";

    private static final String PRESET_IGNORE_PROXIMITY_ = "ignore-proximity";
    private static final String PRESET_MAX_WINDOW_GEOMETRY_JSON = "max-window-geometry";
    private static final String PRESET_USE_REMAP_KEY = "use-remap-key";
    private static final String PRESET_FORCE_AEC_JSON = "force-aec";
    private static final String PRESET_DONT_USE_LIBUVC = "dont-use-libuvc";
    private static final String PRESET_CHECK_BAD_ECHO_JSON = "check-bad-echo";
    private static final String PRESET_FORCED_TV_MODE = "use-tv-mode";

    private static final String IGNORELIST_JSON_ARRAY = "ignorelist";
    
    private static final String PRESET_DEC_FORMAT = "decformat";
    private static final String PRESET_HWENCSTEPS = "hwencsteps";
    private static final String PRESET_DECSURFACE = "decsurface";

    /**
     * Codec object keys; their nested options are parsed with the codec name passed as the level
     * argument of setPresetByName.
     */
    private static final String H264_VIDEOCODEC_JSON_OBJECT = "h264";
    private static final String VP8_VIDEOCODEC_JSON_OBJECT = "vp8";

    private static final String PRESET_ENC = "enc";
    private static final String PRESET_DEC = "dec";
    private static final String DEFAULT_VALUE = "default";
    private static final String ON_VALUE = "on";
    private static final String OFF_VALUE = "off";
    private static final String VCODEC_STATE_BLACK = "black";
    private static final String VCODEC_STATE_WHITE = "white";
    private static final String VCODEC_STATE_DEFAULT = "default";

    private static final String PRESET_ECHO_OFFSET = "echo-offset";
    private static final String UNKNOWN_PRESET = "unknown preset ";
    /**
     * setPreset skips keys with this name, so annotations in the JSON never reach setPresetByName.
     */
    private static final String JSON_OBJECT_COMMENT = "__comment";
    private static JSONObject mainJsonObj;
    private static String parseJobInfo = "";
	private static String manufacturer = "";
	private static String model = "";
	private static String hwPlatform = "";
	/**
	 * Lowercased manufacturer, board and model, in that order, indexed by parse depth.
	 */
	private static String[] deviceInfo;
	
	
	/**
	 * Returns a preset that starts from DevicePreset's own defaults; if the JSON fails to parse,
	 * the exception is printed and those defaults are returned unchanged.
	 */
	public static DevicePreset fillPresetData(Context context) {
		
		AssetManager assetManager = context.getAssets();
	    InputStream deviceJson = null;
	    try {
	        deviceJson = assetManager.open("devices.json");
	    }
	    catch (IOException e) {
	            e.printStackTrace();
	    }
		
		// Static parse state is reset on every call, so each result reflects only the current
		// Build values.
		mainJsonObj = null;
		parseJobInfo = "";
		manufacturer = android.os.Build.MANUFACTURER;
		model = android.os.Build.MODEL;
		hwPlatform = android.os.Build.BOARD;
		
    	// Because of the lowercasing, JSON keys must be lowercase to match; for example, a MODEL
    	// of "XY-100" matches only the key "xy-100".
    	deviceInfo = new String[3];
        deviceInfo[0] = manufacturer.toLowerCase();
        deviceInfo[1] = hwPlatform.toLowerCase();
        deviceInfo[2] = model.toLowerCase();
		
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();

		int nRead = 0;
		byte[] data = new byte[1024];
		try {
			// Copies the asset in 1024-byte chunks until read returns -1 at end of stream.
			while ((nRead = deviceJson.read(data, 0, data.length)) != -1) {
				buffer.write(data, 0, nRead);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			StreamReader.closeStream(deviceJson);
		}

		// Decodes the bytes with the platform default charset.
		String fullJson = buffer.toString();
		DevicePreset preset = new DevicePreset();
		try {
			mainJsonObj = new JSONObject(fullJson);		
			parseLevel(preset, 0, mainJsonObj, deviceInfo);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return preset;
	}
	

	
    
	/**
	 * Applies the "*" entry before the entry named deviceInfo[level], walking each subtree fully
	 * before moving on. For {"*":{"echo-offset":"10"},"vendor":{"echo-offset":"20"}} on a device
	 * whose manufacturer is "Vendor", ECHO_OFFSET ends as 20. The "*" subtree is also searched at
	 * the next depth, so a board or model entry placed under "*" applies to any manufacturer.
	 */
	private static void parseLevel(DevicePreset preset, int level, JSONObject jobject, String[]deviceInfo) {
		// Stops after the model depth so deviceInfo is never indexed past 2.
		if (level > MAX_LEVEL_NUM) return;
		if (jobject.has(DEFAULT_PRESET)) {
			JSONObject defaultJsonObject;
			try {
				defaultJsonObject = jobject.getJSONObject(DEFAULT_PRESET);
				if (defaultJsonObject != null) {
					setPreset(preset, defaultJsonObject);
					parseLevel(preset, level + 1, defaultJsonObject, deviceInfo);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		if (jobject.has(deviceInfo[level])) {
			JSONObject jsonObject;
			try {
				jsonObject = jobject.getJSONObject(deviceInfo[level]);
				if (jsonObject != null) {
					setPreset(preset, jsonObject);
					parseLevel(preset, level + 1, jsonObject, deviceInfo);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}		
	}
	
	
	/**
	 * Nested "*" and device-name keys also reach setPresetByName, where they fall to its default
	 * case; parseLevel handles those subtrees.
	 */
	private static void setPreset(DevicePreset preset, JSONObject jvalue) {
		Iterator<?> keys = jvalue.keys();
		String key = "";
		while( keys.hasNext() ){
		    key = (String)keys.next();
		    switch(key) { 	
		    case JSON_OBJECT_COMMENT:
		    	break;
		    default:
		    	setPresetByName(preset, key, jvalue, "");
		    	break;
		    }

		}
	}
	

    /**
     * Only the strings "on" and "off" change the result; a missing key throws JSONException, and
     * that or any other text, such as "default", returns defValue.
     */
    private static boolean GetBooleanValue(JSONObject jsonObj, String paramName, boolean defValue)
    {
    	try {
            String res = jsonObj.getString(paramName);
            if (null != res)
            {
            	if (res.equals(ON_VALUE))
            		return true;
            	else if (res.equals(OFF_VALUE))
            		return false;
            }
        }
        catch(JSONException e) { }
        return defValue;
    }
    
    /**
     * Maps "white" to 3 and "black" to 1; "default", any other text or a missing key keeps
     * defValue.
     */
    private static int GetCodecState(JSONObject jsonObj, String paramName, int defValue)
    {
    	try {
            String res = jsonObj.getString(paramName);
            if (null != res)
            {
            	if (res.equals(VCODEC_STATE_WHITE))
            	{
            		return 3;
            	}
            	else if (res.equals(VCODEC_STATE_BLACK))
            	{
            		return 1;
            	}
            }
        }
        catch(JSONException e) {
        }
        return defValue;
    }
    
    /**
     * Parses the value as a decimal int, so "12" gives 12; "default", a missing key or unparsable
     * text such as "1.5" returns defValue because every exception is swallowed.
     */
    private static int GetIntValue(JSONObject jsonObj, String paramName, int defValue)
    {
    	try {
            String res = jsonObj.getString(paramName);
            if ((null != res) && (! res.equals(DEFAULT_VALUE)))
            {
            	return Integer.valueOf(res);
            }
        }
        catch(Exception e) {
        }
        return defValue;
    }
    
	/**
	 * level is "" for top-level keys, or the codec key when called from inside an h264 or vp8
	 * object. The codec-specific options decsurface, enc, dec and decformat do nothing when level
	 * is "", while the other options apply wherever they appear. Any exception is swallowed,
	 * leaving the preset field unchanged.
	 */
	private static void setPresetByName(DevicePreset preset, String key, JSONObject jvalue, String level) {
		try {
			switch (key) {
			case PRESET_IGNORE_PROXIMITY_:
				preset.IGNORE_PROXIMITY = GetBooleanValue(jvalue, PRESET_IGNORE_PROXIMITY_, preset.IGNORE_PROXIMITY);
				break;
			case PRESET_FORCE_AEC_JSON:				
				preset.FORCE_AEC = GetBooleanValue(jvalue, PRESET_FORCE_AEC_JSON, preset.FORCE_AEC);
				break;
			case PRESET_MAX_WINDOW_GEOMETRY_JSON:
				preset.MAX_WINDOW_GEOMETRY = GetBooleanValue(jvalue, PRESET_MAX_WINDOW_GEOMETRY_JSON, preset.MAX_WINDOW_GEOMETRY);
				break;
			case PRESET_CHECK_BAD_ECHO_JSON:
				preset.CHECK_BAD_ECHO = GetBooleanValue(jvalue, PRESET_CHECK_BAD_ECHO_JSON, preset.CHECK_BAD_ECHO);
				break;
			case PRESET_FORCED_TV_MODE:
				preset.USE_TV_MODE = GetBooleanValue(jvalue, PRESET_FORCED_TV_MODE, preset.USE_TV_MODE);
				break;
			case PRESET_USE_REMAP_KEY:
				preset.USE_REMAP_KEY = GetBooleanValue(jvalue, PRESET_USE_REMAP_KEY, preset.USE_REMAP_KEY);
				break;
			case PRESET_DONT_USE_LIBUVC:
				preset.DONT_USE_LIBUVC = GetBooleanValue(jvalue, PRESET_DONT_USE_LIBUVC, preset.DONT_USE_LIBUVC);
				break;
			case PRESET_DECSURFACE:
				if (level.equalsIgnoreCase(H264_VIDEOCODEC_JSON_OBJECT))
					preset.H264_DEC_SURFACE = GetBooleanValue(jvalue, PRESET_DECSURFACE, preset.H264_DEC_SURFACE);
				else if (level.equalsIgnoreCase(VP8_VIDEOCODEC_JSON_OBJECT))
					preset.VP8_DEC_SURFACE = GetBooleanValue(jvalue, PRESET_DECSURFACE, preset.VP8_DEC_SURFACE);
				break;
			case PRESET_ENC:
				if (level.equalsIgnoreCase(H264_VIDEOCODEC_JSON_OBJECT))
					preset.H264_ENC = GetCodecState(jvalue, PRESET_ENC, preset.H264_ENC);
				else if (level.equalsIgnoreCase(VP8_VIDEOCODEC_JSON_OBJECT))
					preset.VP8_ENC = GetCodecState(jvalue, PRESET_ENC, preset.VP8_ENC);
				break;
			case PRESET_DEC:
				if (level.equalsIgnoreCase(H264_VIDEOCODEC_JSON_OBJECT))
					preset.H264_DEC = GetCodecState(jvalue, PRESET_DEC, preset.H264_DEC);
				else if (level.equalsIgnoreCase(VP8_VIDEOCODEC_JSON_OBJECT))
					preset.VP8_DEC = GetCodecState(jvalue, PRESET_DEC, preset.VP8_DEC);
				break;
			case PRESET_HWENCSTEPS:
				preset.HW_ENC_STEP = GetIntValue(jvalue, PRESET_HWENCSTEPS, preset.HW_ENC_STEP);
				break;
			case PRESET_ECHO_OFFSET:
				preset.ECHO_OFFSET = GetIntValue(jvalue, PRESET_ECHO_OFFSET, preset.ECHO_OFFSET);
				break;
			case PRESET_DEC_FORMAT:
				if (level.equalsIgnoreCase(H264_VIDEOCODEC_JSON_OBJECT))
					preset.H264_DEC_FMT = GetIntValue(jvalue, PRESET_DEC_FORMAT, preset.H264_DEC_FMT);
				else if (level.equalsIgnoreCase(VP8_VIDEOCODEC_JSON_OBJECT))
					preset.VP8_DEC_FMT = GetIntValue(jvalue, PRESET_DEC_FORMAT, preset.VP8_DEC_FMT);
				break;
			// Recurses into the codec object with its name as level, so {"h264":{"enc":"white"}}
			// sets H264_ENC to 3.
			case H264_VIDEOCODEC_JSON_OBJECT:	
				
		    	JSONObject h264JsonObj = jvalue.getJSONObject(H264_VIDEOCODEC_JSON_OBJECT);
		    	Iterator<?> h264Keys = h264JsonObj.keys();
		        while(h264Keys.hasNext()) {
			    	setPresetByName(preset, (String)h264Keys.next(), h264JsonObj, H264_VIDEOCODEC_JSON_OBJECT);
		        }
		        h264Keys.remove();
				break;
			case VP8_VIDEOCODEC_JSON_OBJECT:
				JSONObject vp8jsonObj = jvalue.getJSONObject(VP8_VIDEOCODEC_JSON_OBJECT);
		    	Iterator<?> vp8Keys  = vp8jsonObj.keys();
		        while(vp8Keys.hasNext()) {
			    	setPresetByName(preset, (String)vp8Keys.next(), vp8jsonObj, VP8_VIDEOCODEC_JSON_OBJECT);
		        }
		        vp8Keys.remove();				
				break;
				
			case IGNORELIST_JSON_ARRAY:
				// A value that is not an array throws here and leaves IGNORE_LIST as it was.
				JSONArray jsonArray = jvalue.getJSONArray(IGNORELIST_JSON_ARRAY);
			    String[] array = null;	
			    // An empty array sets IGNORE_LIST to null rather than to a zero-length array. A
			    // non-empty one replaces any list set at an earlier level instead of merging with
			    // it.
			    if (jsonArray.length() != 0)
			    {
			    	array = new String[jsonArray.length()];	    	
			    	for (int i = 0; i < jsonArray.length(); i++) {
			    		array[i] = jsonArray.getString(i);
			    	}			    			    	
			    }
			    
			    preset.IGNORE_LIST = array;
				break;

			// Unrecognized keys, including the nested "*" and device-name keys, are ignored here.
			default:
				break;
			}
		} catch (Exception e) {
		}
	}


}
