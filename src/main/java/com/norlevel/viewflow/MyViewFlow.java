/*
 * A ViewFlow that, when given a HorizontalScrollView, tells that view to stop intercepting touch
 * events during a gesture and lets it resume once the gesture ends. It then leaves the actual
 * intercept decision to the superclass. Without a registered scroll view it behaves exactly like
 * its superclass.
 */
package com.norlevel.viewflow;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

public class MyViewFlow extends ViewFlow {

	private HorizontalScrollView mHorizontalScrollView;
	
	public MyViewFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
		
	}

	public void setHorizontalScrollView(HorizontalScrollView mHorizontalScrollView){
		this.mHorizontalScrollView=mHorizontalScrollView;
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		
		// keep the outer scroll view from intercepting while a gesture is in progress
		if(mHorizontalScrollView!=null){
			
			
	    	// Other actions, such as extra pointers, leave the flag unchanged.
	    	switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mHorizontalScrollView.requestDisallowInterceptTouchEvent(true);
				break;
			case MotionEvent.ACTION_MOVE:
				mHorizontalScrollView.requestDisallowInterceptTouchEvent(true);
				
				break;

			case MotionEvent.ACTION_CANCEL:
				mHorizontalScrollView.requestDisallowInterceptTouchEvent(false);
				break;
			case MotionEvent.ACTION_UP:
				mHorizontalScrollView.requestDisallowInterceptTouchEvent(false);
				
				break;
			}
		}
		
		return super.onInterceptTouchEvent(ev);
	}
	
	
}
