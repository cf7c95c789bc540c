/*
 * Base AsyncTask for file scans that reports its lifecycle and throttled progress to a
 * ScanListener. onPreExecute clears finished and calls onScanStarted. Subclasses supply
 * doInBackground, publish progress as a log line and a size, and call incrementCount.
 * onPostExecute sets finished and calls onScanFinished, unless setStopped(true) was called first.
 */
package com.midatec.filecleaner.common;

import android.os.AsyncTask;

import com.orhanobut.logger.Logger;

import java.io.File;

public class FileScanTask extends AsyncTask<Void, String, Void> {

	private boolean finished;
	private boolean stopped = false;

	/**
	 * Counts onProgressUpdate calls since the last report. Starting from 0, the first unforced
	 * report comes on the 11th call and then on every 10th call after that (21st, 31st).
	 */
	private int progressCount = 0;
	private boolean forceProgress = false;

	public interface ScanListener {
		public void onScanFinished(boolean stopped);

		public void onScanStarted();

		public void onProgress(String log, String size, int count);
	}

	private ScanListener listener;
	private int count = 0;

	public void incrementCount() {
		count++;
	}

	public FileScanTask() {
	}

	/**
	 * Subclasses must override this, because the base version throws AbstractMethodError.
	 */
	@Override
	protected Void doInBackground(Void... params) {
		throw new AbstractMethodError();
	}

	protected boolean isAndroidFolder(File file) {
		String filename = file.toString();
		String name = filename.substring(filename.lastIndexOf("/") + 1);
		return name.equals("Android");
	}

	public boolean isFinished() {
		return finished;
	}

	protected boolean isHiddenFile(File file) {
		String filename = file.toString();
		String name = filename.substring(filename.lastIndexOf("/") + 1);
		return name.startsWith(".");
	}

	public boolean isStopped() {
		return stopped;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);

		finished = true;

		// A stopped scan skips the listener entirely, so onScanFinished is only ever called with
		// false.
		if(stopped) {
			Logger.i("Stopped");
		} else if(listener != null) {
			listener.onScanFinished(stopped);
		}
	}

	@Override
	protected void onProgressUpdate(String... values) {
		super.onProgressUpdate(values);
		// Report only every tenth update unless forced
		if(forceProgress || (progressCount >= 10)) {
			if(listener != null) {
				// values must carry at least two entries, read as the log text and the size. count
				// is the running total from incrementCount, not progressCount.
				listener.onProgress(values[0], values[1], count);
			}
			progressCount = 0;
		}

		progressCount++;
	}

	public void setForceProgress(boolean forceProgress) {
		this.forceProgress = forceProgress;
	}

	public void setListener(ScanListener listener) {
		this.listener = listener;
	}

	public void setStopped(boolean stopped) {
		this.stopped = stopped;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

		finished = false;

		if(listener != null) {
			listener.onScanStarted();
		}
	}
}
