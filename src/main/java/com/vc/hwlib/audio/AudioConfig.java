/*
 * Reads the device's audio output properties and audio feature flags once, when the singleton is
 * first requested, and exposes them through read-only getters. The constructor asks the
 * AudioManager for the output sample rate and frames per buffer, keeping -1 when the service or a
 * property is absent or when FormatHelper.parseIntSafe falls back to its -1 default. It then asks
 * the PackageManager for the low-latency and pro-audio features. Last, it flags native audio as
 * broken for a fixed set of brand, model and API-level combinations. All fields are final, so
 * values never change after construction.
 */
package com.vc.hwlib.audio;

import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Build;

import com.vc.app.App;
import com.vc.utils.txt.FormatHelper;

public final class AudioConfig {
	
	/**
	 * The holder class is initialized only on the first getInstance call, so the constructor runs
	 * exactly once, lazily, under the JVM's class-initialization locking.
	 */
	private static class SingletonHolder {
        public static final AudioConfig HOLDER_INSTANCE = new AudioConfig();
    }
	
	public static AudioConfig getInstance() {
		return SingletonHolder.HOLDER_INSTANCE;
	}
	
	final int m_propertyOutputSampleRate;
	final int m_propertyOutputFramesPerBuffer;
	final boolean m_propertyLowLatency;
	final boolean m_propertyProfessionalAudio;
	
	final boolean m_brokenNative;
	
	AudioConfig() {
		//get properties from audio manager for higher android versions
		int outputSampleRate = -1;
        int outputFramesPerBuffer = -1;
        
        AudioManager audioManager = (AudioManager) App.getAppContext().getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        
        if (audioManager != null) {
            String outputSampleRateStr = audioManager.getProperty(AudioManager.PROPERTY_OUTPUT_SAMPLE_RATE);
            if (outputSampleRateStr != null)
            	outputSampleRate = FormatHelper.parseIntSafe(outputSampleRateStr, -1);

            String framesPerBufferStr = audioManager.getProperty(AudioManager.PROPERTY_OUTPUT_FRAMES_PER_BUFFER);
            if (framesPerBufferStr != null)
            	outputFramesPerBuffer = FormatHelper.parseIntSafe(framesPerBufferStr, -1);
        }
        
		//get properties from package manager for higher Android versions
        boolean hasLowLatencyFeature = false;
        boolean hasProFeature = false;
        
        PackageManager pm = App.getAppContext().getPackageManager();
        if (pm != null) {
        	hasLowLatencyFeature = pm.hasSystemFeature(PackageManager.FEATURE_AUDIO_LOW_LATENCY);

            // FEATURE_AUDIO_PRO exists only from API 23 (M), so on older versions hasProFeature
            // stays false.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { 
            	hasProFeature = pm.hasSystemFeature(PackageManager.FEATURE_AUDIO_PRO);
            }
        }
        
        m_propertyOutputSampleRate = outputSampleRate;
        m_propertyOutputFramesPerBuffer = outputFramesPerBuffer;
        m_propertyLowLatency = hasLowLatencyFeature;
        m_propertyProfessionalAudio = hasProFeature;
		
        // Evaluated once from Build fields; for example, a "Micromax A72" model on API 10 or lower
        // makes isNativeAudioBroken return true for the app's lifetime.
        m_brokenNative = isYusu() || isMicromax() || isKyleopen() || isHTCOneXL();
	}

    public int getSystemOutputSampleRate() {

        return m_propertyOutputSampleRate;
    }

    public int getSystemOutputFramesPerBuffer() {

        return m_propertyOutputFramesPerBuffer;
    }

    public boolean getSystemLowLatency() {
         return m_propertyLowLatency;
    }

    public boolean getSystemProfessionalAudio() {

        return m_propertyProfessionalAudio;
    }

    public boolean isNativeAudioBroken() {
        return m_brokenNative;
    }

    private static boolean isYusu() {
        return (Build.BRAND.equals("yusu") && Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1);
    }

    private static boolean isMicromax() {
        return (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1 && Build.MODEL.equals("Micromax A72"));
    }

    private static boolean isKyleopen() {
        return (Build.MANUFACTURER.equals("samsung") && Build.MODEL.equals("GT-S7562") &&
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH);
    }
	
    private static boolean isHTCOneXL() {
        return (Build.MANUFACTURER.equals("HTC") && Build.MODEL.equals("HTC One XL") &&
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH);
    }
    
}
