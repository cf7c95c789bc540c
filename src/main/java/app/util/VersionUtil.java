package app.util;

import android.os.Build;

/**
 * A simplify utility-class for comparing the installed Android version.
 */
public final class VersionUtil {

  /**
   * Returns {@code true} if the device installed on the device is equal or
   * greater than version 5.0.
   */
  public static boolean isLollipopOrLater() {
    return isAtLeast(Build.VERSION_CODES.LOLLIPOP);
  }

  /**
   * Returns {@code true} if the device installed on the device is equal or
   * greater than the given {@code apiLevel}.
   *
   * @param apiLevel
   *            The minimum API level number to check for.
   */
  @SuppressWarnings("BooleanMethodIsAlwaysInverted")
  public static boolean isAtLeast(int apiLevel) {
    // Inclusive, so isAtLeast(19) is true on API 19 itself.
    return (Build.VERSION.SDK_INT >= apiLevel);
  }

  /**
   * Returns {@code true} if the device installed on the device is equal or less
   * than the given {@code apiLevel}.
   *
   * @param apiLevel
   *            The maximum API level number to check for.
   */
  @SuppressWarnings("BooleanMethodIsAlwaysInverted")
  public static boolean isAtMost(int apiLevel) {
    // Inclusive upper bound, so isAtMost(19) is true on API 19.
    return (Build.VERSION.SDK_INT <= apiLevel);
  }

  /**
   * Returns {@code true} if the device installed on the device is equal to
   * version 4.4.
   */
  public static boolean isKitKat() {
    // Exact match only; returns false on any later level.
    return (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT);
  }

  /**
   * Returns {@code true} if the device installed on the device is equal or
   * greater than version 4.4.
   */
  public static boolean isKitKatOrLater() {
    return isAtLeast(Build.VERSION_CODES.KITKAT);
  }

}
