/*
 * Feeds a ViewPager one centre-cropped image per drawable resource id, followed by one empty page.
 */
package com.draderen.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * A page for each guide picture, then one blank page: swiping onto it leaves the guide.
 */
public class GuideAdapter extends PagerAdapter {
	private final int[] paths;
	private final Context context;

	public GuideAdapter(int[] paths, Context context) {
		this.paths = paths;
		this.context = context;
	}

	@Override
	public int getCount() {
		// One more than the pictures: with 3 ids the pager has pages 0 to 3, and page 3 is the
		// blank one.
		return paths.length + 1;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View page;
		if (position < paths.length) {
			ImageView image = new ImageView(context);
			image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			image.setImageResource(paths[position]);
			page = image;
		} else {
			// The trailing page has no content of its own.
			page = new View(context);
		}
		container.addView(page);
		return page;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Each page object is its own view, since instantiateItem returns the view it added to the
		// container.
		return view == object;
	}
}
