/*
 * Plays one video, whose path comes in the "VIDEO_PATH" intent extra, with a mute toggle and a
 * delete button. Muting sets the music stream to zero and keeps the old level in nVolume. Because
 * sound() runs once in onCreate, the screen opens muted, and onPause puts the saved level back if
 * the stream is still at zero. A handler repaints the mute icon every second, and playback starts
 * on the first window focus.
 */
package cn.norlevel.wx110.act;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.VideoView;

import com.norlevel.actbase.IBroadcastAction;
import com.norlevel.actbase.MyActBase;
import com.norlevel.utils.MyMediaController;

public class RecordPlayAct extends MyActBase {
	private VideoView videoView;
	private String videoPath;
	private boolean bPlay = false;
	private PowerManager.WakeLock mWakeLock;
	private ImageView recorderQuiet = null;
	private AudioManager audioManager = null;
	private int nVolume = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addViewFillInRoot(R.layout.act_recordplay);
		audioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
		
		this.getWindow().setFormat(PixelFormat.TRANSLUCENT);
		videoView = (VideoView) findViewById(R.id.falsh_video);
		videoPath = getIntent().getExtras().getString("VIDEO_PATH");
		recorderQuiet = (ImageView) findViewById(R.id.recorder_quiet);
		recorderQuiet.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				sound();
			}
		});
		
		addTextNav(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setAction(IBroadcastAction.ACTION_DEL_VIDEO);
				// Other screens learn of the delete only through this broadcast, and the activity
				// finishes straight after sending it.
				sendBroadcast(intent);
				finish();
			}
		},"视频查看",R.drawable.bt_del);

		videoView.setVideoURI(Uri.parse(videoPath));
		sound();
		// Starts the one-second icon refresh loop, which keeps running until onDestroy removes its
		// message.
		handler.sendEmptyMessageDelayed(0, 1000);
	}
	
	/**
	 * 播放
	 */
	
	public void playVideo(){
		videoView.requestFocus();
		videoView.start();
	}
	
	/**
	 * 静音切换
	 */
	private void sound(){
		// Toggles on the live volume, not on a flag. With volume 7, nVolume becomes 7 and the
		// stream 0, and the next call sees 0 and restores 7. If the stream is already 0 on entry,
		// nVolume stays 0 and the stream stays silent.
		if(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) >0){
			nVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_ALLOW_RINGER_MODES);
			recorderQuiet.setImageResource(R.drawable.quiet);
		}else{
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, nVolume, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_ALLOW_RINGER_MODES);
			recorderQuiet.setImageResource(R.drawable.noquiet);
		}
	}
	// 每秒刷新一次静音图标
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) > 0 ){
				recorderQuiet.setImageResource(R.drawable.noquiet);
			}else{
				recorderQuiet.setImageResource(R.drawable.quiet);
			}
			handler.sendEmptyMessageDelayed(0, 1000);
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		if (mWakeLock == null) {
			// 保持屏幕长亮
			PowerManager pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
			mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "RecordPlayAct");
			mWakeLock.acquire();
		}
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Focus can return many times, so a new controller is attached on each gain, while bPlay
		// limits start() to the first.
		if(hasFocus && videoView != null) {
			MyMediaController mc = new MyMediaController(this);
			videoView.setMediaController(mc);
			mc.show(0);
			mc.setOnBackKeyListener(new MyMediaController.OnBackKeyListener() {
				
				@Override
				public void onBackKey() {
					finish();
				}
			});
			if (!bPlay) {
				playVideo();
				bPlay = true;
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mWakeLock != null) {
			// 将保持屏幕长亮的设置清除
			mWakeLock.release();
			mWakeLock = null;
		}
		stop();
		// Restores only when a level was saved and the stream is still muted, so leaving this
		// screen does not leave the device silent.
		if(audioManager != null && nVolume > 0 && audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) <= 0){
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, nVolume, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_ALLOW_RINGER_MODES);
		}
	}

	private void stop() {
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mWakeLock != null) {
			// 将保持屏幕长亮的设置清除
			mWakeLock.release();
			mWakeLock = null;
		}
		if(handler.hasMessages(0))handler.removeMessages(0);
	}
}
