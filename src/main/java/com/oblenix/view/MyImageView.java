/*
 * ImageView subclass with only the two-argument constructor, so it can be inflated from a layout
 * but not built in code from a context alone.
 */
package com.oblenix.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 头像/拍照显示用的 ImageView，在布局中使用
 */
public class MyImageView extends ImageView {

	public MyImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
