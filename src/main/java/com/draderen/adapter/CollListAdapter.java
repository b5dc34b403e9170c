/*
 * Binds each collected-topic entry to a row of coll_item_layout, showing the topic title, an
 * overdue marker, the timestamp and a thumbnail. The row view is reused when the list hands one
 * back and inflated from the given layout id otherwise. Each field is then set on every call, so
 * nothing from an earlier item stays on a reused row. A missing topic gives an empty title, a
 * hidden marker and the placeholder image. Images go through the ImageLoader singleton with memory
 * and disk caching.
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
import com.draderen.bean.ThemeCollItem;

public class CollListAdapter  extends BaseListAdapter <ThemeCollItem> {
	
	private Context mContext;

	public CollListAdapter(Context context) {
		super(context);
		mContext = context;
		//设置主要的布局文件
		setItemViewResource(R.layout.coll_item_layout);
	}
	
	@Override
    protected View createViewWithResource(int position, View convertView,ViewGroup parent, int resource) {
        View view = null;
        // Reusing convertView avoids inflating a new row for every position while scrolling.
        if(convertView == null){
              view = getInflater().inflate(resource, parent,false);
        }
        else{
              view = convertView;
        }
        // The item itself must not be null: getTopic is called on it with no check.
        ThemeCollItem item=getItem(position);
        //获取ImageLoader
		ImageLoader imageLoader = ImageLoader.getInstance();
		// ImageLoader.init on an already set up singleton changes nothing, so only the first call
		// on any row configures it.
		imageLoader.init(ImageLoaderConfiguration.createDefault(mContext));
        
		ImageView  collIcon=(ImageView) view.findViewById(R.id.coll_item_image);
		
		TextView  collTitle=(TextView) view.findViewById(R.id.coll_item_title);
		// A null topic clears what a recycled row showed.
		if(item.getTopic()!=null){
		 collTitle.setText(item.getTopic().getTitle());
		}else{
		 collTitle.setText("");
		}
		
		ImageView  statusImg=(ImageView) view.findViewById(R.id.coll_item_overdue);
		if(item.getTopic()!=null){
			// Status -1 shows the overdue marker and any other status hides it. A null topic hides
			// it too.
			if(item.getTopic().getStatus()==-1){
				 statusImg.setVisibility(View.VISIBLE);
			}else{
				statusImg.setVisibility(View.GONE);
			}
		}else{
			statusImg.setVisibility(View.GONE);
		}
		
		TextView  timeTv=(TextView) view.findViewById(R.id.coll_item_time);
	    // The timestamp goes in unformatted; a null leaves the field empty.
	    timeTv.setText(item.getTimestamp());
		
		//设置图片加载参数
		DisplayImageOptions options = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.mipmap.load_def_icon)
		.showImageOnFail(R.mipmap.load_def_icon)
		.showImageOnLoading(R.mipmap.load_def_icon)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
		.build();
		
		// Only topics that are present start an image load; a null topic shows the placeholder.
		if(item.getTopic()!=null){
			imageLoader.displayImage(item.getTopic().getImage(),collIcon, options);
		}else{
			// Passing a null URI makes ImageLoader show the showImageForEmptyUri placeholder.
			imageLoader.displayImage(null,collIcon, options);
		}
		
		
		return view;
   }

}
