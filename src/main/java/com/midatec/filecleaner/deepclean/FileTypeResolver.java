/*
 * Maps a file path to a coarse category by its ending, returning OTHERS when nothing matches.
 */
package com.midatec.filecleaner.deepclean;

import java.util.Locale;

public class FileTypeResolver {

    public enum FileType {
        IMAGE, VIDEO, AUDIO, DOCUMENT, COMPRESSED, BROWSER, APK, RECORDS, OTHERS
    }

    public static FileType detectFileType(String path) {
        // The whole path is lowercased and tested with endsWith, with no dot required, so
        // "/sdcard/DCIM/IMG.JPG" becomes ".../img.jpg" and returns IMAGE, and "backup.JSON"
        // returns BROWSER. Branches are tried top to bottom and the first match wins.
        String extension = path.toLowerCase(Locale.ROOT);
        if (extension.endsWith("jpg") || extension.endsWith("png") || extension.endsWith("jpeg") || extension.endsWith("gif")) {
            return FileType.IMAGE;
        } else if (extension.endsWith("mp4") || extension.endsWith("3gp") || extension.endsWith("avi") || extension.endsWith("flv") || extension.endsWith("mkv")) {

            return FileType.VIDEO;
        } else if (extension.endsWith("mp3") || extension.endsWith("m4a") || extension.endsWith("amr") || extension.endsWith("wav") || extension.endsWith("aac")) {
            return FileType.AUDIO;
        } else if (extension.endsWith("txt") || extension.endsWith("pdf") || extension.endsWith("docx") || extension.endsWith("xlsx") || extension.endsWith("doc") || extension.endsWith("xls")) {
            return FileType.DOCUMENT;
        } else if (extension.endsWith("zip") || extension.endsWith("rar")) {
            return FileType.COMPRESSED;
        } else if (extension.endsWith("html") || extension.endsWith("xml") || extension.endsWith("json")) {
            return FileType.BROWSER;
        } else if (extension.endsWith("apk")) {
            return FileType.APK;
        } else if (extension.endsWith("opus")) {
            return FileType.RECORDS;
        } else {
            return FileType.OTHERS;
        }
    }

}
