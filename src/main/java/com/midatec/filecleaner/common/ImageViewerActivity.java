/*
 * Full-screen image viewer with swipeable pages. onCreate builds the image list from either a
 * single path extra or the list left in SharedFileCache, and picks the start page by the "fileid"
 * extra. The pager adapter loads each page with Picasso, and a tap on a page slides the toolbar
 * out or back in. The page index and the primary PhotoView are tracked so a configuration change
 * can reload the current image. Leaving the screen after start finishes it with result 1234.
 */
package com.midatec.filecleaner.common;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.model.FileItem;
import app.ui.BaseActivity;
import app.util.AdManager;

import com.midatec.filecleaner.R;
import com.midatec.filecleaner.devtools.views.HackyViewPager;

import java.io.File;
import java.util.ArrayList;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class ImageViewerActivity extends BaseActivity {

	private Toolbar toolbar;
	private HackyViewPager viewPager;
	private ArrayList<FileItem> images = new ArrayList<>();
	private ImagePagerAdapter adapter;
	private int currentIndex;
	/**
	 * Set by onStart and at the end of every onPause, and read by onPause to decide whether this
	 * pause ends the screen.
	 */
	boolean resumed;
	/**
	 * Set while the interstitial shown from onCreate covers this screen.
	 */
	private boolean adShown;
	/**
	 * Holds the image view of the page last passed to setPrimaryItem, and stays null until the
	 * pager first calls it.
	 */
	private PhotoView photoView;

	/**
	 * The pager's tag records the toolbar state: 1 means shown and 2 means hidden; onCreate sets 1
	 * before any tap, since this method parses the tag as an int. Hiding fades the bar out while
	 * moving it up by its bottom edge over 500 ms, then marks it GONE. Showing makes it visible
	 * first so its position is laid out, then slides it down from one bar height above.
	 */
	private void toggleToolbar() {
		if (Integer.parseInt(viewPager.getTag().toString()) == 1) {
			viewPager.setTag(2);

			AnimatorSet animatorSet = new AnimatorSet();
			animatorSet.playTogether(
					ObjectAnimator.ofFloat(toolbar, "alpha", 1f, 0F),
					ObjectAnimator.ofFloat(toolbar, "translationY", 0F, -toolbar.getBottom()));
			animatorSet.setDuration(500);
			animatorSet.addListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
					super.onAnimationEnd(animation);
					toolbar.setVisibility(View.GONE);
				}
			});

			animatorSet.start();

		} else {
			viewPager.setTag(1);

			toolbar.setVisibility(View.VISIBLE);
			int barHeight = toolbar.getTop() + toolbar.getHeight();

			AnimatorSet animatorSet = new AnimatorSet();
			animatorSet.playTogether(
					ObjectAnimator.ofFloat(toolbar, "alpha", 0F, 1f),
					ObjectAnimator.ofFloat(toolbar, "translationY", -barHeight, 0F));
			animatorSet.start();

		}
	}

	private void setupPager() {
		adapter = new ImagePagerAdapter(images);
		viewPager.setAdapter(adapter);
		viewPager.setCurrentItem(currentIndex);
	}

	@Override
	public void onConfigurationChanged(Configuration config) {
		super.onConfigurationChanged(config);
		MyApplication.picasso.load(new File(images.get(currentIndex).getPath())).
				fit().
				centerInside().
				config(Bitmap.Config.RGB_565).
				into(photoView);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.image_viewer_activity);

		toolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar);
		setSupportActionBar(toolbar);

		setupActionBar(getSupportActionBar());
		setTitle("");

		// Without a "filepath" extra, the list comes from SharedFileCache.loadedImages, which is
		// read once and then set to null. Entries that are not image files are dropped. If no path
		// equals "fileid", currentIndex stays 0.
		if (!this.getIntent().hasExtra("filepath")) {
			ArrayList<FileItem> files = SharedFileCache.loadedImages;
			SharedFileCache.loadedImages = null;
			String id = this.getIntent().getStringExtra("fileid");
			images.clear();
			for (FileItem file : files) {
				if (CommonFileUtils.isImageFile(file.getPath())) {
					images.add(file);
				}
			}
			for (int i = 0; i < images.size(); i++) {
				if (id.equals(images.get(i).getPath())) {
					currentIndex = i;
					break;
				}
			}
		} else {
			// A single path is shown as a one-page list that starts at index 0.
			FileItem item = new FileItem();
			item.setPath(this.getIntent().getStringExtra("filepath"));
			images.add(item);
			currentIndex = 0;
		}

		viewPager = (HackyViewPager) findViewById(R.id.pager);
		setupPager();

		// Sets the toolbar-shown state that toggleToolbar expects on the first tap.
		viewPager.setTag(1);

		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageSelected(int position) {
				// Keeps currentIndex on the position passed to onPageSelected. onConfigurationChanged reloads
				// the image at that index.
				currentIndex = position;
			}
		});

		// Tells the next onPause that the pause comes from the interstitial rather than from the
		// user leaving.
		adShown = AdManager.showInterstitialIfDue(this, prefs, false);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The Up arrow acts like Back, and the super call still runs for every item.
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// onStart always sets resumed, so any pause after start ends this screen with result 1234,
		// but for the one that the interstitial shown from onCreate causes.
		if (resumed && !adShown) {
			Intent intent = new Intent();
			setResult(1234, intent);
			finish();
		}
		// Only the first pause after onCreate can be excused by the interstitial.
		adShown = false;
		resumed = true;
	}

	@Override
	protected void onStart() {
		super.onStart();
		resumed = true;
	}

	/**
	 * instantiateItem returns the same View it adds to the container, so isViewFromObject can match a page to its object by
	 * equality.
	 */
	private class ImagePagerAdapter extends PagerAdapter {

		private ArrayList<FileItem> items;
		private LayoutInflater inflater;

		ImagePagerAdapter(ArrayList<FileItem> items) {
			this.items = items;
			inflater = getLayoutInflater();
		}

		/**
		 * Removes the page layout that instantiateItem returned for this position.
		 */
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object instantiateItem(ViewGroup view, int position) {
			View imageLayout = inflater.inflate(R.layout.image_viewer_item, view, false);
			final PhotoView imageView = (PhotoView) imageLayout.findViewById(R.id.image);
			final ProgressBar spinner = (ProgressBar) imageLayout.findViewById(R.id.loading);

			// The spinner is hidden only when the load succeeds; on error it stays visible.
			MyApplication.picasso.load(new File(items.get(position).getPath())).
					fit().
					centerInside().
					config(Bitmap.Config.RGB_565).
					into(imageView, new com.squareup.picasso.Callback() {
						@Override
						public void onSuccess() {
							spinner.setVisibility(View.GONE);
						}

						@Override
						public void onError(Exception e) {

						}
					});

			// A tap on any page toggles the single toolbar shared by all pages.
			imageView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
				@Override
				public void onViewTap(View view, float x, float y) {
					toggleToolbar();
				}
			});

			// The layout is added at index 0. The returned layout is the object later passed back
			// to destroyItem and isViewFromObject.
			view.addView(imageLayout, 0);
			return imageLayout;
		}

		/**
		 * The pager calls this with the page it shows; onConfigurationChanged loads into its view.
		 */
		@Override
		public void setPrimaryItem(ViewGroup container, int position, Object object) {
			photoView = (PhotoView) ((View) object).findViewById(R.id.image);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view.equals(object);
		}

		/**
		 * Page state is not kept: saveState returns null and restoreState ignores its input.
		 */
		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}
	}

}
