/*
 * Robolectric tests for the map tab, Tab3HomeAct inside MainTabAct: district outlines, role
 * counts, person, cluster and event markers, polling, role filter boxes, info windows, map taps
 * and the handling of fixes. Before each test five users are placed on the server around LAT,LNG;
 * reports are filed through CreateReportRun. The map's contents are found by held, which walks the
 * AMap object's fields, collections and maps and collects every object of a type, and tag names
 * each marker from the Bundle it carries so tests look markers up by string.
 */
package cn.norlevel.wx110.act;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityGroup;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import cn.norlevel.entity.DataInstance;
import cn.norlevel.protocol.CreateReportRun;
import cn.norlevel.protocol.EventRun.EventItem;
import cn.norlevel.protocol.LocationRun.LocationItem;
import cn.norlevel.protocol.LocationSubmitRun;
import cn.norlevel.protocol.LoginRun;
import cn.norlevel.protocol.LoginRun.LoginResultBean;
import cn.norlevel.protocol.Location_AllRun;
import cn.norlevel.protocol.RolesCountRun.RolesCountItem;
import cn.norlevel.protocol.RolesSetRun;
import cn.norlevel.wx110.act.cluster.EventTools;
import cn.norlevel.wx110.act.cluster.InfoWinAdapter;

import com.alibaba.fastjson.JSON;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.TextureMapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.PolygonOptions;
import com.autonavi.amap.mapcore.AbstractCameraUpdateMessage;
import com.autonavi.amap.mapcore.interfaces.IMarker;

import org.junit.Before;
import org.junit.Test;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.*;

/**
 * The online map on the real AMap, inert here: what the map holds is read back from the AMap object,
 * and taps go to the listeners the app gave the map, as the map hands them on.
 */
public class MapTabTest extends AppTestBase {
	/** A spot where only this class's users stand: one of each role at the corners, a second citizen close by. */
	static final double LAT = 32.0, LNG = 119.4, WX_LAT = 31.574729, WX_LNG = 120.301663;
	/**
	 * The role boxes' texts at the spot, in their shown order; the counts follow placeUsers: one
	 * each of roles 4, 9 and 8 and two of role 2.
	 */
	static final List<String> AT_SPOT = Arrays.asList("警察：1", "群众：2", "辅警：1", "联勤员：1");
	/**
	 * Set by open; every test calls it before using these.
	 */
	MainTabAct main;
	Tab3HomeAct tab;
	AMap map;

	@Before
	public void placeUsers() {
		// Each user signs in in turn, sets a role (role 4 also gets a number and a unit) and
		// submits a position; offsets of ±0.08 put four at a box's corners, and the fifth, a
		// second role 2, sits 0.01 south of the north-west one.
		String[] roles = { "4", "2", "9", "8", "2" };
		double[] lat = { .08, .08, -.08, -.08, .07 }, lng = { .08, -.08, .08, -.08, -.08 };
		for (int i = 0; i < 5; i++) {
			signIn("1396000000" + (i + 1));
			boolean police = roles[i].equals("4");
			new RolesSetRun(roles[i], police ? "P13960" : "", police ? "101" : "").onRun();
			new LocationSubmitRun("" + (LNG + lng[i]), "" + (LAT + lat[i]), "2024-06-01 10:00:00").onRun();
		}
		DataInstance.getInstance().setNull2DB();
	}

	@Test
	public void drawsDistrictsCountsPeopleAndEventsAndPollsWhileShown() {
		setFix(WX_LAT, WX_LNG, "0510", "", "");
		open();
		List<PolygonOptions> outlines = held(map, PolygonOptions.class);
		// Seven outlines, each with a red stroke and fill 0x00ffffff, whose alpha 0 makes it
		// transparent; the first is a rectangle closed by repeating its first point.
		assertEquals(7, outlines.size());
		for (PolygonOptions o : outlines)
			assertEquals(Color.RED + " " + 0x00ffffff, o.getStrokeColor() + " " + o.getFillColor());
		assertEquals(Arrays.asList(new LatLng(31.54, 120.26), new LatLng(31.54, 120.34), new LatLng(31.61, 120.34),
				new LatLng(31.61, 120.26), new LatLng(31.54, 120.26)), outlines.get(0).getPoints());
		// At 1.5 s the boxes are still empty; by 2.5 s the first request has been answered.
		advance(1500);
		assertEquals(Collections.emptyList(), boxes());
		advance(1000);
		// The expected texts come from the same request (roles 4,2,9,8, zoom 12), each count in
		// order paired with its role name.
		Location_AllRun.LocationAllResultBean a = (Location_AllRun.LocationAllResultBean) new Location_AllRun(
				"4,2,9,8", WX_LNG, WX_LAT, 12f).onRun();
		List<String> want = new ArrayList<>();
		for (RolesCountItem c : a.getRosecount())
			want.add(new String[] { "警察", "群众", "辅警", "联勤员" }[want.size()] + "：" + c.getCount());
		assertEquals(want, boxes());
		// People here are drawn as a cluster, and each returned event has its own marker.
		assertTrue(people().contains("C"));
		for (EventItem e : a.getEvent())
			assertNotNull(marker("E" + e.getDescription()));
		// Every 30 s it asks again: a new report comes in as an animated marker.
		report(WX_LAT + .01, WX_LNG, "测试 井盖缺失");
		// 29 s after the last poll the report is not drawn; at 30 s it is, with 10 icons for its
		// animation.
		advance(29000);
		assertNull(marker("E测试 井盖缺失"));
		advance(1000);
		Marker first = marker("E测试 井盖缺失");
		assertEquals(10, first.getIcons().size());
		// Paused, it asks nothing; 2 s after resuming, the handled report is gone and the new one is there.
		StartApp.showTab(main, 0);
		report(WX_LAT - .01, WX_LNG, "测试 路面塌陷");
		// The event id comes from the marker's Bundle under "Item".
		serverGet("stub/report_handled?id=" + ((EventItem) ((Bundle) first.getObject()).getSerializable("Item")).getEventId());
		advance(35000);
		assertTrue(marker("E测试 井盖缺失") != null && marker("E测试 路面塌陷") == null);
		// Back on tab 3, a poll within 2.5 s swaps the two markers.
		StartApp.showTab(main, 3);
		advance(2500);
		assertTrue(marker("E测试 井盖缺失") == null && marker("E测试 路面塌陷") != null);
		// Closed, the tab releases its map: the view then hands out a new one.
		((ActivityGroup) main.getLocalActivityManager().getActivity("tab3")).getLocalActivityManager()
				.destroyActivity(Tab3HomeAct.class.getName(), true);
		assertNotSame(map, ((TextureMapView) tab.findViewById(R.id.shareLocationMapView)).getMap());
	}

	@Test
	public void tapsZoomClustersOpenWindowsAndMapTapHighlightsTheDistrict() throws Exception {
		report(LAT, LNG, "测试 路灯损坏");
		setFix(LAT, LNG, "", "", "");
		open();
		advance(2500);
		// Markers exist after 2.5 s; tapping the cluster must move the camera to bounds holding
		// both north-west users.
		tap(marker("C"));
		boolean zoomed = false;
		// Camera updates are found among the map's held objects; any one whose bounds hold both
		// points counts.
		for (AbstractCameraUpdateMessage m : held(map, AbstractCameraUpdateMessage.class))
			zoomed |= m.bounds != null && m.bounds.contains(new LatLng(LAT + .08, LNG - .08))
					&& m.bounds.contains(new LatLng(LAT + .07, LNG - .08));
		assertTrue(zoomed);
		Marker police = marker("4"), liaison = marker("8"), event = marker("E测试 路灯损坏");
		tap(police);
		View w = window(police);
		// A role 4 window lists name, role, phone and a call row; tapping the call row starts an
		// activity with a tel: URI.
		assertEquals(Arrays.asList("姓名：13960000001", "角色：警察", "手机号:13960000001", "拨打电话"), texts(w));
		w.findViewById(R.id.call_LL).performClick();
		assertEquals("tel:13960000001", shadowOf(tab).getNextStartedActivity().getDataString());
		// Opening another window closes the previous; a role 8 window shows a talkback number and
		// no call row.
		tap(liaison);
		assertFalse(police.isInfoWindowShown());
		assertEquals(Arrays.asList("姓名：13960000004", "角色：联勤员", "对讲号:13960000004"), texts(window(liaison)));
		tap(event);
		assertEquals(Arrays.asList("标题：测试 路灯损坏", "描述：测试 路灯损坏"), texts(window(event)));
		// The event changes while its window is open: when the window closes, only the new marker stays.
		EventItem changed = JSON.parseObject(JSON.toJSONString(((Bundle) event.getObject()).getSerializable("Item")), EventItem.class);
		changed.setDescription("测试 路灯已修");
		((EventTools) field(Tab3HomeAct.class, "eventTools").get(tab)).replaceMarket(map, Arrays.asList(changed));
		// A map tap closes the windows and highlights the district under it: 梁溪区 (the first outline), then
		// the northern arm of 惠山区 (the third); the same district again, or no district, draws nothing.
		tapMap(31.58, 120.30);
		assertFalse(liaison.isInfoWindowShown() || event.isInfoWindowShown());
		assertTrue(marker("E测试 路灯损坏") == null && marker("E测试 路灯已修") != null);
		tapMap(31.65, 120.30);
		tapMap(31.66, 120.31);
		tapMap(30.0, 121.0);
		List<PolygonOptions> p = held(map, PolygonOptions.class);
		// Seven outlines plus two highlights make 9; each highlight copies its district's points,
		// and the fill 0x40A3D468 has alpha 0x40.
		assertEquals(9, p.size());
		assertEquals(0x40A3D468, p.get(8).getFillColor());
		assertEquals(p.get(0).getPoints(), p.get(7).getPoints());
		assertEquals(p.get(2).getPoints(), p.get(8).getPoints());
		// PtInPolygon: a vertex on the point's longitude counts for one edge only.
		List<LatLng> diamond = Arrays.asList(new LatLng(0, 1), new LatLng(1, 2), new LatLng(2, 1), new LatLng(1, 0));
		// (0.5,1) is inside; (-0.5,1) lies south of the bottom vertex (0,1) on the same longitude
		// and must stay outside; (1,2.5) is east of the right tip.
		assertTrue(Tab3HomeAct.PtInPolygon(new LatLng(0.5, 1), diamond));
		assertFalse(Tab3HomeAct.PtInPolygon(new LatLng(-0.5, 1), diamond));
		assertFalse(Tab3HomeAct.PtInPolygon(new LatLng(1, 2.5), diamond));
		// An event still shown keeps its marker when its window closes.
		tap(marker("E测试 路灯已修"));
		tapMap(30.0, 121.0);
		assertNotNull(marker("E测试 路灯已修"));
	}

	@Test
	public void aPersonWhoseAvatarFailsToLoadIsStillShown() {
		// An image path the server does not serve, so the avatar load fails.
		String missing = System.getProperty("wx110.api.host") + "static/none.png";
		DataInstance.getInstance().saveUser("", "", (LoginResultBean) new LoginRun("wx13960a", "", missing).onRun());
		new RolesSetRun("2", "", "").onRun();
		// Placed 2 degrees north of the spot, away from the other users, so the only marker
		// expected is this role 2 person.
		new LocationSubmitRun("" + LNG, "" + (LAT + 2), "2024-06-01 10:00:00").onRun();
		DataInstance.getInstance().setNull2DB();
		setFix(LAT + 2, LNG, "", "", "");
		open();
		advance(2500);
		// Polled until exactly one role 2 marker is there, with no cluster.
		waitUntil(() -> people().equals(Arrays.asList("2")));
	}

	@Test
	public void filterBoxesAskForTheirRolesTwoSecondsAfterAChange() {
		setFix(LAT, LNG, "", "", "");
		open();
		advance(2500);
		assertEquals(AT_SPOT, boxes());
		assertEquals(Arrays.asList("4", "8", "9", "C"), people());
		// Unchecking roles 4 and 8 changes nothing for 1.5 s; at 2.5 s the narrower request leaves
		// role 9 and the cluster of the two role 2 users.
		uncheck(R.id.policeCount, R.id.logCount);
		advance(1500);
		assertEquals(Arrays.asList("4", "8", "9", "C"), people());
		advance(1000);
		assertEquals(Arrays.asList("9", "C"), people());
		uncheck(R.id.userCount, R.id.helpCount);
		advance(2500);
		assertEquals(Collections.emptyList(), people());
	}

	@Test
	public void onlyTheFirstAccurateFixCentresTheMapAndAFixErrorShowsItsCode() throws Exception {
		open();
		advance(2500);
		// With no fix yet the tip shows error code 12.
		assertEquals(Arrays.asList("定位失败,错误码（12）"), texts(tab.findViewById(R.id.tip)));
		setFix(LAT, LNG, "", "", "");
		LocationManager lm = app().getSystemService(LocationManager.class);
		Location rough = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		// A 1600 m GPS fix, then a cell fix claiming 30 m, are both ignored: the tip stays and
		// there is no my-location.
		rough.setAccuracy(1600);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, rough);
		advance(2000);
		AMapLocation cell = new AMapLocation("lbs");
		cell.set(rough);
		cell.setAccuracy(30);
		field(AMapLocation.class, "locationType").setInt(cell, AMapLocation.LOCATION_TYPE_CELL);
		((AMapLocationListener) field(Tab3HomeAct.class, "locationListener").get(tab)).onLocationChanged(cell);
		assertEquals(Arrays.asList("定位失败,错误码（12）"), texts(tab.findViewById(R.id.tip)));
		assertNull(map.getMyLocation());
		setFix(LAT, LNG, "", "", "");
		advance(2000);
		// An accurate GPS fix clears the tip.
		assertEquals(Collections.emptyList(), texts(tab.findViewById(R.id.tip)));
		setFix(WX_LAT, WX_LNG, "", "", "");
		advance(30000);
		// A later fix elsewhere, 30 s on, leaves my-location at LAT and the counts at the spot:
		// only the first good fix centres the map.
		assertEquals(LAT, map.getMyLocation().getLatitude(), 0);
		assertEquals(AT_SPOT, boxes());
	}

	void open() {
		// Launches the app, shows tab 3 and keeps the tab activity and its map for the helpers
		// below.
		main = StartApp.launch();
		StartApp.showTab(main, 3);
		tab = (Tab3HomeAct) tabChild(main, 3);
		map = ((TextureMapView) tab.findViewById(R.id.shareLocationMapView)).getMap();
	}

	/** Files a report at lat, lng as user 13960000002. */
	static void report(double lat, double lng, String content) {
		signIn("13960000002");
		IdentityHashMap<String, Object> p = new IdentityHashMap<>();
		p.put("content", content);
		p.put("event_name", content);
		p.put("event_lng", lng);
		p.put("event_lat", lat);
		new CreateReportRun(p).onRun();
		DataInstance.getInstance().setNull2DB();
	}

	void uncheck(int... boxes) {
		for (int id : boxes)
			((CheckBox) tab.findViewById(id)).setChecked(false);
	}

	List<String> boxes() {
		// Texts of the role boxes' row, e.g. AT_SPOT.
		return texts(tab.findViewById(R.id.infotip));
	}

	/** A marker of the map: "C" a cluster, a person's role id, "E" + an event's description; "" none of these. */
	static String tag(IMarker m) {
		// A marker with no object gets ""; a Bundle whose Item is neither an EventItem nor a
		// LocationItem is taken as a cluster.
		Bundle b = (Bundle) new Marker(m).getObject();
		Object item = b == null ? "" : b.getSerializable("Item");
		return item instanceof EventItem ? "E" + ((EventItem) item).getDescription()
				: item instanceof LocationItem ? ((LocationItem) item).getROLES_ID() : b == null ? "" : "C";
	}

	List<String> people() {
		List<String> out = new ArrayList<>();
		for (IMarker m : held(map, IMarker.class))
			if (!tag(m).matches("E.*|"))
				out.add(tag(m));
		Collections.sort(out);
		return out;
	}

	Marker marker(String tag) {
		// First marker with that tag in held order, wrapped as a Marker; null if none.
		for (IMarker m : held(map, IMarker.class))
			if (tag(m).equals(tag))
				return new Marker(m);
		return null;
	}

	void tap(Marker m) {
		// Calls the first marker-click listener the map holds, as the map would on a tap.
		held(map, AMap.OnMarkerClickListener.class).get(0).onMarkerClick(m);
	}

	void tapMap(double lat, double lng) {
		held(map, AMap.OnMapClickListener.class).get(0).onMapClick(new LatLng(lat, lng));
	}

	/** The window the map shows for m, from the adapter the app gave it. */
	View window(Marker m) {
		assertTrue(m.isInfoWindowShown());
		// The assertion first checks the window is shown, then asks the app's adapter for its
		// view.
		return held(map, InfoWinAdapter.class).get(0).getInfoWindow(m);
	}

	static Field field(Class<?> c, String name) throws Exception {
		// Throws if the class itself does not declare the field.
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}

	/** Every object of type t the map holds (its own fields, lists and maps, in order). */
	static <T> List<T> held(Object o, Class<T> t) {
		List<T> out = new ArrayList<>();
		// The seen set compares by identity, so cycles and shared objects are visited once while
		// equal but distinct objects are each visited.
		held(o, t, out, Collections.newSetFromMap(new IdentityHashMap<>()));
		return out;
	}

	static <T> void held(Object o, Class<T> t, List<T> out, Set<Object> seen) {
		if (o == null || !seen.add(o))
			return;
		if (t.isInstance(o))
			out.add(t.cast(o));
		// Containers are walked through their elements, map values only; primitive arrays are not
		// Object[] and are skipped.
		if (o instanceof Collection || o instanceof Map || o instanceof Object[]) {
			Object[] all = o instanceof Map ? ((Map<?, ?>) o).values().toArray()
					: o instanceof Collection ? ((Collection<?>) o).toArray() : (Object[]) o;
			for (Object x : all)
				held(x, t, out, seen);
		} else if (o.getClass().getName().matches("com\\.(amap|autonavi)\\..*"))
			for (Class<?> c = o.getClass(); c != Object.class; c = c.getSuperclass())
				for (Field f : c.getDeclaredFields())
					if (!Modifier.isStatic(f.getModifiers()) && !f.getType().isPrimitive())
						try {
							// A field that cannot be read is skipped silently.
							f.setAccessible(true);
							held(f.get(o), t, out, seen);
						} catch (Exception e) {
						}
	}
}
