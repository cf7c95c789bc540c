/*
 * Shows a single-choice dialog of size thresholds backed by the "filter_type" preference, then
 * asks the activity to refilter and redraw.
 */
package com.midatec.filecleaner.deepclean;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;

public class FilterDialog {


    public FilterDialog(final SingleViewActivity activity, final SharedPreferences preferences) {

        String[] options = {"Show all files", "Show files > 1MB", "Show files > 5MB", "Show files > 10MB", "Show files > 100MB"};

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("Filter files");
        // The stored index picks the preselected row; with nothing stored, row 0, showing all
        // files, is checked.
        builder.setSingleChoiceItems(options, preferences.getInt("filter_type", 0), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                int index = ((AlertDialog) dialog).getListView().getCheckedItemPosition();
                // Each tap is saved at once with a synchronous commit, so the choice persists even
                // if the dialog is closed without pressing Filter.
                preferences.edit().putInt("filter_type", index).commit();
            }
        });

        builder.setPositiveButton("Filter", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                activity.applyFilter();
                activity.refreshAdapter();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

}
