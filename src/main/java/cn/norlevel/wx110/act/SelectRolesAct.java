/*
 * Lets the user pick one of four roles and submit it. Only the second button reveals the police
 * fields, which need a police number and a work unit. The unit is chosen in two dictionary steps:
 * select1 sends request 0, picking from that dialog sends request 1 with the picked ID, and
 * picking from the second dialog stores the item on selectTxt's tag. Submit maps the button to a
 * role id, checks the fields and sends request 17, and on success returns RESULT_OK and finishes.
 */
package cn.norlevel.wx110.act;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;

import cn.norlevel.protocol.RolesSetRun;
import cn.norlevel.protocol.SsdictRun;
import cn.norlevel.protocol.SsdictRun.ItemSsdict;
import cn.norlevel.protocol.SsdictRun.SsdictResultBean;
import cn.norlevel.view.PopupDialogGrid;

import com.norlevel.actbase.HttpMyActBase;
import com.norlevel.protocolbase.HttpResultBeanBase;
import com.norlevel.utils.ParamsCheckUtils;

import java.util.List;

public class SelectRolesAct extends HttpMyActBase{
	//btn_index 为 1 时需填写警号和工作单位
	private View[] btn = new View[4];
	private EditText edit;
	private TextView selectTxt = null;
	/**
	 * -1 means no role chosen yet, and then get_roles_id returns "" so submit stops with an error.
	 */
	private int btn_index = -1;
	/**
	 * ID of the most recent dialog pick, sent as the parent for the next dictionary request.
	 */
	private String curr_id = "";
	private PopupDialogGrid pop = null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addTextNav("选择角色");
		addViewFillInRoot(R.layout.act_select_roles);
		btn[0] = findViewById(R.id.btn1);
		btn[1] = findViewById(R.id.btn2);
		btn[2] = findViewById(R.id.btn3);
		btn[3] = findViewById(R.id.btn4);
		edit = (EditText) findViewById(R.id.edit);
		selectTxt = (TextView) findViewById(R.id.selectTxt1);
		for(int i=0;i<btn.length;i++){
			btn[i].setTag(i);
			btn[i].setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					for(int j=0;j<btn.length;j++){
						// Resets every button's background, then highlights the tapped one, so
						// only one looks selected.
						btn[j].setBackgroundColor(0xffeeeeee);
					}
					v.setBackgroundColor(0xff2eb644);
					btn_index = (Integer) v.getTag();
					if(btn_index == 1){
						findViewById(R.id.police).setVisibility(View.VISIBLE);
					}else{
						findViewById(R.id.police).setVisibility(View.GONE);
					}
				}
			});
		}
		findViewById(R.id.select1).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				quickHttpRequest(0, new SsdictRun(String.valueOf(0),curr_id));
			}
		});
		findViewById(R.id.submit).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				submitAction();
			}
		});
	}
	/**
	 * Maps button order to role ids, so index 1 gives "4", the role checked for police fields in
	 * submitAction.
	 */
	private String get_roles_id(){
		if(btn_index == 0){
			return "2";
		}else if(btn_index == 1){
			return "4";
		}else if(btn_index == 2){
			return "5";
		}else if(btn_index == 3){
			return "6";
		}
		return "";
	}
	private void submitAction(){
		String roleId = get_roles_id();
		if(ParamsCheckUtils.isNull(roleId)){
			showErrorToast("角色不能为空");
			return;
		}
		boolean isPolice = "4".equals(roleId);
		String policeNumber = "";
		String settingId = "";
		if(isPolice){
			policeNumber = edit.getText().toString();
			if(ParamsCheckUtils.isNull(policeNumber)){
				showErrorToast("警号不能为空");
				return;
			}
			// The tag is set only by a pick in the second dialog, so a number without a chosen
			// unit is rejected here.
			if(selectTxt.getTag() == null){
				showErrorToast("工作单位不能为空");
				return;
			}else{
				settingId = ((ItemSsdict)selectTxt.getTag()).getID();
			}
		}
		quickHttpRequest(17, new RolesSetRun(roleId,policeNumber,settingId));
	}
	@Override
	protected void onHttpResult(int requestId, HttpResultBeanBase result, Object outData) {
		if(17 == requestId){
			if(result.isOK()){
				setResult(RESULT_OK);
				finish();
			}else{
				showErrorToast(result.getMsg());
			}
			return;
		}
		// Every other request id here is a dictionary level, 0 or 1, and is passed on as the
		// dialog index.
		if(result.isOK()){
			SsdictResultBean bean = (SsdictResultBean) result;
			showDialog(requestId,bean.getList());
		}else{
			showErrorToast(result.getMsg());
		}
	}
	private void showDialog(final int index,List<ItemSsdict> list){
		// While a dialog is still open, a new list is dropped rather than stacked.
		if(pop != null && pop.isShowing())return;
		pop = new PopupDialogGrid(this, list);
		pop.setOnDialogItemListener(new PopupDialogGrid.OnItemListener() {
			
			@Override
			public void onDialogItem(ItemSsdict item) {
				curr_id = item.getID();
				// A first-level pick chains into the second-level request, and only a second-level
				// pick fills in the unit.
				if(index == 0){
					quickHttpRequest(1, new SsdictRun(String.valueOf(1),curr_id));
				}else{
					selectTxt.setText(item.getVALUE());
					selectTxt.setTag(item);
				}
			}
		});
		pop.show();
	}
}
