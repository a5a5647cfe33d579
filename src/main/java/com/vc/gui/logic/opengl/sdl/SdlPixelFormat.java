/*
 * Translates Android PixelFormat codes into the integer pixel-format identifiers used on the SDL
 * side, through one static switch with a fixed fallback value.
 */
package com.vc.gui.logic.opengl.sdl;

import android.graphics.PixelFormat;

public class SdlPixelFormat {

    public static final String TAG = "SdlPixelFormat";

    public final static boolean PRINT_LOG = false;

    /**
     * Seven distinct identifiers, one for each case of getSdlPixelFormat.
     */
    public static final int SDL_PIXELFORMAT_RGB332 = 336660481;
    public static final int SDL_PIXELFORMAT_RGB565 = 353701890;

    public static final int SDL_PIXELFORMAT_RGBA5551 = 356782082;
    public static final int SDL_PIXELFORMAT_RGBA8888 = 373694468;
    public static final int SDL_PIXELFORMAT_RGBX8888 = 371595268;

    public static final int SDL_PIXELFORMAT_RGBA4444 = 356651010;

    public static final int SDL_PIXELFORMAT_RGB888 = 370546692;

    // Maps an Android PixelFormat to the SDL pixel format, RGB565 for unknown formats
    @SuppressWarnings("ConstantConditions")
    public static int getSdlPixelFormat(int pixelFormat) {
        // Set before the switch so that inputs matching no case keep it; for example
        // PixelFormat.TRANSLUCENT returns SDL_PIXELFORMAT_RGB565.
        int result = SDL_PIXELFORMAT_RGB565;
        switch (pixelFormat) {
            case PixelFormat.RGBA_8888:
                result = SDL_PIXELFORMAT_RGBA8888;
                break;
            case PixelFormat.RGBX_8888:
                result = SDL_PIXELFORMAT_RGBX8888;
                break;
            // Assigns the same value as the initial one, so RGB_565 and unmatched inputs give
            // equal results.
            case PixelFormat.RGB_565:
                result = SDL_PIXELFORMAT_RGB565;
                break;
            case PixelFormat.RGBA_4444:
                result = SDL_PIXELFORMAT_RGBA4444;
                break;
            case PixelFormat.RGBA_5551:
                result = SDL_PIXELFORMAT_RGBA5551;
                break;
            case PixelFormat.RGB_888:
                result = SDL_PIXELFORMAT_RGB888;
                break;
            case PixelFormat.RGB_332:
                result = SDL_PIXELFORMAT_RGB332;
                break;
        }
        return result;
    }
}
