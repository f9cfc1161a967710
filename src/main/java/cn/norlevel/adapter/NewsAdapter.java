/*
 * Fills each row of the news list from a NewsListRun.NewsItem: the picture from its PIC address,
 * the title and the creation time. Rows are recycled through a Holder kept in the view's tag, so
 * the three child views are looked up once per inflated row and reused for later positions.
 */
package cn.norlevel.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.norlevel.protocol.NewsListRun;
import cn.norlevel.wx110.act.R;

import com.norlevel.adapterbase.MyImgAdapterBaseAbs;

/**
 * News rows with a remote picture, the title and the date.
 */
public class NewsAdapter extends MyImgAdapterBaseAbs<NewsListRun.NewsItem> {

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		final Holder holder;
		// Only a new row is inflated and searched; a recycled row brings its Holder back through
		// the tag.
		if (convertView == null) {
			holder = new Holder();
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.app_news_item, null);
			holder.image = (ImageView) convertView.findViewById(R.id.image);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		NewsListRun.NewsItem item = getItem(position);
		// Every field is set again on each call, because a recycled row still shows the previous
		// item's picture and text.
		getAsyncBitMap(holder.image, item.getPIC(), R.drawable.default_img);
		holder.title.setText(item.getTITLE());
		holder.time.setText(item.getCREATE_TIME());
		return convertView;
	}

	class Holder {
		public ImageView image;
		public TextView title;
		public TextView time;
	}

}
