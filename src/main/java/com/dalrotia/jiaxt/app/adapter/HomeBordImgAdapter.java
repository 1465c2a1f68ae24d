/*
 * Drives an endlessly swipeable banner of ad images. getCount reports Integer.MAX_VALUE and
 * instantiateItem maps each page number onto the fixed list of prepared views by modulo. Each time
 * a page is built its view is attached, given a click handler that opens the matching ad URL,
 * resized and handed to BitmapManager to load the image. Both lists are indexed with the same
 * reduced position, so adImgBeanList needs at least as many entries as mImageViews.
 */
package com.dalrotia.jiaxt.app.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dalrotia.jiaxt.R;
import com.dalrotia.jiaxt.app.api.URLs;
import com.dalrotia.jiaxt.app.bean.AdImgBean;
import com.dalrotia.jiaxt.app.common.BitmapManager;
import com.dalrotia.jiaxt.app.common.StringUtils;

import java.util.List;

public class HomeBordImgAdapter extends PagerAdapter{
	private List<View> mImageViews;  
	private Context context;
	private List<AdImgBean> adImgBeanList;
	private BitmapManager bmpManager;

	public HomeBordImgAdapter(List<View> imageViews, Context context
			, List<AdImgBean> adImgBeanList){
		this.mImageViews = imageViews;  
		this.context = context;
		this.adImgBeanList = adImgBeanList;
        // The main_top bitmap is decoded once here and given to BitmapManager as its default
        // image.
        bmpManager = new BitmapManager(BitmapFactory.decodeResource(
				context.getResources(), R.drawable.main_top));
	}
	
	@Override
	public int getCount() {
		 return Integer.MAX_VALUE;		//将返回个数设置为最大值
	}

	@Override
	public void destroyItem(View arg0, int arg1, Object arg2) {
	}

	@Override
	public void finishUpdate(View arg0) {
		
	}

	@Override
	public Object instantiateItem(ViewGroup container, int pagerPosition) {  
		// Example: with 3 views, page 7 uses view 7 % 3 = 1. An empty view list makes the modulo
		// throw ArithmeticException.
		final int position = pagerPosition % mImageViews.size();
		try {
			// destroyItem never removes views, so a view reached again is usually still attached;
			// addView then throws, the exception is ignored and the view stays where it is.
			container.addView(mImageViews.get(position), 0);
		} catch (Exception e) {
		}
        
        
        // The listener is replaced on every instantiation and captures the reduced position, so a
        // tap refers to the ad shown in that view.
        mImageViews.get(position).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try {
					if (adImgBeanList.get(position).getAdUrl() != null && adImgBeanList.get(position).getAdUrl().length() > 0) {
					Intent it = new Intent(Intent.ACTION_VIEW, Uri
							.parse(adImgBeanList.get(position).getAdUrl()));
					it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
					// 指定用系统浏览器打开
					it.setClassName("com.android.browser",
							"com.android.browser.BrowserActivity");
					context.startActivity(it);
				}
				} catch (Exception e) {
					// 系统浏览器不可用时由系统选择应用打开
					if (adImgBeanList.get(position).getAdUrl() != null && adImgBeanList.get(position).getAdUrl().length() > 0) {
						Intent it = new Intent(Intent.ACTION_VIEW, Uri
								.parse(adImgBeanList.get(position).getAdUrl()));
						it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
								| Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
						context.startActivity(it);
					}					
				}
			}
		});
        
        //动态修改高宽
        ImageView imageView = (ImageView)mImageViews.get(position);
		ViewGroup.LayoutParams para = imageView.getLayoutParams();
		// Fixed raw pixel sizes, not density-scaled; the view must already carry layout params or
		// this line throws.
		para.height = 100;
		para.width = 300;
		imageView.setLayoutParams(para);
		
        AdImgBean adImgBean = adImgBeanList.get(position);
        String imgURL = URLs.getInstance().URL_API_HOST + adImgBean.getImgSrc();
		// The check sees the combined host and path, so the main_top fallback applies only when
		// both are empty.
		if (StringUtils.isEmpty(imgURL)) {
			imageView.setImageResource(R.drawable.main_top);
		} else {
			bmpManager.loadBitmap(imgURL, imageView);
		}
        
        // The view itself is the page key, matching the identity test in isViewFromObject.
        return imageView;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return (view == object);
	}

	@Override
	public void restoreState(Parcelable arg0, ClassLoader arg1) {
		
	}

	@Override
	public Parcelable saveState() {
		return null;
	}

	@Override
	public void startUpdate(View arg0) {
		
	}

}
