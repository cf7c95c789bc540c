/*
 * A Picasso request handler that turns an "app-icon-apk:" URI into an app icon bitmap. The text
 * after the scheme is read as an APK file path when it ends in .apk, and otherwise as an installed
 * package name. Either way the icon drawable is unwrapped or rendered by drawableToBitmap and
 * returned as a copy; when no icon is found the result holds a null bitmap.
 */
package app.thumbnail;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;
import com.squareup.picasso.RequestHandler;

public class AppIconHandler extends RequestHandler {
    private PackageManager packageManager;

    public AppIconHandler(Context context) {
        this.packageManager = context.getPackageManager();
    }


    /**
     * Returns a BitmapDrawable's own bitmap when it has one; any other drawable is drawn onto a
     * new ARGB bitmap of its intrinsic size, or 1x1 when either intrinsic side is zero or less.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        if ((drawable instanceof BitmapDrawable) && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        Bitmap bitmap = drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0 ? Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888) : Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    public boolean canHandleRequest(Request request) {
        return "app-icon-apk".equals(request.uri.getScheme());
    }

    public RequestHandler.Result load(Request request, int networkPolicy) {
        String uri = request.uri.toString();
        Drawable drawable = null;
        Bitmap bitmap = null;
        // E.g. app-icon-apk:/sdcard/a.apk gives /sdcard/a.apk and app-icon-apk:some.pkg gives
        // some.pkg; the prefix is removed wherever it occurs in the string.
        String pathOrPackage = uri.replace("app-icon-apk:", "");
        if (pathOrPackage.endsWith(".apk")) {
            PackageInfo packageArchiveInfo = this.packageManager.getPackageArchiveInfo(pathOrPackage, 0);
            if (packageArchiveInfo != null) {
                ApplicationInfo applicationInfo = packageArchiveInfo.applicationInfo;
                // Pointing both source dirs at the archive lets loadIcon read the icon from the
                // uninstalled file.
                applicationInfo.sourceDir = pathOrPackage;
                applicationInfo.publicSourceDir = pathOrPackage;
                if (applicationInfo.loadIcon(this.packageManager) != null) {
                    drawable = packageArchiveInfo.applicationInfo.loadIcon(this.packageManager);
                }
            }
            if (drawable != null) {
                Bitmap iconBitmap = drawableToBitmap(drawable);
                bitmap = iconBitmap.copy(iconBitmap.getConfig(), iconBitmap.isMutable());
            }
            return new RequestHandler.Result(bitmap, Picasso.LoadedFrom.DISK);
        }
        try {
            // An unknown package throws NameNotFoundException, which leaves drawable null and
            // falls through to a null-bitmap result.
            drawable = this.packageManager.getApplicationIcon(pathOrPackage);
        } catch (PackageManager.NameNotFoundException unused) {
        }
        if (drawable != null) {
            Bitmap iconBitmap = drawableToBitmap(drawable);
            Bitmap copy = iconBitmap.copy(iconBitmap.getConfig(), iconBitmap.isMutable());
            return new RequestHandler.Result(copy, Picasso.LoadedFrom.DISK);
        }
        return new RequestHandler.Result(bitmap, Picasso.LoadedFrom.DISK);
    }
}
