/*
 * Collects a real name and ID number for identity verification, plus a phone number and SMS code
 * when the stored user has no mobile. requestSMS sends a code request and starts a 60-second
 * countdown. The handler drives this countdown by decrementing timeCount and posting itself again
 * every second, while showing the seconds left on the code button. authRequest checks the fields
 * and sends AuthRun, passing the entered values as the request tag. On success onHttpResult writes
 * them into the stored user and finishes with RESULT_OK. The "next time" button finishes with
 * RESULT_CANCELED.
 */
package cn.norlevel.wx110.act;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.norlevel.entity.DataInstance;
import cn.norlevel.protocol.AuthRun;
import cn.norlevel.protocol.LoginRun;
import cn.norlevel.protocol.SmsCodeRun;

import com.norlevel.actbase.HttpLoginMyActBase;
import com.norlevel.protocolbase.HttpResultBeanBase;
import com.norlevel.utils.ParamsCheckUtils;

public class AuthenticationAct extends HttpLoginMyActBase implements View.OnClickListener {
    private final int ID_AUTH =32;
    private final int ID_SMS_CODE=33;

    private EditText userNameEdit;
    private EditText IdNoEdit;
    private EditText checkCode;

    private TextView mobileReq;
    private EditText mobile;
    /**
     * Seconds left in the SMS countdown. A value above zero means a code was just requested, and
     * requestSMS refuses another request until then.
     */
    private int     timeCount=0;
    /**
     * Each tick takes one second off the count. For example, after startHandler sets 60, the first
     * tick gives 59, shows "(59s)" and posts the next tick. When the count reaches 0, the label
     * resets and no further tick is posted.
     */
    private final Handler handler =new Handler(){
        @Override
        public void handleMessage(Message msg) {
            AuthenticationAct.this.timeCount--;
            if(AuthenticationAct.this.timeCount<=0){
                AuthenticationAct.this.mobileReq.setText("获取验证码");
            }else{
                AuthenticationAct.this.mobileReq.setText("重新获取("+AuthenticationAct.this.timeCount+"s)");
                AuthenticationAct.this.handler.sendEmptyMessageDelayed(0,1000l);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addTextNav("认证");
        hideBackNav();
        addViewFillInRoot(R.layout.act_authentication);
        mobileReq  =(TextView) findViewById(R.id.get_mobile_no);
        userNameEdit =(EditText) findViewById(R.id.usr_name_edit);
        IdNoEdit =(EditText) findViewById(R.id.usr_pwd_edit);
        mobile =(EditText) findViewById(R.id.mobile);
        checkCode=(EditText) findViewById(R.id.checkCode);

        findViewById(R.id.btn).setOnClickListener(this);
        findViewById(R.id.btn_nexttime).setOnClickListener(this);
        findViewById(R.id.get_mobile_no).setOnClickListener(this);
        // These rows are hidden when the stored user already has a mobile. authRequest uses the
        // same isMobile check to skip the phone and code checks.
        if(DataInstance.getInstance().isMobile()) {
            findViewById(R.id.mobileLi).setVisibility(View.GONE);
            findViewById(R.id.codeLi).setVisibility(View.GONE);
        }else{
            findViewById(R.id.mobileLi).setVisibility(View.VISIBLE);
            findViewById(R.id.codeLi).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        if(v.getId()==R.id.btn){
            authRequest();
        }else if(R.id.get_mobile_no==v.getId()){
            requestSMS();
        }else if(v.getId()==R.id.btn_nexttime){
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    private void requestSMS(){
        // Blocks repeat requests while the countdown is still running.
        if(timeCount>0){
            showErrorToast("已经发送了验证码请求");
            return;
        }
        String phone=mobile.getText().toString().trim();
        if(ParamsCheckUtils.isNull(phone)){
            showErrorToast("手机号不能为空");
            return;
        }
        // The countdown starts as soon as the request is queued, not when the reply arrives. A
        // failed reply calls stopHandler to cancel it.
        quickHttpRequest(ID_SMS_CODE,new SmsCodeRun(phone));
        startHandler();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes pending ticks so the handler stops updating the label once the screen is gone.
        stopHandler();
    }

    private void stopHandler(){
        // Removes every pending tick (what 0) and sets the count to zero, so requestSMS will
        // accept a new request right away.
        if(handler.hasMessages(0)){
            handler.removeMessages(0);
        }
        timeCount=0;
        mobileReq.setText("重新获取验证码");
    }

    private void startHandler(){
        // The tick is posted before timeCount is set to 60. Both steps run on the same thread
        // before the tick can be handled, so the first tick still sees 60.
        handler.sendEmptyMessageDelayed(0,1000l);
        timeCount=60;
    }

    private void authRequest(){
        String userName=userNameEdit.getText().toString().trim();
        String idNo= IdNoEdit.getText().toString().trim();
        String phone=mobile.getText().toString().trim();
        String code=checkCode.getText().toString().trim();
        if(ParamsCheckUtils.isNull(userName)){
            showErrorToast("真实姓名不能为空");
            return;
        }
        if(ParamsCheckUtils.isNull(idNo)){
            showErrorToast("身份证号码不能为空");
            return;
        }

        // Phone and code are required only when the form shows them. Otherwise the hidden fields'
        // contents are sent unchecked, empty or not.
        if(!DataInstance.getInstance().isMobile()) {
            if (ParamsCheckUtils.isNull(phone)) {
                showErrorToast("手机号码不能为空");
                return;
            }
            if (ParamsCheckUtils.isNull(code)) {
                showErrorToast("验证码不能为空");
                return;
            }
        }
        // The String[] tag returns as obj in onHttpResult as name, ID number and phone, in that
        // order.
        quickHttpRequest(ID_AUTH,new AuthRun(userName,idNo,phone,code),new String[]{userName,idNo,phone},false);
    }

    @Override
    protected void onHttpResult(int id,HttpResultBeanBase resultBean,Object obj){
        // A failed SMS reply shows the server message and cancels the countdown, which allows an
        // immediate retry.
        if(ID_SMS_CODE==id){
            if(resultBean.isOK()){
                showSuccessToast("验证码发送成功，请输入您手机收到的验证码");
            }else{
                showErrorToast(resultBean.getMsg());
                stopHandler();
            }
            return;
        }
        if(ID_AUTH==id){
            if(resultBean.isOK()){
                showSuccessToast("认证成功");
                // These values are what was sent, not the fields as they read now.
                String[] sent=(String[]) obj;
                String userName=sent[0];
                String idNo= sent[1];

                // The stored user bean is updated in place and saved. MOBILE_NO is overwritten
                // only when the form asked for a phone.
                LoginRun.LoginResultBean loginResultBean= DataInstance.getInstance().getUserBody();
                loginResultBean.setID_NAME(userName);
                loginResultBean.setID_NO(idNo);
                if(!DataInstance.getInstance().isMobile()) {
                    loginResultBean.setMOBILE_NO(sent[2]);
                }
                DataInstance.getInstance().saveUser(loginResultBean);
                setResult(RESULT_OK);
                finish();
            }else{
                showErrorToast(resultBean.getMsg());
            }
        }
    }
}
