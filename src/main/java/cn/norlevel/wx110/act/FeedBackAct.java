/*
 * Feedback form: trimmed, non-blank text is sent through FeedbackRun under ID_SUBMIT. onHttpResult
 * then closes the screen with a thank-you toast on success, or shows the server message on
 * failure.
 */
package cn.norlevel.wx110.act;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import cn.norlevel.protocol.FeedbackRun;

import com.norlevel.actbase.HttpLoginMyActBase;
import com.norlevel.protocolbase.HttpResultBeanBase;
import com.norlevel.utils.ParamsCheckUtils;

public class FeedBackAct extends HttpLoginMyActBase implements View.OnClickListener {
	private final int ID_SUBMIT=16;
	private EditText edit1;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addTextNav("意见反馈");
		addViewFillInRoot(R.layout.act_feedback);
		findViewById(R.id.submit_btn).setOnClickListener(this);
		edit1 = (EditText) findViewById(R.id.edit1);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.submit_btn) {
			// Blank or whitespace-only text is refused before any request is made.
			if (ParamsCheckUtils.isNull(edit1.getText().toString().trim())) {
				showErrorToast("请填写内容");
				return;
			}
			quickHttpRequest(ID_SUBMIT, new FeedbackRun(edit1.getText().toString().trim()));
		}
	}

	@Override
	protected void onHttpResult(int what, HttpResultBeanBase body, Object obj) {
		// Only replies tagged ID_SUBMIT are handled; any other reply is ignored.
		if(ID_SUBMIT==what){
			if(body.isOK()){
				showSuccessToast("谢谢您保贵的意见");
				finish();
			}else{
				showErrorToast(body.getMsg());
			}
		}
	
	}

}
