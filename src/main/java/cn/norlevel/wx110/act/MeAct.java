/*
 * Shows the signed-in user's profile page and links to the app's other screens. onCreate wires the
 * buttons and fills the header from DataInstance, and initData picks the name and badge by
 * authentication state and loads the avatar. Changing the avatar runs through PhotoDialog: a click
 * opens it, onActivityResult hands camera or gallery results back to it, and it delivers a Bitmap
 * to onPhotoDialog2Bitmap, which uploads it. The reply in onHttpResult stores the new path and
 * redraws the header.
 */
package cn.norlevel.wx110.act;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.norlevel.db.LoginDB;
import cn.norlevel.entity.DataInstance;
import cn.norlevel.protocol.LoginRun;
import cn.norlevel.protocol.UploadHeadImgRun;

import com.norlevel.actbase.HttpLoginMyActBase;
import com.norlevel.protocolbase.HttpResultBeanBase;
import com.norlevel.utils.BitmapToBaseUtils;
import com.norlevel.utils.BitmapUtil;
import com.norlevel.utils.MyDeviceBaseUtils;
import com.norlevel.utils.ParamsCheckUtils;
import com.norlevel.view.CircleImageView;
import com.norlevel.view.ConfirmDialog;
import com.norlevel.view.ExitDialog;
import com.norlevel.view.PhotoDialog;

public class MeAct extends HttpLoginMyActBase implements View.OnClickListener,PhotoDialog.OnPhotoDialogListener{
	private CircleImageView photo;
	private TextView nickname;
	/**
	 * Request ids for quickHttpRequest; onHttpResult handles only ID_Avator.
	 */
	private static int ID_UPDATE=16;
	private static int ID_Avator=17;
	private PhotoDialog photoDialog;
	private ImageView btn_auth;
	////////////////////////////////////////////////
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.addViewFillInRoot(R.layout.act_me);
		findViewById(R.id.nav_back).setOnClickListener(onBackListener);
		btn_auth=(ImageView) findViewById(R.id.btn_auth);
		
		findViewById(R.id.li_videolist).setOnClickListener(this);
		findViewById(R.id.btn_pwd).setOnClickListener(this);
		findViewById(R.id.btn_report).setOnClickListener(this);
		findViewById(R.id.btn_link).setOnClickListener(this);
		findViewById(R.id.aboutAction).setOnClickListener(this);
		findViewById(R.id.updataAction).setOnClickListener(this);
		findViewById(R.id.loginout_btn).setOnClickListener(this);
		findViewById(R.id.btn_feedback).setOnClickListener(this);
		findViewById(R.id.btn_roles).setOnClickListener(this);
		findViewById(R.id.photo).setOnClickListener(this);
		
		photo=(CircleImageView) findViewById(R.id.photo);
		nickname=(TextView) findViewById(R.id.nickname);
		// Managers get a badge to the right of the name and see the video list entry. setBounds is
		// needed because setCompoundDrawables draws a drawable at the bounds it already has.
		if(DataInstance.getInstance().isMgr()){
			Drawable drawable = getResources().getDrawable(R.drawable.ic_cret);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            nickname.setCompoundDrawables(null, null, drawable, null);
			findViewById(R.id.li_videolist).setVisibility(View.VISIBLE);
		}else findViewById(R.id.li_videolist).setVisibility(View.GONE);
		TextView v=(TextView) findViewById(R.id.updateText);
		String updateStr="版本更新(当前版本:V"+MyDeviceBaseUtils.getCurrAppVer(this)+")";
		// The version label gets the test-build prefix when LoginDB reports a test build.
		v.setText(LoginDB.getInstance().isTest()?"测试版-"+updateStr:updateStr);
		initData();
	}
	private void initData(){
		LoginRun.LoginResultBean loginResultBean=DataInstance.getInstance().getUserBody();
		// Authenticated users show their ID_NAME and others their ACCOUNT_NAME. The avatar loads
		// only when a path is stored, with R.drawable.photo passed as the default image.
		if(DataInstance.getInstance().isAuth()){
			btn_auth.setImageResource(R.drawable.auth_ok);
			nickname.setText(loginResultBean.getID_NAME());
		}else{
			btn_auth.setImageResource(R.drawable.auth_error);
			nickname.setText(loginResultBean.getACCOUNT_NAME());
		}
		if(!ParamsCheckUtils.isNull(loginResultBean.getAVATAR_PATH())){
			super.getAsyncBitMap(photo,loginResultBean.getAVATAR_PATH(),R.drawable.photo);
		}
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The photo dialog gets first claim on results; if it consumes one, base handling is
		// skipped. A page made anew while the camera or gallery was open has no dialog yet.
		if(this.photoDialog==null)this.photoDialog=new PhotoDialog(this,this);
		if(this.photoDialog.onActivityResult(requestCode, resultCode, data))return;
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_roles:this.startSelectRolesAct();break;
		case R.id.btn_pwd://修改密码
			this.startFindCheckAct();
			break;
		case R.id.li_videolist:
			this.startVideoRecordListAct();
			break;
		case R.id.btn_link:
			this.startVideoRecordAct();
			break;
		case R.id.btn_report:
			this.startReportEventAct();
			break;
		case R.id.aboutAction:
			this.startAboutAct();
			break;
		case R.id.btn_feedback:
			this.startFeedBackAct();
			break;
		case R.id.loginout_btn:
			this.showExitDialog();
			break;
		// A fresh dialog for each click, kept in the field so onActivityResult can route the
		// picked image back to it.
		case R.id.photo:this.photoDialog=new PhotoDialog(this,this);this.photoDialog.showSelectDialog();break;
		default:break;
		}
	}
	/**
	 * CLEAR_TOP reuses an instance of the target already in the task by clearing the activities
	 * above it, rather than adding a copy.
	 */
	private void startSelectRolesAct(){
		Intent in = new Intent(MeAct.this, SelectRolesAct.class);
		in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		this.startActivity(in);
	}
	private void startFindCheckAct(){
		Intent in = new Intent(MeAct.this, FindCheckAct.class);
		in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		this.startActivity(in);
	}
	private void startVideoRecordListAct(){
		Intent in = new Intent(MeAct.this, PoliceVideoRecordAct.class);
		in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		this.startActivity(in);
	}
	private void startVideoRecordAct(){
		Intent in = new Intent(MeAct.this, VideoRecordAct.class);
		in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		this.startActivity(in);
	}
	private void startReportEventAct(){
		Intent in = new Intent(MeAct.this, ReportEventAct.class);
		in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		this.startActivity(in);
	}
	private void startAboutAct(){
		Intent in = new Intent(MeAct.this, AboutAct.class);
		in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		this.startActivity(in);
	}
	private void startFeedBackAct(){
		Intent in = new Intent(MeAct.this, FeedBackAct.class);
		in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		this.startActivity(in);
	}
	/////////////////////////////////////////////////////////////////////////
	private ExitDialog exitPop;
	/**
	 * Returns early while a dialog is already showing, so repeated taps open only one.
	 */
	private void showExitDialog() {
		if(exitPop!=null && exitPop.isShowing())return;
		exitPop=new ExitDialog(this,null);
		//退出事件
		exitPop.setOnDialogOKListener(new ConfirmDialog.OnDialogOKListener(){
			@Override
			public void onOKItem(Object obj) {
				// On confirm, the stored session is cleared through setNull2DB, exit() runs, and
				// SplashAct is started with CLEAR_TOP.
				DataInstance.getInstance().setNull2DB();
				exit();
				reStartMain();
			}
			@Override
			public void onCancelItem(Object obj) {
				
			}});
		exitPop.show();
	}
	private void reStartMain(){
		Intent in=new Intent(this,SplashAct.class);
		in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		this.startActivity(in);
	}
	@Override
	protected void onHttpResult(int id, HttpResultBeanBase body, Object actionTag) {
		if(ID_Avator==id){
			if(body.isOK()){
				// On success the new path is written into the cached login bean and saved, then
				// initData reloads the header from it; a failure shows the server's message.
				UploadHeadImgRun.headImgPathResultBean bean=(UploadHeadImgRun.headImgPathResultBean)body;
				LoginRun.LoginResultBean loginResultBean=DataInstance.getInstance().getUserBody();
				loginResultBean.setAVATAR_PATH(bean.getPath());
				DataInstance.getInstance().saveUser(loginResultBean);
				showSuccessToast("修改头像成功");
				this.initData();
			}else showErrorToast(body.getMsg());
		}
	}
	@Override
	public void onPhotoDialog2Bitmap(Bitmap bt) {
		// The picked image is shown at once, before the upload result arrives.
		photo.setImageBitmap(bt);
		
		String base64;
		// Prefers the compressed bytes from decodeToCompressSize with a limit of 500; when that
		// returns null, the whole bitmap is encoded by BitmapToBaseUtils instead.
		byte data[]=BitmapUtil.decodeToCompressSize(bt,500);
		if(data==null)base64=BitmapToBaseUtils.bitmapToBase64(bt);
		else{
			base64=Base64.encodeToString(data, Base64.DEFAULT);
		}
		this.quickHttpRequest(ID_Avator, new UploadHeadImgRun(base64));
	}
}
