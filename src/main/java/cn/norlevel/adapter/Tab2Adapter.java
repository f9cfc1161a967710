/*
 * Shows address-list entries as rows with an icon and a name. Each icon is requested by URL
 * through the base class's async loader, with default_img passed as the drawable. Row views are
 * cached in a Holder on the view's tag and reused for recycled rows.
 */
package cn.norlevel.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.norlevel.protocol.AddressListRun;
import cn.norlevel.wx110.act.R;

import com.norlevel.adapterbase.MyImgAdapterBaseAbs;

public class Tab2Adapter extends MyImgAdapterBaseAbs<AddressListRun.AddressListItem> {
	
	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		final Holder holder;
		if (convertView == null) {
			holder = new Holder();
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_tab2_item, null);
			holder.image = (ImageView) convertView.findViewById(R.id.image);
			holder.title = (TextView) convertView .findViewById(R.id.title);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		AddressListRun.AddressListItem item = getItem(position);
		// The load is requested on every bind, recycled rows included, so each request carries the
		// icon URL of the entry now in this position.
		getAsyncBitMap(holder.image, item.getICON(), R.drawable.default_img);
		holder.title.setText(item.getNAME());
		return convertView;
	}
	
	class Holder{
		public ImageView image; 
		public TextView title ; 
	}
	
}
