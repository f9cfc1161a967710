/*
 * Keeps the animated event markers on an AMap in step with the latest event list and tracks which
 * marker has its info window open. replaceMarket compares current markers with the new list by
 * event id and toString, removes stale or changed ones, and adds markers for new or changed
 * events. Each marker carries a Bundle tagged "EventItem" holding its event, which getEventItem
 * here and InfoWinAdapter read back. A marker whose info window is showing is dropped from
 * eventMarkers but left on the map, and tryHideInfoWindows or onDestroy removes it later.
 * Marker-list changes lock on this instance.
 */
package cn.norlevel.wx110.act.cluster;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import cn.norlevel.protocol.EventRun.EventItem;
import cn.norlevel.wx110.act.R;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

public class EventTools {
    private Context context;
    private List<Marker> eventMarkers = new ArrayList<Marker>();
    private Marker nowMarker;
    /**
     * Set only by replaceMarket, so it must run before any marker is added.
     */
    private AMap mAMap;

    public EventTools(Context context) {
        super();
        this.context = context;
    }

    public void replaceMarket(AMap mAMap, List<EventItem> list) {
        synchronized (this) {
            this.mAMap = mAMap;
            // With no current markers, every listed event is simply added, duplicates included.
            if (!eventMarkers.isEmpty()) {
                Map<String, EventItem> eventIds = new HashMap<String, EventItem>();

                // With duplicate ids in the list, the later item wins.
                for (EventItem eventItem : list) {
                    eventIds.put(eventItem.getEventId(), eventItem);
                }

                // Walks from the end, so removing the current marker via removeItem does not shift
                // the indexes still to visit.
                for (int i = eventMarkers.size() - 1; i >= 0; i--) {
                    Marker eventMarker = eventMarkers.get(i);
                    EventItem it = getEventItem(eventMarker);
                    if (eventIds.containsKey(it.getEventId())) {
                        EventItem valEvent = eventIds.get(it.getEventId());
                        if (valEvent != null
                                && !valEvent.toString().equals(it.toString())) {
                            removeItem(valEvent);
                        } else {
                            eventIds.remove(it.getEventId());
                        }
                    } else {
                        removeItem(it);
                    }
                }

                // What is left in eventIds is new or changed events, each getting a fresh marker.
                Iterator<Entry<String, EventItem>> entries = eventIds
                        .entrySet().iterator();
                while (entries.hasNext()) {
                    Entry<String, EventItem> entry = entries.next();
                    EventItem valEvent = entry.getValue();
                    setEventMarker(valEvent);
                }

            } else {
                for (EventItem item : list) {
                    setEventMarker(item);
                }
            }
        }
    }

    private void setEventMarker(EventItem item) {
        synchronized (this) {
            // Serves only as the initial icon; the frame list set below replaces it.
            BitmapDescriptor mBitmapSHUIBO = BitmapDescriptorFactory
                    .fromBitmap(BitmapFactory.decodeResource(
                            context.getResources(), R.drawable.ic_lose));

            MarkerOptions markerOption = new MarkerOptions();
            markerOption.position(item.getPosition());
            markerOption.draggable(false);
            markerOption.icon(mBitmapSHUIBO);
            markerOption.setFlat(true);

            Marker marker = mAMap.addMarker(markerOption);
            ArrayList<BitmapDescriptor> mBitmapList = new ArrayList<BitmapDescriptor>();
            mBitmapList
                    .add(BitmapDescriptorFactory.fromResource(R.drawable.act_shuibo_1));
            mBitmapList
                    .add(BitmapDescriptorFactory.fromResource(R.drawable.act_shuibo_2));
            mBitmapList
                    .add(BitmapDescriptorFactory.fromResource(R.drawable.act_shuibo_3));
            mBitmapList
                    .add(BitmapDescriptorFactory.fromResource(R.drawable.act_shuibo_4));
            mBitmapList
                    .add(BitmapDescriptorFactory.fromResource(R.drawable.act_shuibo_5));
            mBitmapList
                    .add(BitmapDescriptorFactory.fromResource(R.drawable.act_shuibo_6));
            mBitmapList
                    .add(BitmapDescriptorFactory.fromResource(R.drawable.act_shuibo_7));
            mBitmapList
                    .add(BitmapDescriptorFactory.fromResource(R.drawable.act_shuibo_8));
            mBitmapList
                    .add(BitmapDescriptorFactory.fromResource(R.drawable.act_shuibo_9));
            mBitmapList
                    .add(BitmapDescriptorFactory.fromResource(R.drawable.act_shuibo_10));
            // Cycles through the ten act_shuibo frames with a period of 5, giving an animated
            // ripple icon.
            marker.setPeriod(5);
            marker.setIcons(mBitmapList);
            Bundle bundle = new Bundle();
            bundle.putString("Type", "EventItem");
            bundle.putSerializable("Item", item);
            // The "Type" tag is what InfoWinAdapter.getInfoWindow uses to treat this marker as an
            // event.
            marker.setObject(bundle);
            eventMarkers.add(marker);
        }
    }

    /**
     * 尝试显示Info窗口
     */
    public void tryShowInfoWindows(Marker m) {
        // Closes any previously open window first, so at most one window is tracked in nowMarker.
        tryHideInfoWindows();
        nowMarker = m;
        m.showInfoWindow();
    }

    /**
     * 尝试隐藏Info窗口
     */
    public void tryHideInfoWindows() {
        // nowMarker is cleared only when its window was actually shown.
        if (nowMarker == null)
            return;
        // A marker that has left eventMarkers (its event gone or replaced) stayed on the map only
        // because its window was open. It is removed now that the window closes.
        if (nowMarker.isInfoWindowShown()) {
            nowMarker.hideInfoWindow();
            if (!eventMarkers.contains(nowMarker))
                nowMarker.remove();
            nowMarker = null;
        }
    }

    private EventItem getEventItem(Marker m) {
        Bundle bundle = (Bundle) m.getObject();
        // Assumes the marker's object is a Bundle set by setEventMarker.
        return (EventItem) bundle.getSerializable("Item");
    }

    private void removeItem(EventItem item) {
        synchronized (this) {
            for (Marker m : eventMarkers) {
                // Removes the first marker with the same event id. The break right after the list
                // removal ends the for-each before the modified list is iterated again.
                if (getEventItem(m).getEventId().equals(item.getEventId())) {
                    eventMarkers.remove(m);
                    // A marker with an open window stays on the map until tryHideInfoWindows
                    // removes it.
                    if (!m.isInfoWindowShown())
                        m.remove();
                    break;
                }
            }
        }
    }

    public void clear() {
        synchronized (this) {
            for (Marker m : eventMarkers) {
                // Markers with an open window are kept on the map but still dropped from the list
                // below.
                if (m.isInfoWindowShown())
                    continue;
                m.remove();
            }
            eventMarkers.clear();
        }
    }

    public void onDestroy() {
        synchronized (this) {
            clear();
            // Also removes the marker whose window was open, which clear skipped.
            if (nowMarker != null)
                nowMarker.remove();
        }
    }
}
