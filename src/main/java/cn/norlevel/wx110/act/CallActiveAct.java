/*
 * Runs the outgoing-call waiting screen. It plays a looping ring and sends CreateConnectionRun
 * with the address and coordinates from the intent. It then polls RoomIDRun through the handler
 * until the server returns a room, opens CallVideoAct with ROOM_ID and finishes. A queued reply
 * (is300) shows the queue position, and it and any other failed poll are retried every 5 seconds.
 * Rejecting, or a failed connection, schedules an ID_STOP_CALL message after 20 seconds; the stop
 * path swaps in a close sound whose completion or error finishes the activity. An ACTION_EXIT_CALL
 * broadcast also closes the screen.
 */
package cn.norlevel.wx110.act;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.TextView;

import cn.norlevel.entity.DataInstance;
import cn.norlevel.protocol.ChangeStatusRun;
import cn.norlevel.protocol.CreateConnectionRun;
import cn.norlevel.protocol.LoginRun;
import cn.norlevel.protocol.RoomIDRun;

import com.norlevel.actbase.HttpLoginMyActBase;
import com.norlevel.actbase.IBroadcastAction;
import com.norlevel.protocolbase.HttpResultBeanBase;
import com.norlevel.utils.ParamsCheckUtils;

public class CallActiveAct extends HttpLoginMyActBase implements View.OnClickListener {
    /**
     * These ids serve both as HTTP request ids and as handler message codes, so a single value
     * links a request to its delayed retry.
     */
    private static int ID_GET_CONNECT =16;
    private static int ID_GET_ROOMID =18;
    private static int ID_STOP_CALL =19;

    private String address;
    /**
     * Stays null until the connection reply arrives. onClick uses that to decide whether rejecting
     * needs a server call.
     */
    private String connectid;
    private double lat;
    private double lng;
    private MediaPlayer mMediaPlayer;

    private TextView           tip;

    /**
     * An ID_GET_ROOMID message sends the next room poll. An ID_STOP_CALL message is the 20-second
     * fallback that stops the ring and plays the close sound.
     */
    private final Handler handler =new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(ID_GET_ROOMID==msg.what){
                quickHttpRequest(ID_GET_ROOMID,new RoomIDRun(connectid));
                hideLoading();
            }
            if(ID_STOP_CALL==msg.what){
                mediaStop();
                palyStopRing();
            }
        }
    };

   @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addViewFillInRoot(R.layout.act_active_call);
        tip=(TextView) findViewById(R.id.tip);

        findViewById(R.id.btn_reject).setOnClickListener(this);

       // getDouble returns 0.0 for a missing coordinate, and address defaults to an empty string.
       address=getIntent().getExtras().getString("address","");
       lng=getIntent().getExtras().getDouble("lng");
       lat=getIntent().getExtras().getDouble("lat");
       mMediaPlayer=     MediaPlayer.create(this, R.raw.rev_video);
       mMediaPlayer.start();
       mMediaPlayer.setLooping(true);
       quickHttpRequest(ID_GET_CONNECT,new CreateConnectionRun(address,lng,lat));
       // The ring is already playing at this point, so show_loading(true) does not restart it.
       show_loading(true);
    }

    @Override
    protected void onBroadcastReceiverListener(Context context, Intent intent) {
        // ACTION_EXIT_CALL closes the screen, and all other broadcasts go on to the base class.
        if(IBroadcastAction.ACTION_EXIT_CALL.equals(intent.getAction())){
            finish();
            return;
        }
        super.onBroadcastReceiverListener(context,intent);
    }

    /**
     * Controls only the ring: true starts it if it is not playing, false stops and releases it.
     */
    private void show_loading(boolean bFlag) {
        if(bFlag){
            if(mMediaPlayer!=null&&!mMediaPlayer.isPlaying()){
                mMediaPlayer.start();
            }
        }else{
            mediaStop();
        }
    }
    /**
     * Releases and clears the player. After this, show_loading(true) and onResume do nothing until
     * palyStopRing creates a new player.
     */
    private void mediaStop(){
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
            mMediaPlayer.release();  //使用完要释放
            mMediaPlayer = null;
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        // onResume restarts whichever player is current, and onStop pauses it, including the close
        // sound.
        if (mMediaPlayer != null&&!mMediaPlayer.isPlaying()) {
            mMediaPlayer.start();
        }
    }
    @Override
    public void onStop() {
        super.onStop();
        if (mMediaPlayer != null&&mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
        }
    }

    @Override
    protected void onDestroy() {
        // The player is released and any delayed poll or stop message is removed before
        // super.onDestroy, so none of them fire after the screen is gone.
        mediaStop();
        if(handler.hasMessages(ID_GET_ROOMID)){
            handler.removeMessages(ID_GET_ROOMID);
        }
        if(handler.hasMessages(ID_STOP_CALL)){
            handler.removeMessages(ID_STOP_CALL);
        }
        super.onDestroy();
    }

    /**
     * Non-positive ids are ignored, and the user is saved only when the id changes. For example,
     * if 1400 is stored, a reply of 1400 writes nothing, while a reply of 1500 saves 1500.
     */
    private void reSaveSdkAppID(int id){
        if(id<=0)
            return;
        LoginRun.LoginResultBean loginResultBean=DataInstance.getInstance().getUserBody();
        if(loginResultBean.getSdkappid()==id){
            return;
        }
        loginResultBean.setSdkappid(id);
        DataInstance.getInstance().saveUser(loginResultBean);
    }

    @Override
    protected void onHttpResult(int id,HttpResultBeanBase resultBean,Object obj){
        if(ID_GET_CONNECT ==id){
            if(resultBean.isOK()) {
                CreateConnectionRun.CreateConnectionResultBean createConnectionResult=
                        (CreateConnectionRun.CreateConnectionResultBean ) resultBean;
                connectid=createConnectionResult.getId();
                reSaveSdkAppID(createConnectionResult.getSdkappid());
                show_loading(true);
                // The first room poll runs 10 ms after the connection succeeds.
                handler.sendEmptyMessageDelayed(ID_GET_ROOMID,10);
            }else{
                show_loading(false);
                showErrorToast(resultBean.getMsg());
                // After a failed connection the ring stops at once. The stop message 20 seconds
                // later plays the close sound, and its completion finishes the activity.
                handler.sendEmptyMessageDelayed(ID_STOP_CALL,20000);
            }
        }else if(ID_GET_ROOMID ==id){
            if(resultBean.isOK()) {
                show_loading(false);
                // Any queued poll is cancelled before moving to the video screen, so no request
                // follows this finish.
                if(handler.hasMessages(ID_GET_ROOMID)){
                    handler.removeMessages(ID_GET_ROOMID);
                }
                RoomIDRun.RoomResultBean roomResultBean=(RoomIDRun.RoomResultBean) resultBean;
                Intent intent=new Intent(CallActiveAct.this,CallVideoAct.class);
                intent.putExtra("ROOM_ID",roomResultBean.getRoom());
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                CallActiveAct.this.finish();
            }else{
                if(resultBean.is300()){
                    RoomIDRun.RoomResultBean roomResultBean=(RoomIDRun.RoomResultBean) resultBean;
                    // For a queue position of 3, the text shows 3 in red. The HTML is parsed with
                    // FROM_HTML_MODE_LEGACY on API 24 and above, and with the one-argument form
                    // below that.
                    String tips="你前面还有<font color='red'>"+roomResultBean.getQueue()+"</font>位在排队";

                    Spanned sp ;
                    if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.N) {
                        sp = Html.fromHtml(tips, Html.FROM_HTML_MODE_LEGACY);
                    }else{
                        sp = Html.fromHtml(tips);
                    }
                    tip.setText(sp);
                    handler.sendEmptyMessageDelayed(ID_GET_ROOMID,5000);
                }else {
                    // Any other failure also polls again in 5 seconds and shows a toast on each
                    // attempt.
                    handler.sendEmptyMessageDelayed(ID_GET_ROOMID,5000);
                    showErrorToast(resultBean.getMsg());
                }
            }
       }

        if(ID_STOP_CALL ==id){
            // The reply cancels the 20-second fallback and plays the close sound straight away,
            // whatever the result.
            if(handler.hasMessages(ID_STOP_CALL)){
                handler.removeMessages(ID_STOP_CALL);
            }
            mediaStop();
            palyStopRing();
            if(resultBean.isOK()) {

            }else{

            }

        }
    }

    @Override
    public void onClick(View v) {
        if(v.getId()==R.id.btn_reject) {
            // Once a connection id exists, the server is told by ChangeStatusRun with "3" and that
            // id. Pending polls are removed first so that no room request goes out after
            // rejecting.
            if(!ParamsCheckUtils.isNull(connectid)) {
                // No room poll may follow the reject.
                if(handler.hasMessages(ID_GET_ROOMID)){
                    handler.removeMessages(ID_GET_ROOMID);
                }
                quickHttpRequest(ID_STOP_CALL,new ChangeStatusRun("3",connectid));
                // If no stop reply arrives within 20 seconds, the handler stops the call anyway.
                handler.sendEmptyMessageDelayed(ID_STOP_CALL,20000);
            }else{
                // Before a connection id exists, rejecting only stops the ring and plays the close
                // sound, with no server call.
                mediaStop();
                palyStopRing();
            }
        }

    }
    /**
     * Replaces the current player with a non-looping close sound. Its completion or error listener
     * finishes the activity, so every stop path ends the screen through this sound.
     */
    private void palyStopRing(){
        if(mMediaPlayer!=null)
            mediaStop();
        mMediaPlayer=MediaPlayer.create(this,R.raw.close_video);
        mMediaPlayer.setLooping(false);
        mMediaPlayer.start();
        mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                CallActiveAct.this.finish();
            }
        });
        mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                CallActiveAct.this.finish();
                return true;
            }
        });

    }
}
