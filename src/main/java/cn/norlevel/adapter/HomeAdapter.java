/*
 * Shows each home menu entry as a row with an image, a title and a description. Row views are
 * reused through a Holder kept in the view's tag.
 */
package cn.norlevel.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.norlevel.entity.HomeItem;
import cn.norlevel.wx110.act.R;

import com.norlevel.adapterbase.MyImgAdapterBaseAbs;

public class HomeAdapter extends MyImgAdapterBaseAbs<HomeItem> {
	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		final Holder holder;
		if (convertView == null) {
			holder = new Holder();
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_home_item, null);
			holder.image = (ImageView) convertView.findViewById(R.id.image);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.des = (TextView) convertView.findViewById(R.id.des);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		HomeItem item = getItem(position) ;
		
		// The image is a resource id set directly, so no async loading is involved here, unlike
		// the URL-based adapters.
		holder.image.setImageResource(item.image);
		holder.title.setText(item.title);
		holder.des.setText(item.des);
		return convertView;
	}
	
	class Holder{
		public ImageView image; 
		public TextView title; 
		public TextView des;
	}
	
}
