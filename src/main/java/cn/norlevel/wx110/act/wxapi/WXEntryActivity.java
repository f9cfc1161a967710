package cn.norlevel.wx110.act.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.norlevel.actbase.IBroadcastAction;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * WeChat's callback screen: a granted login hands its code to LoginAct by broadcast; any other
 * answer only closes it.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", true);
		// The answer comes back through onResp before this returns.
		api.handleIntent(getIntent(), this);
		finish();
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		if (resp instanceof SendAuth.Resp && resp.errCode == BaseResp.ErrCode.ERR_OK) {
			Intent intent = new Intent(IBroadcastAction.ACTION_WX_MSG);
			intent.putExtra("CODE", ((SendAuth.Resp) resp).code);
			sendBroadcast(intent);
		}
	}
}
