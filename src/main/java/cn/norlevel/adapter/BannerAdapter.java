/*
 * Supplies banner images from a list of URLs and reports clicks to an optional listener. Each
 * image is loaded through the base class's async loader, with home_top passed as the drawable.
 * getCount and getItem work together to make the list look endless: a non-empty list reports
 * Integer.MAX_VALUE rows, and each position wraps onto a real URL.
 */
package cn.norlevel.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.norlevel.wx110.act.R;

import com.norlevel.adapterbase.MyImgAdapterBaseAbs;

public class BannerAdapter extends MyImgAdapterBaseAbs<String> {

	
	private OnHomeBannerItemClickListener listener;
	
	public void setOnHomeBannerItemClickListener(OnHomeBannerItemClickListener listener) {
		this.listener = listener;
	}

	// Reports an effectively endless count so the banner can scroll in a loop
	@Override
	public int getCount() {
		if(super.getCount() <= 0)
			return 0 ;
		return Integer.MAX_VALUE;
	}
	
	@Override
	public String getItem(int position) {
		if(super.getCount() <= 0)
			return "" ;
		// The position wraps by the real size. For example, with 3 URLs, position 7 maps to 7 % 3
		// = 1.
		return super.getItem(position % super.getCount());
	}
	
	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		final Holder holder;
		if (convertView == null) {
			holder = new Holder();
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_banner_item, null);
			holder.imageView = (ImageView) convertView.findViewById(R.id.image);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		String url = getItem(position);
		getAsyncBitMap(holder.imageView, url, R.drawable.home_top);
		// The listener is rebuilt on every bind so it captures this call's position. That is the
		// unwrapped looping position, not the index into the URL list.
		holder.imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(listener!=null)
					listener.onHomeBannerItemClick(position);
			}
		});
		return convertView;
	}
	
	private class Holder{
		public ImageView imageView;
	}
	
	public interface OnHomeBannerItemClickListener{
		public void onHomeBannerItemClick(int index);
	}

}
