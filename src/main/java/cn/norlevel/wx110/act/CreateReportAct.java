/*
 * Screen for filing a report of illegal or criminal activity. The user types a description, can
 * attach photos through the inherited photo grid and one video, and a location fix fills in both
 * the current place and the incident place. Photos live in the shared BitmapDataListInstanceUtils
 * list, which is cleared on create and on destroy so that only this screen's picks are sent.
 * Videos arrive from RecordAct or the gallery, and LBSAddressAct can replace the incident place,
 * all through onActivityResult. submitReport then puts the text, both locations and every
 * attachment file into one parameter map for CreateReportRun; a successful reply closes the
 * screen.
 */
package cn.norlevel.wx110.act;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.norlevel.entity.DataInstance;
import cn.norlevel.entity.MyPoiItem;
import cn.norlevel.entity.VideoItem;
import cn.norlevel.protocol.CreateReportRun;
import cn.norlevel.protocol.LoginRun;
import cn.norlevel.wx110.act.base.AMapLocationClientUtils;

import com.alibaba.fastjson.JSON;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.norlevel.actbase.IBroadcastAction;
import com.norlevel.adapterbase.MyImgAdapterBaseAbs;
import com.norlevel.imgutils.BitmapDataListInstanceUtils;
import com.norlevel.imgutils.FileItem;
import com.norlevel.imgutils.MyBaseBitmapAct;
import com.norlevel.protocolbase.HttpResultBeanBase;
import com.norlevel.utils.ParamsCheckUtils;
import com.norlevel.view.NoScrollGridView;
import com.norlevel.view.PopupDialog;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileInputStream;
import java.util.IdentityHashMap;
import java.util.List;

/**
 * 创建案件
 * **/
public class CreateReportAct extends MyBaseBitmapAct implements
		View.OnClickListener {
	/**
	 * Request codes sent with startActivityForResult and matched in onActivityResult; results with
	 * any other code go to the superclass.
	 */
	private static final int REQUEST_VIDEO_CODE_SELECT = 33;
	private static final int REQUEST_VIDEO_CODE_RECORED = 34;
	private static final int ID_LBS = 35;

	private TextView link_user;
	private EditText edit;
	private TextView link_mobile;
	private TextView curr_address;
	private TextView waringAddress;

	private NoScrollGridView videolist;
	private VideoAdapter videoAdapter;
	private TextView tip;
	private AMapLocationClientUtils locationClientUtils;
	private ViewGroup liRoot;

	/**
	 * currMapLocation is set only from a successful fix. waringMapLocation starts as that same fix
	 * and is replaced when a place is picked in LBSAddressAct. Both stay null if no usable fix
	 * arrives, and submitReport then sends no location fields.
	 */
	private AMapLocation currMapLocation;// 当前位置
	private AMapLocation waringMapLocation;// 事发位置

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Empties the process-wide photo list so that files picked on an earlier screen are not
		// sent by submitReport, which reads this same list.
		BitmapDataListInstanceUtils.getRefInstance().clear();
		addTextNav("违法犯罪举报");
		addViewFillInRoot(R.layout.act_create_report);

		this.tip = (TextView) findViewById(R.id.tip);

		liRoot = (ViewGroup) findViewById(R.id.liLayout);
		// InitBitmapView comes from the base class and builds the photo grid whose picks go into
		// the shared list.
		liRoot.addView(InitBitmapView());

		initVideo();

		link_user = (TextView) findViewById(R.id.link_user);
		edit = (EditText) findViewById(R.id.edit);
		link_mobile = (TextView) findViewById(R.id.link_mobile);
		curr_address = (TextView) findViewById(R.id.curr_address);
		waringAddress = (TextView) findViewById(R.id.address);
		findViewById(R.id.location).setOnClickListener(this);

		findViewById(R.id.btn).setOnClickListener(this);
		// Needs a logged-in user, because body is read without a null check; the contact name and
		// mobile are shown for display only and are not sent.
		LoginRun.LoginResultBean body = DataInstance.getInstance().getUserBody();
		link_user.setText(body.getID_NAME());
		link_mobile.setText(body.getMOBILE_NO());

		// Location starts last, so every TextView the listener writes to is already bound.
		startAMapLocationClient();
	}

	public void startAMapLocationClient() {
		locationClientUtils = new AMapLocationClientUtils(
				new AMapLocationListener() {

					@Override
					public void onLocationChanged(AMapLocation amapLocation) {
						// A null fix or an error fix only shows the tip; the client keeps running
						// and the next update can still succeed.
						if (null == amapLocation) {
							tip.setVisibility(View.VISIBLE);
							tip.setText("定位失败");
						} else if (amapLocation.getErrorCode() == 0) {
							// A fix without a city code is dropped silently, and the client keeps
							// listening.
							if (ParamsCheckUtils.isNull(amapLocation
									.getCityCode()))
								return;
							// The current place and the incident place start as the same fix; only
							// the incident place can later be replaced from LBSAddressAct.
							waringMapLocation = amapLocation;

							currMapLocation = amapLocation;
							waringAddress.setText(amapLocation.getPoiName());
							curr_address.setText(amapLocation.getPoiName());
							// Stopping after the first usable fix keeps later updates from
							// overwriting an incident place the user has picked.
							locationClientUtils.onDestroy();
							tip.setVisibility(View.GONE);
						} else {
							tip.setVisibility(View.VISIBLE);
							tip.setText("定位失败,错误码（" + amapLocation.getErrorCode()
									+ "）");
						}
					}
				});
		locationClientUtils.startLocation();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops the client in case the screen closes before any usable fix arrives.
		if (null != locationClientUtils)
			locationClientUtils.onDestroy();
		BitmapDataListInstanceUtils.getRefInstance().clear();
	}

	private void initVideo() {
		videolist = (NoScrollGridView) findViewById(R.id.videolist);
		videolist.setSelector(new ColorDrawable(Color.TRANSPARENT)); // 点击的时候没有
		// 背景
		videoAdapter = new VideoAdapter();
		videolist.setAdapter(videoAdapter);
		videolist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The extra tile past the real items acts as the add button and offers recording
				// or picking from the gallery; tapping an existing item plays it instead.
				if (videoAdapter.isVideoShow(position)) {
					PopupDialog popupDialog = new PopupDialog(
							CreateReportAct.this, null, new String[] {
									"录视频", "从相册中选视频" });
					popupDialog.show();
					popupDialog
							.setOnDialogItemListener(new PopupDialog.OnDialogItemListener() {

								@Override
								public void onDialogItem(int index, Object obj) {
									if (index == 0) {
										Intent intent = new Intent(
												CreateReportAct.this,
												RecordAct.class);
										intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
										startActivityForResult(intent,
												REQUEST_VIDEO_CODE_RECORED);
									} else if (index == 1) {
										Intent intent = new Intent(
												Intent.ACTION_PICK,
												MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
										startActivityForResult(intent,
												REQUEST_VIDEO_CODE_SELECT);
									}
								}
							});
				} else {
					VideoItem videoItem = videoAdapter.getItem(position);
					Intent intent = new Intent(CreateReportAct.this,
							RecordPlayAct.class);
					// RecordPlayAct gets the file under "VIDEO_PATH", the same key RecordAct uses
					// for its result.
					intent.putExtra("VIDEO_PATH", videoItem.getVideoPath());
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				}
			}
		});
	}

	private void startLBSAddressAct() {
		Intent intent = new Intent(this, LBSAddressAct.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivityForResult(intent, ID_LBS);
	}

	private void tryAddVideoItem(Uri uri) {
		// Reads the single row of the picked content URI; nothing is added if the cursor is null
		// or empty.
		Cursor cursor = this.getContentResolver().query(uri, null, null,
				null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				int id = cursor.getInt(cursor
						.getColumnIndexOrThrow(MediaStore.Video.Media._ID));
				String title = cursor
						.getString(cursor
								.getColumnIndexOrThrow(MediaStore.Video.Media.TITLE));
				String videoPath = cursor
						.getString(cursor
								.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
				int duration = cursor
						.getInt(cursor
								.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION));
				long size = cursor
						.getLong(cursor
								.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE));
				String file = cursor
						.getString(cursor
								.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
				id = cursor.getInt(cursor
						.getColumnIndexOrThrow(MediaStore.Video.Media._ID));
				// The thumbnail comes from the DATA file path, so the picked entry must be backed
				// by a file.
				Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(file,
						MediaStore.Images.Thumbnails.MICRO_KIND);
				VideoItem videoItem = new VideoItem();
				videoItem.setBitmap(bitmap);
				videoItem.setDuration(duration);
				videoItem.setSize(size);
				videoItem.setVideoPath(videoPath);
				// Clearing the list before adding keeps at most one video, in line with nVideoMax.
				videoAdapter.clear();
				videoAdapter.addToListBack(videoItem);
			}
			cursor.close();
		}
	}

	@Override
	protected void onBroadcastReceiverListener(Context context, Intent intent) {
		super.onBroadcastReceiverListener(context, intent);
		// A delete broadcast removes the video, so the add tile appears again.
		if (intent.getAction().equals(IBroadcastAction.ACTION_DEL_VIDEO)) {
			videoAdapter.clear();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent result) {
		if (requestCode == ID_LBS) {
			if (resultCode == RESULT_OK) {
				// LBSAddressAct returns the chosen place as JSON under "MyPoiItem". It is copied
				// into a bare AMapLocation so that submitReport reads it the same way as a real
				// fix.
				String json = result.getExtras().getString("MyPoiItem");
				MyPoiItem myPoiItem = JSON.parseObject(json, MyPoiItem.class);
				waringMapLocation = new AMapLocation("");
				waringMapLocation.setPoiName(myPoiItem.getTitle());
				waringMapLocation.setAddress(myPoiItem.getSnippet());
				waringMapLocation.setLongitude(myPoiItem.getLongitude());
				waringMapLocation.setLatitude(myPoiItem.getLatitude());
				// Only the incident place changes; currMapLocation keeps the device fix.
				waringAddress.setText(myPoiItem.getTitle());
			}
		} else if (requestCode == REQUEST_VIDEO_CODE_SELECT) {
			if (resultCode == RESULT_OK) {
				Uri uri = result.getData();
				tryAddVideoItem(uri);
			}
		} else if (requestCode == REQUEST_VIDEO_CODE_RECORED) {
			if (resultCode == RESULT_OK) {
				String videoPath = result.getExtras().getString("VIDEO_PATH");
				// An empty path returns and leaves the current video in place.
				if (ParamsCheckUtils.isNull(videoPath))
					return;
				VideoItem videoItem = new VideoItem();
				MediaMetadataRetriever media = new MediaMetadataRetriever();
				media.setDataSource(videoPath);
				// With no time argument the retriever returns a representative frame; if that is
				// null, the item has no thumbnail.
				Bitmap bitmap = media.getFrameAtTime();
				if (null != bitmap)
					videoItem.setBitmap(bitmap);
				try {
					FileInputStream in = new FileInputStream(new File(videoPath));
					// On a freshly opened file stream, available() gives the file's byte count;
					// any I/O error is swallowed and the size stays unset.
					videoItem.setSize(in.available());
					in.close();
				} catch (Exception e) {
				}
				// The duration metadata is a string of milliseconds, parsed here to an int.
				videoItem.setDuration(Integer.parseInt(media
						.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)));
				try {
					media.release();
				} catch (Exception e) {
				}
				videoItem.setVideoPath(videoPath);
				videoAdapter.clear();
				videoAdapter.addToListBack(videoItem);
			}
		} else {
			super.onActivityResult(requestCode, resultCode, result);
		}

	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn) {
			submitReport();
		} else if (v.getId() == R.id.location) {
			startLBSAddressAct();
		}
	}

	private void submitReport() {
		// The text is trimmed first, so content made only of whitespace counts as empty and blocks
		// submission.
		String content = edit.getText().toString().trim();
		if (ParamsCheckUtils.isNull(content)) {
			showErrorToast("内容不能为空");
			return;
		}
		// IdentityHashMap compares keys by reference, so each attachment key built below with new
		// String becomes its own entry under a shared name. For example, two photos give two
		// "img_attachment[]" entries instead of the second overwriting the first.
		IdentityHashMap<String, Object> rawParams = new IdentityHashMap<String, Object>();
		rawParams.put("content", content);
		// Location fields are optional; each group is sent only when its fix or pick exists.
		if (null != waringMapLocation) {
			rawParams.put("event_name", waringMapLocation.getPoiName());
			rawParams.put("event_address", waringMapLocation.getAddress());
			rawParams.put("event_lng", waringMapLocation.getLongitude());
			rawParams.put("event_lat", waringMapLocation.getLatitude());
		}
		if (null != currMapLocation) {
			rawParams.put("curr_lng", currMapLocation.getLongitude());
			rawParams.put("curr_lat", currMapLocation.getLatitude());
			rawParams.put("curr_name", currMapLocation.getPoiName());
			rawParams.put("curr_address", currMapLocation.getAddress());
		}

		// These are the local files of the photos picked in the inherited grid.
		List<FileItem> list = BitmapDataListInstanceUtils.getRefInstance()
				.getListRef();

		for (int i = 0; i < list.size(); i++) {
			FileItem itemBase = list.get(i);
			File file = new File(itemBase.getFileLocalPath());
			rawParams.put(new String("img_attachment" + "[]"), file);
		}

		// getActCount counts only real videos and leaves out the add tile, so getItem is never
		// asked for the tile position.
		for (int i = 0; i < videoAdapter.getActCount(); i++) {
			VideoItem itemBase = videoAdapter.getItem(i);
			File file = new File(itemBase.getVideoPath());
			rawParams.put(new String("video_attachment" + "[]"), file);
		}
		quickHttpRequest(16, new CreateReportRun(rawParams));
	}

	@Override
	protected void onHttpResult(int what, HttpResultBeanBase data, Object obj) {
		if (data.isOK()) {
			showSuccessToast("提交成功");
			finish();
		} else {
			showErrorToast(data.getMsg());
		}
	}

	private class VideoAdapter extends MyImgAdapterBaseAbs<VideoItem> {
		/**
		 * getCount shows one add tile until this many videos exist. With a value of 1: no video
		 * gives a count of 1 (the tile alone), and one video also gives 1 (the video alone).
		 */
		private int nVideoMax = 1;

		@Override
		public int getCount() {
			return super.getCount() >= nVideoMax ? super.getCount() : super
					.getCount() + 1;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Row views are reused, with their ImageView kept in the tag.
			ImageView holder = null;
			if (null == convertView) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.item_published_grida, null);
				holder = (ImageView) convertView
						.findViewById(R.id.item_grida_image);
				convertView.setTag(holder);
			} else {
				holder = (ImageView) convertView.getTag();
			}
			if (position < super.getCount()) {
				VideoItem base = this.getItem(position);
				holder.setImageBitmap(base.getBitmap());
			} else {
				// On a recycled view, any pending image-loader task is cancelled before the add
				// icon is set, so a late load cannot replace the icon.
				ImageLoader.getInstance().cancelDisplayTask(holder);
				holder.setImageResource(R.drawable.icon_addpic);
				if (position == nVideoMax) {
					holder.setVisibility(View.GONE);
				}
			}
			return convertView;
		}

		public boolean isVideoShow(int position) {
			// Negative positions and positions at or past the real count are the add tile.
			return position < 0 || (position >= super.getCount()) ? true
					: false;
		}

		public int getActCount() {
			return super.getCount();
		}
	}

}
