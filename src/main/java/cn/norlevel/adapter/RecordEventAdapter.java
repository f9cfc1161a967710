/*
 * Binds reported event records to rows, showing status text, creation date, content and location
 * name exactly as each record supplies them. No formatting or mapping happens in the adapter.
 * Child views are looked up once per inflated row and cached in a Holder stored as the row's tag.
 */
package cn.norlevel.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.norlevel.protocol.RecoredEventRun;
import cn.norlevel.wx110.act.R;

import com.norlevel.adapterbase.MyAdapterBaseAbs;

public class RecordEventAdapter extends MyAdapterBaseAbs<RecoredEventRun.RecoredEventItem> {
	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		final Holder holder;
		if (convertView == null) {
			holder = new Holder();
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_report_item, null);
			holder.date = (TextView) convertView.findViewById(R.id.date);
			holder.address = (TextView) convertView.findViewById(R.id.address);
			holder.status = (TextView) convertView.findViewById(R.id.status);
			holder.content = (TextView) convertView.findViewById(R.id.content);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		RecoredEventRun.RecoredEventItem item = getItem(position) ;
		// Status is shown from a ready-made text field, so no code-to-label mapping happens here,
		// unlike the police video list.
		holder.status.setText(item.getSTATUS_TXT());
		holder.date.setText(item.getCREATE_TIME_YMD());
		holder.content.setText(item.getCONTENT());
		holder.address.setText(item.getEVENT_LOCATION_NAME());
		return convertView;
	}
	
	class Holder{
		public TextView date ;
		public TextView address;
		public TextView status;
		public TextView content ; 
	}
	
}
