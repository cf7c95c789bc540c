/*
 * Static helpers that map a file path to an icon resource, a numeric type code or an image check,
 * and that act on the calling Activity, either by opening a file in another app or by handing a
 * chosen file back as the activity's result and finishing it. openFile depends on getFileTypeCode:
 * codes 1 to 7 launch an ACTION_VIEW intent with a matching MIME type, while codes 8 and 9 only
 * return a marker string. The only shared state is the lazily filled imageExtensions list used by
 * isImageFile. Icon mapping and type coding use separate extension lists, so "tiff" gets the photo
 * icon but type code 4.
 */
package com.midatec.filecleaner.common;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.midatec.filecleaner.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

public class CommonFileUtils {
    /**
     * Filled on the first isImageFile call and then reused. It holds each extension only in
     * all-lower and all-upper case, because the lookup is an exact contains match.
     */
    private static ArrayList<String> imageExtensions = new ArrayList<>();

    /**
     * Acts only when finish is true and path names an existing regular file. In that case it puts
     * the path under the "file" extra, sets result code 1122, finishes the activity and returns
     * true. Otherwise it returns false and leaves the activity running.
     */
    public static boolean returnFilePath(Activity activity, String path, boolean finish) {
        if(finish && new File(path).isFile()) {
            Intent intent = new Intent();
            intent.putExtra("file", path);
            activity.setResult(1122, intent);
            activity.finish();
            return true;
        }
        return false;
    }

    /**
     * Checks the path on disk first. A regular file is matched by extension, ignoring case; an
     * existing directory gets the folder icon; a missing path gets placeholder_others.
     */
    public static int getFileIcon(String path) {
        File file = new File(path);
        if(file.isFile()) {
            String name = file.toString();
            // With no dot, lastIndexOf gives -1 and the substring is the whole path, so
            // "/sdcard/notes" becomes its own extension and falls through to placeholder_others. A
            // dot in a folder name, as in "/a.b/readme", yields "b/readme" and ends the same way.
            String extension = name.substring(name.lastIndexOf(".") + 1);
            if(extension.equalsIgnoreCase("pdf")) {
                return R.drawable.placeholder_pdf;
            } else if(extension.equalsIgnoreCase("mp3") ||
                    extension.equalsIgnoreCase("ogg") ||
                    extension.equalsIgnoreCase("amr")) {
                return R.drawable.placeholder_audio;
            } else if(extension.equalsIgnoreCase("png") ||
                    extension.equalsIgnoreCase("jpg") ||
                    extension.equalsIgnoreCase("jpeg") ||
                    extension.equalsIgnoreCase("gif") ||
                    extension.equalsIgnoreCase("tiff")) {
                return R.drawable.placeholder_photo;
            } else if(extension.equalsIgnoreCase("zip") ||
                    extension.equalsIgnoreCase("gzip") ||
                    extension.equalsIgnoreCase("gz")) {
                return R.drawable.placeholder_zip;
            } else if(extension.equalsIgnoreCase("m4v") ||
                    extension.equalsIgnoreCase("wmv") ||
                    extension.equalsIgnoreCase("3gp") ||
                    extension.equalsIgnoreCase("mp4") ||
                    extension.equalsIgnoreCase("avi") ||
                    extension.equalsIgnoreCase("mkv") ||
                    extension.equalsIgnoreCase("flv") ||
                    extension.equalsIgnoreCase("vob") ||
                    extension.equalsIgnoreCase("mov")) {
                return R.drawable.placeholder_video;
            } else if(extension.equalsIgnoreCase("doc") ||
                    extension.equalsIgnoreCase("docx") ||
                    extension.equalsIgnoreCase("xls") ||
                    extension.equalsIgnoreCase("xlsx") ||
                    extension.equalsIgnoreCase("ppt") ||
                    extension.equalsIgnoreCase("pptx")) {
                return R.drawable.placeholder_doc;
            } else if(extension.equalsIgnoreCase("html")) {
                return R.drawable.placeholder_html;
            } else if(extension.equalsIgnoreCase("xml")) {
                return R.drawable.placeholder_html;
            } else if(extension.equalsIgnoreCase("conf")) {
                return R.drawable.placeholder_others;
            } else if(extension.equalsIgnoreCase("apk")) {
                return R.drawable.placeholder_apk;
            } else if(extension.equalsIgnoreCase("jar")) {
                return R.drawable.placeholder_zip;
            } else if(extension.equalsIgnoreCase("rar")) {
                return R.drawable.placeholder_zip;
            } else if(extension.equalsIgnoreCase("txt") || extension.equalsIgnoreCase("json")) {
                return R.drawable.placeholder_txt;
            } else {
                return R.drawable.placeholder_others;
            }
        } else if(file.isDirectory()) {
            return R.drawable.placeholder_folder;
        } else {
            return R.drawable.placeholder_others;
        }
    }

    public static int getFileTypeCode(String url) {
        // Lowercasing with Locale.ROOT keeps the suffix tests independent of the device locale, so
        // "PHOTO.JPG" gives code 1.
        url = url.toLowerCase(Locale.ROOT);
        // These are plain suffix tests that need no dot. They run in this order and the first
        // group that matches wins, so "page.xhtml" returns 4 from the text group before the html
        // group is reached, and "clip.3gpp" returns 2.
        if (url.endsWith("jpg") || url.endsWith("jpeg") || url.endsWith("png") || url.endsWith("gif") || url.endsWith("bmp")) {
            return 1;
        } else if (url.endsWith("mp4") || url.endsWith("3gp") || url.endsWith("3gpp") || url.endsWith("avi") || url.endsWith("flv") || url.endsWith("mkv") || url.endsWith("webm") || url.endsWith("m4v")) {
            return 2;
        } else if (url.endsWith("mp3") || url.endsWith("m4a") || url.endsWith("amr") || url.endsWith("wav") || url.endsWith("aac")) {
            return 3;
        } else if (url.endsWith("xhtml") || url.endsWith("xml") || url.endsWith("txt") || url.endsWith("json")) {
            return 4;
        } else if (url.endsWith("pdf")) {
            return 5;
        } else if (url.endsWith("apk")) {
            return 6;
        } else if (url.endsWith("html") || url.endsWith("htm")) {
            return 7;
        } else if (url.endsWith("zip")) {
            return 8;
        } else if (url.endsWith("rar")) {
            return 9;
        } else {
            // Unrecognised names share code 4 with text, so openFile offers them to text viewers.
            return 4;
        }
    }
    
    /**
     * Returns false for a null or empty path. Otherwise it takes the text after the last dot and
     * needs an exact match, so "a.jpg" and "a.JPG" pass but "a.Jpg" and "a.bmp" do not.
     */
    public static boolean isImageFile(String path){
		if(imageExtensions.size()==0){
			imageExtensions.add("jpg");imageExtensions.add("JPG");
			imageExtensions.add("png");imageExtensions.add("PNG");
			imageExtensions.add("jpeg");imageExtensions.add("JPEG");
			imageExtensions.add("gif");imageExtensions.add("GIF");
		}
		if(TextUtils.isEmpty(path))
			return false;
		
		String ext=path.substring(path.lastIndexOf(".")+ 1,path.length());
		if(imageExtensions.contains(ext))
			return true;
		
		return false;
	}

    /**
     * Returns "" for codes 1 to 7, both when a viewer starts and when none is found and a toast is
     * shown instead. For codes 8 and 9 nothing is launched, and "zip" or "rar" is returned so the
     * caller can handle the archive itself.
     */
    public static String openFile(Activity activity, String url) {

        int fileTypeCode = getFileTypeCode(url);
        Intent intent = new Intent();

        // getFileTypeCode only yields 1 to 9, so every path lands in one of these cases.
        switch(fileTypeCode) {
            case 1: //image
                try {
                    intent.setAction(Intent.ACTION_VIEW);
                    // Uri.fromFile builds a file: scheme Uri from the raw path, and the wildcard
                    // MIME type lets any installed image viewer answer.
                    intent.setDataAndType(Uri.fromFile(new File(url)), "image/*");
                    activity.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(activity,"Sorry, couldn't find a viewer",Toast.LENGTH_SHORT).show();
                }
                break;
            case 2: //video
                try {
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.fromFile(new File(url)), "video/*");
                    activity.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(activity,"Sorry, couldn't find a viewer",Toast.LENGTH_SHORT).show();
                }
                break;
            case 3: //audio/music
                try {
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.fromFile(new File(url)), "audio/*");
                    activity.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(activity,"Sorry, couldn't find a viewer",Toast.LENGTH_SHORT).show();
                }
                break;
            case 4: //txt
                try {
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.fromFile(new File(url)), "text/*");
                    activity.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(activity,"Sorry, couldn't find a viewer",Toast.LENGTH_SHORT).show();
                }
                break;
            case 5: //pdf
                try {
                    intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.fromFile(new File(url)), "application/pdf");
                    activity.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(activity,"Sorry, couldn't find a viewer",Toast.LENGTH_SHORT).show();
                }
                break;
            case 6: //apk
                try {
                    intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.fromFile(new File(url)), "application/vnd.android.package-archive");
                    activity.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(activity,"Sorry, couldn't find a viewer",Toast.LENGTH_SHORT).show();
                }
                break;
            case 7: //html
                try {
                    intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.fromFile(new File(url)), "text/html");
                    activity.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(activity,"Sorry, couldn't find a viewer",Toast.LENGTH_SHORT).show();
                }
                break;
            case 8: //zip
            try {
                return "zip";
            } catch (ActivityNotFoundException e) {
                Toast.makeText(activity,"Sorry, couldn't find a viewer",Toast.LENGTH_SHORT).show();
            }
            break;
            case 9: //rar
            try {
                return "rar";
            } catch (ActivityNotFoundException e) {
                Toast.makeText(activity,"Sorry, couldn't find a viewer",Toast.LENGTH_SHORT).show();
            }
            break;
        }
        return "";
    }

	/**
	 * Unlike returnFilePath, this always finishes the activity. It reports Activity.RESULT_OK with
	 * the file as the intent's data Uri and does not check that the file exists.
	 */
	public static void returnFileUri(Activity activity, File file) {
		Intent intent = new Intent();
		intent.setData(Uri.fromFile(file));
		activity.setResult(Activity.RESULT_OK, intent);
		activity.finish();
	}

}
