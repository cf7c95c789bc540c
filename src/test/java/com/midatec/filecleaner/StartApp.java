/*
 * Runs as a JUnit test only so that Robolectric builds the device around it. It emulates the
 * storage, indexes its media, launches the home screen through the package's launch intent, then
 * reads the texts and draws the decor view into a bitmap.
 */
package com.midatec.filecleaner;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;


import com.midatec.filecleaner.startup.StartUpActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start, not a test: runs the app on an emulated phone whose storage is -Dstorage, shows the
 * home screen's texts and writes a screenshot of it to -Dscreenshot (default target/home.png).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h1040dp")
public class StartApp {

    @Test
    public void start() throws Exception {
        // System.getProperty gives null without -Dstorage, and new File(null) throws, so the
        // property is required.
        Device.emulate(new File(System.getProperty("storage")).getAbsoluteFile());
        // Indexes the media before the launch so the home screen counts files that are already
        // known.
        Device.scanMedia();
        // The package's launch intent resolves to its launcher activity, which must be
        // StartUpActivity for the result type below.
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.midatec.filecleaner");
        StartUpActivity activity = Device.launchHome(launcher, 9).get();

        View screen = activity.getWindow().getDecorView();
        for (String text : Device.texts(screen)) {
            System.out.println("| " + text);
        }
        File png = new File(System.getProperty("screenshot", "target/home.png")).getAbsoluteFile();
        // The bitmap matches the laid-out decor view, and the native graphics mode makes draw
        // produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png);
    }
}
