/*
 * Sets up process-wide services once when the app starts. It initializes ads and configures
 * logging. It also builds one Picasso instance that screens reach through the static field, with
 * three custom request handlers added beside Picasso's built-in ones.
 */
package com.midatec.filecleaner.common;

import android.app.Application;
import android.os.StrictMode;

import app.thumbnail.AppIconHandler;
import app.thumbnail.EmbeddedArtHandler;
import app.thumbnail.VideoThumbnailHandler;
import app.ui.DevLog;
import app.util.AdManager;
import app.util.AppStore;

import com.google.android.gms.ads.MobileAds;
import com.orhanobut.logger.AndroidLogAdapter;
import com.orhanobut.logger.DiskLogAdapter;
import com.orhanobut.logger.Logger;
import com.orhanobut.logger.PrettyFormatStrategy;
import com.squareup.picasso.Picasso;

public class MyApplication extends Application {

	public static Picasso picasso;

	@Override
	public void onCreate() {
		super.onCreate();
		DevLog.setEnabled(false);
		AppStore.init(0);
		MobileAds.initialize(this);

		AdManager.onAdDismissed();

		picasso = new Picasso.Builder(getApplicationContext())
				.addRequestHandler(new EmbeddedArtHandler())
				.addRequestHandler(new AppIconHandler(this))
				.addRequestHandler(new VideoThumbnailHandler())
				.build();

		PrettyFormatStrategy formatStrategy = PrettyFormatStrategy.newBuilder()
				.showThreadInfo(false)
				.tag("Memory Analyzer")
				.build();

		// Both log adapters return false from isLoggable, so Logger writes nothing, neither to
		// logcat nor to disk.
		Logger.addLogAdapter(new AndroidLogAdapter(formatStrategy) {
			@Override
			public boolean isLoggable(int priority, String tag) {
				return false;
			}
		});

		Logger.addLogAdapter(new DiskLogAdapter() {
			@Override
			public boolean isLoggable(int priority, String tag) {
				return false;
			}
		});


		// Installs a VM policy built with no checks set.
		StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy
				.Builder();
		StrictMode.setVmPolicy(builder.build());
	}
}
