/*
 * Runs the About screen: it shows the installed version, links to the privacy page, shares a fixed
 * image to WeChat and checks for updates. Tapping the update button sends a NewAppRun request with
 * the current version code. The base class delivers the reply to onHttpResult, which either shows
 * a toast or passes the download URL to the version-checker library in forceUpdate. The share
 * buttons call imageShare, which needs the IWXAPI handle created in onCreate. A separate pair of
 * buttons shows and hides the share view.
 */
package cn.norlevel.wx110.act;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.norlevel.protocol.LURLInterface;
import cn.norlevel.protocol.NewAppRun;

import com.allenliu.versionchecklib.v2.AllenVersionChecker;
import com.allenliu.versionchecklib.v2.builder.DownloadBuilder;
import com.allenliu.versionchecklib.v2.builder.UIData;
import com.allenliu.versionchecklib.v2.callback.ForceUpdateListener;
import com.norlevel.actbase.HttpLoginMyActBase;
import com.norlevel.protocolbase.HttpResultBeanBase;
import com.norlevel.utils.MyDeviceBaseUtils;
import com.norlevel.utils.ParamsCheckUtils;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class AboutAct extends HttpLoginMyActBase {
    /**
     * Request id that onHttpResult matches to pick out the update-check reply from other replies.
     */
    private static int ID_UPDATE =16;

    private IWXAPI iwxapi;
    private TextView text;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addTextNav("关于我们");
        // imageShare uses this handle, so sharing only works once onCreate has run.
        iwxapi = WXAPIFactory.createWXAPI(this,  "YOUR_WX_APP_ID", true);

        addViewFillInRoot(R.layout.act_about);
        text = (TextView) findViewById(R.id.text);
        text.setText("版本号:"+ MyDeviceBaseUtils.getCurrAppVer(this));

        findViewById(R.id.btn1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // btn1 shows the R.id.li view and idclose hides it again, so the share buttons can
                // be opened and closed repeatedly.
                findViewById(R.id.li).setVisibility(View.VISIBLE);
            }
        });
        findViewById(R.id.btn2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The URL comes from LURLInterface.GET_Tip with the argument "4". It reaches
                // WebViewRefreshAct through the TITLE and URL extras.
                String url= LURLInterface.GET_Tip("4");
                Intent in = new Intent(AboutAct.this,
                        WebViewRefreshAct.class);
                in.putExtra("TITLE", "隐私保护");
                in.putExtra("URL", url);
                // If WebViewRefreshAct is already in the task, CLEAR_TOP closes the activities
                // above it instead of adding another copy.
                in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(in);
            }
        });

        findViewById(R.id.QBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // QBtn passes 1, which imageShare maps to the timeline scene; FBtn passes 0, which
                // maps to a chat session.
                imageShare(1);
            }
        });

        findViewById(R.id.FBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imageShare(0);
            }
        });

        findViewById(R.id.idclose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                findViewById(R.id.li).setVisibility(View.GONE);
            }
        });
        findViewById(R.id.updataAction).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AboutAct.this.updateAction();
            }
        });
    }

    private void updateAction(){
        int appCode= MyDeviceBaseUtils.getCurrAppCode(MyApplet.getInstance());
        // The version code is sent as decimal text, so code 12 becomes "12".
        quickHttpRequest(ID_UPDATE,new NewAppRun(String.valueOf(appCode)));
    }

    @Override
    protected void onHttpResult(int id,HttpResultBeanBase resultBean,Object obj){
        if(id==ID_UPDATE){
            // Both a non-OK reply and an OK reply with an empty URL end in the same "already the
            // latest version" toast.
            if(resultBean.isOK()){
                // The cast assumes that an ID_UPDATE reply is always the result bean that
                // NewAppRun produces.
                NewAppRun.NewAppResultBean newAppResultBean=(NewAppRun.NewAppResultBean)resultBean;
                if(ParamsCheckUtils.isNull(newAppResultBean.getUrl())){
                    showWarningToast("已经是最新的版本了");
                }else{
                    forceUpdate(newAppResultBean.getForce(),newAppResultBean.getUrl(),newAppResultBean.getContent());
                }
            }else{
                showWarningToast("已经是最新的版本了");
            }
        }
    }

    /**
     * Builds the dialog content from the server values. When the server sends no content, a
     * default message replaces it.
     */
    private void forceUpdate(boolean bForce,String url,String content) {
        UIData uiData = UIData.create();
        uiData.setTitle("升极提醒");
        uiData.setDownloadUrl(url);
        if(ParamsCheckUtils.isNull(content))
            uiData.setContent("你当前的版本不再使用");
        else
            uiData.setContent(content);

        DownloadBuilder builder = AllenVersionChecker
                .getInstance()
                .downloadOnly(uiData);
        builder.executeMission(this);
        builder   .setSilentDownload(false)
                .setShowNotification(false);
        if(bForce){
            // In a forced update, the library's force callback calls forceUpdate again with the
            // same arguments, which builds and runs a new mission. This keeps the update prompt in
            // front of the user.
            builder .setForceUpdateListener(new ForceUpdateListener() {
                @Override
                public void onShouldForceUpdate() {
                    forceUpdate(bForce,url,content);
                }
            });
        }
        builder
                .setShowDownloadFailDialog(true)
                .setForceRedownload(true);
    }

    /**
     * 微信分享的scene
     * 0: WXSceneSession 好友
     * 其他: WXSceneTimeline 朋友圈
     *
     * @param scene
     */
    public void imageShare( int scene) {
        // If WeChat is not installed, only a toast is shown and nothing is sent.
        if (! iwxapi.isWXAppInstalled()) {
            showToast("没有安装微信,请先安装微信!");
            return;
        }
        // The same drawable is decoded twice: the full-size copy goes into the image object, and a
        // second copy is scaled to 150x150 for the thumbnail.
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_info);
        WXImageObject imageObj = new WXImageObject(bitmap);
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imageObj;
        Bitmap bitmapThumb = BitmapFactory.decodeResource(getResources(), R.drawable.ic_info);
        Bitmap tumbBit = Bitmap.createScaledBitmap(bitmapThumb, 150, 150, true);
        msg.setThumbImage(tumbBit);
        // The scaled bitmap is recycled only after setThumbImage has taken it, so it must not be
        // used again below this line.
        tumbBit.recycle();

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time in milliseconds tags each request, so sends made at least one
        // millisecond apart get different transaction strings.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        // 0 selects WXSceneSession, and any other value, not just 1, selects WXSceneTimeline.
        req.scene = scene == 0 ?  SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
        iwxapi.sendReq(req);
    }
}
