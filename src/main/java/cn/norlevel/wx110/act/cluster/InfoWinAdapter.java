/*
 * Supplies AMap with complete custom info windows for markers whose object is a Bundle. Bundles
 * tagged "EventItem" get an event view with title, description and image. All others are read as a
 * LocationItem and get a person view. Role 8 uses a compact layout showing name, role and intercom
 * number. Other roles add an avatar and a tappable call area that dials the person's mobile
 * number. Images load through ImageLoader with default_img shown while loading, for an empty uri
 * and on failure.
 */
package cn.norlevel.wx110.act.cluster;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.norlevel.protocol.EventRun.EventItem;
import cn.norlevel.protocol.LocationRun.LocationItem;
import cn.norlevel.wx110.act.R;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.Marker;
import com.norlevel.utils.BaseUtil;
import com.norlevel.utils.ParamsCheckUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class InfoWinAdapter implements AMap.InfoWindowAdapter {
	private Context act;
	/**
	 * The name, type and mobile fields are overwritten by each createRoles call and hold the
	 * widgets of the most recently built view.
	 */
	private TextView name;
	private TextView type;
	private TextView mobile;
	private DisplayImageOptions options = null;

	public InfoWinAdapter(Activity ac) {
		this.act = ac;
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.default_img)
				.showImageForEmptyUri(R.drawable.default_img)
				.showImageOnFail(R.drawable.default_img).cacheInMemory(true)
				.cacheOnDisc(true).build();
	}

	@Override
	public View getInfoContents(Marker marker) {
		// Returns null because getInfoWindow supplies the whole window.
		return null;
	}

	@Override
	public View getInfoWindow(Marker marker) {
		// Assumes every marker shown with this adapter carries a Bundle. A missing or different
		// "Type" value is treated as a location item.
		Bundle bundle = (Bundle) marker.getObject();
		String type = bundle.getString("Type");
		if ("EventItem".equals(type)) {
			EventItem item = (EventItem) bundle.getSerializable("Item");
			return createViewEvent(item);
		} else {
			LocationItem item = (LocationItem) bundle.getSerializable("Item");
			return createRoles(item);
		}
	}

	private View createViewEvent(EventItem item) {
		View view = LayoutInflater.from(act).inflate(
				R.layout.view_event_infowindow, null);
		ImageView img = (ImageView) view.findViewById(R.id.img);
		TextView name = (TextView) view.findViewById(R.id.name);
		TextView description = (TextView) view.findViewById(R.id.description);
		name.setText("标题：" + item.getName());
		description.setText("描述：" + item.getDescription());
		// The image loads asynchronously into the returned view, with default_img shown until it
		// arrives.
		ImageLoader.getInstance().displayImage(item.getPath(), img, options);
		return view;
	}

	private View createRoles(final LocationItem it) {
		// ROLES_ID must be non-null here, since equals is called on it.
		if(it.getROLES_ID().equals("8")){
			View view = LayoutInflater.from(act).inflate(
					R.layout.view_help_infowindow, null);
			name = (TextView) view.findViewById(R.id.name);
			type = (TextView) view.findViewById(R.id.type);
			mobile = (TextView) view.findViewById(R.id.mobile);

			// The name falls back to ACCOUNT_NAME when ParamsCheckUtils.isNull flags ID_NAME.
			if (ParamsCheckUtils.isNull(it.getID_NAME())) {
				name.setText("姓名：" + it.getACCOUNT_NAME());
			} else {
				name.setText("姓名：" + it.getID_NAME());
			}
			type.setText("角色：" + it.getROLES_NAME());
			mobile.setText("对讲号:" + it.getMOBILE_NO());
			return view;
		}else{
			View view = LayoutInflater.from(act).inflate(
					R.layout.view_infowindow, null);
			ImageView img = (ImageView) view.findViewById(R.id.img);
			name = (TextView) view.findViewById(R.id.name);
			type = (TextView) view.findViewById(R.id.type);
			mobile = (TextView) view.findViewById(R.id.mobile);
			View call_LL = view.findViewById(R.id.call_LL);
			// Tapping the call area passes the person's mobile number to BaseUtil.Call.
			call_LL.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					BaseUtil.Call(act, it.getMOBILE_NO());
				}
			});
			
			ImageLoader.getInstance().displayImage(it.getAVATAR_PATH(), img,options);
			
			call_LL.setOnClickListener(new View.OnClickListener() {
	
				@Override
				public void onClick(View v) {
					BaseUtil.Call(act, it.getMOBILE_NO());
				}
			});
			
			if (ParamsCheckUtils.isNull(it.getID_NAME())) {
				name.setText("姓名：" + it.getACCOUNT_NAME());
			} else {
				name.setText("姓名：" + it.getID_NAME());
			}
			type.setText("角色：" + it.getROLES_NAME());
			mobile.setText("手机号:" + it.getMOBILE_NO());
			return view;
		}

	}
}
