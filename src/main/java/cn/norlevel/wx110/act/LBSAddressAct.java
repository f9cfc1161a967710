/*
 * Lets the user pick a nearby place. It locates the device with the AMap location client, centres
 * the map and a draggable marker on the first fix, and lists points of interest within 1000 metres
 * of that centre in a pull-to-refresh list. Dragging the map more than 300 metres moves the marker
 * and restarts the search from page 0. Pulling down reloads page 0 and pulling up fetches the next
 * page around the same centre. Tapping a row returns that place as JSON under the "MyPoiItem"
 * extra with RESULT_OK. The location, camera, refresh and search callbacks share currentPage,
 * mLatlng and query, and init() runs on every resume because onPause clears aMap.
 */
package cn.norlevel.wx110.act;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.norlevel.adapter.AMapAdapter;
import cn.norlevel.entity.MyPoiItem;

import com.alibaba.fastjson.JSON;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.TextureMapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.norlevel.actbase.HttpLoginMyActBase;
import com.norlevel.protocolbase.HttpResultBeanBase;
import com.norlevel.pulltorefresh.PullToRefreshBase;
import com.norlevel.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class LBSAddressAct extends HttpLoginMyActBase implements LocationSource,
		AMap.OnCameraChangeListener {
	private static final int ID_LBS = 18;
	private static final int ID_GETLIST = 20;
	/**
	 * Zero-based page sent to the POI search. It is reset to 0 for each new centre and each
	 * pull-down, and incremented on pull-up. The result callback checks it to decide whether to
	 * clear the list before appending.
	 */
	private int currentPage = 0;

	private AMap aMap;
	private TextureMapView mapView;
	private TextView tip;
	private PullToRefreshListView shareLocationListView;
	private AMapAdapter adapter;
	/**
	 * Current search centre. It is set by the first location fix, a map tap and each finished
	 * camera move, and stays null until one of these happens, which doSearchQuery treats as
	 * nothing to search.
	 */
	private LatLng mLatlng;
	private Marker marker;
	/**
	 * Kept so the result callback can tell the latest query's results from those of an earlier
	 * one.
	 */
	private PoiSearch.Query query;// Poi查询条件类
	private LocationSource.OnLocationChangedListener mListener;
	// 定位需要的声明
	private AMapLocationClient mLocationClient = null;// 定位发起端
	public AMapLocationClientOption mLocationOption = null;// 定位参数
	/**
	 * A location fix moves the camera and restarts the search only while this is true. onResume
	 * and the relocate button set it back to true, so the next periodic fix (every 5000 ms)
	 * re-centres.
	 */
	private boolean isFirstLoc = true;// 首次定位
	/**
	 * Set by onCameraChange when the centre drifts more than 300 m, and consumed by
	 * onCameraChangeFinish to trigger one new search.
	 */
	private boolean isHandDrag = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addTextNav("周边查找");
		addViewFillInRoot(R.layout.act_lbsaddress);
		tip=(TextView)findViewById(R.id.tip);
		shareLocationListView = (PullToRefreshListView) findViewById(R.id.shareLocationListView);
		adapter = new AMapAdapter();
		shareLocationListView.setAdapter(adapter);

		mapView = (TextureMapView) findViewById(R.id.shareLocationMapView);
		mapView.onCreate(savedInstanceState);// 此方法必须重写

		// 初始化定位
		mLocationClient = new AMapLocationClient(getApplicationContext());
		// 设置定位回调监听
		mLocationClient.setLocationListener(locationListener);
		// 初始化定位参数
		mLocationOption = new AMapLocationClientOption();
		// 设置定位模式为高精度模式，Battery_Saving为低功耗模式，Device_Sensors是仅设备模式
		mLocationOption
				.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
		// 设置是否返回地址信息（默认返回地址信息）
		mLocationOption.setNeedAddress(true);
		// 设置是否强制刷新WIFI，默认为强制刷新
		mLocationOption.setWifiActiveScan(true);
		// 设置是否允许模拟位置,默认为false，不允许模拟位置
		mLocationOption.setMockEnable(false);
		// 设置定位间隔,单位毫秒,默认为2000ms
		mLocationOption.setInterval(5000);
		// 关闭缓存机制
		mLocationOption.setLocationCacheEnable(false);
		// 给定位客户端对象设置定位参数
		mLocationClient.setLocationOption(mLocationOption);
		// The relocate button does not request a fix itself; it only re-arms isFirstLoc so that
		// the next periodic fix re-centres the map and reruns the search.
		findViewById(R.id.relocationBtn).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						isFirstLoc = true;// 首次定位
					}
				});
		shareLocationListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
						// Positions reported by the pull-to-refresh list are one higher than
						// adapter indices, so position 1 maps to adapter item 0.
						MyPoiItem item = adapter
								.getItem(position - 1);
						// The flag is set before serialising, so the JSON returned to the caller
						// is built from the item with its check flag set.
						item.setCheck(true);
						Intent intent = new Intent();
						intent.putExtra("MyPoiItem",
               JSON.toJSONString(item));
						setResult(RESULT_OK, intent);
						finish();
					}
				});
		// BOTH enables pull-down, which reloads page 0, and pull-up, which loads the next page.
		shareLocationListView.setMode(PullToRefreshBase.Mode.BOTH);
		shareLocationListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				currentPage = 0;
				doSearchQuery(mLatlng);
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// The next page is searched around the same centre and appended, because the
				// result callback clears the list only when currentPage is 0.
				currentPage++;
				doSearchQuery(mLatlng);
			}
		});
	}

	/**
	 * 初始化AMap对象
	 */
	private void init() {
		UiSettings mUiSettings;// 定义一个UiSettings对象

		// Runs on each resume. It re-fetches the map and re-registers this activity as location
		// source and camera listener, which restores aMap after onPause cleared it.
		aMap = mapView.getMap();
		mUiSettings = aMap.getUiSettings();// 实例化UiSettings类对象
		aMap.setLocationSource(this);// 设置定位监听
		aMap.setOnCameraChangeListener(this);
		mUiSettings.setMyLocationButtonEnabled(true);
		mUiSettings.setLogoBottomMargin(-70);
		mUiSettings.setCompassEnabled(true);// 指南针
		aMap.moveCamera(CameraUpdateFactory.zoomTo(12));
		MyLocationStyle mMyLocationStyle = new MyLocationStyle();
		mMyLocationStyle.interval(2000);
		aMap.setMyLocationStyle(mMyLocationStyle);
		// Turning on the my-location layer makes the map call activate(), which stores the
		// listener that the first successful fix is forwarded to.
		aMap.setMyLocationEnabled(true);// 是否可触发定位并显示定位层 获取当前定位点并显示
		aMap.setOnMapClickListener(new AMap.OnMapClickListener() {
			@Override
			public void onMapClick(LatLng latLng) {
				// mLatlng is updated before the camera moves, so onCameraChange measures drift
				// from the tapped point.
				mLatlng=latLng;
				aMap.moveCamera(CameraUpdateFactory.changeLatLng(mLatlng));
			}
		});
		mMyLocationStyle.showMyLocation(true);
	}

	@Override
	protected void onHttpResult(int requestCode, HttpResultBeanBase httpResult,
			Object key) {

	}

	@Override
	public void onHttpForResult(int requestCode, HttpResultBeanBase result,
			Object args) {
		super.onHttpForResult(requestCode, result, args);
		// Stops the pull indicator whatever the outcome of the request.
		shareLocationListView.onRefreshComplete();
	}

	/**
	 * locationListener<br>
	 */
	private AMapLocationListener locationListener = new AMapLocationListener() {
		@Override
		public void onLocationChanged(AMapLocation aMapLocation) {
			if (aMapLocation != null && aMapLocation.getErrorCode() == 0) {// 定位成功回调信息，设置相关消息
				tip.setVisibility(View.GONE);
				if (isFirstLoc) {// 首次定位
					isFirstLoc = false;
					mLatlng = new LatLng(aMapLocation.getLatitude(),aMapLocation.getLongitude());
					// 使用CameraUpdateFactory工厂中newCameraPosition设置地图中心点以及地图缩放级别
					CameraUpdate cameraUpdate = CameraUpdateFactory
							.newCameraPosition(new CameraPosition(mLatlng,
									16, 0, 0));
					if (aMap != null)
						aMap.animateCamera(cameraUpdate);// 开始移动
					// mListener is the listener the map handed to activate(); passing the fix to
					// it draws the my-location layer.
					mListener.onLocationChanged(aMapLocation);
					// The marker is created only once and placed at the centre pixel of the map
					// view, for example (540, 960) in a 1080x1920 view. Later first fixes only
					// move it.
					if (marker == null) {
						marker = aMap
								.addMarker(new MarkerOptions()
										.icon(BitmapDescriptorFactory
												.fromBitmap(BitmapFactory
														.decodeResource(
																getResources(),
																R.drawable.icon_local)))
										.position(mLatlng).draggable(true));
						marker.showInfoWindow();
						marker.setPositionByPixels(mapView.getWidth()/2, mapView.getHeight()/2);
					} else {
						marker.setPosition(mLatlng);
					}
					// A new centre always restarts at page 0, so the result callback replaces the
					// old list instead of appending to it.
					currentPage = 0;
					doSearchQuery(mLatlng);
				}
			} else if (aMapLocation != null) {
				tip.setVisibility(View.VISIBLE);
				tip.setText("定位失败,错误码（"+aMapLocation.getErrorCode()+"）");
			}
		}

	};

	private PoiSearch.OnPoiSearchListener onPoiSearchListener = new PoiSearch.OnPoiSearchListener() {

		/**
		 * POI信息查询回调方法
		 */
		@Override
		public void onPoiSearched(PoiResult result, int rCode) {
			// Both indicators are stopped before any check, so they clear even when the result is
			// then discarded.
			hideLoading(true);
			shareLocationListView.onRefreshComplete();
			if (rCode == 1000) {
				if (result != null && result.getQuery() != null) {// 搜索poi的结果
					// Results that arrive after a newer search has replaced query are dropped.
					if (result.getQuery().equals(query)) {// 是否是同一条
						List<PoiItem> poiItems = result.getPois();// 取得当前页的poiitem数据
						if (poiItems != null && poiItems.size() > 0) {
							List<MyPoiItem> list = new ArrayList<MyPoiItem>();
							for (int i = 0; i < poiItems.size(); i++) {
								PoiItem item = poiItems.get(i);
								list.add(new MyPoiItem(item));
							}
							// Page 0 replaces the list and later pages are appended. An empty or
							// null page leaves the list as it was.
							if(currentPage==0)
							adapter.clear();
							adapter.addToListBack(list);
						}
					}
				}
			}
		}

		@Override
		public void onPoiItemSearched(PoiItem item, int rCode) {
		}
	};

	/**
	 * 开始进行poi搜索
	 */
	private void doSearchQuery(LatLng latlng) {
		// A pull before the first fix has no centre to search around.
		if (latlng == null) {
			shareLocationListView.onRefreshComplete();
			return;
		}
		query = new PoiSearch.Query("",
				"汽车服务|汽车销售|汽车维修|摩托车服务|"
						+ "餐饮服务|购物服务|生活服务|体育休闲服务|"
						+ "医疗保健服务|住宿服务|风景名胜|商务住宅|政府机构及社会团体|科教文化服务|"
						+ "交通设施服务|金融保险服务|公司企业|道路附属设施|地名地址信息|公共设施", "");// 第一个参数表示搜索字符串，第二个参数表示poi搜索类型，第三个参数表示poi搜索区域（空字符串代表全国）
		query.setPageSize(20);// 设置每页最多返回多少条poiitem
		query.setPageNum(currentPage);// 设置查询页码,从0开始
		PoiSearch poiSearch = new PoiSearch(this, query);
		poiSearch.setOnPoiSearchListener(onPoiSearchListener);
		poiSearch.setBound(new PoiSearch.SearchBound(new LatLonPoint(
				latlng.latitude, latlng.longitude), 1000, true));// 设置搜索区域为以latlng点为圆心，其周围1000米范围
		poiSearch.searchPOIAsyn();// 异步搜索
		// The loading indicator shown here is hidden at the start of onPoiSearched.
		showLoading();
	}

	@Override
	public void onCameraChange(CameraPosition cameraPosition) {
		// Drag detection is skipped while there is no centre yet. Distance is measured from the
		// last finished centre: panning 450 m from it marks a hand drag, while a 200 m nudge does
		// not.
		if (mLatlng != null) {
			float d = AMapUtils.calculateLineDistance(cameraPosition.target, mLatlng);
			if (d > 300) {
				isHandDrag = true;
			}
		}
	}

	@Override
	public void onCameraChangeFinish(CameraPosition cameraPosition) {
		// 获取地图中心点坐标
		mLatlng = cameraPosition.target;
		// Before the first fix there is no marker, so the centre is recorded but no search runs.
		if (marker != null) {
			marker.setPosition(mLatlng);
			if (isHandDrag) {
				isHandDrag = false;
				currentPage = 0;
				doSearchQuery(mLatlng);
			}
		}
		aMap.moveCamera(CameraUpdateFactory.changeLatLng(mLatlng));
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onDestroy() {
		mLocationClient.onDestroy();
		mapView.onDestroy();
		aMap = null;
		super.onDestroy();
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
		// init runs before startLocation so aMap is set again when fixes arrive. Resetting
		// isFirstLoc makes the first fix after each resume re-centre and search.
		init();
		isFirstLoc = true;
		mLocationClient.startLocation();
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
		// Cleared here and rebuilt by init() on the next resume.
		aMap = null;
		mLocationClient.stopLocation();
	}

	/**
	 * 方法必须重写
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	@Override
	public void deactivate() {
		// Drops the listener the map gave to activate(); a later activate stores a new one.
		mListener = null;
	}

	@Override
	public void activate(OnLocationChangedListener listener) {
		if (aMap != null) {
			aMap.clear();
		}
		mListener = listener;
	}
}
