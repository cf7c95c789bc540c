/*
 * Shows a single-choice dialog for the file list's sort key and stores the chosen key and
 * direction in shared preferences as one integer under sort_order. The codes are 1/2 for name, 3/4
 * for date and 5/6 for size, odd ascending and even descending. The Ascending and Descending
 * buttons write that code and ask the activity to refresh its list. The static sortFiles applies a
 * stored code to a list with the matching comparator, then moves directories ahead of plain files.
 */
package com.midatec.filecleaner.filemanager.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.ListView;

import app.model.FileItem;

import com.midatec.filecleaner.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class FileSortDialog {

    public FileSortDialog(final FileViewerActivity activity, final SharedPreferences prefs) {

        String[] items = {
                activity.getString(R.string.by_name),
                activity.getString(R.string.by_date),
                activity.getString(R.string.by_size)
        };

        AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
        dialog.setTitle(activity.getString(R.string.Sort));
        // The preselected row comes from the stored code. The null listener means a tap only moves
        // the check, and the choice is read back when a button is pressed.
        dialog.setSingleChoiceItems(items, getSortIndex(prefs), null);
        dialog.setPositiveButton(activity.getString(R.string.Ascending), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ListView listView = ((AlertDialog) dialog).getListView();

                // Rows 0, 1 and 2 map to the ascending codes 1, 3 and 5.
                switch (listView.getCheckedItemPosition()) {
                    case 0: // Name
                        prefs.edit().putInt("sort_order", 1).commit();
                        break;
                    case 1: // Date
                        prefs.edit().putInt("sort_order", 3).commit();
                        break;
                    case 2: // Size
                        prefs.edit().putInt("sort_order", 5).commit();
                        break;
                }

                activity.updateList(false);
            }
        });

        dialog.setNegativeButton(activity.getString(R.string.Descending), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ListView listView = ((AlertDialog) dialog).getListView();

                // The same rows map to the descending codes 2, 4 and 6.
                switch (listView.getCheckedItemPosition()) {
                    case 0: // Name
                        prefs.edit().putInt("sort_order", 2).commit();
                        break;
                    case 1: // Date
                        prefs.edit().putInt("sort_order", 4).commit();
                        break;
                    case 2: // Size
                        prefs.edit().putInt("sort_order", 6).commit();
                        break;
                }

                activity.updateList(false);
            }
        });

        AlertDialog alert = dialog.create();
        alert.show();
    }

    /**
     * Folds a stored code to its row; for example, 4 (date, descending) gives row 1. A missing key
     * reads as 1, and any unknown code falls back to row 0, name.
     */
    private int getSortIndex(SharedPreferences prefs) {
        int order = prefs.getInt("sort_order", 1);

        switch (order) {
            case 2:
            case 1:
                return 0;
            case 3:
            case 4:
                return 1;
            case 5:
            case 6:
                return 2;
        }

        return 0;
    }


    private static void sortByDate(ArrayList<FileItem> items) {
        Collections.sort(items, new DateComparator());
    }

    private static void sortByDateDescending(ArrayList<FileItem> items) {
        Collections.sort(items, Collections.reverseOrder(new DateComparator()));
    }

    private static void sortDirectoriesFirst(ArrayList<FileItem> items) {
        Collections.sort(items, new DirectoryFirstComparator());
    }

    private static void sortByName(ArrayList<FileItem> items) {
        Collections.sort(items, new NameComparator());
    }

    private static void sortByNameDescending(ArrayList<FileItem> items) {
        Collections.sort(items, Collections.reverseOrder(new NameComparator()));
    }

    private static void sortBySize(ArrayList<FileItem> items) {
        Collections.sort(items, new SizeComparator());
    }

    private static void sortBySizeDescending(ArrayList<FileItem> items) {
        Collections.sort(items, Collections.reverseOrder(new SizeComparator()));
    }

    /**
     * An unknown code leaves the current order unchanged and only groups directories first.
     */
    public static void sortFiles(ArrayList<FileItem> items, int sort_order) {
        switch (sort_order) {
            case 1:
                sortByName(items);
                break;
            case 2:
                sortByNameDescending(items);
                break;
            case 3:
                sortByDate(items);
                break;
            case 4:
                sortByDateDescending(items);
                break;
            case 5:
                sortBySize(items);
                break;
            case 6:
                sortBySizeDescending(items);
                break;
        }
        // Collections.sort is stable, so this second pass keeps the chosen order inside the
        // directory group and inside the file group. It must run last, or the key sort would undo
        // the grouping.
        sortDirectoriesFirst(items);
    }

    /**
     * Orders by modification time, oldest first, comparing with < and > rather than subtracting,
     * so no long difference is narrowed to an int.
     */
    private static class DateComparator implements Comparator<FileItem> {
        public int compare(FileItem lhs, FileItem rhs) {
            if (lhs.getModified() < rhs.getModified()) {
                return -1;
            } else if (lhs.getModified() > rhs.getModified()) {
                return 1;
            } else {
                return 0;
            }
        }
    }

    /**
     * A plain file compares greater than an item that is not a plain file, so non-plain items sort
     * ahead. Two items of the same kind compare equal, which leaves their order to the earlier
     * sort.
     */
    private static class DirectoryFirstComparator implements Comparator<FileItem> {
        public int compare(FileItem lhs, FileItem rhs) {
            boolean lhsIsFile = lhs.isPlainFile();
            boolean rhsIsFile = rhs.isPlainFile();
            if (lhsIsFile && !rhsIsFile) {
                return 1;
            } else if (lhsIsFile == rhsIsFile) {
                return 0;
            } else {
                return -1;
            }
        }
    }

    /**
     * Compares whole paths ignoring case, so items in one folder end up ordered by name; for
     * example, /a/Beta sorts after /a/alpha.
     */
    private static class NameComparator implements Comparator<FileItem> {
        public int compare(FileItem lhs, FileItem rhs) {
            return lhs.getPath().compareToIgnoreCase(rhs.getPath());
        }
    }

    /**
     * Orders by size, smallest first, using comparisons instead of subtraction.
     */
    private static class SizeComparator implements Comparator<FileItem> {
        public int compare(FileItem lhs, FileItem rhs) {
            if (lhs.getSize() < rhs.getSize()) {
                return -1;
            } else if (lhs.getSize() > rhs.getSize()) {
                return 1;
            } else {
                return 0;
            }
        }
    }
}
