/*
 * Shows a two-button prompt with caller-supplied text and passes the object given at construction
 * back to a listener, on OK or on cancel. The listener is read only at click time, so it may be
 * set before or after the dialog is shown.
 */
package com.norlevel.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.norlevel.wx110.act.R;

public class ConfirmDialog extends MyDialog implements View.OnClickListener{

	public interface OnDialogOKListener{
		
		public void onOKItem(Object o);
		public void onCancelItem(Object o);
		
	}
	private Object it;
	private String tip;
	private OnDialogOKListener l=null;
	
	public ConfirmDialog(Activity context,String tip,Object o) {
		super(context);
		
		this.it=o;
		this.tip=tip;
		
		
	}

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.confirm_dialog);
        
        ((TextView)findViewById(R.id.tip)).setText(tip);
        
        
        findViewById(R.id.cancel).setOnClickListener(this);
		findViewById(R.id.ok).setOnClickListener(this);
		
		
	}

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.cancel:
			if(l!=null) l.onCancelItem(it);
			break;
		case R.id.ok:
			if(l!=null) l.onOKItem(it);
			break;

		default:
			break;
		}
		// Runs after any callback, so either button closes the dialog even when no listener is
		// set.
		this.dismiss();
	}
	public void setOnDialogOKListener(OnDialogOKListener l){
		this.l=l;
	}
}
