/*
 * Finds the storage roots behind the app's external files directories, tests each one for write
 * access, and shows the dialog that asks the user to pick a document tree. getExternalRoots and
 * getSdCardRoot both get a root by cutting a directory path at its last "/Android/data".
 * recheckStorageRoots runs isWritable over those roots on a background thread and records a root
 * that fails under "storage_test_root" in the given preferences, which StoragePrefs reads. Both
 * dialog methods start ACTION_OPEN_DOCUMENT_TREE with request code 42, so the calling activity's
 * onActivityResult has to handle that code.
 */
package app.storage;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import app.ui.DevLog;
import app.util.DialogUtil;
import app.util.VersionUtil;

import com.midatec.filecleaner.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashSet;

public class StorageHelper {

    /**
     * Tests a directory by creating "test.txt" in it. If the stream can't be opened, it returns
     * false at once. After the close, the result is whatever file.exists() reports, and the file
     * is deleted only when it exists. Any test.txt already in the directory is overwritten and
     * then deleted.
     */
    public static boolean isWritable(String path) {
        FileOutputStream fos;
        boolean deleted;
        File file = new File(path + "/test.txt");
        try {
            fos = new FileOutputStream(file);
        } catch (Exception e) {
            return false;
        }
        try {
            fos.close();
        } catch (Exception e) {
            deleted = false;
        }
        if (file.exists()) {
            deleted = true;
            file.delete();
        } else {
            deleted = false;
        }

        return deleted;
    }

    public static void recheckStorageRoots(final Context context,final SharedPreferences prefs) {
        // Below KitKat the method does nothing and nothing is recorded.
        if (VersionUtil.isKitKatOrLater()) {
            new Thread() {
                @Override
                public void run() {
                    try {
                        // An interrupt during the one-second wait is only printed, and the scan
                        // still runs.
                        Thread.sleep(1000L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    HashSet<String> externalRoots = StorageHelper.getExternalRoots(context);
                    // The old value is removed before the loop, so a root that has become writable
                    // again is not left recorded. If several roots fail, each put replaces the one
                    // before, and only the last one reached in the unordered HashSet stays.
                    prefs.edit().remove("storage_test_root").apply();
                    DevLog.log("writable false old deleted");
                    for (String path : externalRoots) {
                        boolean writable = isWritable(path);
                        if (!writable) {
                            prefs.edit().putString("storage_test_root", path).apply();
                            DevLog.log("writable false :: " + path);
                        }
                    }
                }
            }.start();
        }
    }

    public static String getExternalRoot() {
        return Environment.getExternalStorageDirectory().toString();
    }

    /**
     * Returns the root of the first non-null external files directory that is not the primary one.
     * For example, "/storage/ABCD-1234/Android/data/<pkg>/files/external" gives
     * "/storage/ABCD-1234". If no directory qualifies, or none contains "/Android/data", it falls
     * back to getExternalRoot.
     */
    public static String getSdCardRoot(Context context) {
        File[] dirs = ContextCompat.getExternalFilesDirs(context, "external");
        int dirCount = dirs.length;

        for (int i = 0; i < dirCount; ++i) {
            File dir = dirs[i];
            DevLog.log("" + dir);
            // Comparing with getExternalFilesDir("external") skips the primary volume's own
            // directory, so only a secondary volume can match.
            if (dir != null && !dir.equals(context.getExternalFilesDir("external"))) {
                int index = dir.getAbsolutePath().lastIndexOf("/Android/data");
                if (index >= 0) {
                    String path = dir.getAbsolutePath().substring(0, index);
                    return new File(path).getPath();
                } else {
                    DevLog.log("Unexpected external file dir: " + dir.getAbsolutePath());
                }
            }
        }

        return getExternalRoot();
    }

    /**
     * Collects the root of every non-null external files directory, primary included. The HashSet
     * drops duplicate roots. A directory whose path lacks "/Android/data" is only logged and does
     * not count.
     */
    public static HashSet<String> getExternalRoots(Context context) {
        HashSet<String> externalRoots = new HashSet<>();
        File[] dirs = ContextCompat.getExternalFilesDirs(context, "external");
        int dirCount = dirs.length;

        for (int i = 0; i < dirCount; ++i) {
            File dir = dirs[i];
            if (dir != null) {
                int index = dir.getAbsolutePath().lastIndexOf("/Android/data");
                if (index < 0) {
                    DevLog.log("Unexpected external file dir: " + dir.getAbsolutePath());
                } else {
                    String rootPath = dir.getAbsolutePath().substring(0, index);
                    externalRoots.add(rootPath);
                }
            }
        }

        return externalRoots;
    }

    public static boolean isInPrimaryStorage(String uri) {
        // This is a plain string-prefix test of the given path against the primary root path.
        return uri.startsWith(getExternalRoot());
    }

    public static boolean hasMultipleRoots(Context context) {
        // True when at least two distinct roots are found, meaning a second volume is mounted next
        // to primary storage.
        return getExternalRoots(context).size() > 1;
    }

    /**
     * Shows a title-less dialog with the sdcard_access_layout content. Continue starts the system
     * tree picker, and if no activity can handle it, a message dialog is shown instead. Cancel
     * only closes the dialog.
     */
    public static void showAccessDialog(final Activity activity) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setPositiveButton(R.string.continue_txt, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                try {
                    Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
                    activity.startActivityForResult(intent, 42);
                } catch (ActivityNotFoundException e) {
                    DialogUtil.showMessage(activity, "Sorry", "Some problem are there, It happens in only few devices, We will fix this issue as soon as possible.", "Understood");
                }
            }
        }).setNegativeButton(R.string.cancel, null);
        final AlertDialog dialog = builder.create();
        dialog.setView(activity.getLayoutInflater().inflate(R.layout.sdcard_access_layout, null));
        // It has to be requested before show().
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Sets the image's height so the bitmap keeps its aspect ratio at the view's current
        // width. For example, a view 300 px wide and a 600x400 bitmap give scale 0.5 and height
        // 200.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                ImageView dialog_image = (ImageView) dialog.findViewById(R.id.goProDialogImage);
                Bitmap bm = BitmapFactory.decodeResource(activity.getResources(), R.drawable.sd_card_permission);

                int container_width = dialog_image.getWidth();
                float scale = ((float) container_width) / bm.getWidth();
                int new_container_height = Math.round(bm.getHeight() * scale);

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(container_width, new_container_height);
                dialog_image.setLayoutParams(params);
            }
        });
        // The listener is set first, so it runs for this showing.
        dialog.show();
    }

    /**
     * Builds the same dialog as showAccessDialog, except that the Cancel button calls
     * listener.onCancel. Closing the dialog with back or an outside touch does not reach the
     * listener, because it is attached to the negative button only.
     */
    public static void showAccessDialogWithCancel(final Activity activity, final StorageAccessListener listener) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setPositiveButton(R.string.continue_txt, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                try {
                    Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
                    activity.startActivityForResult(intent, 42);
                } catch (ActivityNotFoundException e) {
                    DialogUtil.showMessage(activity, "Sorry", "Some problem are there, It happens in only few devices, We will fix this issue as soon as possible.", "Understood");
                }
            }
        }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                listener.onCancel();
            }
        });
        final AlertDialog dialog = builder.create();
        dialog.setView(activity.getLayoutInflater().inflate(R.layout.sdcard_access_layout, null));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Applies the same aspect-ratio sizing as in showAccessDialog.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                ImageView dialog_image = (ImageView) dialog.findViewById(R.id.goProDialogImage);
                Bitmap bm = BitmapFactory.decodeResource(activity.getResources(), R.drawable.sd_card_permission);

                int container_width = dialog_image.getWidth();
                float scale = ((float) container_width) / bm.getWidth();
                int new_container_height = Math.round(bm.getHeight() * scale);

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(container_width, new_container_height);
                dialog_image.setLayoutParams(params);
            }
        });
        // The listener is set first, so it runs for this showing.
        dialog.show();
    }
}
