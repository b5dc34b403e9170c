/*
 * A tab view built from a ThemeTab: the constructor inflates the tab layout into this
 * RelativeLayout, then shows the theme's name as the label and loads its image into the icon with
 * memory and disk caching. isSelect and unSelect only change the label color.
 */
package com.draderen.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talbetra.wgs.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.draderen.bean.ThemeTab;

public class ThemeTabView extends  RelativeLayout{
	private Context mContext;
	protected ImageLoader  imageLoader;
	private DisplayImageOptions options; 
	private ImageView tabIcon;
	private TextView tabTv;
	private ThemeTab mTheme;
	
	
	public ThemeTabView(Context context, ThemeTab theme) {
		super(context);
		mContext = context;
		mTheme = theme;
		
		imageLoader = ImageLoader.getInstance();
        // Each new tab calls init on the shared ImageLoader singleton, and this must happen before
        // displayImage runs in initView.
        imageLoader.init(ImageLoaderConfiguration.createDefault(mContext));
        options = new DisplayImageOptions.Builder()
	       .cacheInMemory(true)
	       .cacheOnDisk(true)
	       .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
	       .build();
		
		LayoutInflater inflater = (LayoutInflater) context
		.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating with this as the parent adds the layout's children to this view, so initView
		// must run after it for findViewById to find them.
		inflater.inflate(R.layout.theme_tab_view, this);
		initView();
	}

	private void initView() {
		tabIcon = (ImageView) findViewById(R.id.theme_tag_item_icon);
		tabTv = (TextView) findViewById(R.id.theme_tag_item_tv);
		
		tabTv.setText(mTheme.getName());
		imageLoader.displayImage(mTheme.getImage(), tabIcon, options);
	}
	
	public void isSelect(){
		tabTv.setTextColor(mContext.getResources().getColor(R.color.red_fc4a1e));
	}
	public void unSelect(){
		tabTv.setTextColor(mContext.getResources().getColor(R.color.black_333333));
	}
}
