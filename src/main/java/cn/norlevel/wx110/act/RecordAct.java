/*
 * One button drives the recording: the first press builds and starts a MediaRecorder that writes a
 * new file, named by the current time in ms, and the next press stops it and returns the path.
 * Whether mediaRecorder is null is the only state, so a failed start leaves it null and the next
 * press tries again.
 */
package cn.norlevel.wx110.act;

import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;

import com.norlevel.actbase.MyActBase;

import java.io.File;

/**
 * Records a video from the camera and microphone. Stopping returns RESULT_OK with the file's path
 * under VIDEO_PATH; leaving any other way returns nothing.
 */
public class RecordAct extends MyActBase implements View.OnClickListener {
	private SurfaceView surfaceView;
	private Button btnRecord;
	private MediaRecorder mediaRecorder;
	private String videoPath;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addTextNav("录视频");
		addViewFillInRoot(R.layout.app2_record);
		surfaceView = (SurfaceView) findViewById(R.id.surface);
		btnRecord = (Button) findViewById(R.id.btn_record);
		btnRecord.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (mediaRecorder == null) {
			startRecord();
		} else {
			mediaRecorder.stop();
			release();
			Intent intent = new Intent();
			intent.putExtra("VIDEO_PATH", videoPath);
			setResult(RESULT_OK, intent);
			finish();
		}
	}

	private void startRecord() {
		File file = new File(getExternalFilesDir(null), System.currentTimeMillis() + ".mp4");
		videoPath = file.getAbsolutePath();
		mediaRecorder = new MediaRecorder();
		try {
			// Created here so the file is there even where the recorder writes nothing.
			file.createNewFile();
			// MediaRecorder needs this order: sources, then output format, then encoders, size and
			// output file, then prepare and start. Any other order throws IllegalStateException,
			// which the catch turns into the error toast.
			mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
			mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
			mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
			mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
			// The frames are 640 by 480, and the hint of 90 marks the file so that players rotate
			// it 90 degrees clockwise.
			mediaRecorder.setVideoSize(640, 480);
			mediaRecorder.setOrientationHint(90);
			mediaRecorder.setPreviewDisplay(surfaceView.getHolder().getSurface());
			mediaRecorder.setOutputFile(videoPath);
			mediaRecorder.prepare();
			mediaRecorder.start();
			btnRecord.setText("停止");
		} catch (Exception e) {
			release();
			showErrorToast("无法录制视频");
		}
	}

	/**
	 * Used only while mediaRecorder is set: it frees the camera and microphone and resets the null
	 * state that onClick checks.
	 */
	private void release() {
		mediaRecorder.release();
		mediaRecorder = null;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Leaving while recording drops the recording.
		if (mediaRecorder != null) {
			release();
		}
	}
}
