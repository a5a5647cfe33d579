/*
 * Gathers facts about the default display of the application context: pixel size, real size,
 * density, small-screen tests and orientation. Sizes come from DisplayMetrics, while the real size
 * comes from a RealScreenSize strategy chosen once by API level when the class loads. The
 * orientation helpers combine Configuration.orientation with Display.getRotation into ActivityInfo
 * orientation constants, which OrientationToAngle turns into angles, and the nested ScreenRotation
 * enum derives a rotation for camera 0 from the display rotation. Several methods only build text
 * for diagnostics, such as the density table and the orientation string.
 */
package com.vc.hwlib.display;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.hardware.Camera;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import com.vc.app.App;
import com.vc.utils.convertvalues.MeasurementsHelper;

import java.lang.reflect.Method;

public class DeviceScreenInfo {

  private final static String TAG = "DeviceScreenInfo";

  public final static int ANGEL_0 = 0;
  public final static int ANGEL_90 = 90;
  public final static int ANGEL_180 = 180;
  public final static int ANGEL_270 = 270;

  private static final float SMALL_SCREEN_HEIGHT_FACTOR = 4f;

  /**
   * Densities in dpi: ldpi is (int)(0.75*160) = 120 and hdpi (int)(1.5*160) = 240. The array is
   * public and not final, so other code can replace it and change the output of
   * getAllScreenSizesInPixels.
   */
  public static ScreenDensity[] SCREEN_DENSITIES = new ScreenDensity[]{
    new ScreenDensity("ldpi", (int)(0.75*160)),
    new ScreenDensity("mdpi", 160),
    new ScreenDensity("tvdpi", 213),
    new ScreenDensity("hdpi", (int)(1.5*160)),
    new ScreenDensity("xhdpi", 2*160),
    new ScreenDensity("xxhdpi", 3*160),
    new ScreenDensity("xxxhdpi", 4*160),
  };

  public static class ScreenDensity {
    public final String name;
    public final int density;
    public ScreenDensity(String name, int density) {
      this.name = name;
      this.density = density;
    }
  }

  /**
   * Reference sizes in dp, width listed first; getAllScreenSizesInPixels is the only reader.
   */
  private static ScreenSize[] screenSizeArr = new ScreenSize[]{
    new ScreenSize("small", 426, 320),
    new ScreenSize("normal", 470, 320),
    new ScreenSize("large", 640, 480),
    new ScreenSize("xlarge", 960, 720)
  };

  private static class ScreenSize {
    public final String name;
    public final int widthInDp;
    public final int heightInDp;
    public ScreenSize(String name, int widthInDp, int heightInDp) {
      this.name = name;
      this.widthInDp = widthInDp;
      this.heightInDp = heightInDp;
    }
  }

  /**
   * Strategy for the full panel size; GET_REAL_SIZE_IMPL holds the instance that getRialSize uses.
   */
  interface RealScreenSize {
    Point getRealSize();
  }

  private static class RealScreenSize11 implements RealScreenSize {
    public Point getRealSize() {
      int width = 0, height = 0;
      Display display = DeviceScreenInfo.getDefaultDisplay();
      try {
        // getRawWidth and getRawHeight are looked up by reflection; any failure, from a missing
        // method to a failed cast, falls back to the DisplayMetrics size, and a width already read
        // is discarded.
        Method getRawHeight = Display.class.getMethod("getRawHeight");
        Method getRawWidth = Display.class.getMethod("getRawWidth");
        width = (Integer) getRawWidth.invoke(display);
        height = (Integer) getRawHeight.invoke(display);
      } catch (Exception ignored) {
        return new RealScreenSizeImpl().getRealSize();
      }
      return new Point(width, height);
    }
  }

  private static class RealScreenSizeImpl implements RealScreenSize {
    public Point getRealSize() {
      // widthPixels and heightPixels can leave out areas taken by system decorations, so this size
      // can be smaller than the physical panel.
      DisplayMetrics dm = DeviceScreenInfo.getDisplayMetrics();
      return new Point(dm.widthPixels, dm.heightPixels);
    }
  }

  /**
   * Evaluated once at class initialization: API 17 and above uses RealScreenSize17, API 11 to 16
   * the reflective version, and older devices the metrics version.
   */
  private static RealScreenSize GET_REAL_SIZE_IMPL = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1
          ? new RealScreenSize17() : Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ?
          new RealScreenSize11() :  new RealScreenSizeImpl();

  /**
   * For each screen size, writes one heading line in dp, then one tab-indented line per density
   * with both edges converted by MeasurementsHelper.dpToPx at that density.
   */
  public static String getAllScreenSizesInPixels() {

    StringBuilder builder = new StringBuilder();
    for (int i = 0; i < screenSizeArr.length; i++) {
      builder.append(screenSizeArr[i].name).append(" ").
        append(screenSizeArr[i].widthInDp).append("dp").append(" X ").append(screenSizeArr[i].heightInDp).append("dp").append("\n");
      for (int j = 0; j < SCREEN_DENSITIES.length; j++) {
        builder.append("\t").append(SCREEN_DENSITIES[j].name)
          .append(" ").append(MeasurementsHelper.dpToPx(screenSizeArr[i].widthInDp, SCREEN_DENSITIES[j].density)).append("px").append(" X ")
          .append(MeasurementsHelper.dpToPx(screenSizeArr[i].heightInDp, SCREEN_DENSITIES[j].density)).append("px").append("\n");
      }
    }
    return builder.toString();
  }

  public static String getScreenInfo() {
    DisplayMetrics displayMetrics = getDisplayMetrics();

    Context context = App.getAppContext();
    Configuration configuration = context.getResources().getConfiguration();

    // Masking screenLayout with SCREENLAYOUT_SIZE_MASK keeps only the size class and drops the
    // other layout bits.
    return "screen layout = " + (configuration.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) +
      " xdpi = " + displayMetrics.xdpi +
      " ydpi = " + displayMetrics.ydpi +
      " densityDpi = " + displayMetrics.densityDpi +
      " scaledDensity = " + displayMetrics.scaledDensity +
      " density = " + displayMetrics.density +
      " heightPixels="+ displayMetrics.heightPixels +
      " widthPixels=" + displayMetrics.widthPixels +
      " configuration = " + configuration.toString();
  }

  public static boolean isSmallScreenHeight() {
    DisplayMetrics displayMetrics = getDisplayMetrics();
    int width = displayMetrics.widthPixels;
    int height = displayMetrics.heightPixels;
    // Zero or negative metrics return false rather than being compared.
    if(height > 0 && width > 0) {
      // Height is measured in units of dpToPx(100), and fewer than 4 units counts as small.
      // Example: if dpToPx(100) returns 300, a 1080-pixel height gives 3.6, so true, and 1920
      // gives 6.4, so false. The metrics height is used, so the answer can change with
      // orientation.
      if(((float)height)/ MeasurementsHelper.dpToPx(100) < SMALL_SCREEN_HEIGHT_FACTOR) {
        return true;
      }
    }
    return false;
  }



  public static Point getRialSize() {

    return GET_REAL_SIZE_IMPL.getRealSize();

  }

  public static boolean isSmallScreen(int small_test_px) {
    Point p = getRialSize();
    // Taking the shorter edge makes the test independent of orientation; the threshold argument is
    // converted with dpToPx before the comparison.
    int minEdge = Math.min(p.x, p.y);
    int currentpx = MeasurementsHelper.dpToPx(small_test_px);
    return minEdge < currentpx;
  }

  public final static class DisplayInfo {
    public final int widthPixels;
    public final int heightPixels;
    public final int realWidthPixels;
    public final int realHeightPixels;
    public final int densityDpi;

    public final String displaySize;
    public final String displayRealSize;

    /**
     * True when the metrics size string equals the real size string; for example, 1080x1920
     * against 1080x2040 gives false.
     */
    public final boolean screeSizeEquals;
    public final String displayFullInfo;

    public DisplayInfo(int widthPixels, int heightPixels, int realWidthPixels, int realHeightPixels, int densityDpi, String displayFullInfo) {
      this.widthPixels = widthPixels;
      this.heightPixels = heightPixels;
      this.realWidthPixels = realWidthPixels;
      this.realHeightPixels = realHeightPixels;
      this.densityDpi = densityDpi;
      this.displayFullInfo = displayFullInfo;

      StringBuffer sb = new StringBuffer();
      sb.append(widthPixels).append('x').append(heightPixels);
      displaySize = sb.toString();

      // The buffer is emptied and reused to build the real size string.
      sb.setLength(0);
      displayRealSize = sb.append(realWidthPixels).append('x').append(realHeightPixels).toString();
      screeSizeEquals = displaySize.equals(displayRealSize);
    }
  }

  public static DisplayInfo getFullInfo() {
    DisplayMetrics displayMetrics = getDisplayMetrics();
    Point p = getRialSize();
    return new DisplayInfo(displayMetrics.widthPixels, displayMetrics.heightPixels, p.x, p.y,
      displayMetrics.densityDpi, getScreenInfo());
  }

  public static DisplayMetrics getDisplayMetrics() {
    DisplayMetrics displayMetrics = new DisplayMetrics();
    Display display = getDefaultDisplay();
    display.getMetrics(displayMetrics);

    return displayMetrics;
  }

  public static int getDisplayOrientation() {
    Context context = App.getAppContext();
    return getDisplayOrientation(context.getResources(), ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay());
  }

  public static  int getDisplayOrientation(Resources res, Display defaultDisplay) {
    // Stays SCREEN_ORIENTATION_NOSENSOR when resources or display is null, or when the
    // configuration orientation is neither landscape nor portrait.
    int result = ActivityInfo.SCREEN_ORIENTATION_NOSENSOR;
    if (res != null && defaultDisplay != null) {
      int orientation = res.getConfiguration().orientation;
      int displayRotate = defaultDisplay.getRotation();

      // In landscape, rotations 0 and 90 map to LANDSCAPE and 180 and 270 to REVERSE_LANDSCAPE; in
      // portrait, 0 and 270 map to PORTRAIT and 90 and 180 to REVERSE_PORTRAIT.
      if(orientation == Configuration.ORIENTATION_LANDSCAPE) {
        switch (displayRotate) {
          case Surface.ROTATION_0:
          case Surface.ROTATION_90:
            result = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
            break;
          case Surface.ROTATION_180:
          case Surface.ROTATION_270:
            result = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
            break;
        }
      } else if(orientation == Configuration.ORIENTATION_PORTRAIT) {
        switch (displayRotate) {
          case Surface.ROTATION_0:
          case Surface.ROTATION_270:
            result = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            break;
          case Surface.ROTATION_90:
          case Surface.ROTATION_180:
            result = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
            break;
        }
      }
    }

    return result;
  }

  /**
   * Only PORTRAIT, REVERSE_LANDSCAPE and REVERSE_PORTRAIT have their own angles; every other
   * value, LANDSCAPE and NOSENSOR included, returns 270.
   */
  public static int OrientationToAngle(int i)
  {
    if(i == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT){
      return ANGEL_0;
    }
    else if(i == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE){
      return ANGEL_90;
    }
    else if(i == ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT){
      return ANGEL_180;
    }
    else{
      return ANGEL_270;

    }
  }

  public static Display getDefaultDisplay() {
    return ((WindowManager) App.getAppContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
  }

  /**
   * Display rotations in degrees; toInt returns the degree value, not a Surface constant.
   */
  public static enum ScreenRotation {
    DEG0 (0),
    DEG90 (90),
    DEG180 (180),
    DEG270 (270);

    private int value;
    ScreenRotation(int value) { this.value = value; }
    public int toInt() { return value; }

    /**
     * Overloads the enum's built-in valueOf(String) with a lookup by degrees; any value other than
     * 0, 90, 180 or 270, such as 45 or -90, returns DEG0.
     */
    public static ScreenRotation valueOf(int value) {
      switch (value) {
        case 0:
          return DEG0;
        case 90:
          return DEG90;
        case 180:
          return DEG180;
        case 270:
          return DEG270;
        default:
          return DEG0;
      }
    }

    /**
     * Maps a Surface.ROTATION_* constant to the matching value; an unmatched rotation leaves DEG0.
     */
    public static ScreenRotation getCurrentScreenRotation() {
      Display display = ((WindowManager) App.getAppContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
      ScreenRotation currentRotation = ScreenRotation.DEG0;
      switch (display.getRotation()) {
        case Surface.ROTATION_0:
          currentRotation = ScreenRotation.DEG0;
          break;
        case Surface.ROTATION_90:
          currentRotation = ScreenRotation.DEG90;
          break;
        case Surface.ROTATION_180:
          currentRotation = ScreenRotation.DEG180;
          break;
        case Surface.ROTATION_270:
          currentRotation = ScreenRotation.DEG270;
          break;
      }
      return currentRotation;
    }

    public static ScreenRotation getNiceCameraForScreenRotation() {
      Display display = ((WindowManager) App.getAppContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
      int rotation = display.getRotation();
      int degrees = 0;
      int cameraRotationOffset = 0;
      boolean frontFacing = false;
      // Only camera 0 is read; if the lookup throws, the offset stays 0 and the camera is treated
      // as back-facing.
      try {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(0, info);
        cameraRotationOffset = info.orientation;
        frontFacing = info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
      } catch (Exception e) {
      }

      switch (rotation) {
        case Surface.ROTATION_0:
          degrees = 0;
          break;
        case Surface.ROTATION_90:
          degrees = 90;
          break;
        case Surface.ROTATION_180:
          degrees = 180;
          break;
        case Surface.ROTATION_270:
          degrees = 270;
          break;
      }

      int result;
      // For a front camera, the mirror step and the later 90/270 swap cancel out for multiples of
      // 90, so the result equals (offset + degrees) % 360. Example: offset 270 with rotation 0
      // gives 270, then 90 after the mirror, then 270 again after the swap, so DEG270.
      if (frontFacing) {
        result = (cameraRotationOffset + degrees) % 360;
        result = (360 - result) % 360;  // compensate the mirror
      } else {  // back-facing
        // Adding 360 keeps the value non-negative before the %. Example: offset 90 with rotation
        // 90 gives 0, DEG0; offset 90 with rotation 270 gives 180.
        result = (cameraRotationOffset - degrees + 360) % 360;
      }

      /*
       * В режиме FACING_BACK подходит: ROTATION_0, 90, 180, 270
       * В режиме FACING_FRONT подходит: ROTATION_0, 270, 180, 90
       */
      if (frontFacing) {
        switch (result) {
          case 90:
            result = 270;
            break;
          case 270:
            result = 90;
            break;
        }
      }

      // A result that is not one of the four quarter turns maps to DEG0 through valueOf.
      return valueOf(result);
    }

    /**
     * Builds a log line. Landscape and portrait map to ActivityInfo constants as in
     * getDisplayOrientation, while any other orientation leaves activityInfo at -1.
     */
    public static String getScreenOrientationStr(int oriantationSpecified, int screenRotation) {
      int activityInfo = -1;

      if(oriantationSpecified == Configuration.ORIENTATION_LANDSCAPE) {
        switch(screenRotation) {

          case Surface.ROTATION_0:
            activityInfo = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
            break;
          case Surface.ROTATION_180:
          case Surface.ROTATION_270:
            activityInfo = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
            break;
          case Surface.ROTATION_90:
            activityInfo = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
            break;
        }
      } else if(oriantationSpecified == Configuration.ORIENTATION_PORTRAIT) {
        switch (screenRotation) {
          case Surface.ROTATION_0:
            activityInfo = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            break;
          case Surface.ROTATION_90:
          case Surface.ROTATION_180:
            activityInfo = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
            break;
          case Surface.ROTATION_270:
            activityInfo = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            break;
        }
      }


      StringBuilder sb = new StringBuilder("real screen orientation = ");
      // -1 is the value of ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, so an unmapped orientation
      // prints that label.
      switch(activityInfo) {
        case ActivityInfo.SCREEN_ORIENTATION_USER:
          sb.append("SCREEN_ORIENTATION_USER");
          break;

        case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:
          sb.append("SCREEN_ORIENTATION_LANDSCAPE");
          break;

        case ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE:
          sb.append("SCREEN_ORIENTATION_REVERSE_LANDSCAPE");
          break;

        case ActivityInfo.SCREEN_ORIENTATION_PORTRAIT:
          sb.append("SCREEN_ORIENTATION_PORTRAIT");
          break;

        case ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT:
          sb.append("SCREEN_ORIENTATION_REVERSE_PORTRAIT");
          break;

        case ActivityInfo.SCREEN_ORIENTATION_SENSOR:
          sb.append("SCREEN_ORIENTATION_SENSOR");
        break;

        case ActivityInfo.SCREEN_ORIENTATION_BEHIND:
          sb.append("SCREEN_ORIENTATION_BEHIND");
        break;

        case ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR:
          sb.append("SCREEN_ORIENTATION_FULL_SENSOR");
        break;

        case ActivityInfo.SCREEN_ORIENTATION_NOSENSOR:
          sb.append("SCREEN_ORIENTATION_NOSENSOR");
        break;

        case ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE:
          sb.append("SCREEN_ORIENTATION_SENSOR_LANDSCAPE");
        break;

        case ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT:
          sb.append("SCREEN_ORIENTATION_SENSOR_PORTRAIT");
        break;

        case ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED:
          sb.append("SCREEN_ORIENTATION_UNSPECIFIED");
        break;
        default:
          sb.append("XZ");
      }
      // Any orientation other than portrait, undefined included, is printed as LANDSCAPE.
      sb.append(" system say oriantation is ").append(oriantationSpecified == Configuration.ORIENTATION_PORTRAIT
                ? "PORTRAIT" : "LANDSCAPE")
        .append(" screen rotation = ");

      switch (screenRotation) {
        case Surface.ROTATION_0:
          sb.append(0);
          break;
        case Surface.ROTATION_90:
          sb.append(90);
          break;
        case Surface.ROTATION_180:
          sb.append(180);
          break;
        case Surface.ROTATION_270:
          sb.append(270);
          break;
        // Rotation values outside the four Surface constants print XZ.
        default:
          sb.append("XZ");
      }

      return sb.toString();
    }

  }

}
