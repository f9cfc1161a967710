package cn.norlevel.wx110.act;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;

/**
 * Keep-alive service: plays a muted sound in a loop until stopped.
 */
public class PlayerMusicService extends Service {
	private MediaPlayer mMediaPlayer;

	@Override
	public void onCreate() {
		super.onCreate();
		// create gives null when the sound cannot be prepared; the service then only idles.
		mMediaPlayer = MediaPlayer.create(this, R.raw.close_video);
		if (mMediaPlayer != null) {
			mMediaPlayer.setVolume(0, 0);
			mMediaPlayer.setLooping(true);
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (mMediaPlayer != null && !mMediaPlayer.isPlaying())
			mMediaPlayer.start();
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		if (mMediaPlayer != null) {
			mMediaPlayer.stop();
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
