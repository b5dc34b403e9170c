/*
 * Shows five introduction images in a swipeable pager with a dot indicator, then opens the main
 * screen. The indicator is hidden on the fifth image, and a scroll reported at position 5, one
 * past that image's index, opens MainActivity and closes this screen.
 */
package com.draderen.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.talbetra.activity.BaseActivity;
import com.talbetra.view.CirclePageIndicator;
import com.talbetra.wgs.R;
import com.umeng.analytics.MobclickAgent;
import com.draderen.adapter.GuideAdapter;

public class GuideActivity extends BaseActivity{
	
    private ViewPager viewPager; // android-support-v4中的滑动组件
	private CirclePageIndicator indicator;
	private GuideAdapter pagerAdapter;
	/**
	 * Image resources in page order; GuideAdapter is given them as the pages.
	 */
	private int[] paths = new int[] {R.mipmap.guide_one, R.mipmap.guide_two,
	        R.mipmap.guide_three, R.mipmap.guide_four, R.mipmap.guide_five}; 

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guide_activity);
		initView();
		pagerAdapter = new GuideAdapter(paths, this);
		viewPager.setAdapter(pagerAdapter);
		indicator.setViewPager(viewPager);
		// ViewPager keeps only one listener set this way, so this replaces any the indicator may
		// have set; onPageSelected forwards the selection to keep the dots in step.
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
				// Position 5 is one index past the last of the five images, so this fires only if
				// the pager reports a page beyond them; finish drops the guide so back does not
				// return to it.
				if (position==5) {
					jumpTo(MainActivity.class);
		    		finish();
				}
			}
			@Override
			public void onPageSelected(int position) {
				// Index 4 is the fifth and last image, where the dots are hidden.
				if (position==4) {
					indicator.setVisibility(View.GONE);
				}else{
					indicator.setVisibility(View.VISIBLE);
				}
				indicator.onPageSelected(position);
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				
			}
		});
	}
	
	private void initView() {
		viewPager = (ViewPager) findViewById(R.id.guide_pager);
		indicator = (CirclePageIndicator) findViewById(R.id.guide_indicator);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("GuideActivity");
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("GuideActivity");
	}

}
