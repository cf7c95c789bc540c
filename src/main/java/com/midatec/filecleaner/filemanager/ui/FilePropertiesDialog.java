/*
 * Collects label/value rows describing one or several file items and shows them in a details
 * dialog titled Properties. A single item gets its name, parent folder, size, last-modified time
 * and counts of the files and folders it contains. Several items get a joined name list, the first
 * item's parent folder and their summed size.
 */
package com.midatec.filecleaner.filemanager.ui;

import android.text.format.Formatter;

import app.model.DetailItem;
import app.model.FileItem;
import app.storage.FileOperations;
import app.ui.BaseActivity;
import app.ui.DetailsDialog;

import com.midatec.filecleaner.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class FilePropertiesDialog {

    public FilePropertiesDialog(BaseActivity activity, ArrayList<FileItem> items) {
        ArrayList<DetailItem> list = new ArrayList<>();

        if (items.size() == 1) {
            FileItem item = items.get(0);
            list.add(new DetailItem("Name", item.getName()));
            list.add(new DetailItem("Path", new File(item.getPath()).getParent()));
            list.add(new DetailItem("Size", FileOperations.getFormattedSize(item.getPath(), activity)));

            SimpleDateFormat df = new SimpleDateFormat("dd MMM yyyy HH:mm:ss");
            list.add(new DetailItem("Date", df.format(new File(item.getPath()).lastModified())));

            // Index 0 of the returned pair is shown as the file count and index 1 as the folder
            // count.
            int[] res = FileOperations.countFilesAndFolders(item.getPath());
            list.add(new DetailItem("Files", res[0] + " " + activity.getString(R.string.items)));
            list.add(new DetailItem("Folders", res[1] + " " + activity.getString(R.string.items)));
        }
        else {
            String name = "";
            long size = 0;

            for (FileItem item : items) {
                name += item.getName() + " ,";

                // Sizes are added as raw bytes and formatted once after the loop, so the total is
                // shown in a single unit.
                size += FileOperations.calculateSize(new File(item.getPath()));
            }

            list.add(new DetailItem("Name", name));
            list.add(new DetailItem("Path", new File(items.get(0).getPath()).getParent()));
            list.add(new DetailItem("Size", Formatter.formatFileSize(activity, size)));
        }

        new DetailsDialog(activity, list, "Properties");
    }
}
