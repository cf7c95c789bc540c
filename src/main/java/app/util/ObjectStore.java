/*
 * Keeps one String in the app's private files directory as a Java-serialized object in the file
 * "data3". writeString replaces it and readString returns it. readString returns "" when the file
 * is absent or when reading fails for any reason, including a stored object that is not a String.
 * writeString ignores failures without any signal, and AdManager compares what readString returns
 * with "Success".
 */
package app.util;

import android.app.Activity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class ObjectStore {
    public static String readString(Activity activity) {
        try {
            File file = new File(activity.getFilesDir() + "/data3");
            String obj;
            if (file.exists()) {
                ObjectInputStream ois = new ObjectInputStream(new FileInputStream(activity.getFilesDir() + "/data3"));
                obj = (String) ois.readObject();
                ois.close();
                return obj;
            }
            return "";
        } catch (Exception e) {
            return "";
        }
    }

    public static void writeString(String value, Activity activity) {
        try {
            // Each write creates or truncates the file, so only the latest value is kept.
            ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(activity.getFilesDir() + "/data3"));
            oos.writeObject(value);
            oos.close();
        } catch (Exception e) {
        }
    }
}
