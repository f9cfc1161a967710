/*
 * Loads one sound from assets/sound/good.mp3 into a SoundPool at construction and plays it on
 * request at full volume, once, at normal speed.
 */
package com.norlevel.utils;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.SoundPool;

import java.io.IOException;

/**播放声音，需要sound目录*/
public class SoundPoolTools {
	/**
	 * 上下文对象
	 */
	private Context context = null;
	/**
	 * 声音池
	 */
	private SoundPool sndPool;
	
	/**
	 * 声音id
	 */
	private int soundID;
	public SoundPoolTools(Context context) {
		this.context = context;
		loadSound();
	}

	/**
	 * 加载声音
	 */
	private void loadSound() {
		// At most two streams play at once on the system stream.
		sndPool = new SoundPool(2, AudioManager.STREAM_SYSTEM, 5);// 初始化声音池
		
		try {
			AssetFileDescriptor afd = context.getAssets().openFd("sound/good.mp3");
			// Loading is asynchronous, so playing before it finishes can be silent. If opening the
			// asset fails, soundID stays 0 and play produces nothing.
			soundID =  sndPool.load(afd, 1);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 播放声音
	 */
	public void play(){		
		sndPool.play(soundID, 1, 1, 0, 0, 1);		
	}
}
