/*
 * Takes a photo path from the launching intent and lists the .jpg and .png files in that photo's
 * folder, newest first by modification time. It then shows them in a ViewPager as one zoomable
 * PhotoView per page. onCreate fills the photos list once. The inner adapter reads that list for
 * the page count and for the file each page decodes. The pager finally moves to the index of the
 * file that was tapped.
 */
package com.renberio.symago;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.zenvevan.lgwifilib.LogicWiFi;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import uk.co.senab.photoview.PhotoView;

/**
 * Shows the tapped photo full screen and zoomable, paging through the other photos of its
 * gallery, newest first as the grids list them. "filename" is a full path from the phone gallery
 * and a bare name in LogicWiFi's SdPhotoDlPath from the card gallery.
 */
public class ImagePagerActivity extends BaseActivity {
	/**
	 * Absolute paths in page order; filled only in onCreate, read by the adapter.
	 */
	private List<String> photos = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_pager);
		String filename = getIntent().getStringExtra("filename");
		// A name with no "/" is taken as relative to SdPhotoDlPath, so "p1.jpg" becomes
		// SdPhotoDlPath/p1.jpg; anything else is used as a path.
		File shown = filename.contains("/") ? new File(filename) : new File(LogicWiFi.getInstance().SdPhotoDlPath, filename);
		// listFiles gives null when the folder is missing or unreadable; photos then stays empty
		// and the pager has no pages.
		File[] files = shown.getParentFile().listFiles();
		if (files != null) {
			Arrays.sort(files, new Comparator<File>() {
				@Override
				public int compare(File f1, File f2) {
					// f2 is compared first, so the order is descending: a file modified at
					// 3,000,000 ms comes before one at 1,000,000 ms.
					return Long.compare(f2.lastModified(), f1.lastModified());
				}
			});
			for (File file : files) {
				// The suffix check is case-sensitive, and other files such as recordings are
				// skipped; the sorted order is kept.
				if (file.getName().endsWith(".jpg") || file.getName().endsWith(".png")) {
					photos.add(file.getAbsolutePath());
				}
			}
		}
		ViewPager pager = findViewById(R.id.image_pager);
		pager.setAdapter(new PhotoPagerAdapter());
		// indexOf matches the exact absolute-path string added above, so the shown file must be
		// built the same way as the listed ones.
		pager.setCurrentItem(photos.indexOf(shown.getAbsolutePath()));
	}

	private class PhotoPagerAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return photos.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the view itself as the page key, so identity is the match.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			PhotoView photoView = new PhotoView(container.getContext());
			// The file is decoded again each time a page is instantiated; nothing is cached here.
			photoView.setImageBitmap(BitmapFactory.decodeFile(photos.get(position)));
			container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			return photoView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
