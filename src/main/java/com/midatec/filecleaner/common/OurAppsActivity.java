/*
 * Lists four other apps with icon, title and description, and a tap on a row opens that app's
 * store listing through AppStore. A text view is shown only when ObjectStore.readString returns
 * "Success". Any pause after start finishes the screen with result 1234, except the pause caused
 * by opening a listing from a row.
 */
package com.midatec.filecleaner.common;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import app.ui.BaseActivity;
import app.util.AppStore;
import app.util.ObjectStore;

import com.midatec.filecleaner.R;

import java.util.ArrayList;

public class OurAppsActivity extends BaseActivity {

	private ArrayList<AppInfo> apps = new ArrayList<AppInfo>();
	private ListView listView;
	/**
	 * Set in onStart and after every pause. A row click clears it so that the pause caused by
	 * leaving for the store does not finish this screen.
	 */
	private boolean resumed;
	private AppListAdapter adapter;
	private TextView adFreeText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.our_apps_activity);

		setSupportActionBar((Toolbar) findViewById(R.id.my_awesome_toolbar));
		setupActionBar(getSupportActionBar());
		setTitle(getString(R.string.about));
		adFreeText = (TextView) findViewById(R.id.adfree_version);
		listView = (ListView) findViewById(R.id.other_notify_listview);

		listView.setOnItemClickListener(new AppClickListener());

		// Any value other than exactly "Success", including an empty one, hides the text.
		if (ObjectStore.readString(this).equals("Success")) {
			adFreeText.setVisibility(View.VISIBLE);
		} else {
			adFreeText.setVisibility(View.GONE);
		}

		// Each entry holds a title, description, package name and icon resource. The package name
		// is what a row click passes to AppStore.openListing.
		apps.add(new AppInfo("Photo / Video Locker", "Photo / Video Locker is your personal gallery where you can keep your most memorable photos and videos", "com.midatec.gallerylocker", R.drawable.photo_video_locker_icon));
		apps.add(new AppInfo("Duplicate file finder", "Find duplicate images, videos, musics, etc,. Download this and you will find it's needful.", "com.midatec.duplicate_finder", R.drawable.duplicate_finder_icon));
		apps.add(new AppInfo("Photo/Video compressor", "The easy-to-use Photo/Video Resizer is a perfect choice for quickly reduce your picture/video size or resolution.", "com.midatec.imageresizer", R.drawable.photo_resizer_icon));
		apps.add(new AppInfo("Document manager", "List your all document files in a single place, organize ms word, power point, excel, pdf, zip, rar and text files.", "com.midatec.docmanager", R.drawable.document_manager_icon));

		adapter = new AppListAdapter();
		listView.setAdapter(adapter);
	}

	/**
	 * Home finishes the screen directly. True is returned for every item, so no other handler sees
	 * menu selections.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		switch (itemId) {
			case android.R.id.home:
				finish();
				break;

		}
		return true;
	}

	private class AppListAdapter extends BaseAdapter {

		private LayoutInflater inflater;

		public AppListAdapter() {
			inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			DisplayMetrics metrics = getResources().getDisplayMetrics();
			int width = metrics.widthPixels;
		}

		@Override
		public int getCount() {
			return apps.size();
		}

		@Override
		public Object getItem(int pos) {
			return apps.get(pos);
		}

		@Override
		public long getItemId(int pos) {
			return 0;
		}


		private class ViewHolder {
			TextView description;
			TextView title;
			ImageView icon;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are recycled. A new row is inflated and its views cached in a ViewHolder tag
			// only when convertView is null; otherwise the cached holder is reused and refilled.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.our_apps_activity_items, null);
				holder = new ViewHolder();
				holder.icon = (ImageView) convertView.findViewById(R.id.imageview1);
				holder.title = (TextView) convertView.findViewById(R.id.title_txt);
				holder.description = (TextView) convertView.findViewById(R.id.description_txt);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final AppInfo app = apps.get(position);

			holder.icon.setImageResource(app.iconResId);
			holder.title.setText(app.title);
			holder.description.setText(app.description);
			return convertView;
		}

	}

	class AppClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

			// Cleared before leaving for the store so that the next onPause keeps this screen
			// open.
			resumed = false;
			final AppInfo app = (AppInfo) adapter.getItem(position);
			AppStore.openListing(OurAppsActivity.this, app.packageName);

		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// A pause after onStart ends the screen with result 1234. Resetting resumed afterwards
		// means each row click excuses only one pause.
		if (resumed) {
			Intent intent = new Intent();
			setResult(1234, intent);
			finish();
		}
		resumed = true;
	}

	@Override
	protected void onStart() {
		super.onStart();
		resumed = true;
	}

	class AppInfo {
		String title;
		String description;
		String packageName;
		int iconResId;

		public AppInfo(String title, String description, String packageName, int iconResId) {
			this.title = title;
			this.description = description;
			this.packageName = packageName;
			this.iconResId = iconResId;
		}
	}
}
