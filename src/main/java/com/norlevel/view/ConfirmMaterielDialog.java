/*
 * Shows a dialog with a checkbox and OK/cancel buttons. Only OK reports the checkbox state to the
 * listener, and every click closes the dialog.
 */
package com.norlevel.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import cn.norlevel.wx110.act.R;

public class ConfirmMaterielDialog extends MyDialog implements View.OnClickListener{

	public interface OnDialogCheckedListener{
		
		public void onCheckedItem(boolean checked);
	}
	private OnDialogCheckedListener l=null;
	private CheckBox checkedMateriel;
	
	public ConfirmMaterielDialog(Activity context) {
		super(context);
		
	}

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.confirm_materiel_dialog);
        
        // The checkbox is looked up here, so onClick can read it only after onCreate has run; that
        // holds because the buttons are wired in this same method.
        checkedMateriel=(CheckBox)findViewById(R.id.checkedMateriel);
        
        
        findViewById(R.id.cancel).setOnClickListener(this);
		findViewById(R.id.ok).setOnClickListener(this);
		
		
	}

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.ok:
			if(l!=null) l.onCheckedItem(checkedMateriel.isChecked());
			break;

		default:
			break;
		}
		this.dismiss();
	}
	public void setOnDialogCheckedListener(OnDialogCheckedListener l){
		this.l=l;
	}
}
