/*
 * Lists video call records for the police side. Each row shows the request time, the call span,
 * the operator's name, the reporter's name and phone, and a status label mapped from a numeric
 * code. A button in each row dials the reporter's mobile number. Its click listener is attached
 * only once, when the row is inflated, and finds its record through the button's tag, which every
 * bind refreshes.
 */
package cn.norlevel.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.norlevel.protocol.VideoRecoredRun;
import cn.norlevel.wx110.act.R;

import com.norlevel.adapterbase.MyAdapterBaseAbs;
import com.norlevel.utils.BaseUtil;
import com.norlevel.utils.ParamsCheckUtils;

public class PoliceVideoRecordAdapter extends MyAdapterBaseAbs<VideoRecoredRun.VideoRecoredItem> {
	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		final Holder holder;
		if (convertView == null) {
			holder = new Holder();
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_police_video_item, null);
			holder.date = (TextView) convertView.findViewById(R.id.date);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.status = (TextView) convertView.findViewById(R.id.status);
			holder.linkuser = (TextView) convertView.findViewById(R.id.linkuser);
			holder.alarmuser = (TextView) convertView.findViewById(R.id.alarmuser);
			holder.alarmuser_right = convertView.findViewById(R.id.alarmuser_right);
			convertView.setTag(holder);
			// The clicked view carries the current item as its tag; call the reporter's number
			holder.alarmuser_right.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					VideoRecoredRun.VideoRecoredItem item = (VideoRecoredRun.VideoRecoredItem) v.getTag() ;
					BaseUtil.Call(parent.getContext(), item.getMOBILE_NO());
				}
			});
		} else {
			holder = (Holder) convertView.getTag();
		}
		VideoRecoredRun.VideoRecoredItem item = getItem(position) ;
		holder.date.setText(item.getREQUEST_TIME());
		// The start–end span is written only when an end time is present; otherwise it is empty.
		if (item.getStartEnd() != null && !ParamsCheckUtils.isNull(item.getStartEnd().getEND_TIME())) {
			holder.time.setText(item.getStartEnd().getSTART_TIME()+"—"+item.getStartEnd().getEND_TIME());
		} else {
			holder.time.setText("");
		}
		// Fixed labels prefix the operator and reporter fields. The reporter line joins the name
		// and the mobile number with a space.
		holder.linkuser.setText("接线员："+item.getDEAL_ACCOUNT_NAME());
		holder.alarmuser.setText("报警人:"+item.getID_NAME()+" "+item.getMOBILE_NO());
		// Status codes "0" through "4" map to created, queued, in progress, completed and expired.
		if(item.getSTATUS().equals("0") ){
			holder.status.setText("初始创建");
		}else if(item.getSTATUS().equals("1") ){
			holder.status.setText("排队中");
		}else if(item.getSTATUS().equals("2") ){
			holder.status.setText("处理中");
		}else if(item.getSTATUS().equals("3") ){
			holder.status.setText("已完成");
		}else if(item.getSTATUS().equals("4") ){
			holder.status.setText("失效");
		}
		// Refreshing the tag on every bind keeps the once-attached listener pointing at the record
		// now shown, not at the one the recycled row first displayed.
		holder.alarmuser_right.setTag(item);
		return convertView;
	}
	
	class Holder{
		public TextView date ;
		public TextView time ;
		public TextView status;
		public TextView linkuser ;
		public TextView alarmuser ; 
		public View alarmuser_right ; 
	}
	
}
