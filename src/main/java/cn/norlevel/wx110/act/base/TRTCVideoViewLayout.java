package cn.norlevel.wx110.act.base;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.rtmp.ui.TXCloudVideoView;

import java.util.ArrayList;

/**
 * The video cells of a call. Cell 0 is the local user and fills the layout; remote users get the
 * small cells down the right side. Each cell shows its user's network quality (the toolbar) at the
 * top and voice volume at the bottom.
 */
public class TRTCVideoViewLayout extends RelativeLayout {
	public interface ITRTCVideoViewLayoutListener {
		void onEnableRemoteVideo(String userId, boolean enable);

		void onEnableRemoteAudio(String userId, boolean enable);

		void onChangeVideoFillMode(String userId, boolean isFillMode);
	}

	private static final int MAX_USER = 4;
	/**
	 * Labels for the TRTC network quality values 0 to 6.
	 */
	private static final String[] QUALITY = {"未知", "最好", "好", "一般", "差", "很差", "断开"};
	private ArrayList<TXCloudVideoView> mVideoViews = new ArrayList<TXCloudVideoView>();
	private ArrayList<TextView> mToolbars = new ArrayList<TextView>();
	private ArrayList<ProgressBar> mVolumeBars = new ArrayList<ProgressBar>();
	private String mSelfUserId;
	private ITRTCVideoViewLayoutListener mListener;

	public TRTCVideoViewLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		for (int i = 0; i < MAX_USER; i++) {
			TXCloudVideoView view = new TXCloudVideoView(context);
			LayoutParams params;
			if (i == 0) {
				params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			} else {
				params = new LayoutParams((int) (90 * density), (int) (120 * density));
				params.addRule(ALIGN_PARENT_RIGHT);
				params.rightMargin = (int) (10 * density);
				params.topMargin = (int) ((10 + (i - 1) * 130) * density);
				view.setVisibility(GONE);
			}
			TextView toolbar = new TextView(context);
			toolbar.setTextColor(Color.WHITE);
			toolbar.setVisibility(GONE);
			view.addView(toolbar, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
					FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.LEFT));
			ProgressBar volume = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
			volume.setVisibility(GONE);
			view.addView(volume, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
					(int) (4 * density), Gravity.BOTTOM));
			addView(view, params);
			mVideoViews.add(view);
			mToolbars.add(toolbar);
			mVolumeBars.add(volume);
		}
	}

	/**
	 * The local user's id; an empty user id (TRTC's name for the local user) means this one.
	 */
	public void setUserId(String userId) {
		mSelfUserId = userId;
	}

	public void setListener(ITRTCVideoViewLayoutListener listener) {
		mListener = listener;
	}

	public TXCloudVideoView getCloudVideoViewByIndex(int index) {
		return mVideoViews.get(index);
	}

	public TXCloudVideoView getCloudVideoViewByUseId(String userId) {
		int index = indexOf(userId);
		return index < 0 ? null : mVideoViews.get(index);
	}

	private int indexOf(String userId) {
		if (TextUtils.isEmpty(userId)) {
			userId = mSelfUserId;
		}
		if (TextUtils.isEmpty(userId)) {
			return -1;
		}
		for (int i = 0; i < mVideoViews.size(); i++) {
			if (userId.equals(mVideoViews.get(i).getUserId())) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Returns the user's cell, else gives the user the first free remote cell; null when all are
	 * taken.
	 */
	public TXCloudVideoView onMemberEnter(String userId) {
		TXCloudVideoView view = getCloudVideoViewByUseId(userId);
		if (view != null) {
			return view;
		}
		for (int i = 1; i < mVideoViews.size(); i++) {
			view = mVideoViews.get(i);
			if (TextUtils.isEmpty(view.getUserId())) {
				view.setUserId(userId);
				view.setVisibility(VISIBLE);
				return view;
			}
		}
		return null;
	}

	/**
	 * Frees the user's remote cell; the local cell stays.
	 */
	public void onMemberLeave(String userId) {
		int index = indexOf(userId);
		if (index > 0) {
			TXCloudVideoView view = mVideoViews.get(index);
			view.setUserId(null);
			view.setBackgroundColor(Color.TRANSPARENT);
			view.setVisibility(GONE);
			mToolbars.get(index).setVisibility(GONE);
			mVolumeBars.get(index).setVisibility(GONE);
		}
	}

	public void onRoomEnter() {
		mVideoViews.get(0).setVisibility(VISIBLE);
		freshToolbarLayoutOnMemberEnter(mSelfUserId);
	}

	public void freshToolbarLayoutOnMemberEnter(String userId) {
		int index = indexOf(userId);
		if (index >= 0) {
			mToolbars.get(index).setVisibility(VISIBLE);
		}
	}

	/**
	 * A cell whose user has turned the camera off turns dark grey.
	 */
	public void updateVideoStatus(String userId, boolean bHasVideo) {
		int index = indexOf(userId);
		if (index >= 0) {
			mVideoViews.get(index).setBackgroundColor(bHasVideo ? Color.TRANSPARENT : Color.DKGRAY);
		}
	}

	public void updateAudioVolume(String userId, int volume) {
		int index = indexOf(userId);
		if (index >= 0) {
			ProgressBar bar = mVolumeBars.get(index);
			bar.setVisibility(VISIBLE);
			bar.setProgress(volume);
		}
	}

	public void updateNetworkQuality(String userId, int quality) {
		int index = indexOf(userId);
		if (index >= 0 && quality >= 0 && quality < QUALITY.length) {
			mToolbars.get(index).setText("网络：" + QUALITY[quality]);
		}
	}

	public void hideAudioVolumeProgressBar() {
		for (ProgressBar bar : mVolumeBars) {
			bar.setVisibility(GONE);
		}
	}
}
