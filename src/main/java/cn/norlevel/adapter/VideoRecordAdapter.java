/*
 * Lists video call records for the user side. Each row shows the request time, the call's
 * start–end span, the operator and police officer names, and a status text taken straight from the
 * record. Row views are cached in a Holder on first inflation and reused for recycled rows.
 */
package cn.norlevel.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.norlevel.protocol.VideoRecoredRun;
import cn.norlevel.wx110.act.R;

import com.norlevel.adapterbase.MyAdapterBaseAbs;
import com.norlevel.utils.ParamsCheckUtils;

public class VideoRecordAdapter extends MyAdapterBaseAbs<VideoRecoredRun.VideoRecoredItem> {
	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		final Holder holder;
		if (convertView == null) {
			holder = new Holder();
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_video_item, null);
			holder.date = (TextView) convertView.findViewById(R.id.date);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.status = (TextView) convertView.findViewById(R.id.status);
			holder.linkuser = (TextView) convertView.findViewById(R.id.linkuser);
			holder.policeuser = (TextView) convertView.findViewById(R.id.policeuser);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		VideoRecoredRun.VideoRecoredItem item = getItem(position) ;
		holder.date.setText(item.getREQUEST_TIME());
		// The time span is written only when the record has a start–end object with a non-empty
		// end time; otherwise it is empty.
		if (item.getStartEnd() != null && !ParamsCheckUtils.isNull(item.getStartEnd().getEND_TIME())) {
			holder.time.setText(item.getStartEnd().getSTART_TIME()+"—"+item.getStartEnd().getEND_TIME());
		} else {
			holder.time.setText("");
		}
		// The operator and officer names get fixed Chinese labels meaning operator and police
		// officer. A null name would appear as the text "null", because string concatenation turns
		// null into that word.
		holder.linkuser.setText("接线员："+item.getDEAL_ACCOUNT_NAME());
		holder.policeuser.setText("民警:"+item.getPOLICE_ACCOUNT_NAME());
		// Status comes from the record's ready-made text, while the police-side list maps the raw
		// status codes itself.
		holder.status.setText(item.getSTATUS_TXT());
		return convertView;
	}

	
	class Holder{
		public TextView date ;
		public TextView time ;
		public TextView status;
		public TextView linkuser ;
		public TextView policeuser ; 
	}
	
}
