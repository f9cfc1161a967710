/*
 * Binds each point-of-interest entry to one list row, showing its title and snippet, with a check
 * mark only when the entry is marked checked. Rows are reused through a Holder stored as the
 * view's tag, so the child views are looked up only once per inflated row.
 */
package cn.norlevel.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.norlevel.entity.MyPoiItem;
import cn.norlevel.wx110.act.R;

import com.norlevel.adapterbase.MyAdapterBaseAbs;

public class AMapAdapter extends MyAdapterBaseAbs<MyPoiItem> {
	 
	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		final Holder holder;
		if (convertView == null) {
			holder = new Holder();
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_map_item, null);
			holder.name = (TextView) convertView.findViewById(R.id.adapter_baidumap_location_name);
			holder.address = (TextView) convertView.findViewById(R.id.adapter_baidumap_location_address);
			holder.checked = (ImageView) convertView.findViewById(R.id.adapter_baidumap_location_checked);
			holder.size = (TextView) convertView.findViewById(R.id.adapter_baidumap_location_size);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		MyPoiItem item = getItem(position) ;
		// Both branches are needed because a recycled row may still show the previous entry's
		// mark. INVISIBLE keeps the mark's space, so text stays aligned whether or not a row is
		// checked.
		if(item.getCheck()){
			holder.checked.setVisibility(View.VISIBLE);
		}else{
			holder.checked.setVisibility(View.INVISIBLE);
		}
		holder.name.setText(item.getTitle());
		holder.address.setText(item.getSnippet());
		return convertView;
	}
	
	class Holder{
		public TextView name;
		public TextView address; 
		public ImageView checked; 
		public TextView size; 
	}
}
