/*
 * Shows a zoomable image with a square border view stacked on top of it, both filling the layout.
 * The two child views are built only when setBitmap supplies an image, and clip() hands the
 * cropping to the zoom view.
 */
package com.evrovex.ustv.widget.imageviewcrop;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

public class ClipImageLayout extends RelativeLayout {
	private ClipZoomImageView mZoomImageView;//可缩放图片
	private ClipImageBorderView mBorderView;//图片正方形边界
	private Bitmap bitmap;
	private Context mContext;

	public ClipImageLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The context is kept because the child views are created later in setBitmap, not here.
		this.mContext = context;

	}

	private void init(Context context) {
		//ClipImageBorderView也是ClipZoomImageView的兄弟View，两个是并列显示，叠放在一起的

		//可缩放图片
		mZoomImageView = new ClipZoomImageView(context);

		//图片正方形边界
		mBorderView = new ClipImageBorderView(context);

		ViewGroup.LayoutParams lp = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);

		mZoomImageView.setImageBitmap(bitmap);
		//对mZoomImageView进行addView
		this.addView(mZoomImageView, lp);
		// The border is added after the image so it draws on top of it; both share the same
		// match-parent params.
		this.addView(mBorderView, lp);
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
		this.init(this.mContext);
	}

	//截取图片
	public String clip() {
		// setBitmap must run first, because mZoomImageView is only created in init.
		return mZoomImageView.clip();
	}

}
