/*
 * Hosts the five-tab main screen and runs the app's background duties while it is alive. onCreate
 * builds the tabs, asks the server for a newer app version, uploads the JPush registration id,
 * starts AMap location updates, starts two services and takes a wake lock; onDestroy undoes the
 * location client, services, wake lock and screen listener. Server replies come back through
 * onHttpResult, matched by the ID_ constants. Location fixes arrive in onLocationChanged, which
 * limits submissions using lastSubmitTime and mLatlng. The radio group and a tab-change broadcast
 * both switch the TabHost through the shared tagList.
 */
package cn.norlevel.wx110.act;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.widget.TabHost;
import android.widget.Toast;

import cn.norlevel.entity.DataInstance;
import cn.norlevel.protocol.LocationSubmitRun;
import cn.norlevel.protocol.NewAppRun;
import cn.norlevel.protocol.UploadPushIdRun;
import cn.norlevel.wx110.act.base.AMapLocationClientUtils;
import cn.norlevel.wx110.act.base.AcquireWakeLockUtils;
import cn.norlevel.wx110.act.base.ActivityUtils;
import cn.norlevel.wx110.act.base.ScreenManager;
import cn.norlevel.wx110.act.base.ScreenReceiverUtil;
import cn.jpush.android.api.JPushInterface;

import com.allenliu.versionchecklib.v2.AllenVersionChecker;
import com.allenliu.versionchecklib.v2.builder.DownloadBuilder;
import com.allenliu.versionchecklib.v2.builder.UIData;
import com.allenliu.versionchecklib.v2.callback.ForceUpdateListener;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.norlevel.actbase.IBroadcastAction;
import com.norlevel.protocolbase.HttpResultBeanBase;
import com.norlevel.tab.ThreadLoginMainTabActivityBase;
import com.norlevel.utils.MyDeviceBaseUtils;
import com.norlevel.utils.ParamsCheckUtils;
import com.norlevel.view.MyFlowRadioGroup;
import com.huawei.android.hms.agent.HMSAgent;
import com.huawei.android.hms.agent.common.handler.ConnectHandler;
import com.huawei.android.hms.agent.push.handler.GetTokenHandler;

import java.text.SimpleDateFormat;

public class MainTabAct extends ThreadLoginMainTabActivityBase implements AMapLocationListener{
	/**
	 * Request ids passed to quickHttpRequest; onHttpResult tells replies apart by them, so each
	 * must differ from ID_SUBMIT and from each other.
	 */
	private final int ID_UPDATE=22;
	private final int ID_PUSHID=23;
	////////////////
	public TabHost tabHost;
	////////////////////////////////////////////////////////////////////////////////////
	private AMapLocationClientUtils clientUtils;
	private AcquireWakeLockUtils acquireWakeLockUtils;
	/**
	 * Location limits: 300 metres for the distance check and 60,000 ms (one minute) between
	 * submissions; MIN_DISTANCE*5 also sets the 1500 m accuracy cutoff.
	 */
	private static int MIN_DISTANCE=300;
	private static int MIN_TIME=1000*60;
	/**
	 * Last accepted fix, the start point for measuring distance to the next one; null until the
	 * first good fix arrives.
	 */
	private LatLng mLatlng;
	private final int ID_SUBMIT=20;
	/////////////////////////////////////锁屏广播/////////////////////////////////////////////////////
	private ScreenReceiverUtil mScreenListener;
	private ScreenManager mScreenManager;
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.isRequestAgain(true);
		super.requestPermissions();
		super.setContentView(R.layout.act_tabmain);
		initView();
		update();
		/////////////////////////////////////////////////////////////////////////////////////////////////
		registerPush();
		/////////////////////////////////////////////////////////////////////////////////////////////////
		clientUtils=new AMapLocationClientUtils(this, 50000,  AMapLocationClientOption.AMapLocationMode.Battery_Saving);
		//开始定位
		clientUtils.startLocation();
		/////////////////////////////////////////////////////////////////////////////////////////////////
		mScreenListener = new ScreenReceiverUtil(this);
		// On screen off the listener has ScreenManager start its activity, and on screen on it
		// finishes it (see mScreenListenerer).
		mScreenManager = ScreenManager.getScreenManagerInstance(this);
		mScreenListener.setScreenReceiverListener(mScreenListenerer);
		keepAlive();
		alarm();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Repeated on each resume so that an id that was still empty at onCreate gets uploaded
		// once JPush has assigned it.
		registerPush();
		////////////////////////////////////电话广播///////////////////////////////////////////////////////////
		if(MyApplet.getInstance().IS_REV_CALL!=-1 && !ActivityUtils.isForeground(this, CallRevAct.class.getName())){
			startCallRevAct( MyApplet.getInstance().IS_REV_CALL);
		}
	}
	private void startCallRevAct(int roomId){
		Intent in=new Intent(this,CallRevAct.class);
		in.putExtra("ROOM_ID", roomId);
		// NEW_TASK plus CLEAR_TOP replaces an existing CallRevAct (it starts afresh) instead of
		// stacking a second one.
		in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(in);
	}
	////////////////////////////////////华为推送////////////////////////////////////////////////////////////
	public static void HUAWEIConnect(Activity act){
		HMSAgent.connect(act, new ConnectHandler() {
		    @Override
		    public void onConnect(int rst) {
		    }
		});
	}
	public static void getToken(){
		HMSAgent.Push.getToken(new GetTokenHandler() {
			@Override
			public void onResult(int i) {
				
			}
		});
	}
	////////////////////////////////////极光推送////////////////////////////////////////////////////////////
	private void registerPush(){
		//极光推送
		String registrationID = JPushInterface.getRegistrationID(MyApplet.getInstance().getApplicationContext());
		// Skips the upload while JPush has no registration id yet.
		if (!ParamsCheckUtils.isNull(registrationID)){
			this.quickHttpRequest(ID_PUSHID, new UploadPushIdRun(registrationID));
		}
	}
	////////////////////////////////////服务保活////////////////////////////////////////////////////////////
	private void stopAlive(){
		//守护服务
		stopService(new Intent(this, DaemonService.class));
		stopService(new Intent(this, PlayerMusicService.class));
	}
	/**
	 * Paired with stopAlive, which onDestroy calls to stop the same two services.
	 */
	private void keepAlive(){
		
		startService(new Intent(this, DaemonService.class));
		startService(new Intent(this, PlayerMusicService.class));
	}
	////////////////////////////////////保持唤醒////////////////////////////////////////////////////////////
	private void alarm(){
		// Kept in a field so onDestroy can release the same wake lock.
		acquireWakeLockUtils=new AcquireWakeLockUtils(this);
		acquireWakeLockUtils.acquireWakeLock();
	}
	///////////////////////////////////APP升级////////////////////////////////////////////////////////////////////////
	public void update(){
		// Sends the installed version code; the reply is handled under ID_UPDATE in onHttpResult.
		int versionCode=MyDeviceBaseUtils.getCurrAppCode(MyApplet.getInstance());
		this.quickHttpRequest(ID_UPDATE, new NewAppRun(String.valueOf(versionCode)));
	}
	@Override
	protected void onHttpResult(int id, HttpResultBeanBase result,Object actionTag) {
		// A version reply opens the download dialog only when it is OK and carries a URL; an OK
		// reply with an empty URL leaves the app as it is.
		if(id==ID_UPDATE){
			if (result.isOK()) {
				NewAppRun.NewAppResultBean bean=(NewAppRun.NewAppResultBean) result;
				if (!ParamsCheckUtils.isNull(bean.getUrl())) {
					forceUpdate(bean.getForce(),bean.getUrl(),bean.getContent());
				}
			}
		}else if(id==ID_SUBMIT){
			result.isOK();
		}
	}
	
	/**
	 * Builds the download dialog, with a default message when the server sends no text. When force
	 * is set, the listener rebuilds and reopens this dialog with the same arguments each time the
	 * checker reports a forced update.
	 */
	private void forceUpdate(boolean force,String url,String content){
		UIData uiData = UIData.create();
		uiData.setTitle("升极提醒");
		uiData.setDownloadUrl(url);
		if(ParamsCheckUtils.isNull(content))uiData.setContent("你当前的版本不再使用");
		else uiData.setContent(content);
		final DownloadBuilder builder=AllenVersionChecker.getInstance().downloadOnly(uiData);
		builder.executeMission(this);
		builder.setSilentDownload(false);
		builder.setShowNotification(false);
		if(force){
			builder.setForceUpdateListener(new ForceUpdateListener() {
				@Override
				public void onShouldForceUpdate() {
					forceUpdate(force, url, content);
				}
			});
		}
		builder.setShowDownloadFailDialog(true);
		builder.setForceRedownload(true);
	}
	///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	private final String[] tagList=new String[]{"tab0","tab1","tab2","tab3","tab4"};
	private MyFlowRadioGroup radioGroup=null;
	@SuppressWarnings("unchecked")
	private final void initView(){
		// actList must stay parallel to tagList: index i binds tag i to its group activity, and
		// the loop bound 5 matches both arrays.
		Class<? extends Activity>[] actList=new Class[]{Tab0GroupAct.class,Tab1GroupAct.class,Tab2GroupAct.class,Tab3GroupAct.class,Tab4GroupAct.class};
		tabHost=super.getTabHost();
		for(int i=0;i<5;i++){
			TabHost.TabSpec spec=tabHost.newTabSpec(tagList[i]).setIndicator(tagList[i]).setContent(new Intent(this,actList[i]));
			tabHost.addTab(spec);
		}
		radioGroup=(MyFlowRadioGroup)findViewById(R.id.main_radio);
		radioGroup.setOnCheckedChangeListener(ocheckedListener);
	}
	/**
	 * Maps each radio button to the tab tag at the same index; an unknown id leaves the current
	 * tab as it is.
	 */
	private final MyFlowRadioGroup.OnCheckedChangeListener ocheckedListener=new MyFlowRadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(MyFlowRadioGroup group, int checkedId) {
			switch(checkedId){
			case R.id.radio_button0:
				tabHost.setCurrentTabByTag(tagList[0]);break;
			case R.id.radio_button1:
				tabHost.setCurrentTabByTag(tagList[1]);break;
			case R.id.radio_button2:
				tabHost.setCurrentTabByTag(tagList[2]);break;
			case R.id.radio_button3:
				tabHost.setCurrentTabByTag(tagList[3]);break;
			case R.id.radio_button4:
				tabHost.setCurrentTabByTag(tagList[4]);break;
			default:break;
			}
		}
	};
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode==KeyEvent.KEYCODE_BACK){
			return onKeyBack();
		}
		return super.onKeyDown(keyCode, event);
	}
	/**
	 * bExit marks a first Back press, and the handler clears it 2000 ms later, so only two presses
	 * within two seconds count as an exit.
	 */
	private boolean bExit=false;
	private Handler mHandler=new Handler(Looper.getMainLooper()){
		@Override
		public void handleMessage(Message msg) {
			bExit=false;
		}
	};
	/**
	 * A first press only arms bExit and shows the hint. A second press inside the window sends a
	 * manager's task to the background, keeping this activity alive, while any other user gets the
	 * exit broadcast and this activity finishes. Both branches consume the key.
	 */
	protected boolean onKeyBack(){
		if(bExit){
			if(DataInstance.getInstance().isMgr()){
				moveTaskToBack(false);
			}else{
				exit();
				finish();
			}
			return true;
		}
		bExit=true;
		mHandler.sendEmptyMessageDelayed(256, 2000);
		showWarningToast("若要退出请再按一下");
		return true;
	}
	public final void showWarningToast(String msg){
		Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
	}
	private void exit(){
		this.sendBroadcast(new Intent(IBroadcastAction.ACTION_EXIT));
	}
	@Override
	protected void onDestroy() {
		if(mHandler.hasMessages(0)){
			mHandler.removeMessages(0);
		}
		// Teardown follows onCreate: location client, both services, the wake lock and the screen
		// receiver, all before the base class is destroyed.
		if(clientUtils!=null)clientUtils.onDestroy();
		this.stopAlive();
		if(acquireWakeLockUtils!=null){
			acquireWakeLockUtils.releaseWakeLock();
			acquireWakeLockUtils=null;
		}
		if(mScreenListener!=null){
			mScreenListener.stopScreenReceiverListener();
		}
		super.onDestroy();
	}
	/////////////////////////////////////////////////////////
	//上次提交定位的时间
	private double lastSubmitTime=0;
	@Override
	public void onLocationChanged(AMapLocation location) {
		// Failed fixes, cell-tower fixes and fixes with an accuracy radius over 1500 m are dropped
		// before mLatlng changes, so a poor fix never becomes the distance baseline.
		if(location==null)return;
		if(location.getErrorCode()!=0)return;
		if(location.getLocationType()==AMapLocation.LOCATION_TYPE_CELL)return;
		if(location.getAccuracy()>MIN_DISTANCE*5)return;//精度大于1500米以上
		LatLng old=mLatlng;
		mLatlng=new LatLng(location.getLatitude(),location.getLongitude());
		float meter=0;
		if(old!=null){
			meter = AMapUtils.calculateLineDistance(old, mLatlng);
		}
		double elapsed=System.currentTimeMillis()-lastSubmitTime;
		// A fix is sent when none has been sent yet or at least MIN_TIME has passed since the last
		// send. Example: last send at 10:00:00; a fix at 10:00:40 that moved 800 m is skipped, and
		// a fix at 10:01:05 that moved 5 m is sent.
		if(( meter>MIN_DISTANCE && elapsed>=MIN_TIME) || lastSubmitTime==0 || (elapsed>=MIN_TIME)){
			SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			// The timestamp is the fix's own time, not the current clock, formatted to the second.
			String dateString=sdf.format(location.getTime());
			this.quickHttpRequest(ID_SUBMIT, new LocationSubmitRun(String.valueOf(location.getLongitude()), String.valueOf(location.getLatitude()),dateString));
			// The clock is reset when the request is made, not on a successful reply, so after a
			// failed upload the next send still waits a minute.
			lastSubmitTime=System.currentTimeMillis();
		}
	}
	////////////////////////////////注册界面切换广播接收者//////////////////////////////////////////////////////////
	@Override
	protected void onBroadcastReceiverListener(Context context, Intent intent) {
		// INDEX 0 to 4 checks the matching radio button, which fires ocheckedListener and switches
		// the tab; any other value is ignored.
		if(intent.getAction().equals(IBroadcastAction.ACTION_CHANGE_TAB_INDEX)){
			int index=intent.getExtras().getInt("INDEX");
			switch (index) {
			case 0:
				this.radioGroup.check(R.id.radio_button0);break;
			case 1:
				this.radioGroup.check(R.id.radio_button1);break;
			case 2:
				this.radioGroup.check(R.id.radio_button2);break;
			case 3:
				this.radioGroup.check(R.id.radio_button3);break;
			case 4:
				this.radioGroup.check(R.id.radio_button4);break;
			}
		}else if(intent.getAction().equals(IBroadcastAction.ACTION_ERROR_MSG)){
			// An ERROR broadcast shows its text as a long toast.
			this.showWarningToast(intent.getExtras().getString("ERROR"));
		}
	}
	/////////////////////////////////////////////////////////////////////////////////////////////
	private ScreenReceiverUtil.SreenStateListener mScreenListenerer = new ScreenReceiverUtil.SreenStateListener() {
		@Override
		public void onSreenOn() {
			mScreenManager.finishActivity();
		}
		@Override
		public void onSreenOff() {
			mScreenManager.startActivity();
		}
		@Override
		public void onUserPresent() {

		}
	};
}
