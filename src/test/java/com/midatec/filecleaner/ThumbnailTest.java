/*
 * Robolectric tests that lay files out on emulated storage with helpers statically imported from
 * Device, open the file viewer or the app scan activity, and judge each list row by the centre
 * pixel of its icon. Native graphics mode gives the bitmaps real pixels to read. Each test polls
 * with waitUntil until the rows show the expected art, then checks the fixed placeholder colours
 * of files that have none.
 */
package com.midatec.filecleaner;

import static com.midatec.filecleaner.Device.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaMetadataRetriever;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.midatec.filecleaner.appmanager.AppScanActivity;
import com.midatec.filecleaner.filemanager.ui.FileViewerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ThumbnailTest {

    /**
     * Returns the icon's centre pixel as an ARGB int, or 0 when the icon is not a BitmapDrawable.
     * None of the colours the tests wait for is 0, so a row still showing another kind of drawable
     * keeps the wait going. For an 8 by 8 bitmap it reads pixel (4, 4).
     */
    private static int centre(View row) {
        ImageView icon = row.findViewById(R.id.iconImg);
        if (!(icon.getDrawable() instanceof BitmapDrawable)) {
            return 0;
        }
        Bitmap bitmap = ((BitmapDrawable) icon.getDrawable()).getBitmap();
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    @Test
    public void imagesShowThemselvesAndOtherFilesTheirPlaceholderWithoutArt() throws Exception {
        File storage = newStorage();
        image(new File(storage, "red.png"), Color.RED);
        Bitmap green = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        green.eraseColor(Color.GREEN);
        String clip = write(new File(storage, "clip.mp4"), 100).getPath();
        // In the shadow retriever, clip.mp4 gets an 8 by 8 size, zero duration and a green frame
        // at time 0; blank.mp4 gets nothing, so only blank.mp4 should fall back to its
        // placeholder.
        ShadowMediaMetadataRetriever.addMetadata(clip, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "8");
        ShadowMediaMetadataRetriever.addMetadata(clip, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "8");
        ShadowMediaMetadataRetriever.addMetadata(clip, MediaMetadataRetriever.METADATA_KEY_DURATION, "0");
        ShadowMediaMetadataRetriever.addFrame(clip, 0, green);
        for (String name : new String[]{"blank.mp4", "song.mp3", "app.apk"}) {
            write(new File(storage, name), 100);
        }
        Intent intent = new Intent().putExtra("rootPath", "phone_memory");
        FileViewerActivity files = Robolectric.buildActivity(FileViewerActivity.class, intent).setup().get();
        RecyclerView list = files.findViewById(R.id.list);
        // The asserts below run only once the listing holds song.mp3 and both real thumbnails are
        // drawn.
        waitUntil(() -> texts(list).contains("song.mp3") && centre(row(list, "red.png")) == Color.RED
                && centre(row(list, "clip.mp4")) == Color.GREEN);
        assertEquals(Color.rgb(233, 30, 99), centre(row(list, "blank.mp4")));
        assertTrue(row(list, "clip.mp4").findViewById(R.id.video_play_icon).isShown());
        assertEquals(Color.rgb(255, 152, 0), centre(row(list, "song.mp3")));
        assertEquals(Color.rgb(76, 175, 80), centre(row(list, "app.apk")));
    }

    @Test
    public void installedAppsShowTheirIcon() throws Exception {
        File storage = newStorage();
        installApp("com.example.blue", "Blue", write(new File(storage, "blue.apk"), 100).getPath(), 0);
        // The icon is a ColorDrawable, yet centre reads only BitmapDrawables, so the wait ends
        // only if the row draws the icon into a bitmap.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setApplicationIcon("com.example.blue", new ColorDrawable(Color.BLUE));
        scanMedia();
        AppScanActivity apps = Robolectric.buildActivity(AppScanActivity.class).setup().get();
        RecyclerView list = apps.findViewById(R.id.recyclerView);
        waitUntil(() -> texts(list).contains("Blue") && centre(row(list, "Blue")) == Color.BLUE);
    }
}
