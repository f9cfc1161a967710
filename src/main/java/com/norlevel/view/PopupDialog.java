/*
 * Builds a vertical menu with one button per label in the given array and reports the tapped
 * button's position, together with the object given at construction, to a listener. Buttons are
 * created in onCreate, each tagged with its array index, and onClick reads that tag back. The
 * cancel button closes the dialog without a callback.
 */
package com.norlevel.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import cn.norlevel.wx110.act.R;

import com.norlevel.utils.Utils;

public class PopupDialog extends MyDialog implements View.OnClickListener{
	public interface OnDialogItemListener{
		
		public void onDialogItem(int index,Object o);
	}
	private Object it;
	private OnDialogItemListener l=null;
	private String[] ItemList;
	private Activity act;
	public PopupDialog(Activity context,Object o,String[] ItemList) {
		super(context);
		
		act=context;
		this.it=o;
		this.ItemList=ItemList;
		
	}

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_item_popupwindows);
        
        ViewGroup li_popWindows=(ViewGroup) findViewById(R.id.li_popup);
        
        
        // Three labels yield button, separator, button, separator, button: five children added in
        // that order. An empty array leaves only the cancel button.
        for(int i=0;i<ItemList.length;i++){
        	
        	// 1dp separator between items
        	if(i>0){
        		TextView tv=new TextView(act);
        		tv.setBackgroundColor(0xFFF3F3F3);
        		li_popWindows.addView(tv,ViewGroup.LayoutParams.MATCH_PARENT, Utils.dip2px(act, 1));
        	}
        	
	        Button bt =new Button(act);
	        bt.setTextColor(0xFF585858);
	        bt.setTextSize(18);
	        bt.setText(ItemList[i]);
	        bt.setBackgroundResource(R.drawable.bt_nobgd);
	        bt.setOnClickListener(this);
	        bt.setTag(i);
	        li_popWindows.addView(bt,ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        
        findViewById(R.id.item_popupwindows_cancel).setOnClickListener(this);
        
        
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.item_popupwindows_cancel:
			break;
		default:
			if(l!=null){
				// Item buttons carry no id, so they reach this default branch, and the tag set in
				// onCreate is their index.
				int i=(Integer) v.getTag();
				l.onDialogItem(i, it);
			}
			break;
		}
		
		this.dismiss();
	}
	public void setOnDialogItemListener(OnDialogItemListener l){
		this.l=l;
	}
}
