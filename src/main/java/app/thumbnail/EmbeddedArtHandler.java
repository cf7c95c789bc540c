/*
 * A Picasso request handler for "byte:" URIs that decodes the picture embedded in the media file
 * at the given path. MediaMetadataRetriever pulls out the picture bytes; when the request has a
 * target size the bounds are decoded first and a sample size is picked to shrink the picture
 * toward that size, and the request's bitmap config is applied when set. Any failure along the way
 * ends in a result with a null bitmap.
 */
package app.thumbnail;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;
import com.squareup.picasso.RequestHandler;

import java.io.ByteArrayInputStream;

public class EmbeddedArtHandler extends RequestHandler {
    /**
     * Picks the smaller of the rounded height and width ratios, e.g. a 1000x800 picture for a
     * 200x200 target gives min(4, 5) = 4, and a picture within the target on both sides gets 1; it
     * also switches off bounds-only mode so the next decode yields pixels.
     */
    static void computeInSampleSize(int reqWidth, int reqHeight, int width, int height, BitmapFactory.Options options) {
        int min;
        if (height > reqHeight || width > reqWidth) {
            min = Math.min(Math.round((float) height / reqHeight), Math.round((float) width / reqWidth));
        } else {
            min = 1;
        }
        options.inSampleSize = min;
        options.inJustDecodeBounds = false;
    }

    static void applySampleSize(int reqWidth, int reqHeight, BitmapFactory.Options options) {
        computeInSampleSize(reqWidth, reqHeight, options.outWidth, options.outHeight, options);
    }

    /**
     * Returns null when the request has neither a size nor a config, so decoding uses defaults;
     * with a size the options start in bounds-only mode.
     */
    static BitmapFactory.Options createBitmapOptions(Request request) {
        boolean hasSize = request.hasSize();
        boolean hasConfig = request.config != null;
        BitmapFactory.Options options = null;
        if (hasSize || hasConfig) {
            options = new BitmapFactory.Options();
            options.inJustDecodeBounds = hasSize;
            if (hasConfig) {
                options.inPreferredConfig = request.config;
            }
        }
        return options;
    }

    static boolean requiresInSampleSize(BitmapFactory.Options options) {
        return options != null && options.inJustDecodeBounds;
    }

    Bitmap decodeEmbeddedPicture(String path, Request request) {
        BitmapFactory.Options options = createBitmapOptions(request);
        byte[] picture;
        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        try {
            mediaMetadataRetriever.setDataSource(path);
            picture = mediaMetadataRetriever.getEmbeddedPicture();
        } catch (Exception unused) {
            return null;
        } finally {
            // Errors from release are ignored so they cannot replace the picture already read or
            // the null return.
            try {
                mediaMetadataRetriever.release();
            } catch (Exception unused) {
            }
        }
        if (requiresInSampleSize(options)) {
            // The picture's bounds are decoded first, so the sample size fits it to the target.
            BitmapFactory.decodeByteArray(picture, 0, picture.length, options);
            applySampleSize(request.targetWidth, request.targetHeight, options);
        }
        return BitmapFactory.decodeStream(new ByteArrayInputStream(picture), null, options);
    }

    public boolean canHandleRequest(Request request) {
        return "byte".equals(request.uri.getScheme());
    }

    public RequestHandler.Result load(Request request, int networkPolicy) {
        String uri = request.uri.toString();
        Bitmap bitmap = null;
        String path = uri.replace("byte:", "");
        try {
            // Any exception from decoding is swallowed here, so Picasso gets a result with a null
            // bitmap.
            bitmap = decodeEmbeddedPicture(path, request);
        } catch (Exception unused) {
        }
        return new RequestHandler.Result(bitmap, Picasso.LoadedFrom.DISK);
    }
}
