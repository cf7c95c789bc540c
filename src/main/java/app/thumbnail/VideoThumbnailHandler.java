/*
 * A Picasso request handler for "video" URIs that builds a mini-size thumbnail from the video file
 * at the URI's path.
 */
package app.thumbnail;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;
import com.squareup.picasso.RequestHandler;

public class VideoThumbnailHandler extends RequestHandler {
    public static String videoScheme = "video";

    @Override
    public boolean canHandleRequest(Request request) {
        String scheme = request.uri.getScheme();
        return videoScheme.equals(scheme);
    }

    public RequestHandler.Result load(Request request, int networkPolicy) {
        try {
            Bitmap result = ThumbnailUtils.createVideoThumbnail(request.uri.getPath(), MediaStore.Images.Thumbnails.MINI_KIND);
            return new RequestHandler.Result(result, Picasso.LoadedFrom.DISK);
        } catch (Exception e) {
            e.printStackTrace();
            // On failure the stack trace is printed and null is returned in place of a Result.
            return null;
        }
    }
}
