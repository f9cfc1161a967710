/*
 * Shows an AMap map that polls the server for people and event markers around the camera center,
 * draws district outlines and highlights the district the user taps. The location client's first
 * usable fix centers the camera, and later camera moves update mLatlng and zoom, which each poll
 * sends. Polling runs on handler messages with id ID_GET_DATA: one is queued 2 seconds after
 * onResume or a checkbox change, then every 30 seconds, and pending ones are removed on pause and
 * destroy. District boundaries arrive asynchronously from DistrictSearch and are cached in
 * cacheMap, which serves both drawing and point-in-polygon hit tests on map clicks.
 */
package cn.norlevel.wx110.act;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import cn.norlevel.protocol.EventRun;
import cn.norlevel.protocol.LocationRun;
import cn.norlevel.protocol.Location_AllRun;
import cn.norlevel.protocol.RolesCountRun;
import cn.norlevel.wx110.act.cluster.ClusterOverlay;
import cn.norlevel.wx110.act.cluster.EventTools;
import cn.norlevel.wx110.act.cluster.InfoWinAdapter;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapOptions;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.TextureMapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.Polygon;
import com.amap.api.maps.model.PolygonOptions;
import com.amap.api.services.district.DistrictItem;
import com.amap.api.services.district.DistrictResult;
import com.amap.api.services.district.DistrictSearch;
import com.amap.api.services.district.DistrictSearchQuery;
import com.norlevel.protocolbase.HttpResultBeanBase;
import com.norlevel.tab.HttpMyActTabChildBase;
import com.norlevel.utils.ParamsCheckUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

public class Tab3HomeAct extends HttpMyActTabChildBase implements LocationSource,
        AMap.OnCameraChangeListener, AMap.OnMapLoadedListener, CompoundButton.OnCheckedChangeListener {

    private View infotip;
    private TextView tip;
    private TextureMapView mapView;
    private CheckBox policeCount, userCount, helpCount, logCount;
    private AMap aMap;
    private LatLng mLatlng;
    private ClusterOverlay mClusterOverlay;
    private OnLocationChangedListener mListener;
    /**
     * Maps a district keyword to its boundary rings, one point list per DistrictItem. showArea
     * fills it, and showAllArea, isWhichRegion and hightLightClick read it.
     */
    private HashMap<String, List<List<LatLng>>> cacheMap = new HashMap<String, List<List<LatLng>>>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addNavWithUserInfo("在线地图");
        hideBackNav();
        addViewFillInRoot(R.layout.act_tab3);
        infotip = findViewById(R.id.infotip);
        tip = (TextView) findViewById(R.id.tip);
        policeCount = (CheckBox) findViewById(R.id.policeCount);
        userCount = (CheckBox) findViewById(R.id.userCount);
        helpCount = (CheckBox) findViewById(R.id.helpCount);
        logCount = (CheckBox) findViewById(R.id.logCount);
        policeCount.setOnCheckedChangeListener(this);
        userCount.setOnCheckedChangeListener(this);
        helpCount.setOnCheckedChangeListener(this);
        logCount.setOnCheckedChangeListener(this);
        mapView = (TextureMapView) findViewById(R.id.shareLocationMapView);
        // The map view's lifecycle is forwarded from the activity here and in onResume, onPause
        // and onDestroy.
        mapView.onCreate(savedInstanceState);
        // init creates mClusterOverlay and eventTools, which the marker, map-click and HTTP
        // callbacks depend on, so it runs before location starts and before any poll can fire.
        init();

        // The location client runs alongside the map's own location layer, and each fix goes to
        // locationListener.
        mLocationClient = new AMapLocationClient(this
                .getApplicationContext());
        mLocationClient.setLocationListener(locationListener);
        // 设置定位参数
        mLocationOption = new AMapLocationClientOption();
        // 设置定位模式为高精度模式，Battery_Saving为低功耗模式，Device_Sensors是仅设备模式
        mLocationOption
                .setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        // 设置是否返回地址信息（默认返回地址信息）
        mLocationOption.setNeedAddress(true);
        // 设置是否主动刷新WiFi
        mLocationOption.setWifiActiveScan(true);
        // 是否允许模拟位置 默认为false 只在高精度模式下 且Provider为gps 下生效
        mLocationOption.setMockEnable(false);
        // 设置定位间隔,单位毫秒,默认为2000ms
        mLocationOption.setInterval(DateUtils.SECOND_IN_MILLIS * 2);
        // 设置是否使用缓存
        mLocationOption.setLocationCacheEnable(false);
        // 给定位客户端对象设置定位参数
        mLocationClient.setLocationOption(mLocationOption);
        // 启动定位
        mLocationClient.startLocation();
        // onRefresh has an empty body in this class, and map data is fetched by the handler
        // messages instead.
        onRefresh();
    }

    /**
     * 第一次地图加载完毕
     */
    @Override
    public void onMapLoaded() {
        // aMap is nulled in onDestroy, so a late load callback returns here.
        if (aMap == null) {
            return;
        }
        // Takes the zoom the map actually settled on, replacing the initial 12 used by init.
        zoom = aMap.getCameraPosition().zoom;
    }

    private float zoom = 12.0F;
    /**
     * Lets locationListener act on only the first usable fix: that fix centers the camera and is
     * passed to mListener.
     */
    private boolean bFirst = true;
    /**
     * 初始化AMap对象
     */
    private void init() {
        bFirst = true;
        aMap = mapView.getMap();
        UiSettings uiSettings = aMap.getUiSettings();
        aMap.setLocationSource(this);// 设置定位监听
        aMap.setOnCameraChangeListener(this);
        uiSettings.setMyLocationButtonEnabled(true);// 设置默认定位按钮是否显示
        uiSettings.setZoomControlsEnabled(false);// 设置默认缩放按钮是否显示
        uiSettings.setScaleControlsEnabled(false);
        uiSettings.setLogoBottomMargin(-70);
        uiSettings.setCompassEnabled(true);
        uiSettings.setZoomPosition(AMapOptions.ZOOM_POSITION_RIGHT_CENTER);
        aMap.moveCamera(CameraUpdateFactory.zoomTo(zoom));
        // 自定义系统定位蓝点
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        myLocationStyle.showMyLocation(true);
        myLocationStyle.interval(DateUtils.SECOND_IN_MILLIS * 2);
        aMap.setMyLocationStyle(myLocationStyle);
        aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
        aMap.setOnMapLoadedListener(this);
        InfoWinAdapter adapter = new InfoWinAdapter(this);
        aMap.setInfoWindowAdapter(adapter);
        mClusterOverlay = new ClusterOverlay(aMap, this);
        eventTools = new EventTools(this);

        aMap.setOnMarkerClickListener(new AMap.OnMarkerClickListener() {

            @Override
            public boolean onMarkerClick(Marker marker) {
                // Markers carry a Bundle whose "Type" string chooses the handler: clusters expand,
                // event markers open their info window, and location items do both cluster
                // handling and info window.
                Bundle object = (Bundle) marker.getObject();
                String type = object.getString("Type");
                if ("Cluster".equals(type)) {
                    mClusterOverlay.onMarkerClick(marker);
                } else if ("EventItem".equals(type)) {
                    eventTools.tryShowInfoWindows(marker);
                } else if ("LocationItem".equals(type)) {
                    mClusterOverlay.onMarkerClick(marker);
                    mClusterOverlay.tryShowInfoWindows(marker);
                }
                // Returning true consumes every marker click, including ones with an unrecognised
                // type, which then do nothing.
                return true;
            }
        });

        aMap.setOnMapClickListener(new AMap.OnMapClickListener() {
            @Override
            public void onMapClick(final LatLng latLng) {
                mClusterOverlay.tryHideInfoWindows();
                eventTools.tryHideInfoWindows();
                // Info windows are hidden before the tapped district is highlighted.
                hightLightClick(latLng);
            }
        });

        // Starts the camera at a fixed coordinate until the first accepted fix moves it.
        aMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(31.574729, 120.301663)));
        // Outlines come from cacheMap when present, otherwise from an asynchronous search per key.
        showAllArea();
    }

    @Override
    public void onHttpResult(int requestId, HttpResultBeanBase responseInfo, Object userObj) {
        if (ID_GET_DATA == requestId) {
            if (responseInfo.isOK()) {
                Location_AllRun.LocationAllResultBean rst = (Location_AllRun.LocationAllResultBean) responseInfo;
                List<RolesCountRun.RolesCountItem> count = rst.getRosecount();
                // Counts are matched by role id, the same ids the handler sends for each checkbox
                // ({4, 2, 9, 8} for police, user, help and log). The info bar is shown only when
                // at least one count arrives.
                if (!count.isEmpty()) {
                    infotip.setVisibility(View.VISIBLE);
                    for (RolesCountRun.RolesCountItem el : count) {
                        if (el.getRolesId().equals("2")) {
                            userCount.setText("群众：" + el.getCount());
                        } else if (el.getRolesId().equals("8")) {
                            logCount.setText("联勤员：" + el.getCount());
                        } else if (el.getRolesId().equals("4")) {
                            policeCount.setText("警察：" + el.getCount());
                        } else if (el.getRolesId().equals("9")) {
                            helpCount.setText("辅警：" + el.getCount());
                        }
                    }
                }
                List<LocationRun.LocationItem> listLocation = rst.getRound();
                if (listLocation != null) {
                    // A null location list keeps the current clusters, while an empty list is
                    // passed on to replaceCluster.
                    mClusterOverlay.replaceCluster(listLocation);
                }
                List<EventRun.EventItem> listEvent = rst.getEvent();
                // An empty event list leaves the previous event markers on the map.
                if (!listEvent.isEmpty()) {
                    eventTools.replaceMarket(aMap, listEvent);
                }
            }
        }
    }

    @Override
    protected void onRefresh() {

    }

    /**
     * 对地图的缩放及位置进行更新
     */
    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
        // Null-checked because the camera listener is registered inside init before
        // mClusterOverlay is created.
        if (mClusterOverlay != null)
            mClusterOverlay.onCameraChange(cameraPosition);
    }

    /**
     * 拖动完地图位置后，更新LatLng与zoom
     */
    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {
        // Stores the settled center and zoom so the next poll queries the area now on screen.
        mLatlng = cameraPosition.target;
        zoom = cameraPosition.zoom;
        if (aMap != null) {
            aMap.moveCamera(CameraUpdateFactory.changeLatLng(mLatlng));
        }
        if (mClusterOverlay != null)
            mClusterOverlay.onCameraChangeFinish(cameraPosition);
    }

    /**
     * 定位回调
     */
    private AMapLocationListener locationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation amapLocation) {
            if (amapLocation != null) {
                // A zero error code means a fix was obtained; any other code is shown in the tip
                // text.
                if (amapLocation.getErrorCode() == 0) {
                    // Cell-tower fixes, and fixes less accurate than 1500 meters, are
                    // dropped without touching the tip.
                    if (amapLocation.getLocationType() == AMapLocation.LOCATION_TYPE_CELL) {
                        return;
                    }
                    if (amapLocation.getAccuracy() > 1500) {
                        return;
                    }
                    // An accepted fix hides any earlier failure tip even after the first fix has
                    // been handled.
                    tip.setVisibility(View.GONE);
                    if (!bFirst) {
                        return;
                    }
                    bFirst = false;
                    mLatlng = new LatLng(amapLocation
                            .getLatitude(), amapLocation
                            .getLongitude());
                    if (aMap != null)
                        aMap.moveCamera(CameraUpdateFactory
                                .changeLatLng(mLatlng));
                    // mListener is the one given to activate, and passing the fix on lets the map
                    // draw its location dot.
                    mListener.onLocationChanged(amapLocation);
                } else {
                    tip.setVisibility(View.VISIBLE);
                    tip.setText("定位失败,错误码（" + amapLocation.getErrorCode()
                            + "）");
                }
            }
        }
    };

    /**
     * 激活定位
     */
    @Override
    public void activate(OnLocationChangedListener listener) {
        // The map calls activate and deactivate when its location layer starts and stops; only the
        // listener reference is stored.
        mListener = listener;
    }

    /**
     * 停止定位
     */
    @Override
    public void deactivate() {
        mListener = null;
    }

    @Override
    protected void onDestroy() {
        // aMap is nulled after the map view is destroyed so guarded callbacks skip it, and
        // closeRequest drops any queued poll.
        super.onDestroy();
        mLocationClient.stopLocation();
        mLocationClient.onDestroy();
        eventTools.onDestroy();
        mapView.onDestroy();
        aMap = null;
        closeRequest();
    }

    /**
     * 停止定时请求数据
     */
    private void closeRequest() {
        // Removing ID_GET_DATA messages stops the poll loop, because each poll re-queues itself
        // only from handleMessage.
        if (handler.hasMessages(ID_GET_DATA)) {
            handler.removeMessages(ID_GET_DATA);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
        // Resuming restarts polling with a 2 second delay unless a poll is already queued.
        if (!handler.hasMessages(ID_GET_DATA)) {
            handler.sendEmptyMessageDelayed(ID_GET_DATA, DateUtils.SECOND_IN_MILLIS * 2);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
        closeRequest();
    }

    private AMapLocationClient mLocationClient = null;
    // 声明mLocationOption对象
    public AMapLocationClientOption mLocationOption = null;
    private static int ID_GET_DATA = 17;
    /**
     * Poll period in milliseconds, 30 seconds.
     */
    private static int TIME = 30000;
    private final Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (ID_GET_DATA == msg.what) {
                // No request is sent until a center with positive latitude and longitude is known,
                // but the message is still re-queued, so polling waits for the first fix or camera
                // move.
                if (mLatlng != null && mLatlng.longitude > 0 && mLatlng.latitude > 0
                        && zoom > 0) {
                    StringBuilder builder = new StringBuilder();
                    // Builds a comma-separated list of role ids for the checked boxes, in box
                    // order: police and help checked gives "4,9". With none checked an empty
                    // string is sent.
                    CheckBox[] boxs = new CheckBox[]{policeCount, userCount, helpCount, logCount};
                    int[] ids = new int[]{4, 2, 9, 8};
                    for (int i = 0, j = boxs.length; i < j; i++) {
                        if (boxs[i].isChecked()) {
                            if (builder.length() > 0) {
                                builder.append(",");
                            }
                            builder.append(ids[i]);
                        }
                    }
                    quickHttpRequest(ID_GET_DATA, new Location_AllRun(builder.toString(), mLatlng.longitude,
                            mLatlng.latitude, zoom));
                    hideLoading();
                }
                // The hasMessages check keeps at most one pending poll, even when a checkbox
                // change has already queued one.
                if (!handler.hasMessages(ID_GET_DATA))
                    handler.sendEmptyMessageDelayed(ID_GET_DATA, TIME);
            }
        }
    };

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Drops the pending poll and queues one 2 seconds out, so several toggles within 2 seconds
        // produce a single request with the final selection.
        closeRequest();
        if (!handler.hasMessages(ID_GET_DATA)) {
            handler.sendEmptyMessageDelayed(ID_GET_DATA, DateUtils.SECOND_IN_MILLIS * 2);
        }
    }

    private EventTools eventTools;

    private void showAllArea() {
        String[] areaArray = new String[]{"320213", "320214", "320206", "320281", "320211",
                "320282", "320205"};
        for (final String key : areaArray) {
            List<List<LatLng>> lists;
            // Uses the cache only when the key maps to a non-empty list; otherwise a district
            // search is issued for that key.
            if (cacheMap.containsKey(key) && (lists = cacheMap.get(key)) != null && !lists.isEmpty()) {
                for (List<LatLng> latlngs : lists) {
                    showPolyline(latlngs);
                }
            } else {
                showArea(key);
            }
        }
    }

    /**
     * 显示当前区域
     */
    private void showArea(final String _key) {
        DistrictSearch districtSearch = new DistrictSearch(this);
        DistrictSearchQuery query = new DistrictSearchQuery();
        query.setKeywords(_key);
        query.setShowBoundary(true);
        query.setShowChild(true);
        districtSearch.setQuery(query);
        districtSearch.setOnDistrictSearchListener(new DistrictSearch.OnDistrictSearchListener() {
            @Override
            public void onDistrictSearched(DistrictResult districtResult) {
                // Only results with error code 1000 are processed; any other code leaves the key
                // uncached, so a later showAllArea searches it again.
                int code = districtResult.getAMapException().getErrorCode();
                if (code == 1000) {
                    final ArrayList<DistrictItem> items = districtResult.getDistrict();
                    if (items != null && !items.isEmpty()) {
                        List<List<LatLng>> rst = new Stack<List<LatLng>>();
                        if (cacheMap.containsKey(_key)) {
                            cacheMap.remove(_key);
                        }
                        // The list is put in the cache before it is filled, and rings are added to
                        // that same list as they are parsed.
                        cacheMap.put(_key, rst);
                        for (DistrictItem item : items) {
                            List<LatLng> latlngs = parseData(item);
                            // Items without a boundary return null from parseData and are skipped.
                            if (latlngs != null && !latlngs.isEmpty()) {
                                rst.add(latlngs);
                                showPolyline(latlngs);
                            }
                        }
                    }
                }
            }
        });
        districtSearch.searchDistrictAsyn();
    }


    /**
     * 显示划线
     */
    private void showPolyline(List<LatLng> latlngs) {
        PolygonOptions polygonOption = new PolygonOptions();
        polygonOption
                .addAll(latlngs)
                .strokeWidth(5) // 多边形的边框
                .strokeColor(Color.RED) // 边框颜色
                .fillColor(0x00ffffff); // 多边形的填充色
        aMap.addPolygon(polygonOption);
    }

    /**
     * Key of the currently highlighted district; an empty string means no highlight.
     */
    private String oldKey = "";

    private List<LatLng> parseData(DistrictItem districtItem) {
        // Each boundary string holds "lng,lat" pairs separated by semicolons. The LatLng is built
        // with the second number as latitude and the first as longitude.
        String[] polyStr = districtItem.districtBoundary();
        if (polyStr == null || polyStr.length == 0) {
            return null;
        }

        // Rings from all boundary strings go into this one list, each closed by repeating its
        // first point: "120,31;121,31;121,32" adds (31,120), (31,121), (32,121), (31,120).
        List<LatLng> listLatlng = new ArrayList<LatLng>();
        for (String str : polyStr) {
            LatLng firstLatlng = null;
            String[] lat = str.split(";");
            boolean bFirst = true;
            for (String latstr : lat) {
                String[] lats = latstr.split(",");
                if (bFirst) {
                    firstLatlng = new LatLng(Double
                            .parseDouble(lats[1]), Double
                            .parseDouble(lats[0]));
                    bFirst = false;
                }
                LatLng latlng = new LatLng(Double.parseDouble(lats[1]),
                        Double.parseDouble(lats[0]));
                listLatlng.add(latlng);
            }

            // 结尾的坐标是和起始坐标重合的
            if (firstLatlng != null) {
                listLatlng.add(firstLatlng);
            }
        }
        return listLatlng;
    }

    /**
     * The highlight polygons drawn on this activity's map.
     */
    private List<Polygon> ClickHighPolygons = new Stack<Polygon>();

    /**
     * 实现多边形的点击高亮
     */
    private void hightLightClick(LatLng latLng) {
        String currentKey = isWhichRegion(latLng);
        // Tapping within the highlighted district again, or outside all districts twice in a row,
        // changes nothing.
        if (oldKey.equals(currentKey)) {
            return;
        }
        // Old highlight polygons are removed unless ParamsCheckUtils.isNull reports oldKey as
        // empty.
        if (!ParamsCheckUtils.isNull(oldKey)) {
            for (Polygon p : ClickHighPolygons) {
                p.remove();
            }
            ClickHighPolygons.clear();

        }
        // An empty key means no cached district contains the point, so nothing new is drawn and
        // oldKey becomes empty.
        if (cacheMap.containsKey(currentKey)) {
            List<List<LatLng>> rst = cacheMap.get(currentKey);
            if (rst != null && !rst.isEmpty()) {
                Polygon polygon;
                for (List<LatLng> latlngs : rst) {
                    PolygonOptions polygonOption = new PolygonOptions();
                    polygonOption
                            .addAll(latlngs)
                            .strokeWidth(5) // 多边形的边框
                            .strokeColor(Color.RED) // 边框颜色
                            .fillColor(0x40A3D468); // 多边形的填充色
                    polygon = aMap.addPolygon(polygonOption);
                    // Kept so the next tap on another district can remove these polygons.
                    ClickHighPolygons.add(polygon);
                }
            }
        }
        oldKey = currentKey;
    }

    /**
     * 检测指定经纬度在什么区域内
     *
     * @return 返回区域代码
     */
    private String isWhichRegion(LatLng latLng) {
        // Returns the first key whose ring contains the point. HashMap iteration order is
        // unspecified, so for a point in several districts the key returned is not fixed.
        for (Map.Entry<String, List<List<LatLng>>> el : cacheMap.entrySet()) {
            String key = el.getKey();
            List<List<LatLng>> rst = el.getValue();
            for (List<LatLng> latlngs : rst) {
                if (PtInPolygon(latLng, latlngs))
                    return key;
            }
        }
        return "";
    }

    /**
     * @return 判断一个坐标是否在一个多边形内
     */
    public static boolean PtInPolygon(LatLng p, List<LatLng> ptPolygon) {
        // Ray casting with longitude as the vertical axis: counts edges crossed on the
        // larger-latitude side of the point, and an odd count means inside. For the square
        // (0,0),(0,2),(2,2),(2,0) and point (1,1), only edge (2,2)-(2,0) gives x = 2 > 1, so
        // nCross is 1 and the point is inside.
        int nCross = 0;
        for (int i = 0; i < ptPolygon.size(); i++) {
            LatLng p1 = ptPolygon.get(i);
            LatLng p2 = ptPolygon.get((i + 1) % ptPolygon.size());    //点p1到p2的连线
            // 求解 y=p.y 与 p1p2 的交点
            if (p1.longitude == p2.longitude) continue;    // p1p2 与 y=p0.y平行
            if (p.longitude < Math.min(p1.longitude, p2.longitude))
                continue;    // 交点在p1p2延长线上
            // The half-open range [min, max) counts a vertex shared by two edges only once.
            if (p.longitude >= Math.max(p1.longitude, p2.longitude))
                continue;    // 交点在p1p2延长线上
            double x = (p.longitude - p1.longitude) * (p2.latitude - p1.latitude)
                    / (p2.longitude - p1.longitude) + p1.latitude;
            if (x > p.latitude) nCross++;    // 只统计单边交点
        }
        // 单边交点为偶数，点在多边形之外
        return (nCross % 2 == 1);
    }
}
