/*
 * Emulates a device for Robolectric tests. newStorage makes a temporary folder the mounted primary
 * storage, with read and write permission granted. write and image fill that storage, and
 * scanMedia lets the media store index it. Tests start screens with launchHome, launch or next,
 * drive them with click, and read them back with texts and row. Work posted to the main looper
 * runs only when idle or waitUntil drives it. waitUntil also gives real background threads time to
 * work.
 */
package com.midatec.filecleaner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.RuntimeEnvironment;

import com.android.providers.media.MediaProvider;
import com.midatec.filecleaner.startup.StartUpActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The emulated phone for the start and the tests: its primary storage is one folder, which
 * Environment and the app's external files dirs both report, as on a device.
 */
public class Device {

    /**
     * A new empty primary storage folder, emulated.
     */
    public static File newStorage() throws Exception {
        // Each call makes a new, empty temporary folder, so files from one test never show in
        // another.
        File storage = java.nio.file.Files.createTempDirectory("storage").toFile();
        emulate(storage);
        // The app caches its preferences for the life of its process; each test is a new process.
        java.lang.reflect.Field cached = app.storage.StoragePrefs.class.getDeclaredField("prefs");
        cached.setAccessible(true);
        // Field.set with a null target writes the static field, so the next read of the
        // preferences loads them anew instead of reusing those of an earlier storage.
        cached.set(null, null);
        return storage;
    }

    /**
     * Makes the folder both the external storage folder and the base of the public folders, and
     * reports it as mounted. It also grants both storage permissions, so the app's access checks
     * pass.
     */
    public static void emulate(File storage) {
        ShadowEnvironment.setExternalStorageDirectory(storage.toPath());
        ShadowEnvironment.setExternalStoragePublicDirectory(storage.toPath());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Application application = RuntimeEnvironment.getApplication();
        shadowOf(application).grantPermissions("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");
    }

    /**
     * The media store indexes what the storage holds now.
     */
    public static void scanMedia() {
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
    }

    public static File write(File file, int size) throws IOException {
        // The fill byte is the size cast to a byte. write(f, 500) fills 500 bytes with (byte) 500,
        // which is -12, so two files written here with the same size have equal content.
        return write(file, size, (byte) size);
    }

    public static File write(File file, int size, byte fill) throws IOException {
        // Missing parent folders are made first. An existing file is cut to nothing and rewritten,
        // which DuplicateTest uses to give files it made earlier new bytes.
        file.getParentFile().mkdirs();
        byte[] bytes = new byte[size];
        java.util.Arrays.fill(bytes, fill);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
        return file;
    }

    /**
     * An image file of one colour.
     */
    public static void image(File file, int colour) throws IOException {
        // An 8 by 8 bitmap of one colour, written as PNG whatever the file's extension.
        // FileManagerTest reads the colour back from pixel 0,0 of each page.
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(colour);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    public static void idle() {
        // Runs every task already due on the main looper without moving its clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main looper, and lets background tasks run, until the condition holds.
     */
    public static void waitUntil(BooleanSupplier condition) {
        // The deadline is 20000 ms of real time, and fail throws, so the loop never outlives it.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            // Moves the main looper's clock 100 ms on and runs delayed posts due by then. The
            // short real sleep lets background threads finish the work the condition waits for.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // One last idle runs whatever the final step posted, such as view updates that a finished
        // task queued.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Clicks the shown text, or the nearest view around it that takes clicks.
     */
    public static void click(View root, String text) {
        View view = find(root, text);
        assertNotNull(text + " not shown in " + texts(root), view);
        // A row's text views rarely take clicks themselves, so the walk climbs to the first
        // ancestor with a listener. If none has one, it stops at the root view and clicks that.
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View find(View view, String text) {
        // Searches depth first in child order. Only a shown TextView whose whole text equals the
        // text matches, so the first match on screen wins.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().equals(text)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Starts the activity that the given one started last, as Android would.
     */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        return launch(from, type).get();
    }

    public static <T extends Activity> ActivityController<T> launch(Activity from, Class<T> type) {
        // getNextStartedActivity takes the intent off the queue, so each launch needs its own
        // start. Tests that must later answer with a result peek at the intent before calling
        // this.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // setup takes the activity through create, start and resume with the intent, as a real
        // start would.
        return Robolectric.buildActivity(type, intent).setup();
    }

    /**
     * Starts the home screen and waits for its cards: nine, the Deep Analyse card last once the
     * media store is read; only the storage header in pick mode.
     */
    public static ActivityController<StartUpActivity> launchHome(Intent intent, int cards) {
        ActivityController<StartUpActivity> home = Robolectric.buildActivity(StartUpActivity.class, intent).setup();
        RecyclerView list = home.get().findViewById(R.id.recyclerView);
        // The adapter may be set only after a background load, so both its presence and its item
        // count are polled.
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == cards);
        return home;
    }

    /**
     * The row of a list that shows the text.
     */
    public static View row(ViewGroup list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            // Only rows laid out as children are searched, and the text must equal a whole element
            // of texts.
            if (texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError(text + " not shown");
    }

    /**
     * Installs an app as the package manager would list it.
     */
    public static void installApp(String packageName, String label, String sourceDir, int flags) {
        PackageInfo app = new PackageInfo();
        app.packageName = packageName;
        app.applicationInfo = new ApplicationInfo();
        app.applicationInfo.packageName = packageName;
        app.applicationInfo.nonLocalizedLabel = label;
        app.applicationInfo.sourceDir = sourceDir;
        // The flags go straight into ApplicationInfo, so a caller can, for example, mark the app
        // as a system app with ApplicationInfo.FLAG_SYSTEM.
        app.applicationInfo.flags = flags;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(app);
    }

    /**
     * The texts shown in a view tree, in order.
     */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // Hidden and empty texts are left out, so the list matches what a user would read on
        // screen.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
