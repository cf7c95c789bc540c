/*
 * Base for background deletions that drive a cancellable loading dialog. onPreExecute shows the
 * dialog, and subclass work in doInBackground deletes through deleteFile and polls
 * isCancelRequested. Progress pairs update the dialog text, and onPostExecute reports "delete" to
 * the activity once the dialog closes. Cancelling only raises a flag, so work stops only where a
 * subclass checks it.
 */
package com.midatec.filecleaner.common;

import android.os.AsyncTask;

import app.storage.FileOperations;
import app.ui.BaseActivity;
import app.ui.LoadingDialog;

public class DeleteTask extends AsyncTask<Void, String, Void> {
	private BaseActivity activity;
	private LoadingDialog progressDialog;
	/**
	 * It is volatile because the dialog's cancel callback writes it on the UI thread while
	 * doInBackground reads it on a worker thread.
	 */
	private volatile boolean cancelRequested = false;

	public DeleteTask(BaseActivity activity) {
		this.activity = activity;
	}

	protected BaseActivity getActivity() {
		return activity;
	}

	protected boolean isCancelRequested() {
		return cancelRequested;
	}

	protected int deleteFile(String path) {
		return FileOperations.delete(path, activity, null);
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);

		if (progressDialog != null) {
			progressDialog.dismissDelayed(new LoadingDialog.DoneListener() {
				@Override
				public void onDone() {
					activity.onProcessFinished("delete");
				}
			});
		} else {
			activity.onProcessFinished("delete");
		}
	}

	@Override
	protected void onProgressUpdate(String... values) {
		super.onProgressUpdate(values);

		if (progressDialog != null) {
			// Values arrive as (detail, headline), with the headline shown first; for example ("",
			// "Cancelling...") shows the headline over an empty line.
			progressDialog.setMessage(values[1] + "\n" + values[0]);
		}
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

		progressDialog = new LoadingDialog(activity);
		progressDialog.setOwnerActivity(activity);
		progressDialog.showWithCancel(new LoadingDialog.CancelListener() {
			@Override
			public void onCancel() {
				publishProgress("", "Cancelling...");
				progressDialog.setTitle("Cancelling");
				cancelRequested = true;
			}
		});
		progressDialog.setTitle("Deleting");
		progressDialog.setMessage("Preparing");
	}

	// Subclasses provide the actual deletion work.
	@Override
	protected Void doInBackground(Void... params) {
		throw new AbstractMethodError();
	}
}
