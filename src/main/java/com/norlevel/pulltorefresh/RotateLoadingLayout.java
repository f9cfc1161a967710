package com.norlevel.pulltorefresh;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.norlevel.wx110.act.R;

/**
 * Header or footer of a pull: an image that turns with the pull and spins while refreshing, beside
 * a label. Its height is the pulled distance; the content sits at the edge next to the list.
 * Only vertical pulls exist, and no styled attributes are read, so attrs may be null.
 */
public class RotateLoadingLayout extends FrameLayout implements ILoadingLayout {

	private final ImageView mImage;
	private final TextView mLabel;
	private final TextView mSubLabel;
	private CharSequence mPullLabel;
	private CharSequence mReleaseLabel;
	private CharSequence mRefreshingLabel;
	private int mPullHeight;

	public RotateLoadingLayout(Context context, PullToRefreshBase.Mode mode, PullToRefreshBase.Orientation scrollDirection, TypedArray attrs) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.ptr_header, this);
		((LayoutParams) getChildAt(0).getLayoutParams()).gravity = Gravity.CENTER_HORIZONTAL
				| (mode == PullToRefreshBase.Mode.PULL_FROM_END ? Gravity.TOP : Gravity.BOTTOM);
		mImage = (ImageView) findViewById(R.id.ptr_image);
		mLabel = (TextView) findViewById(R.id.ptr_text);
		mSubLabel = (TextView) findViewById(R.id.ptr_sub_text);
		mPullLabel = context.getString(mode == PullToRefreshBase.Mode.PULL_FROM_END ? R.string.ptr_pull_up_label : R.string.ptr_pull_label);
		mReleaseLabel = context.getString(R.string.ptr_release_label);
		mRefreshingLabel = context.getString(R.string.pull_to_refresh_refreshing_label);
		reset();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(mPullHeight, MeasureSpec.EXACTLY));
	}

	void setPullHeight(int height) {
		mPullHeight = height;
		requestLayout();
	}

	/** scale is the pulled height over the full height: 1 or more means a release refreshes. */
	void onPull(float scale) {
		mImage.setRotation(scale * 180);
		mLabel.setText(scale >= 1 ? mReleaseLabel : mPullLabel);
	}

	void refreshing() {
		mLabel.setText(mRefreshingLabel);
		RotateAnimation spin = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		spin.setDuration(1200);
		spin.setRepeatCount(Animation.INFINITE);
		spin.setInterpolator(new LinearInterpolator());
		mImage.startAnimation(spin);
	}

	void reset() {
		mImage.clearAnimation();
		mImage.setRotation(0);
		mLabel.setText(mPullLabel);
	}

	@Override
	public void setLastUpdatedLabel(CharSequence label) {
		mSubLabel.setText(label);
		mSubLabel.setVisibility(TextUtils.isEmpty(label) ? GONE : VISIBLE);
	}

	@Override
	public void setLoadingDrawable(Drawable drawable) {
		mImage.setImageDrawable(drawable);
	}

	@Override
	public void setPullLabel(CharSequence label) {
		mPullLabel = label;
	}

	@Override
	public void setRefreshingLabel(CharSequence label) {
		mRefreshingLabel = label;
	}

	@Override
	public void setReleaseLabel(CharSequence label) {
		mReleaseLabel = label;
	}

	@Override
	public void setTextTypeface(Typeface tf) {
		mLabel.setTypeface(tf);
	}
}
