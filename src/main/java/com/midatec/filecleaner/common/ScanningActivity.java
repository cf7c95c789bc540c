/*
 * Shared base screen for scans. onCreate inflates the scanning layout, installs the toolbar, binds
 * the loading and empty-state views, gives the RecyclerView a vertical list layout and loads the
 * banner and interstitial ads. Subclasses assign scanTask; while that task exists and is not
 * finished, back opens a confirmation dialog instead of leaving.
 */
package com.midatec.filecleaner.common;

import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdView;
import com.midatec.filecleaner.R;

import app.ui.BaseActivity;
import app.util.AdManager;

public class ScanningActivity extends BaseActivity {
	protected RelativeLayout loadingParent;
	protected TextView totalScannedText;
	protected TextView scanningValueText;
	protected TextView loadingText;
	protected TextView emptyText;
	protected RecyclerView recyclerView;
	protected FileScanTask scanTask;
	protected AdView adView;

	@Override
	public void onBackPressed() {
		// finished defaults to false, so a task that was assigned but never executed also triggers
		// the dialog.
		if(scanTask != null && !scanTask.isFinished()) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Confirm");
			builder.setMessage("Do you want to stop process?");
			builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Marking the task stopped before finishing keeps its onPostExecute from
					// calling onScanFinished for this closed screen.
					scanTask.setStopped(true);
					finish();
				}
			});
			builder.setNegativeButton("No", null);
			builder.create().show();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recycler_scanning_activity);

		Toolbar toolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar);
		setSupportActionBar(toolbar);
		setupActionBar(getSupportActionBar());

		loadingParent = (RelativeLayout) findViewById(R.id.loadingParent);
		totalScannedText = (TextView) findViewById(R.id.total_file_scanned);
		scanningValueText = (TextView) findViewById(R.id.file_scanning_value);
		loadingText = (TextView) findViewById(R.id.file_scanning_loadingText);
		emptyText = (TextView) findViewById(R.id.no_items);

		recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
		recyclerView.setLayoutManager(new LinearLayoutManager(this,
				LinearLayoutManager.VERTICAL, false));
		
		adView = (AdView) findViewById(R.id.adView);
		AdManager.loadBannerAd(adView, this);
		AdManager.showInterstitialIfDue(this, prefs, false);
	}
}
