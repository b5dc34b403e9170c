/*
 * Fills comm_list_item rows with a commenter's avatar, name, time, the comment text and an "@ TA"
 * button. The adapter is also the click listener for that button. Each button carries its row
 * position as a tag, and onClick passes that position to the AtCallBack given to the constructor.
 * When the comment replies to a user, the reply target is prefixed to the text and coloured. Fixed
 * fallback strings stand in for a missing name, time or content.
 */
package com.draderen.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talbetra.adapter.BaseListAdapter;
import com.talbetra.view.CircleImageView;
import com.talbetra.wgs.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.draderen.bean.Comment;

public class CommentListAdapter  extends BaseListAdapter <Comment> 
implements View.OnClickListener {
	
	private Context mContext;
	
	/**
	 * Receives the row position from onClick; it must be non-null before any "@ TA" button is
	 * clicked.
	 */
	private CommentListAdapter.AtCallBack atCallBack;
	
	

	public CommentListAdapter(Context context, CommentListAdapter.AtCallBack atCall) {
		super(context);
		mContext = context;
		atCallBack=atCall;
		//设置主要的布局文件
		setItemViewResource(R.layout.comm_list_item);
	}
	
	/** at回调*/
	public interface AtCallBack { 
	    /**
	     * Called with the adapter position of the row whose "@ TA" button was clicked.
	     */
	    void atWho(int position);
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
        Comment comItem=getItem(position);
        //获取ImageLoader
		ImageLoader imageLoader = ImageLoader.getInstance();
		imageLoader.init(ImageLoaderConfiguration.createDefault(mContext));
        
        //获取用户头像
		CircleImageView  headIcon=(CircleImageView) view.findViewById(R.id.comm_item_user_head);
        //获取用户名称
		TextView  userNametv=(TextView) view.findViewById(R.id.comm_item_name);
		if( comItem.getUserName()!=null){
			userNametv.setText( comItem.getUserName());
		}else {
			userNametv.setText( "");
		}
		//评论时间
		TextView  userLabel=(TextView) view.findViewById(R.id.comm_item_time);
		// Fallback label shown when the comment has no timestamp.
		String labelStr="刚刚";
		if(comItem.getTimestamp()!=null){
			labelStr=comItem.getTimestamp();
		}
		userLabel.setText(labelStr);
		//@TA
		TextView  atTv=(TextView) view.findViewById(R.id.comm_item_at);
		atTv.setText("@ TA");
		atTv.setOnClickListener(this);
		// The position is stored as a boxed Integer, which onClick casts back; a recycled button
		// gets the new row's position here.
		atTv.setTag(position);
		
		TextView  content=(TextView) view.findViewById(R.id.comm_item_content);
		if(comItem.getContent()!=null){
			 
			// Both null and an empty reply name skip the prefix and show the plain content.
			if(comItem.getReplyUsername()!=null&&!"".equals(comItem.getReplyUsername())){
				String con="@"+comItem.getReplyUsername()+": "+comItem.getContent();
				SpannableStringBuilder builderText=new SpannableStringBuilder(con) ;
				ForegroundColorSpan    redText=new ForegroundColorSpan(mContext.getResources().getColor(R.color.red_fc4a1e));
				// The span covers the text up to and including the first colon: for reply name
				// "bo" and content "hi", con is "@bo: hi", indexOf(":") is 3, so "@bo:" (0 to 4)
				// is red.
				builderText.setSpan(redText, 0, con.indexOf(":")+1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				content.setText(builderText);
			}else{
				content.setText(comItem.getContent());
			}
			
		}else{
			// Fixed fallback text used when the comment has no content.
			content.setText( "真的不错");
		}
		
		//设置图片加载参数
		DisplayImageOptions options = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.mipmap.head_def_icon)
		.showImageOnFail(R.mipmap.head_def_icon)
		.showImageOnLoading(R.mipmap.head_def_icon)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
		.build();
		//加载图片
		imageLoader.displayImage(comItem.getUserAvatar() ,headIcon, options);
		
		
		return view;
    }
	
	
	@Override
	public void onClick(View v) {
		// Any view routed here needs an Integer tag, or the cast throws; only comm_item_at
		// registers this listener.
		int pos= (Integer) v.getTag();
		 
		switch (v.getId()) {
		case R.id.comm_item_at:
			atCallBack.atWho(pos);
		 
			break;

		 
		default:
			break;
		}
	}

}
