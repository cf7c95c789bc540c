/*
 * Builds and at once shows a titled alert dialog that lists name/value pairs. Each DetailItem gets
 * one details_dialog_items row, in list order, stacked in a vertical LinearLayout. All the work
 * happens in the constructor, so creating the object is what shows the dialog. An empty list gives
 * a dialog with only the title and the Ok button.
 */
package app.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.model.DetailItem;

import com.midatec.filecleaner.R;

import java.util.ArrayList;

public class DetailsDialog {
    public DetailsDialog(final BaseActivity activity, ArrayList<DetailItem> detailItems, String title) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        builder.setTitle(title);

        LinearLayout listContainer = new LinearLayout(activity);
        listContainer.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        ));
        listContainer.setOrientation(LinearLayout.VERTICAL);
        for (DetailItem detailItem : detailItems) {
            LinearLayout row = (LinearLayout) LinearLayout.inflate(activity, R.layout.details_dialog_items, null);
            TextView nameTxt = (TextView) row.findViewById(R.id.nameTxt),
                    valueTxt = (TextView) row.findViewById(R.id.valueTxt);
            nameTxt.setText(detailItem.getName());
            valueTxt.setText(detailItem.getValue());
            listContainer.addView(row);
        }

        builder.setView(listContainer);

        // The empty listener lets Ok just close the dialog.
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        builder.create().show();
    }
}
