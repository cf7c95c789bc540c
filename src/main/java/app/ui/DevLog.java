/*
 * Switch for debug logging: log writes messages to Logcat at info level under the tag "DevLog"
 * only after setEnabled(true). The flag is static and starts false, so all messages are dropped
 * until then.
 */
package app.ui;

import android.util.Log;

@SuppressWarnings({"UnusedDeclaration", "JavadocReference"})
public class DevLog {

    private static boolean enabled = false;

    /**
     * Logs something
     *
     * @see android.util.Log#i(String, String)
     */
    public static void log(String logMsg) {
        if (enabled) {
            Log.i("DevLog", logMsg);
        }
    }

    /**
     * Enable/disable logging
     */
    public static void setEnabled(boolean enabled) {
        DevLog.enabled = enabled;
    }
}
