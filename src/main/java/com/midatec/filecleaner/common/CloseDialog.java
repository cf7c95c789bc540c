/*
 * Shows an exit-confirmation dialog with no title bar. The cancel view only dismisses it, while
 * the exit view dismisses it and finishes the activity that opened it. A native ad is requested
 * into the dialog's ad container as soon as the dialog is built.
 */
package com.midatec.filecleaner.common;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.ui.BaseActivity;
import app.util.AdManager;

import com.midatec.filecleaner.R;

public class CloseDialog extends Dialog {


	private TextView cancelButton;
	private TextView exitButton;

	private RelativeLayout adContainer;
	private BaseActivity activity;

	public CloseDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.dialog_close);

		RelativeLayout parentLayout = (RelativeLayout) findViewById(R.id.parent_layout);
		cancelButton = (TextView) findViewById(R.id.cancel_button);
		exitButton = (TextView) findViewById(R.id.exit_button);
		adContainer = (RelativeLayout) findViewById(R.id.adContainer);
		// The context must be a BaseActivity, or this cast throws ClassCastException. Both the
		// exit handler and the ad load use this reference.
		activity = (BaseActivity) context;

		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CloseDialog.this.dismiss();
			}
		});

		exitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CloseDialog.this.dismiss();
				activity.finish();
			}
		});

		AdManager.loadNativeAd(
				activity,
				adContainer,
				-1
		);
	}
}
