/*
 * Binds theme entries to theme_list_item rows, showing a label tab, the view count, title,
 * category name, subtitle and cover image. The row is reused or inflated as needed, then every
 * field is set from the item's getters. Image loading uses the shared ImageLoader with
 * load_def_icon for an empty URI, a failed load and the loading state.
 */
package com.draderen.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talbetra.adapter.BaseListAdapter;
import com.talbetra.wgs.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.draderen.bean.ThemeItem;

public class ThemeListAdapter  extends BaseListAdapter <ThemeItem> {
	
	private Context mContext;

	public ThemeListAdapter(Context context) {
		super(context);
		mContext = context;
		//设置主要的布局文件
		setItemViewResource(R.layout.theme_list_item);
	}
	
	@Override
    protected View createViewWithResource(int position, View convertView,ViewGroup parent, int resource) {
        View view = null;
        if(convertView == null){
              view = getInflater().inflate(resource, parent,false);
        }
        else{
              view = convertView;
        }
        ThemeItem item=getItem(position);
        //获取ImageLoader
		ImageLoader imageLoader = ImageLoader.getInstance();
		imageLoader.init(ImageLoaderConfiguration.createDefault(mContext));
        
		TextView  tabView =(TextView) view.findViewById(R.id.theme_item_tab_view);
		// Neither flag hides the tab; featured alone shows one fixed label and recommended alone
		// shows the other.
		if(item.isHasFeatured()==false&&item.isHasRecommend()==false){
			tabView.setVisibility(View.GONE);
		}else if(item.isHasFeatured()==true&&item.isHasRecommend()==false){
			tabView.setVisibility(View.VISIBLE);
			tabView.setText("今日精选");
		}else if(item.isHasFeatured()==false&&item.isHasRecommend()==true){
			tabView.setVisibility(View.VISIBLE);
			tabView.setText("歪果推荐");
		}
		 
		TextView  readNum=(TextView) view.findViewById(R.id.theme_list_item_read_num);
		// The count is an int, so it is turned into text first; 1200 shows as "1200", and a plain
		// setText(int) would look up a string resource instead.
		readNum.setText(String.valueOf(item.getViewNum()));
		 
		ImageView  itemImage=(ImageView) view.findViewById(R.id.theme_list_item_img);
		
		TextView  title=(TextView) view.findViewById(R.id.theme_list_item_title);
		title.setText(item.getTitle());
		
		TextView  tabTv=(TextView) view.findViewById(R.id.theme_list_item_s_tag);
		// Category name sits in the small tag view, separate from the featured or recommended tab
		// above.
		tabTv.setText(item.getCategoryName());
		
		TextView  subTitle=(TextView) view.findViewById(R.id.theme_list_item_s_title);
		subTitle.setText(item.getSubTitle());
		
		 
		
		//设置图片加载参数
		DisplayImageOptions options = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.mipmap.load_def_icon)
		.showImageOnFail(R.mipmap.load_def_icon)
		.showImageOnLoading(R.mipmap.load_def_icon)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
		.build();
		
		// A null image shows the placeholder, not what a recycled row showed last.
		imageLoader.displayImage(item.getImage() ,itemImage, options);
		
		
		return view;
   }

}
