/*
 * Builds a title-less, non-cancelable progress dialog from dialog_loading. showWithCancel looks up
 * the text views, sizes the panel to three quarters of the screen width, and shows the dialog.
 * setMessage and setTitle use the fields it fills, so they can only be called after it.
 * dismissDelayed waits 700 ms, then runs the caller's DoneListener and dismisses the dialog.
 */
package app.ui;

import android.app.Dialog;
import android.content.res.Resources;
import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.util.VersionUtil;

import com.midatec.filecleaner.R;

@SuppressWarnings("ALL")
public class LoadingDialog extends Dialog {
    private TextView titleText, messageText;
    private BaseActivity activity;
    private ProgressBar progressBar;
    private ImageView cancelButton;

    public LoadingDialog(BaseActivity activity) {
        super(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.activity = activity;
        // Back presses and outside touches don't close the dialog; it closes only through
        // dismissDelayed or the owner calling dismiss.
        setCancelable(false);
        setContentView(R.layout.dialog_loading);
    }

    /**
     * From API 17 on, isDestroyed is available, and both the callback and the dismiss are skipped
     * when the activity is destroyed. Older versions can't check, so they always run both. The
     * listener always runs before dismiss.
     */
    private void dismissSafely(DoneListener listener) {
        if (VersionUtil.isAtLeast(Build.VERSION_CODES.JELLY_BEAN_MR1)) {
            if (activity != null && !activity.isDestroyed()) {
                listener.onDone();
                dismiss();
            }
        } else {
            listener.onDone();
            dismiss();
        }
    }

    public void showWithCancel(final CancelListener cancelListener) {
        LinearLayout parent_layout = (LinearLayout) findViewById(R.id.parent_layout);
        RelativeLayout loading_division = (RelativeLayout) findViewById(R.id.loading_division);
        cancelButton = (ImageView) findViewById(R.id.cancel_process);
        titleText = (TextView) findViewById(R.id.title_txt);
        messageText = (TextView) findViewById(R.id.message_txt);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        Resources res = activity.getResources();
        int screen_width = res.getDisplayMetrics().widthPixels;

        // Keeps three quarters of the width, using integer division. For example, 1080 px gives
        // 1080 - 270 = 810, and 1081 gives 1081 - 270 = 811.
        screen_width = screen_width - (screen_width / 4);

        parent_layout.getLayoutParams().width = screen_width;
        loading_division.getLayoutParams().width = screen_width;
        loading_division.getLayoutParams().height = RelativeLayout.LayoutParams.WRAP_CONTENT;

        messageText.setText("");

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cancel button only notifies the listener and does not close the dialog
                // itself.
                cancelListener.onCancel();
            }
        });

        RelativeLayout mAdContainer = (RelativeLayout) findViewById(R.id.adContainer);

        show();
    }

    public void dismissDelayed(final DoneListener listener) {
        // new Handler() binds to the Looper of the calling thread, so dismissDelayed has to be
        // called from a thread that has one, usually the main thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                dismissSafely(listener);
            }
        }, 700);
    }

    public void setMessage(String message) {
        messageText.setText(message);
    }

    public void setTitle(String title) {
        titleText.setText(title);
    }

    public interface CancelListener {
        public void onCancel();
    }


    public interface DoneListener {
        public void onDone();
    }
}
