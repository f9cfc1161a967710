package cn.norlevel.wx110.act;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;

import com.norlevel.actbase.MyActBase;

/**
 * Incoming video call for the ROOM_ID extra. It rings until answered, which opens CallVideoAct for
 * the same room, or hung up. Either way IS_REV_CALL goes back to -1, so MainTabAct stops reopening
 * this screen.
 */
public class CallRevAct extends MyActBase implements View.OnClickListener {
    private int roomId;
    private MediaPlayer mMediaPlayer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addViewFillInRoot(R.layout.app2_call_rev);
        roomId = getIntent().getIntExtra("ROOM_ID", -1);
        findViewById(R.id.btn_answer).setOnClickListener(this);
        findViewById(R.id.btn_reject).setOnClickListener(this);
        mMediaPlayer = MediaPlayer.create(this, R.raw.rev_video);
        if (mMediaPlayer != null) {
            mMediaPlayer.setLooping(true);
            mMediaPlayer.start();
        }
    }

    @Override
    public void onClick(View v) {
        MyApplet.getInstance().IS_REV_CALL = -1;
        if (v.getId() == R.id.btn_answer) {
            Intent intent = new Intent(this, CallVideoAct.class);
            intent.putExtra("ROOM_ID", roomId);
            startActivity(intent);
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }
}
