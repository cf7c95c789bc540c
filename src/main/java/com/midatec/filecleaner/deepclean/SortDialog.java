/*
 * Lets the user pick a sort field and direction, stores it in the "sort_type" preference as a code
 * from 1 to 6, and sorts FileItem lists by that code. The dialog only writes the code and asks the
 * activity to apply it and redraw; sortList is the static entry that turns a code into a
 * Collections.sort call. Odd codes are ascending and even codes descending, paired as name 1/2,
 * date 3/4, size 5/6.
 */
package com.midatec.filecleaner.deepclean;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.midatec.filecleaner.singleclean.FileItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class SortDialog {


    public SortDialog(final SingleViewActivity activity, final SharedPreferences preferences) {

        String[] options = {"By name", "By date",  "By size"};

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("Sort by");
        // No item listener is set, so the checked row is read only when a direction button is
        // pressed.
        builder.setSingleChoiceItems(options, getSortIndex(preferences), null);

        builder.setPositiveButton("Ascending", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The row index with the Ascending button picks the odd code, e.g. row 1 (date)
                // stores 3; a position outside 0 to 2 matches no case and leaves the stored code
                // unchanged.
                int index = ((AlertDialog) dialog).getListView().getCheckedItemPosition();
                switch (index) {
                    case 0:
                        preferences.edit().putInt("sort_type", 1).commit();
                        break;
                    case 1:
                        preferences.edit().putInt("sort_type", 3).commit();
                        break;
                    case 2:
                        preferences.edit().putInt("sort_type", 5).commit();
                        break;

                }

                activity.applySort();
                activity.refreshAdapter();
            }
        });
        // The negative button serves as Descending and stores the even code of the same pair, e.g.
        // row 2 (size) stores 6.
        builder.setNegativeButton("Descending", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                int index = ((AlertDialog) dialog).getListView().getCheckedItemPosition();
                switch (index) {
                    case 0:
                        preferences.edit().putInt("sort_type", 2).commit();
                        break;
                    case 1:
                        preferences.edit().putInt("sort_type", 4).commit();
                        break;
                    case 2:
                        preferences.edit().putInt("sort_type", 6).commit();
                        break;

                }

                activity.applySort();
                activity.refreshAdapter();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }


    /**
     * Reverses the code mapping to preselect a row by folding each ascending/descending pair to
     * one index; with no stored value the default 6 gives row 2, size, and any other unknown code
     * gives row 0.
     */
    private int getSortIndex(SharedPreferences preferences) {
        int value = preferences.getInt("sort_type", 6);
        int i = 0;
        switch (value) {
            case 1:
            case 2:
                i = 0;
                break;
            case 3:
            case 4:
                i = 1;
                break;
            case 5:
            case 6:
                i = 2;
                break;
        }
        return i;
    }


    private static void sortByName(ArrayList<FileItem> items) {
        Collections.sort(items, new NameComparator());
    }

    private static void sortByNameDescending(ArrayList<FileItem> items) {
        Collections.sort(items, Collections.reverseOrder(new NameComparator()));
    }

    private static void sortByDate(ArrayList<FileItem> items) {
        Collections.sort(items, new DateComparator());
    }

    private static void sortByDateDescending(ArrayList<FileItem> items) {
        Collections.sort(items, Collections.reverseOrder(new DateComparator()));
    }

    private static void sortBySize(ArrayList<FileItem> items) {
        Collections.sort(items, new SizeComparator());
    }

    private static void sortBySizeDescending(ArrayList<FileItem> items) {
        Collections.sort(items, Collections.reverseOrder(new SizeComparator()));
    }

    /**
     * Sorts the list in place; a type outside 1 to 6 leaves it untouched. Collections.sort is
     * stable, so items with equal keys keep their prior order in both directions.
     */
    public static void sortList(ArrayList<FileItem> items, int type) {
        switch (type) {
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

    }


    /**
     * Compares names case-insensitively, so "apple" and "Apple" tie.
     */
    private static class NameComparator implements Comparator<FileItem> {

        @Override
        public int compare(FileItem a, FileItem b) {
            return a.getName().compareToIgnoreCase(b.getName());
        }

    }

    /**
     * Explicit less/greater tests on the modified time avoid subtracting two longs into an int,
     * which could overflow and flip the sign.
     */
    private static class DateComparator implements Comparator<FileItem> {

        @Override
        public int compare(FileItem a, FileItem b) {
            return a.getModifiedTime() < b.getModifiedTime() ? -1 : a.getModifiedTime() > b.getModifiedTime() ? 1 : 0;
        }

    }

    private static class SizeComparator implements Comparator<FileItem> {

        @Override
        public int compare(FileItem a, FileItem b) {
            return a.getSize() < b.getSize() ? -1 : a.getSize() > b.getSize() ? 1 : 0;
        }

    }

}
