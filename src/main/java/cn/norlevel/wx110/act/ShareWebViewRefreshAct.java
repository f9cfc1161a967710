/*
 * Adds a share button to the inherited web page screen, and the button opens MyPopupWindows. QBtn
 * posts the page URL to the WeChat timeline with the page title as its title. FBtn sends it to a
 * chat with a fixed title and the page title as description. Both stop with a toast when WeChat is
 * not installed and attach a thumbnail taken from a drawable.
 */
package cn.norlevel.wx110.act;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

import cn.norlevel.wx110.act.base.MyPopupWindows;
import cn.norlevel.wx110.act.base.MyPopupWindows.OnPopupWindowsItemListener;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class ShareWebViewRefreshAct extends WebViewRefreshAct {
	private IWXAPI iwxapi;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		iwxapi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", true);
		addTitleView(R.layout.nav_img_btn);
		addTextNav(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Stops a second popup from opening over one already showing.
				if (null != popupWindows && popupWindows.isShowing())
					return;
				popupWindows = new MyPopupWindows(ShareWebViewRefreshAct.this,
						findViewById(R.id.root));
				popupWindows.show();
				popupWindows
						.setOnPopupWindowsItemListener(new OnPopupWindowsItemListener() {

							@Override
							public void onPopupWindowsItem(View v) {
								if (v.getId() == R.id.QBtn) {
									toQShare();
								} else if (v.getId() == R.id.FBtn) {
									toFShare();
								}
							}
						});
			}
		}, title, R.drawable.btn_share);
	}

	private MyPopupWindows popupWindows = null;

	private void toQShare() {
		if (!iwxapi.isWXAppInstalled()) {
			showToast("没有安装微信,请先安装微信!");
			return;
		}
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = getIntentUrl();
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = title;
		// The thumbnail bitmap is recycled straight after the message takes it, so each share
		// decodes a fresh one.
		Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.ic_w);
		msg.setThumbImage(thumb);
		thumb.recycle();
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = "Wx";
		req.message = msg;
		// Scene is the only thing picking the destination: timeline here, and chat session in
		// toFShare.
		req.scene = SendMessageToWX.Req.WXSceneTimeline;
		iwxapi.sendReq(req);
	}

	private void toFShare() {
	    if(!iwxapi.isWXAppInstalled()) {
	    	showToast("没有安装微信,请先安装微信!");
	    	return;
	    }
	    WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = getIntentUrl();
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = "无锡110";
	    msg.description = title;
	    Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.ic_w);
	    msg.setThumbImage(thumb);
	    thumb.recycle();
	    SendMessageToWX.Req req = new SendMessageToWX.Req();
	    req.transaction = "Wx";
	    req.message = msg;
	    req.scene = SendMessageToWX.Req.WXSceneSession;
	    iwxapi.sendReq(req);
    }
}
