package com.norlevel.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

/**
 * A radio group whose buttons may sit at any depth in its children (rows of buttons): checking one
 * unchecks the others. Buttons must be in place when their row is added to the group.
 */
public class MyFlowRadioGroup extends LinearLayout {

	public interface OnCheckedChangeListener {
		public void onCheckedChanged(MyFlowRadioGroup group, int checkedId);
	}

	private int mCheckedId = -1;
	private OnCheckedChangeListener mOnCheckedChangeListener;
	private final CompoundButton.OnCheckedChangeListener mChildListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if (isChecked)
				setCheckedId(buttonView.getId());
		}
	};

	public MyFlowRadioGroup(Context context) {
		super(context);
	}

	public MyFlowRadioGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		super.addView(child, index, params);
		listen(child);
	}

	private void listen(View v) {
		if (v instanceof RadioButton) {
			RadioButton button = (RadioButton) v;
			button.setOnCheckedChangeListener(mChildListener);
			if (button.isChecked())
				setCheckedId(button.getId());
		} else if (v instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) v;
			for (int i = 0; i < group.getChildCount(); i++)
				listen(group.getChildAt(i));
		}
	}

	/** Checks the button with this id; the listener hears of it unless it was checked already. */
	public void check(int id) {
		if (id == mCheckedId)
			return;
		View v = findViewById(id);
		if (v instanceof RadioButton)
			((RadioButton) v).setChecked(true);
	}

	public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
		mOnCheckedChangeListener = listener;
	}

	private void setCheckedId(int id) {
		if (mCheckedId != -1 && mCheckedId != id) {
			View old = findViewById(mCheckedId);
			if (old instanceof RadioButton)
				((RadioButton) old).setChecked(false);
		}
		mCheckedId = id;
		if (mOnCheckedChangeListener != null)
			mOnCheckedChangeListener.onCheckedChanged(this, id);
	}
}
