/*
 * Shows ready-made alert dialogs and toasts on the given Context. There is a one-button message
 * dialog and two confirm dialogs that differ only in taking a String or a Spanned message. Each
 * dialog is created and shown at once and not returned, so callers can't dismiss it themselves. In
 * the confirm dialogs, only the positive button reaches the callback.
 */
package app.util;

import android.app.AlertDialog.Builder;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Spanned;
import android.widget.Toast;

public class DialogUtil {

    public static void showMessage(Context context, String title, String msg, String buttonText) {
        Builder alertDialogBuilder = new Builder(context);
        alertDialogBuilder.setTitle(title);
        alertDialogBuilder.setMessage(msg);
        // A null listener means the button just closes the dialog.
        alertDialogBuilder.setPositiveButton(buttonText, null);
        alertDialogBuilder.create().show();
    }

    public static void showConfirm(Context context, String title, String msg, String buttonPositiveText, String buttonNegativeText, final ConfirmCallback callback) {
        Builder alertDialogBuilder = new Builder(context);
        alertDialogBuilder.setTitle(title);
        alertDialogBuilder.setMessage(msg);
        alertDialogBuilder.setPositiveButton(buttonPositiveText, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                callback.onConfirm();
            }
        });
        // The negative button and the back press close the dialog without calling back, and the
        // callback has no cancel method.
        alertDialogBuilder.setNegativeButton(buttonNegativeText, null);
        alertDialogBuilder.create().show();
    }

    public static void showSpannedConfirm(Context context, String title, Spanned msg, String buttonPositiveText, String buttonNegativeText, final ConfirmCallback callback) {
        Builder alertDialogBuilder = new Builder(context);
        alertDialogBuilder.setTitle(title);
        // A Spanned message keeps its styling spans, such as bold text from Html.fromHtml.
        alertDialogBuilder.setMessage(msg);
        alertDialogBuilder.setPositiveButton(buttonPositiveText, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                callback.onConfirm();
            }
        });
        alertDialogBuilder.setNegativeButton(buttonNegativeText, null);
        alertDialogBuilder.create().show();
    }

    public static void showToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public interface ConfirmCallback {
        public void onConfirm();
    }
}
